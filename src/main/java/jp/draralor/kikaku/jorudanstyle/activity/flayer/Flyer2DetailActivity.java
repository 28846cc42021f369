/*
 * Shows one flyer item, chosen by the ITEM_ID extra, with the landmarks and events it links to.
 * onCreate blanks the views through UIInit. DataLoad then fetches the item on a pooled thread
 * while a progress dialog is shown, and keeps the first result in mItem. DataUpdate fills in the
 * title, body and image, and hands the item's landmark and event id arrays to LandmarkLoad and
 * EventLoad. Those two each run their own background load without a dialog, and they can finish in
 * either order. Each linked section stays hidden until its load returns a non-empty list.
 */
package jp.draralor.kikaku.jorudanstyle.activity.flayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventData;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class Flyer2DetailActivity extends CommonActivity {

	/**
	 * Stays null until DataLoad gets at least one result. It remains null when the load fails or
	 * returns nothing.
	 */
	private NewsData mItem;
	private List<LandmarkData> mLandmarks;
	private List<EventData> mEvents;
	/**
	 * Set up once in onCreate with the Flayer type and the item id. DataLoad reads it, so it has
	 * to be configured before DataLoad runs.
	 */
	private NewsDataLoader mLoader;
	
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_flyer2_detail);
	
		UIInit();
		
		String mItemID = null;
		Bundle b = getIntent().getExtras();
		if(b != null){
			// Only the ITEM_ID key is read. A missing bundle, a missing key or a null value all
			// leave the id null.
			if(b.containsKey("ITEM_ID") == true)
				mItemID = b.getString("ITEM_ID");
		}
		
		// finish() only asks for the screen to close. The else branch is what keeps the loader and
		// the load from starting.
		if(mItemID == null){
			finish();
		}
		else{
			mLoader = new NewsDataLoader();
			mLoader.setType(NewsDataLoader.Type.Flayer);
			mLoader.setItemID(mItemID);
			DataLoad();
		}
		
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		// On the first start mItem is still null because loading is asynchronous, so DataUpdate
		// sends the screen name instead. On later starts mItem is already set, so it is sent here.
		if(mItem != null)
			JDSTrackingManager.getInstance().sendScreenName("電子チラシ詳細", new ArrayList<String>(Arrays.asList(mItem.mItemID, mItem.mTitle)));
	}
	
	private void UIInit(){
		DetailImageView detailImageView = (DetailImageView)findViewById(R.id.detailImageView);
		if(detailImageView != null){
			// The placeholder image is set only for the Single type. Other types are left as the
			// layout defines them.
			if(detailImageView.getType() ==  DetailImageView.Type.Single){
				detailImageView.singleSetVisibility(View.VISIBLE);
				detailImageView.singleSetImageResource(R.drawable.ico_no_image);	
			}
		}
		//ページが開いたとき一旦空白にしておく
		((TextView)findViewById(R.id.textview_detail_title)).setText("");
		((TextView)findViewById(R.id.textview_detail_message)).setText("");
		
		// The linked sections start hidden. LandmarkUpdate and EventUpdate show each one only when
		// its list has entries.
		findViewById(R.id.connect_landmark_title).setVisibility(View.GONE);
		findViewById(R.id.connect_landmark_view).setVisibility(View.GONE);
		findViewById(R.id.connect_event_title).setVisibility(View.GONE);
		findViewById(R.id.connect_event_view).setVisibility(View.GONE);
	}
	
	/**
	 * データロード
	 */
	@SuppressLint("NewApi")
	private void DataLoad() {
        //リストを読み込む
		AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
			JDSProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(Flyer2DetailActivity.this, true);
				dialog.show();
			}
			@Override
			protected String doInBackground(Void... params) {
				// Only the first loaded element is kept, and any further entries are ignored. When
				// the list is reported empty, mItem keeps its previous value.
				List<NewsData> mItems = mLoader.load(getApplicationContext());
				if(!CommonUtil.isListEmpty(mItems))
					mItem = mItems.get(0);
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				try{
					// The dialog is dismissed before DataUpdate, so it is already gone while the
					// landmark and event loads begin. If the dialog was dismissed earlier, nothing
					// is displayed and no linked loads start.
					if(dialog.isShowing()){
						dialog.dismiss();
						DataUpdate();
					}
				}
				catch(Exception e){
				}
			}
		};
		asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * データの更新
	 */
	private void DataUpdate(){
		// null covers both a failed load and an empty result, and both show the same network-error
		// toast.
		if(mItem == null){
    		Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
    	}
    	else {
			//タイトル
			TextView tv = (TextView)findViewById(R.id.textview_detail_title);
			tv.setText(mItem.mTitle);
			//本文
			tv = (TextView)findViewById(R.id.textview_detail_message);
			tv.setText(mItem.mMainText);
			
			//画像の読み込み
			DetailImageViewUtil.ImageSet((DetailImageView)findViewById(R.id.detailImageView), mItem, mAreaImageId);
			
			//ランドマーク
			LandmarkLoad(mItem.mLandmarks);
			//イベント
			EventLoad(mItem.mEvents);
			
			JDSTrackingManager.getInstance().sendScreenName("電子チラシ詳細", new ArrayList<String>(Arrays.asList(mItem.mItemID, mItem.mTitle)));
        }
    }

	/**
	 * ランドマーク情報の読み込み
	 */
	@SuppressLint("NewApi")
	private void LandmarkLoad(String []ids) {
		// When there are no ids, nothing is loaded and no toast is shown. The landmark section
		// stays hidden.
		if(!CommonUtil.isEmptyStringArray(ids)){
			mLandmarks = new ArrayList<LandmarkData>();
			// Declared final so the anonymous task can use it from its worker thread.
			final LandmarkDataLoader loader = new LandmarkDataLoader();
			String IDStr = StringUtil.array2SeparateString(ids, ",");
			loader.setItemId(IDStr);
			// Landmark order is based on the latest position after passing it through
			// clipLimitedArea.
			loader.setWgsSort(clipLimitedArea(getLatestWGS()));
			
			AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {}
				@Override
				protected Boolean doInBackground(Void... params) {
					// This overwrites the empty list set above. A null result leads to the
					// network-error toast in LandmarkUpdate.
					mLandmarks = loader.doLoadLandmark(getApplicationContext());
					return true;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					try{
						// Runs on the UI thread after the load. Any exception from updating the
						// views is caught and ignored.
						LandmarkUpdate();
					}
					catch(Exception e){
					}
				}
			};
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
    
	/**
	 * ランドマーク情報の表示更新
	 */
	private void LandmarkUpdate(){
		// On null, a toast is shown and the section stays hidden. An empty list keeps the section
		// hidden with no message.
		if(mLandmarks == null)
    		Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        else{
        	if(mLandmarks.size() != 0){
        		findViewById(R.id.connect_landmark_title).setVisibility(View.VISIBLE);
        		findViewById(R.id.connect_landmark_view).setVisibility(View.VISIBLE);
        		
	        	LandmarkAdapter la = new LandmarkAdapter(this, 0, mLandmarks);
	            ListView lv = (ListView)findViewById(R.id.connect_landmark_view);
	            lv.setAdapter(la);
				// リストがタップされたときのリスナー
	            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	// それぞれの詳細へ移動
	                	LandmarkData data = mLandmarks.get(position);
	                	Intent intent = new Intent(Flyer2DetailActivity.this, LandmarkDetailActivity.class);
	                	intent.putExtra("ITEM_ID", data.ItemId);
	                	startActivity(intent);
	                	overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	                }
	            });
	            // Called only after the adapter and listener are attached, and given that same
	            // adapter.
	            CommonUtil.updateListViewHeight(lv, la);
        	}
        }
	}
	
	/**
	 * 
	 * イベント情報の読み込み
	 */
	@SuppressLint("NewApi")
	private void EventLoad(String []ids) {
		// Follows the same rules as LandmarkLoad. Unlike landmarks, the events get no location
		// sort.
		if(!CommonUtil.isEmptyStringArray(ids)){
			mEvents = new ArrayList<EventData>();
			final EventDataLoader loader = new EventDataLoader();
			String IDStr = StringUtil.array2SeparateString(ids, ",");
			loader.setItemId(IDStr);
			AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {}
				@Override
				protected Boolean doInBackground(Void... params) {
					// The result replaces the empty list. null becomes a network-error toast in
					// EventUpdate, which can appear alongside the landmark toast.
					mEvents = loader.doLoadEvent(getApplicationContext());
					return true;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					try{
						EventUpdate();
					}
					catch(Exception e){
					}
				}
			};
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/**
	 * イベント情報の表示更新
	 */
	private void EventUpdate(){
		// On null, a toast is shown and the section stays hidden. An empty list keeps the section
		// hidden with no message.
		if(mEvents == null)
    		Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        else{
        	if(mEvents.size() != 0){
        		findViewById(R.id.connect_event_title).setVisibility(View.VISIBLE);
        		findViewById(R.id.connect_event_view).setVisibility(View.VISIBLE);
        		
        		EventAdapter la = new EventAdapter(this, 0, mEvents);
	            ListView lv = (ListView)findViewById(R.id.connect_event_view);
	            lv.setAdapter(la);
				// リストがタップされたときのリスナー
	            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	// それぞれの詳細へ移動
	                	EventData data = mEvents.get(position);
	                	Intent intent = new Intent(Flyer2DetailActivity.this, EventDetailActivity.class);
	                	intent.putExtra("ITEM_ID", data.ItemId);
	                	startActivity(intent);
	                	overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	                }
	            });
	            // Called only after the adapter and listener are attached, and given the same
	            // adapter the list shows.
	            CommonUtil.updateListViewHeight(lv, la);
        	}
        }
	}
}
