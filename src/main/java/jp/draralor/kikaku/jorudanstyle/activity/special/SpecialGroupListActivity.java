/*
 * Loads the list of special groups on a worker thread while a progress dialog is shown, then fills
 * a ListView with the result. Tapping a row opens SpecialListActivity and passes that row's ItemId
 * as "GROUP_ID". The field mSpecialItems is written by the background load and then read by both
 * the completion step and the row click handler. The screen name is sent on every onStart.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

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
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class SpecialGroupListActivity extends CommonActivity{
	/**
	 * The loader's result replaces this list in doInBackground. Null means the load failed and an
	 * empty list means there are no contents. The click handler indexes it by row position, so it
	 * must stay the same list the adapter shows.
	 */
	private List<SpecialData> mSpecialItems;

	/**
	 * The layout goes to CommonActivity's two-argument onCreate rather than the framework's
	 * one-argument onCreate, hence the suppression.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.layout.activity_special_group_list);
	    DataLoad();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, including a return from the content list, not only on first
		// creation.
		JDSTrackingManager.getInstance().sendScreenName("スペシャルグループ一覧");
	}
	
	//スペシャルグループ一覧データロード
	@SuppressLint("NewApi")
	private void DataLoad(){
		final SpecialDataLoader loader = new SpecialDataLoader();
		loader.setContentsType(SpecialDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);
		mSpecialItems = new ArrayList<SpecialData>();
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			JDSProgressDialog dialog;

		    @Override
		    protected void onPreExecute() {
		        dialog = new JDSProgressDialog(SpecialGroupListActivity.this, true);
		        dialog.show();
		    }

		    @Override
		    protected String doInBackground(Void... params) {
		    	mSpecialItems = loader.doLoadSpecial(getApplicationContext());
		        return null;
		    }

		    @Override
		    protected void onPostExecute(String result) {
		        try {
		            // If the dialog is no longer showing when the load ends, the loaded data is
		            // left unused and neither a list nor a toast appears.
		            if (dialog.isShowing()) {
			        	DataLoadComplete();
		            }
		            dialog.dismiss();
		        }catch(Exception e) {
		            e.printStackTrace();
		        }
		    }
		};

		// This uses the shared thread pool instead of AsyncTask's default serial executor, so the
		// load is not queued behind other serially run tasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void DataLoadComplete(){
		// Null and empty are reported with different messages, and in both cases no adapter is
		// set.
		if (mSpecialItems == null){
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
		}
		else if ( mSpecialItems.size() == 0) {
			Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
		}
		else{
			//構成リストに表示生成
			SpecialAdapter adapter = new SpecialAdapter(this, 0, mSpecialItems);
			ListView listView = (ListView)findViewById(R.id.special_group_list_view);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            @Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id){
					SpecialData data = mSpecialItems.get(position);
					Intent intent = new Intent(SpecialGroupListActivity.this, SpecialListActivity.class);
					intent.putExtra("GROUP_ID", data.ItemId);
					startActivityOneshotIfNeed(intent);
					// The transition is overridden right after the start call so the next screen
					// slides in from the right.
					overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	            }
	        });
		}
	}
}
