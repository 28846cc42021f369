/*
 * Shows one landmark's details. onCreate reads the item id from the intent extras, gives it to a
 * LandmarkDataLoader and starts a background task that loads the list and keeps its first entry.
 * When the task ends with the progress dialog still showing, DataLoadComplete fills the title,
 * reading, image, text and detail table and wires the map, route, my-spot, web, phone and
 * barrier-free buttons; otherwise the activity finishes. The loaded item sits in a field read by
 * the task, onStart and the button listeners, which open map, route, my-spot or web screens or
 * pass the click to a registered observer.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotDataControl;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.detailbutton.JDSDetailButtonObserverManager;

/**
 * The detail-button helpers, mAreaImageId, ID() and the launch helpers used below are not declared
 * here and come from CommonActivity.
 */
public class LandmarkDetailActivity extends CommonActivity {

	// ランドマークデータのダウンローダー
	private LandmarkDataLoader mLandmarkDataLoader;

	// ランドマークデータ
	private LandmarkData mLandmarkItem;

	/**
	 * The layout-taking CommonActivity overload is called instead of super.onCreate(Bundle), and
	 * the annotation suppresses the lint check for that.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CommonActivityの共通初期化
		super.onCreate(savedInstanceState, R.layout.activity_landmark_detail);

		// データローダ初期化
		mLandmarkDataLoader = new LandmarkDataLoader();

		((TextView) findViewById(R.id.LandmarkDetailTitle)).setText("");
		((TextView) findViewById(R.id.LandmarkDetailMsg)).setText("");

		// Message, detail table and reading start hidden; DataLoadComplete shows each one only
		// when the item has content for it.
		findViewById(R.id.LandmarkDetailMsg).setVisibility(View.GONE);
		findViewById(R.id.LandmarkDetailTable).setVisibility(View.GONE);
		findViewById(R.id.LandmarkDetailYomi).setVisibility(View.GONE);

		// Landmarkの場合
		// 引数からItemIDを取得し、ロードを開始する
		Bundle bundle = getIntent().getExtras();
		// With no extras, or with extras lacking ITEM_ID, the screen closes without loading.
		if (bundle == null)
			finish();
		else {
			if (bundle.containsKey("ITEM_ID")) {
				String itemid = bundle.getString("ITEM_ID");
				String AreaForImage = JDSBundleUtil.getString(bundle, "AREA_FOR_IMAGE");
				// The area string, which may be absent, becomes the image area id that
				// DataLoadComplete later passes to DetailImageViewUtil.ImageSet.
				mAreaImageId = CommonUtil.AreaImageIDFromString(AreaForImage);
				// ダウンローダーにItemIDをセットし、データの読み出し
				mLandmarkDataLoader.setItemId(itemid);
				// Only the item id filter is set, so the loader runs with the default API,
				// update-date order and a limit of 100.
				DataLoad();
			} else
				finish();
		}
	}

	/**
	 * On the first start the load has not finished and mLandmarkItem is null, so nothing is sent
	 * here; on later starts, such as returning from another screen, the screen name is sent again
	 * with the item's id and title.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// 外部解析ツールへのスクリーンネームの送信
		if (null != mLandmarkItem) {
			// mLandmarkItemが正常にセットされている場合
			JDSTrackingManager.getInstance().sendScreenName("\u65bd\u8a2d\u8a73\u7d30", new ArrayList<String>(Arrays.asList(mLandmarkItem.ItemId, mLandmarkItem.Title)));
		}
	}

	/**
	 * データをロードする
	 */
	@SuppressLint("NewApi")
	private void DataLoad() {
		// The task carries this activity's ID() and is registered with JDSAsyncTaskManager before
		// exec starts it.
		JDSAsyncTask<Void, Void, String> task = new JDSAsyncTask<Void, Void, String>(ID()) {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				// The dialog is created for this activity's id and shown before the background
				// load begins.
				dialog = JDSProgressDialogManager.getInstance().dialog(LandmarkDetailActivity.this, LandmarkDetailActivity.this.ID(), true);
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// データの読み出し
				List<LandmarkData> items = mLandmarkDataLoader.doLoadLandmark(getApplicationContext());
				if (!CommonUtil.isListEmpty(items))
					mLandmarkItem = items.get(0);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Results are displayed only if the dialog is still showing; otherwise the
					// activity finishes. The dialog is then dismissed if needed, and any exception
					// in this block is only printed.
					if (JDSProgressDialogManager.getInstance().isShowing(dialog)) {
						DataLoadComplete();
					} else {
						finish();
					}
					JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}

	/**
	 * 読み出し完了時の処理
	 */
	private void DataLoadComplete() {
		// With no item the user gets a network-error toast and the screen stays with the empty,
		// hidden views set in onCreate.
		if (mLandmarkItem == null) {
			Toast.makeText(LandmarkDetailActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
		} else {
			((TextView) findViewById(R.id.LandmarkDetailTitle)).setText(mLandmarkItem.Title);

			// 読み仮名
			if (StringUtil.isEmpty(mLandmarkItem.Yomi) == false &&
					StringUtil.isEqual(mLandmarkItem.Title, mLandmarkItem.Yomi) == false) {
				// The reading is shown only when it is non-empty and differs from the title, so a
				// reading equal to the name is not repeated.
				findViewById(R.id.LandmarkDetailYomi).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.LandmarkDetailYomi)).setText(mLandmarkItem.Yomi);
			}

			// 画像の指定(タップ時の詳細表示対応)
			DetailImageViewUtil.ImageSet((DetailImageView) findViewById(R.id.detailImageView), mLandmarkItem, mAreaImageId);

			if (StringUtil.isEmpty(mLandmarkItem.MainText) == false) {
				((TextView) findViewById(R.id.LandmarkDetailMsg)).setText(mLandmarkItem.MainText);
				findViewById(R.id.LandmarkDetailMsg).setVisibility(View.VISIBLE);
			}

			// 詳細テーブルに値を設定するフラグ。有効な項目が一つでもあればtrue。
			boolean fDetailTableVisible = false;

			// 営業時間
			if (mLandmarkItem.Businesshours != null && !mLandmarkItem.Businesshours.isEmpty()) {
				((TextView) findViewById(R.id.TextViewEigyoJikan)).setText(mLandmarkItem.Businesshours);
				fDetailTableVisible = true;
			} else {
				// Each row without a value is hidden on its own, and the table becomes visible
				// only if at least one of the six rows had a value.
				findViewById(R.id.TableRowEigyoJikan).setVisibility(View.GONE);
			}

			// 住所
			if (mLandmarkItem.Address != null && !mLandmarkItem.Address.isEmpty()) {
				((TextView) findViewById(R.id.TextViewAddress)).setText(mLandmarkItem.Address);
				fDetailTableVisible = true;
			} else {
				findViewById(R.id.TableRowAddress).setVisibility(View.GONE);
			}

			// 電話番号
			if (mLandmarkItem.Tel != null && !mLandmarkItem.Tel.isEmpty()) {
				((TextView) findViewById(R.id.TextViewTel)).setText(mLandmarkItem.Tel);
				fDetailTableVisible = true;
			} else {
				findViewById(R.id.TableRowTel).setVisibility(View.GONE);
			}

			// 郵便番号
			if (mLandmarkItem.ZipCode != null && !mLandmarkItem.ZipCode.isEmpty()) {
				((TextView) findViewById(R.id.TextViewPostCode)).setText(mLandmarkItem.ZipCode);
				fDetailTableVisible = true;
			} else {
				findViewById(R.id.TableRowPostCode).setVisibility(View.GONE);
			}

			// URL
			if (mLandmarkItem.Url != null && !mLandmarkItem.Url.isEmpty()) {
				((TextView) findViewById(R.id.TextViewUrl)).setText(mLandmarkItem.Url);
				fDetailTableVisible = true;
			} else {
				findViewById(R.id.TableRowUrl).setVisibility(View.GONE);
			}

			// 休日
			if (mLandmarkItem.Holiday != null && !mLandmarkItem.Holiday.isEmpty()) {
				((TextView) findViewById(R.id.TextViewKyujitsu)).setText(mLandmarkItem.Holiday);
				fDetailTableVisible = true;
			} else {
				findViewById(R.id.TableRowKyujitsu).setVisibility(View.GONE);
			}

			// テーブル
			if (fDetailTableVisible) {
				findViewById(R.id.LandmarkDetailTable).setVisibility(View.VISIBLE);
			}

			// 「ボタン」表示
			DetailButtonFrameSetVisible(View.VISIBLE);

			// 「地図」ボタン
			DetailButtonMapSetVisible(View.VISIBLE);
			// An observer registered with JDSDetailButtonObserverManager takes over the click
			// entirely; otherwise the build setting chooses the landmark map in SelectItem mode or
			// MapActivity with the item id.
			DetailButtonMapSetOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					if(JDSDetailButtonObserverManager.getInstance().observer() != null) {
						JDSDetailButtonObserverManager.getInstance().observer().onClickMap(LandmarkDetailActivity.this, null, null, mLandmarkItem.ItemId);
					}else {
						if (JDSBuildConfig.isEnableLandmarkMap()) {
							intent = new Intent(LandmarkDetailActivity.this, JDSLandmarkMapActivity.class);
							// The run mode is passed as its ordinal boxed in an Integer, so the
							// receiving screen must map it back with the same enum order.
							intent.putExtra("TYPE", new Integer(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal()));
							if (!StringUtil.isEmpty(mLandmarkItem.ItemId)) {
								intent.putExtra("ITEM_ID", mLandmarkItem.ItemId);
							}
						} else {
							intent = new Intent(LandmarkDetailActivity.this, MapActivity.class);
							intent.putExtra("ITEM_ID_LANDMARK", mLandmarkItem.ItemId);
						}
						startActivity(intent);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
				}
			});

			// 「経路」ボタン
			// リソースの設定で表示/非表示を切り替える
			if (getResources().getBoolean(R.bool.enable_button_routenavi)) {
				DetailButtonRouteSetVisible(View.VISIBLE);
			} else {
				DetailButtonRouteSetVisible(View.GONE);
			}
			DetailButtonRouteSetOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					if(JDSDetailButtonObserverManager.getInstance().observer() != null) {
						// The observer receives title, position and id; without one, the click
						// opens the landmark map in Search mode or the route screen with the
						// destination position as text, the title and run mode 1.
						JDSDetailButtonObserverManager.getInstance().observer().onClickRoute(LandmarkDetailActivity.this, mLandmarkItem.Title, mLandmarkItem.LatLon, mLandmarkItem.ItemId);
					}else {
						if (JDSBuildConfig.isEnableLandmarkMap()) {
							intent = new Intent(LandmarkDetailActivity.this, JDSLandmarkMapActivity.class);
							intent.putExtra("TYPE", new Integer(JDSLandmarkMapActivity.RunMode.Search.ordinal()));
							if (!StringUtil.isEmpty(mLandmarkItem.ItemId)) {
								intent.putExtra("ITEM_ID", mLandmarkItem.ItemId);
							}
						} else {
							intent = new Intent(LandmarkDetailActivity.this, NorikaeTouchActivity.class);
							intent.putExtra("TO_LATLON", mLandmarkItem.LatLon.toString());
							intent.putExtra("TO_NAME", mLandmarkItem.Title);
							intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));
						}
						startActivity(intent);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
				}
			});

			// 「マイスポット」
			// リソースの設定で表示/非表示を切り替える
			if (getResources().getBoolean(R.bool.enable_myspot)) {
				DetailButtonMySpotSetVisible(View.VISIBLE); 
			} else {
				DetailButtonMySpotSetVisible(View.GONE);
			}

			DetailButtonMySpotSetOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With my-spot 2 the item is converted, stored, and the index returned by
					// DataAdd is passed to MyspotActivity2 along with the Landmark type; otherwise
					// it is added through MyspotDataControl and MyspotActivity is opened without
					// extras.
					if (null != mLandmarkItem) {// 正常にセットされている場合
						Intent intent;
						if (JDSBuildConfig.isEnableMySpot2()) {// マイスポット2を使う場合
							// mLandmarkItem を JDSMySpotData形式へ変換
							JDSMySpotData data = JDSMySpotLandmarkDataManager.getInstance().LandmarkData2MySpotData(mLandmarkItem);
							int dataIndex = JDSMySpotDataManager.getInstance().DataAdd(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, data);
							intent = new Intent(LandmarkDetailActivity.this, MyspotActivity2.class);// マイスポット表示画面へ遷移
							intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, MyspotActivity2.Type.Landmark.ordinal());
							intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, dataIndex);
						} else {
							MyspotDataControl myspot = new MyspotDataControl(getApplicationContext());
							myspot.addLandmark(LandmarkDetailActivity.this, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, mLandmarkItem);// マイスポットへ登録
							intent = new Intent(LandmarkDetailActivity.this, MyspotActivity.class);// マイスポット表示画面へ遷移
						}
						startActivity(intent);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
				}
			});

			// 「地図」「経路」「マイスポット」以外のボタン有無
			// 「Web」
			final String URL = this.mLandmarkItem.Url;
			// The web button is made visible and wired only when the item has a URL; the value is
			// held in a final local so the listener can use it.
			if (!StringUtil.isEmpty(URL)) {
				DetailButtonWebSetVisible(View.VISIBLE);
				DetailButtonWebSetOnClicListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						launchWebBrowser(URL);
					}
				});
			}
			// 「tel」
			final String tel = UIUtil.firstURL(((TextView) findViewById(R.id.TextViewTel)));
			// 値がある時
			if (!StringUtil.isEmpty(tel)) {
				// 表示状態にする
				DetailButtonTelSetVisible(View.VISIBLE);
				// The number is read back with UIUtil.firstURL from the tel row's TextView, so it
				// depends on the text set above; when Tel was empty that row is hidden but its
				// TextView is not cleared here.
				DetailButtonTelSetOnClicListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startDialActivity(tel);
					}
				});
			}
			// 「バリアフリー」
			// バリアフリーに対応のビルドのチェック
			if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nagano) {
				// 対象かどうか調べる
				boolean isBarrierfreeLandmark = false;
				// A category id containing LNDTYPE21 anywhere marks the item; the loop keeps
				// running after a match, but the outcome stays true.
				for (String category : this.mLandmarkItem.CategoryIds) {
					// フィルタ名が`LNDTYPE21`であるかどうか
					if (category.indexOf("LNDTYPE21") != -1) {
						// バリアフリーの対象
						isBarrierfreeLandmark = true;
					}
				}
				// バリアフリー対象時
				if (isBarrierfreeLandmark) {
					// ボタンの表示と動作
					DetailButtonBarrierfreeSetVisible(View.VISIBLE);
					// The click builds the URL from the barrier-free resource, adds language_id
					// for non-Japanese languages, then appends the item id and opens it in
					// WebViewActivity.
					DetailButtonBarrierfreeSetOnClicListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 呼び出すURL
							String barrierfreeURL = getString(R.string.url_barrierfree);
							// 言語指定(日本語以外の場合)
							String language_id = CommonUtil.getRequestLanguageId();

							// 日本語の場合は「language_id」パラメータを付与しない。
							if (!CommonUtil.LANGID_JP.equals(language_id)) {
								barrierfreeURL += "language_id=" + language_id;
							}
							// パラメーターの文字列追加
							barrierfreeURL += "&item_id=" + mLandmarkItem.ItemId;
							Intent intent = new Intent(LandmarkDetailActivity.this, WebViewActivity.class);
							intent.putExtra("URL", barrierfreeURL);
							startIntent2(intent, true);
						}
					});
				}
			}

			// 外部解析ツールへのスクリーンネームの送信
			JDSTrackingManager.getInstance().sendScreenName("\u65bd\u8a2d\u8a73\u7d30", new ArrayList<String>(Arrays.asList(mLandmarkItem.ItemId, mLandmarkItem.Title)));
		}
	}
}
