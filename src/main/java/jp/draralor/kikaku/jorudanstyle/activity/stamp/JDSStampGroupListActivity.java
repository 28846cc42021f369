/*
 * Shows the list of stamp groups. It loads the saved stamp settings, fetches group header data on
 * a background task behind a progress dialog, and fetches a language-specific top banner image at
 * the same time. If the dialog is still showing when the fetch ends, the result fills the list.
 * Tapping a row opens the stamp list for that group, passing its ID and stamp count. mItems is
 * replaced by the background task and read afterwards on the main thread.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

/**
 * スタンプ会員トップ画面
 */
public class JDSStampGroupListActivity extends CommonActivity {
	private List<JDSStampAPIData> mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stamp_group_list);
		
		// Reads the saved stamp settings into the shared manager; the QR screen later looks up a
		// group's settings there by group ID.
		JDSStampSettingDataManager.getInstance().load(getApplicationContext());

		loadDataOnBackground();

		loadImage();
	} // onCreate
	
	@Override
	protected void onStart() {
		super.onStart();
		
		JDSTrackingManager.getInstance().sendScreenName("スタンプグループ一覧");
	}	
		
	@SuppressLint("NewApi")
	void loadDataOnBackground(){
		// Starts as an empty list; the task replaces it with the loader's result, and a null
		// result is later treated as a network error.
		mItems = new ArrayList<JDSStampAPIData>();
		AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(JDSStampGroupListActivity.this, true);
				dialog.show();
				
			}

			@Override
			protected String doInBackground(Void... params) {
				JDSStampDataLoader loader = new JDSStampDataLoader();
				loader.setContentsType(JDSStampDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);
				mItems = loader.doLoad(getApplicationContext());
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// The list is filled only if the dialog is still showing when loading ends; any
				// exception thrown here is caught and ignored.
				try{
					if( dialog.isShowing() ){
						dataLoadFinishOnMainThread();
					} 
					dialog.dismiss();
				} catch( Exception e ){
				}
			}
		};
		asynctask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
	}
    void dataLoadFinishOnMainThread(){
    	if ( mItems == null ) {
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
    	} else {
			// An empty result still gets an adapter, so after the no-contents toast the list
			// simply shows no rows.
			if ( mItems.size() == 0 ) {
				Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
			}

	    	JDSStampAdapter la = new JDSStampAdapter(this, 0, mItems );
	    	ListView lv = (ListView)findViewById(R.id.special_group_list_view);
	    	lv.setAdapter(la);
	    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    			// arg2 is the tapped row position, which indexes mItems directly because the
	    			// adapter was built from the same list.
	    			JDSStampAPIData ld = mItems.get(arg2);
	    			Intent intent = new Intent( JDSStampGroupListActivity.this, JDSStampListActivity.class);
	    			intent.putExtra( "GROUP_ID", ld.ItemId );
	    			intent.putExtra( "NUM", ld.SettingStampNum );
	    			startActivity(intent);
	    			overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	    		}
	        });
    	}
    }
    
	private void loadImage( ){
		String langID = CommonUtil.getRequestLanguageId();
		String url = getString(R.string.url_stamp_top);
		// Japanese or no language ID uses the base file name; any other ID is appended, e.g. ID
		// "en" gives "stamp_top_en.png" after the base URL from R.string.url_stamp_top.
		if( StringUtil.isEmpty(langID) || langID.equals(CommonUtil.LANGID_JP) ){
			url += "stamp_top.png";
		} else {
			url += "stamp_top_" + langID + ".png";
		}
		JDSImageManager.getInstance().LoadAsync(url, new JDSImageManagerListener() {
			public void OnLoadFinished(Bitmap bitmap) {
				// A failed load leaves the image view unchanged.
				if( bitmap != null ){
					ImageView imageView = (ImageView)findViewById(R.id.imageview);
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

}
