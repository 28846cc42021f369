/*
 * Lists the items that a NewsDataLoader returns for its Flayer type and opens a detail screen for
 * the tapped one. onCreate calls DataLoad, which builds a fresh loader on a pooled background
 * thread while a progress dialog is shown, and stores the result in mItems. DataUpdate then runs
 * on the UI thread. It shows a toast for a null or empty result; otherwise it binds a NewsAdapter
 * and a click listener that sends the item's mItemID to Flyer2DetailActivity.
 */
package jp.draralor.kikaku.jorudanstyle.activity.flayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class Flyer2Activity extends CommonActivity {

	/**
	 * Written by the background load and read on the UI thread by DataUpdate and the click
	 * listener. null means the load failed.
	 */
	public List<NewsData> mItems;
	
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_flyer2_list);
		DataLoad();
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("電子チラシ一覧");
	}

	
	
	@SuppressLint("NewApi")
	public void DataLoad() {
        //リストを読み込む
		mItems = new ArrayList<NewsData>();
		AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
			JDSProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(Flyer2Activity.this, true);
				dialog.show();
			}
			@Override
			protected String doInBackground(Void... params) {
				// A new loader is built on each call, so no type or id state carries over between
				// loads.
				NewsDataLoader loader = new NewsDataLoader();
				loader.setType(NewsDataLoader.Type.Flayer);
				mItems = loader.load(getApplicationContext());
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				try{
					// Results are applied only while the dialog is still showing; otherwise they
					// are dropped. Exceptions here are caught and ignored.
					if(dialog.isShowing()){
						DataUpdate();
					}
					dialog.dismiss();
				}
				catch(Exception e){
				}
			}
		};
		asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	

	 /**
	  * Unlike the event list, an empty result here sets no adapter, so the list view is left
	  * untouched and only the toast appears.
	  */
	 void DataUpdate(){
		 if(mItems == null) 
	    		Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
	    	else if(mItems.size() == 0)
	    		Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
	    	else {
	        	//リストビューの表示
	    		NewsAdapter la = new NewsAdapter(this, 0, mItems);
	            ListView lv = (ListView)findViewById(R.id.list_view);
	            lv.setAdapter(la);
	            // リストがタップされたときのリスナー
	            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	// それぞれの詳細へ移動
	                	NewsData data = mItems.get(position);
						
	                	Intent intent = new Intent(Flyer2Activity.this, Flyer2DetailActivity.class);
	                	// The ITEM_ID string extra is the key that Flyer2DetailActivity reads in
	                	// its onCreate.
	                	intent.putExtra("ITEM_ID", data.mItemID);
	                	startActivity(intent);
	                	overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	                }
	            });
	        }
	    }
}
