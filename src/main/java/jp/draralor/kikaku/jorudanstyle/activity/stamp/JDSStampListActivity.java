/*
 * Shows the stamps of one group, opened with a GROUP_ID and an optional NUM extra. Two loaders run
 * on one background task: one fetches the group's stamp items by group ID, the other fetches the
 * group's header entry using the same ID as an item ID. dataLoadFinishOnMainThread merges saved
 * stamp data into the items, fills the list, loads the header logo and updates the right-hand
 * button. It returns early unless both lists are non-empty, so it can also run from onStart to
 * rebuild the list whenever the screen starts again. Tapping a row opens the stamp detail along
 * with the group's full item ID list.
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
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

/**
 * スタンプ会員 スタンプ一覧画面
 */

public class JDSStampListActivity extends CommonActivity {
	// 渡された引数
	private String mGroupID;							// スタンプグループID
	/**
	 * Stamp count from the NUM extra, defaulting to 1, passed on to the detail screen and to the
	 * right-hand button.
	 */
	private int mSettingStampNum;

	private List<JDSStampAPIData> mItems;				// スタンプ一覧アイテムリスト
	private List<JDSStampAPIData> mItemsHeader;			// ヘッダー用データ
	private JDSStampAdapter mAdapter;					// リスト用アダプター

	// データローダー
	private JDSStampDataLoader mDataLoader;
	private JDSStampDataLoader mDataLoaderForHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stamp_list, false);
		// Hides the current menu button only when the base activity provides one.
		if( MenuButtonCurrent() != null ) MenuButtonCurrent().setVisibility(View.GONE);

		mDataLoader = new JDSStampDataLoader();
		mDataLoaderForHeader = new JDSStampDataLoader();

		// パラメータを取り出す。
		Bundle b = getIntent().getExtras();
		if ((b != null) && b.containsKey("GROUP_ID")) {
			mGroupID = b.getString("GROUP_ID");
			mSettingStampNum = b.getInt("NUM", 1);

			mDataLoader.setGroupId(mGroupID);
			// The header loader is keyed by item ID, and the group's own ID serves as that item
			// ID.
			mDataLoaderForHeader.setItemId(mGroupID);
			loadDataOnBackground();
		} else {
			// 不正な呼び出しの場合は画面を閉じる
			finish();
		}
	} // onCreate

	@Override
	protected void onStart() {				
		super.onStart();

		LogManager.d("");
		JDSTrackingManager.getInstance().sendScreenName("スタンプコンテンツ一覧");

		// On first start the lists are still empty, so this returns at once; on later starts it
		// rebuilds the list and reruns setStampDataToItems on the current items. If onCreate
		// finished early, mItems is null and this also returns.
		dataLoadFinishOnMainThread();
	}	
	
	@SuppressLint("NewApi")
	void loadDataOnBackground() {
		// Both lists start empty rather than null, so an onStart call before loading finishes
		// stops at the size check.
		mItems = new ArrayList<JDSStampAPIData>();
		mItemsHeader = new ArrayList<JDSStampAPIData>();

		AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(JDSStampListActivity.this, true);
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Both loads run one after the other on the same worker thread, and the results
				// are handled only after both finish.
				mItems = mDataLoader.doLoad(getApplicationContext());
				mItemsHeader = mDataLoaderForHeader.doLoad(getApplicationContext());

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (dialog.isShowing()) {
						// Either list being null counts as a network error, and the screen stays
						// empty.
						if( ( mItems == null ) || ( mItemsHeader == null ) ){
							Toast.makeText(JDSStampListActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							return;
						}
						// An empty list only shows a warning; dataLoadFinishOnMainThread then
						// returns at its own size check, so nothing is shown.
						if( ( mItems.size() == 0 ) || ( mItemsHeader.size() == 0 ) ){
							Toast.makeText(JDSStampListActivity.this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
						}
						dataLoadFinishOnMainThread();
					}
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		asynctask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
	}

	void dataLoadFinishOnMainThread() {
		if( ( mItems == null ) ||  ( mItemsHeader == null ) || ( mItems.size() == 0 ) || ( mItemsHeader.size() == 0 ) ){
			return;
		}

		// Merges the group's saved stamp data into the items before the adapter is built from
		// them.
		JDSStampUtil.setStampDataToItems(mGroupID, mItems);
		mAdapter = new JDSStampAdapter(this, 0, mItems);
		ListView lv = (ListView) findViewById(R.id.special_list_view);
		lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				JDSStampAPIData ld = mItems.get(arg2);
				Intent intent = new Intent(JDSStampListActivity.this,
						JDSStampDetailActivity.class);
				intent.putExtra("ITEM_ID", ld.ItemId);
				intent.putExtra("GROUP_ID", mGroupID);
				intent.putExtra("NUM", mSettingStampNum);
				// ARRAY carries the IDs of every item in the group, not just the tapped one.
				intent.putExtra("ARRAY", JDSStampUtil.getItemIDList(mItems));
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});

		// 画像設定
		if( mItemsHeader.get(0).LogoImageUrl != null ){
			final ImageView iv = (ImageView)findViewById(R.id.imageview);
			// A high-size parameter is added to the logo URL before the asynchronous fetch.
			String imageURL = JDSImageManager.URLAddSizeParam( mItemsHeader.get(0).LogoImageUrl, JDSImageManager.SIZE_HIGH );
			JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener() {
				public void OnLoadFinished(Bitmap bitmap) {
					if ( bitmap != null ) {
						iv.setImageBitmap(bitmap);
					}
				}
			});
		}

		JDSStampUtil.updateRightButton(this, mGroupID, mSettingStampNum, JDSStampUtil.getItemIDList(mItems) );
	}
}
