/*
 * Shows a list of events for a date span passed in the launching intent. onCreate reads the
 * EVENT_FROM and EVENT_TO millisecond extras, plus an optional EVENT_AREA, into one
 * EventDataLoader. It then labels the span and calls UpdateList, which loads events on a pooled
 * background thread while a progress dialog is shown. The result lands in mEventItems.
 * applayEventList binds that list to the list view on the UI thread, and its click listener reads
 * the same field to pass the tapped item's ItemId to EventDetailActivity.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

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
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

public class EventListActivity extends CommonActivity {

	/**
	 * Replaced whole by the background load. applayEventList treats null as a network error and an
	 * empty list as no contents.
	 */
	private List<EventData> mEventItems;
	EventDataLoader mEventDataLoader;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_event_list);

		// Created before the extras are checked, so it exists even on the paths that finish early.
		mEventDataLoader = new EventDataLoader();
		Bundle b = this.getIntent().getExtras();

		if (b == null) {
			finish();
			return;
		}

		Calendar From = Calendar.getInstance();
		Calendar To = Calendar.getInstance();
		// Both span bounds are required. Without either key the screen closes before the label or
		// the load is touched.
		if (b.containsKey("EVENT_FROM") && b.containsKey("EVENT_TO")) {
			From.setTimeInMillis(b.getLong("EVENT_FROM"));
			To.setTimeInMillis(b.getLong("EVENT_TO"));
			mEventDataLoader.setFromTo(From, To);
			
			// The area is optional. A missing or empty value leaves the loader without an area
			// filter.
			String area = JDSBundleUtil.getString(b, "EVENT_AREA");
			if(!StringUtil.isEmpty(area)){
				mEventDataLoader.setAreaFilter(area);
			}
		} else {
			finish();
			return;
		}

		TextView tv = (TextView) findViewById(R.id.EventListSpan);
		// compareTo compares exact millisecond instants, so only identical From and To values show
		// one date. The same day at two different times still shows "From～To".
		if (From.compareTo(To) == 0) {
			tv.setText(CalendarUtil.string(this, From));
		}
		else {
			tv.setText(CalendarUtil.string(this, From) + "～"  + CalendarUtil.string(this, To));
		}
		UpdateList();
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("イベント一覧");
	}

	@SuppressLint("NewApi")
	void UpdateList(){

		//リストを読み込む
		mEventItems = new ArrayList<EventData>();
		AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
			JDSProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(EventListActivity.this, true);
				dialog.show();
			}
			@Override
			protected String doInBackground(Void... params) {
				// Runs off the UI thread. The field written here is read on the UI thread in
				// onPostExecute, after this method returns.
				mEventItems = mEventDataLoader.doLoadEvent(EventListActivity.this.getApplicationContext());
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				try{
					// The list is bound only if the dialog is still showing. If the dialog was
					// dismissed first, the loaded data stays unused. Any exception from binding or
					// dismissing is caught and ignored.
					if(dialog.isShowing()){
						applayEventList();
					}
					dialog.dismiss();
				}
				catch(Exception e){
				}
			}
		};
		asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void applayEventList(){
		if(mEventItems == null)
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
		else {
			// An empty list still gets an adapter after the toast, so the view shows no rows.
			if(mEventItems.size() == 0)
				Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();

			//リストビューの表示
			EventAdapter la = new EventAdapter(this, 0, mEventItems);
			ListView lv = (ListView)findViewById(R.id.event_list_view);
			lv.setAdapter(la);
			// リストがタップされたときのリスナー
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// イベント詳細へ移動
					EventData ld = mEventItems.get(position);

					// position indexes mEventItems directly, which matches the adapter built from
					// the same list.
					Intent intent = new Intent(EventListActivity.this, EventDetailActivity.class);
					intent.putExtra("ITEM_ID", ld.ItemId);
					EventListActivity.this.startActivityOneshotIfNeed(intent);
					overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			});
		}		
	}

}
