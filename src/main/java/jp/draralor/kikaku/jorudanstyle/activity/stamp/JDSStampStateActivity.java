/*
 * Shows which stamps of a group have been collected and offers buttons to scan a QR code and to
 * open subscription settings. The view starts in its no-stamps state. A background task then loads
 * the group's items and merges in saved stamp data; if any item is stamped, the no-stamps message
 * gives way to a list of just those items. The loaded items also supply the QR screen with the
 * group's valid content IDs, so that button does nothing until loading has produced a list.
 * Tapping a stamped row opens its detail screen.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.subscribe.JDSStampSubscribePreferenceActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class JDSStampStateActivity extends CommonActivity {
	private String mGroupID;						// スタンプグループID
	private List<JDSStampAPIData> mItems;
	private JDSStampAdapter mAdapter;				// リスト用アダプター
	/**
	 * Created only when extras exist, just before the load starts.
	 */
	JDSStampDataLoader mDataLoader;					// データローダー

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,  R.layout.activity_stamp_state);

		// 渡された引数からスタンプグループIDを取り出す。
		Bundle b = getIntent().getExtras();
		if (b == null) {
			// データがない場合は閉じる
			finish();
		} else {
			mGroupID = b.getString("GROUP_ID");
			LogManager.d("GROUP ID : " + mGroupID);
			initUI();

			mDataLoader = new JDSStampDataLoader();
			mDataLoader.setGroupId(mGroupID);
			loadDataOnBackground();
		}
	} // onCreate
	
	@Override
	protected void onStart() {
		super.onStart();
		
		JDSTrackingManager.getInstance().sendScreenName("スタンプ状態");
	}	
		
	private void initUI() {
		View buttonQR = findViewById(R.id.button_qr);
		buttonQR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mItems stays null until the background load assigns a list, and stays null if
				// that load returns null, so taps before then are ignored.
				if (mItems == null) {
					return;
				}
				Intent intent = new Intent(JDSStampStateActivity.this, JDSStampQRActivity.class);
				// These item IDs become the QR screen's list of acceptable codes.
				intent.putStringArrayListExtra("ARRAY", JDSStampUtil.getItemIDList(mItems) );
				intent.putExtra("GROUP_ID", mGroupID);
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});
		View buttonSubscribe= findViewById(R.id.button_subscribe);
		buttonSubscribe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(JDSStampStateActivity.this, JDSStampSubscribePreferenceActivity.class);
				intent.putExtra("GROUP_ID", mGroupID);
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});

		// Initial state: the heading is visible, the list hidden and the no-stamps text visible;
		// loadDataFinishOnMainThread swaps the last two when stamped items exist.
		View textViewGetStamp = findViewById(R.id.textview_get_stamp);
		textViewGetStamp.setVisibility(View.VISIBLE);
		View listViewStamp = findViewById(R.id.listview_stamp);
		listViewStamp.setVisibility(View.GONE);
		View textViewGetNoneStamp = findViewById(R.id.textview_get_stamp_none);
		textViewGetNoneStamp.setVisibility(View.VISIBLE);
	}
	

	@SuppressLint("NewApi")
	void loadDataOnBackground(){
		AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(JDSStampStateActivity.this, true);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// スタンプ一覧を読み込む
				mItems = mDataLoader.doLoad(getApplicationContext() );
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try{
					// Results are applied only while the dialog is still showing; any exception
					// here is caught and ignored.
					if( dialog.isShowing() ){
						loadDataFinishOnMainThread();
					}
					dialog.dismiss();
				} catch( Exception e ){
				}
			}
		};
		asynctask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
	}

	void loadDataFinishOnMainThread(){
		if ( mItems == null ) {
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
		}else{
			// Merges the group's saved stamp data into the items first; getStampedList then builds
			// a separate list of just the stamped ones.
			JDSStampUtil.setStampDataToItems(mGroupID, mItems );
			// 取得済みスタンプのみリスト
			final List<JDSStampAPIData> mStampedItems = JDSStampUtil.getStampedList(mItems);
			// With no stamped items, the initial no-stamps view is left as it is.
			if( mStampedItems.size() != 0 ){
				View textViewGetNoneStamp = findViewById(R.id.textview_get_stamp_none);
				textViewGetNoneStamp.setVisibility(View.GONE);
				View listViewStamp = findViewById(R.id.listview_stamp);
				listViewStamp.setVisibility(View.VISIBLE);

			    mAdapter = new JDSStampAdapter(this, 0, mStampedItems);
				ListView lv = (ListView) findViewById(R.id.listview_stamp);
				lv.setAdapter(mAdapter);

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						// arg2 indexes mStampedItems, the filtered list the adapter shows, not
						// mItems.
						JDSStampAPIData data = mStampedItems.get(arg2);
						Intent intent = new Intent(JDSStampStateActivity.this,
								JDSStampDetailActivity.class);
						// Unlike the stamp list screen, only ITEM_ID and GROUP_ID are passed,
						// without NUM or ARRAY.
						intent.putExtra("ITEM_ID", data.ItemId);
						intent.putExtra("GROUP_ID", mGroupID);
						startActivity(intent);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
				});
			}
		}
	}
}
