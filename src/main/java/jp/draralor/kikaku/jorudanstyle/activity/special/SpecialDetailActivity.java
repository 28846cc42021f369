/*
 * Shows the detail screen for one "special" item. It reads an ITEM_ID extra, loads the item on a
 * background thread behind a progress dialog, and then fills in the title, image and text. After
 * that it starts separate loads for the item's landmarks, events and link data, and each load
 * reveals its hidden list section when it has something to show. The attachment button asks for
 * confirmation, then for write-storage permission (request code 1002), then downloads the file to
 * a fixed path on external storage and opens it in a PDF viewer or a web view, depending on the
 * returned MIME type. The fields mSpecialItem, mLandmarkItems and mEventItems are written on
 * background threads and read back in the matching completion methods on the UI thread.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventData;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.detailbutton.JDSDetailButtonObserverManager;
import jp.draralor.kikaku.jorudanstyle.common.link.JDSLinkDataAdapter;
import jp.draralor.kikaku.jorudanstyle.common.link.JDSLinkDataElement;
import jp.draralor.kikaku.jorudanstyle.common.link.JDSLinkDataHeader;
import jp.draralor.kikaku.jorudanstyle.common.link.JDSLinkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

//スペシャル詳細画面
public class SpecialDetailActivity extends CommonActivity {
	
	/*
	 * private変数
	 */
	private String mItemID;
	/**
	 * Receives the item id in onCreate before DataLoad runs, so doLoadSpecial in the background
	 * task loads that item.
	 */
	private SpecialDataLoader mSpecialDataLoader;
	/**
	 * Holds the first element of the loaded list. It stays null until the load succeeds, and also
	 * stays null when the list is empty, so onStart and DataLoadComplete both check it before use.
	 */
	private SpecialData mSpecialItem; 				// スペシャルアイテム
	/**
	 * Reset to an empty list before each landmark load, then replaced by the loader's result. Null
	 * means the load failed. The list is cut to 300 items, and list clicks index into it by
	 * position.
	 */
	private List<LandmarkData> mLandmarkItems; 	// ランドマークアイテムリスト
	/**
	 * Reset to an empty list before the event load, then replaced by the loader's result. Null
	 * means failure, and clicks index into it by position.
	 */
	private List<EventData> mEventItems;			// イベントアイテムリスト

	/* 
	 * Activityライフサイクル
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Passes the layout to CommonActivity's two-argument onCreate. The lint suppression above
		// covers this override not calling the one-argument super method directly.
		super.onCreate(savedInstanceState, R.layout.activity_special_detail);

		mSpecialDataLoader = new SpecialDataLoader();

		// Stays true unless the extras exist and contain ITEM_ID. Without that key the screen
		// closes before anything is loaded.
		boolean cancel = true;

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("ITEM_ID")) {
				cancel = false;
				mItemID = b.getString("ITEM_ID");
				mSpecialDataLoader.setItemId(mItemID);
			}
		}
		
		// Finishing here skips UIInit and DataLoad, so no network work starts for a screen that
		// has no item id.
		if (cancel) {
			this.finish();
		} else {
			UIInit();
			DataLoad();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// On the first start the data is still loading, so the screen name is sent from
		// DataLoadComplete instead. This branch only fires on later starts, such as returning from
		// another screen.
		if (mSpecialItem != null) {
			JDSTrackingManager.getInstance().sendScreenName(
					"スペシャル詳細",
					new ArrayList<String>(Arrays.asList(mSpecialItem.ItemId, mSpecialItem.Title)));
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {		
        // Only 1002 is handled, which is the code used by ExternalStorageRequestPermission. Any
        // other request code is ignored.
        switch (requestCode) {
        case 1002:
        	ExternalStorageOnRequestPermissionsResult(permissions, grantResults);
        	break;
        default:
        	break;
        }
	}
	
	// UI初期化
	private void UIInit() {

		// Clears the texts and hides every section, so nothing shows until the matching load
		// finishes and makes its own section visible.
		TextView tv = (TextView) findViewById(R.id.SpecialDetailTitle);
		tv.setText("");

		tv = (TextView) findViewById(R.id.SpecialDetailMsg);
		tv.setText("");

		findViewById(R.id.special_landmark_header).setVisibility(View.GONE);
		findViewById(R.id.special_event_tag).setVisibility(View.GONE);
		findViewById(R.id.link_header).setVisibility(View.GONE);
		findViewById(R.id.special_landmark_list_view).setVisibility(View.GONE);
		findViewById(R.id.special_event_list_view).setVisibility(View.GONE);
		findViewById(R.id.link_listview).setVisibility(View.GONE);
	}

	// データロード
	@SuppressLint("NewApi")
	private void DataLoad() {
		// onPreExecute shows the dialog on the UI thread, doInBackground fetches the item, and
		// onPostExecute applies the result back on the UI thread.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			JDSProgressDialog dialog;

			// UI準備
			@Override
			protected void onPreExecute() {
				this.dialog = new JDSProgressDialog(SpecialDetailActivity.this, true);
				dialog.show();
			}

			// 通信処理
			@Override
			protected String doInBackground(Void... arg0) {
				// A null or empty list leaves mSpecialItem null, which DataLoadComplete reports as
				// a network error.
				List<SpecialData> list = mSpecialDataLoader.doLoadSpecial(getApplicationContext());
				if (!CommonUtil.isListEmpty(list)) {
					mSpecialItem = list.get(0);
				}
				// The return value is unused; the result is passed through the mSpecialItem field
				// instead.
				return null;
			}

			// イベント受信後
			@Override
			protected void onPostExecute(String result) {
				try {
					// The result is applied only while the dialog is still showing. dismissIfNeed
					// runs either way, and any exception is swallowed silently.
					if (dialog.isShowing()) {
						DataLoadComplete();
					}
					dialog.dismissIfNeed();
				} catch (Exception e) {

				}
			}
		};

		// Runs on the thread pool, so this load can proceed in parallel with other AsyncTasks
		// rather than waiting in the serial queue.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// データロード完了（スペシャルの詳細データを表示する）
	private void DataLoadComplete() {

		// A null item leaves the screen in the cleared state set by UIInit, with only a toast
		// shown.
		if (mSpecialItem == null) {
			Toast.makeText(this, R.string.err_msg_network_error,
					Toast.LENGTH_SHORT).show();
		} else {

            TextView tv = (TextView) findViewById(R.id.SpecialDetailTitle);
            tv.setText(mSpecialItem.Title);

            // 画像
            DetailImageViewUtil.ImageSet(
                    (DetailImageView) findViewById(R.id.detailImageView),
                    this.mSpecialItem,
                    mAreaImageId
            );

			tv = (TextView) findViewById(R.id.SpecialDetailMsg);
			tv.setText(mSpecialItem.MainText);

			ImageButton ib = (ImageButton) findViewById(R.id.ImageButtonShowFile);
			// The button is wired up only when an attachment URL exists. Otherwise its whole frame
			// is hidden.
			if (!StringUtil.isEmpty(mSpecialItem.AttachFileUrl)) {
				ib.setEnabled(true);
				ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								SpecialDetailActivity.this);
						alertDialogBuilder
								.setTitle(R.string.special_title);
						alertDialogBuilder
								.setMessage(R.string.msg_load_contents_confirm);
						alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming leads to the permission check, which calls
								// ContentsLoad either immediately or after the user grants access.
								ExternalStorageRequestPermission();
							}
						});
						alertDialogBuilder.setNegativeButton(R.string.common_cancel, null);
						alertDialogBuilder.setCancelable(true);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				});
			} else {
				findViewById(R.id.frame_showdetail).setVisibility(View.GONE);
			}
			
			// The screen name is sent here because onStart ran before the item was available.
			JDSTrackingManager.getInstance().sendScreenName(
					"スペシャル詳細",
					new ArrayList<String>(Arrays.asList(mSpecialItem.ItemId, mSpecialItem.Title)));

			// ランドマーク取得
			LandmarkLoad(this.mSpecialItem.LandmarkIds);
			
			// イベント取得
			this.EventLoad(this.mSpecialItem.EventIds);
			
			// 関連リンクデータ取得
			LinkDataLoad();
			
			// シェア
			ShareStart(getString(R.string.url_share) + "item_id=" + mItemID);
		}
	}
	
	// コンテンツロード
	@SuppressLint("NewApi")
	private void ContentsLoad() {
		// Downloads the attachment with a progress dialog, then hands the MIME type to
		// ContentsLoadComplete.
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			JDSProgressDialog dialog;
			String mimeType;

			// UI準備
			@Override
			protected void onPreExecute() {
				this.dialog = new JDSProgressDialog(SpecialDetailActivity.this, true);
				dialog.show();
			}

			// 通信処理
			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					// ファイル準備
					LogManager.d("file prepare start");
					// Uses the fixed path <external storage>/ExternalShare/Temp.pdf. Any existing
					// file is deleted first, so each download replaces the previous one. The mkdir
					// result is ignored, so an existing folder is fine.
					String path = Environment.getExternalStorageDirectory().toString();
					File folder = new File(path, "ExternalShare");
					folder.mkdir();
					File file = new File(folder, "Temp.pdf");
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					LogManager.d("file prepare end");

					// 書き込み
					mimeType = JDSNetworkUtil.streamWriteToFile(
							mSpecialItem.AttachFileUrl, file,
							"application/pdf"
					);
					
					// An empty MIME type from streamWriteToFile counts as failure. The mimeType
					// field stays empty, and onPostExecute turns that into a "no contents" toast.
					if (StringUtil.isEmpty(mimeType)) {
						LogManager.e("NetworkUtil.streamWriteToFile() error.");
						return false;
					}

				} catch (IOException e1) {
					e1.printStackTrace();
					return false;
				}

				// The Boolean result is never read; ContentsLoadComplete decides what to do purely
				// from mimeType.
				return true;
			}

			// イベント受信後
			@Override
			protected void onPostExecute(Boolean result) {
				try {
					if (dialog.isShowing()) {
						ContentsLoadComplete(mimeType);
					}
					dialog.dismissIfNeed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// コンテンツロード完了
	void ContentsLoadComplete(String mimeType) {

		// There are three branches. An empty type shows a toast. "application/pdf", compared
		// case-insensitively, opens the downloaded file in an external viewer. Any other type
		// opens the attachment URL in the app's web view.
		if (StringUtil.isEmpty(mimeType)) {
			Toast.makeText(this, R.string.err_msg_no_contents,
					Toast.LENGTH_SHORT).show();
		}
		else if ("application/pdf".equalsIgnoreCase(mimeType)) {
			String path = Environment.getExternalStorageDirectory().toString();
			File folder = new File(path, "ExternalShare");
			File file = new File(folder, "Temp.pdf");

			// アプリケーション管理
			PackageManager packageManager = this.getPackageManager();

			// This type-only probe intent checks whether any installed activity handles PDFs
			// before trying to launch one, so a missing reader produces a toast instead of a
			// failed launch.
			Intent testIntent = new Intent(Intent.ACTION_VIEW);
			testIntent.setType("application/pdf");
			List<ResolveInfo> list;
			list = packageManager.queryIntentActivities(testIntent,
					PackageManager.MATCH_DEFAULT_ONLY);

			if (CommonUtil.isListEmpty(list)) {
				Toast.makeText(this, R.string.err_msg_pdf_reader_notfound,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// On Android N and later the viewer gets a shared URI rather than a file path, so
				// the read/write grant flags let the receiving app access it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
					    
				Uri uri = FileUtil.File2ShareUri(file);
				intent.setDataAndType(uri, "application/pdf");
				startActivity(intent);
			}
		}
		else {
			// For non-PDF types the downloaded file is not used; the original URL is loaded in the
			// web view instead.
			Intent intent = new Intent(SpecialDetailActivity.this, WebViewActivity.class);
			intent.putExtra("URL", mSpecialItem.AttachFileUrl);
			this.startActivity(intent);
			this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
	}
	
	// ランドマークロード
	@SuppressLint("NewApi")
	private void LandmarkLoad(String[] IDs) {
		// With no ids the method returns early, mLandmarkItems is left untouched, and the landmark
		// section stays hidden.
		if (CommonUtil.isEmptyStringArray(IDs)) {
			return;
		}
		final LandmarkDataLoader loader = new LandmarkDataLoader();

		// Joins the ids with commas, so {"a","b"} becomes "a,b".
		String itemIDStr = StringUtil.array2SeparateString(IDs, ",");

		loader.setItemId(itemIDStr);
		// The sort position is the latest WGS location after it has been passed through
		// clipLimitedArea.
		loader.setWgsSort(this.clipLimitedArea(this.getLatestWGS()));

		this.mLandmarkItems = new ArrayList<LandmarkData>();

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			// UI準備
			@Override
			protected void onPreExecute() {
			}

			// 通信処理
			@Override
			protected String doInBackground(Void... arg0) {
				// The loader result may be null, which LandmarkLoadComplete reports as a network
				// error.
				SpecialDetailActivity.this.mLandmarkItems = loader
						.doLoadLandmark(getApplicationContext());
				return null;
			}

			// イベント受信後
			@Override
			protected void onPostExecute(String result) {
				try {
					LandmarkLoadComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	// ランドマークロード完了
	void LandmarkLoadComplete() {

		// Null means the load failed and shows a toast. An empty list shows nothing and leaves the
		// section hidden.
		if (this.mLandmarkItems == null) {

			Toast.makeText(this, R.string.err_msg_network_error,
					Toast.LENGTH_SHORT).show();

		} else {
			if (this.mLandmarkItems.size() == 0) {
			} else {

				// MAXまで切り捨て
				final int maxSize = 300;
				// Removes items from the end down to 300. For 305 items, removeSize is 5, so
				// indices 304, 303, 302, 301 and 300 are removed, leaving 0 to 299. Removing from
				// the end keeps the remaining indices unchanged.
				int itemsSize = this.mLandmarkItems.size();
				if (this.mLandmarkItems.size() > maxSize) {
					int removeSize = itemsSize - maxSize;
					for(int i = 0; i < removeSize; i++){
						this.mLandmarkItems.remove(itemsSize - 1 - i);
					}
				}

				this.findViewById(R.id.special_landmark_header).setVisibility(View.VISIBLE);
				this.findViewById(R.id.special_landmark_list_view).setVisibility(View.VISIBLE);

				final LandmarkAdapter adapter = new LandmarkAdapter(this, 0,
						this.mLandmarkItems);

				final ListView listView;
				listView = (ListView) this.findViewById(R.id.special_landmark_list_view);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
						// The click position matches the index in mLandmarkItems because the
						// adapter was built from that same list.
						LandmarkData data = SpecialDetailActivity.this.mLandmarkItems.get(arg2);
						Intent intent = new Intent(SpecialDetailActivity.this, LandmarkDetailActivity.class);
						intent.putExtra("ITEM_ID", data.ItemId);
						startActivityOneshotIfNeed(intent);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
				});

				// 詳細ボタン
				DetailButtonFrameSetVisible(View.VISIBLE);
				// The map button is shown only when at least one landmark exists, which is why
				// index 0 is read below without a size check.
				DetailButtonMapSetVisible(View.VISIBLE);
				DetailButtonMapSetOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Map
						if (JDSDetailButtonObserverManager.getInstance().observer() != null) {
							LandmarkData landmark = SpecialDetailActivity.this.mLandmarkItems.get(0);
							JDSDetailButtonObserverManager.getInstance().observer().onClickMap(SpecialDetailActivity.this, null, null, landmark.ItemId);
						}
						else {
							Intent intent;
							if (JDSBuildConfig.isEnableLandmarkMap()) {
								intent = new Intent(SpecialDetailActivity.this, JDSLandmarkMapActivity.class);
								// TYPE carries the ordinal of RunMode.SelectItem. ITEM_ID is added
								// only when the first landmark has a non-empty id.
								intent.putExtra("TYPE", new Integer(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal()));
								if (!StringUtil.isEmpty(SpecialDetailActivity.this.mLandmarkItems.get(0).ItemId)) {
									intent.putExtra("ITEM_ID", SpecialDetailActivity.this.mLandmarkItems.get(0).ItemId);
								}
							}
							else {
								intent = new Intent(SpecialDetailActivity.this, MapActivity.class);
								// Joins every landmark id with a trailing comma, so ids "a" and
								// "b" give "a,b,".
								String itemIds = "";
								for (LandmarkData ld : SpecialDetailActivity.this.mLandmarkItems) {
									itemIds += (ld.ItemId + ",");
								}
								intent.putExtra("ITEM_ID_LANDMARK", itemIds);
							}
							SpecialDetailActivity.this.startActivity(intent);
							SpecialDetailActivity.this.overridePendingTransition(
									R.animator.slide_in_right,
									R.animator.slide_out_left);
						}
					}
				});

				CommonUtil.updateListViewHeight(listView, adapter);
			}
		}
	}
	
	// イベントロード
	@SuppressLint("NewApi")
	void EventLoad(String[] IDs) {
		// With no ids the method returns early and the event section stays hidden.
		if (CommonUtil.isEmptyStringArray(IDs)) {
			return;
		}
		final EventDataLoader loader = new EventDataLoader();

		String itemIDStr = StringUtil.array2SeparateString(IDs, ",");
		
		loader.setItemId(itemIDStr);

		// Reset to an empty list before the background load replaces it.
		this.mEventItems = new ArrayList<EventData>();

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			// UI準備
			@Override
			protected void onPreExecute() {
			}

			// 通信処理
			@Override
			protected String doInBackground(Void... arg0) {
				SpecialDetailActivity.this.mEventItems = loader
						.doLoadEvent(getApplicationContext());
				return null;
			}

			// イベント受信後
			@Override
			protected void onPostExecute(String result) {
				try {
					EventLoadComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Unlike the other loads, this uses execute(), which runs on AsyncTask's default executor
		// rather than the thread pool.
		task.execute();
	}
	
	private void EventLoadComplete() {

		if (this.mEventItems == null) {

			Toast.makeText(SpecialDetailActivity.this,
					R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();

		} else {
			// An empty list leaves the section hidden. Unlike landmarks, events are not capped at
			// a maximum count.
			if (this.mEventItems.size() == 0) {
			} else {

				this.findViewById(R.id.special_event_list_view).setVisibility(View.VISIBLE);
				this.findViewById(R.id.special_event_tag).setVisibility(View.VISIBLE);
				final EventAdapter adapter = new EventAdapter(this, 0,
						this.mEventItems);

				final ListView listView;
				listView = (ListView) this.findViewById(R.id.special_event_list_view);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The click position maps straight to mEventItems, the same list the
						// adapter was built from.
						EventData data = SpecialDetailActivity.this.mEventItems
								.get(arg2);
						Intent intent = new Intent(SpecialDetailActivity.this, EventDetailActivity.class);
						intent.putExtra("ITEM_ID", data.ItemId);
						startActivityOneshotIfNeed(intent);
						overridePendingTransition(R.animator.slide_in_right,
								R.animator.slide_out_left);
					}
				});
				
				CommonUtil.updateListViewHeight(listView, adapter);
			}
		}
	}
	
	// リンクデータのロード
	@SuppressLint("NewApi")
	private void LinkDataLoad() {
		// The whole link-data path runs only when link data is enabled in the build config;
		// otherwise the link section stays hidden.
		if (JDSBuildConfig.isEnableLinkData()) {
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

				// UI準備
				@Override
				protected void onPreExecute() {
					// The update starts on the UI thread, doInBackground blocks on
					// waitUpdateProcess until it finishes, and then the completion method reads
					// the header and elements.
					JDSLinkDataManager.getInstance().update(SpecialDetailActivity.this);
				}
	
				// 通信処理
				@Override
				protected Boolean doInBackground(Void... arg0) {
					JDSLinkDataManager.getInstance().waitUpdateProcess();
					return Boolean.TRUE;
				}
	
				// イベント受信後
				@Override
				protected void onPostExecute(Boolean result) {
					try {
						SpecialDetailActivity.this.LinkDataLoadComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
	
			task.execute();
		}
	}
	
	// リンクデータロード完了
	private void LinkDataLoadComplete() {
		// Rechecks the flag, so this method does nothing when link data is disabled.
		if (JDSBuildConfig.isEnableLinkData()) {
			final JDSLinkDataHeader header = JDSLinkDataManager.getInstance().header();
			final ArrayList<JDSLinkDataElement> elements = JDSLinkDataManager.getInstance().elements(mItemID);
			// Both a header and a non-empty element list for this item id are required before the
			// section is shown.
			if (header != null && !CommonUtil.isListEmpty(elements)) {
				this.findViewById(R.id.link_header).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.link_header)).setText(
						header.mNameMap.get(CommonUtil.getRequestLanguageId())
				);
				JDSLinkDataAdapter adapter = new JDSLinkDataAdapter(this, 0, elements);
				final ListView listView = (ListView) this.findViewById(R.id.link_listview);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						JDSLinkDataElement elm = elements.get(arg2);
						// Both the URL and the header name are chosen by the current request
						// language id.
						String URL = elm.mURLMap.get(CommonUtil.getRequestLanguageId());
						LogManager.d("URL:" + URL);
						Intent intent = new Intent(SpecialDetailActivity.this, WebViewActivity.class);
						intent.putExtra("URL", URL);
						intent.putExtra("ENABLE_GPS", "1");
						intent.putExtra("ENABLE_CLOSE", "1");
						// The horizontal progress bar extra is added only when the header's flag
						// is set.
						if (header.mIsProgressBar) {
							intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");	
						}
						startActivityOneshotIfNeed(intent);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
				});
				CommonUtil.updateListViewHeight(listView, adapter);
			}
		}
	}
	
	/**
	 * If the permission is already granted, the download starts at once. Otherwise the system
	 * request is made with code 1002, and the answer arrives in onRequestPermissionsResult.
	 */
	private void ExternalStorageRequestPermission() {
		LogManager.d("");
		
		final String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		int grant = ContextCompat.checkSelfPermission(this, permission);
		if (grant == PackageManager.PERMISSION_GRANTED) {
			ExternalStorageOnRequestPermissionsResultGranted();
		}
		else {
	        String[] permissions = { permission };
	        ActivityCompat.requestPermissions(this, permissions, 1002);
	    }
	}
	
	private void ExternalStorageOnRequestPermissionsResult(
			String[] permissions,
			int[] grantResults
			) {
	    // Only the first result is checked because a single permission was requested. An empty
	    // results array is treated as denied.
	    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    	ExternalStorageOnRequestPermissionsResultGranted();
	    }
		else {
			ExternalStorageOnRequestPermissionsResultDenied();
		}
	}
	
	private void ExternalStorageOnRequestPermissionsResultDenied() {
		LogManager.d("");
		// Denying the permission closes the whole detail screen, not just the download.
		finish();
	}
	
	private void ExternalStorageOnRequestPermissionsResultGranted() {
		LogManager.d("");
		// Granting leads straight into the attachment download.
		ContentsLoad();
	}
}
