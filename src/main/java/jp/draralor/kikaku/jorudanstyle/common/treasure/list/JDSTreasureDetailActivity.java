/*
 * Shows the detail page for one treasure spot whose ID arrives in the ITEM_ID extra. onCreate
 * hides every optional view, then DataLoad fetches the record on a background task with a progress
 * dialog showing. onPostExecute dismisses the dialog and hands the result to UIUpdate. UIUpdate
 * reveals only the views whose fields are non-empty and wires up the web and phone buttons. A null
 * result is reported as a network error, and an empty list as no contents.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;

public class JDSTreasureDetailActivity extends CommonActivity {
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_treasure_detail,false);
		
		Bundle bundle = getIntent().getExtras();
		String itemID = JDSBundleUtil.getString(bundle, "ITEM_ID");
		// With no item ID there is nothing to fetch, so the error is logged and the screen closes
		// without starting a load.
		if (StringUtil.isEmpty(itemID)) {
			LogManager.e("item id is empty.");
			finish();
		} else {
			UIInit();
			DataLoad(itemID);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	// データ取得
	@SuppressLint("NewApi")
	private void DataLoad(final String itemID) {
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			// array is written in doInBackground and read in onPostExecute on the UI thread.
			ArrayList<JDSTreasureData> array;
			JDSProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureDetailActivity.this, JDSTreasureDetailActivity.this.ID(),false);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
				// doInBackground returns true regardless of the outcome. Success or failure
				// travels only through array: null for a failure, possibly empty, otherwise the
				// records.
				array = loader.load(JDSTreasureDetailActivity.this, JDSTreasureDataLoader.Type.Get,itemID);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
				DataLoadComplete(array);				
			}
		};

		// The task is registered with the manager before it is started.
		JDSAsyncTaskManager.getInstance().add(task);//登録
		task.exec();
	}

	private void DataLoadComplete(ArrayList<JDSTreasureData> array) {
		UIUpdate(array);
	}


	// UI
	////////////////////////////////////////////////////////////////////////////////////////////

	private void UIInit() {
		((TextView)findViewById(R.id.textview_title)).setText("");
		((TextView)findViewById(R.id.textview_detail)).setText("");
		// Every optional view starts hidden, so UIUpdate only has to turn on those with data, and
		// a failed load leaves the page empty.
		findViewById(R.id.textview_yomi).setVisibility(View.GONE);
		findViewById(R.id.textview_detail).setVisibility(View.GONE);
		findViewById(R.id.table).setVisibility(View.GONE);

		findViewById(R.id.tablerow_businesshours).setVisibility(View.GONE);
		findViewById(R.id.tablerow_holiday).setVisibility(View.GONE);
		findViewById(R.id.tablerow_zipcode).setVisibility(View.GONE);
		findViewById(R.id.tablerow_address).setVisibility(View.GONE);
		findViewById(R.id.tablerow_tel).setVisibility(View.GONE);
		findViewById(R.id.tablerow_url).setVisibility(View.GONE);
	}
	
	private void UIUpdate(ArrayList<JDSTreasureData> array) {
		// A null result and an empty list are told apart, and each gets its own toast.
		if (array == null) {
			Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
		} else if (CommonUtil.isListEmpty(array)) {
			Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
		} else {
			// Only the first record of the result is displayed.
			final JDSTreasureData data = array.get(0);

			((TextView)findViewById(R.id.textview_title)).setText(data.mName);

			// The reading is shown only when it is present and differs from the name. For example,
			// a name that is already written in kana, with an identical reading, shows no second
			// line.
			if (    ( ! StringUtil.isEmpty(data.mYomi)  )
					&&
					( ! StringUtil.isEqual(data.mName, data.mYomi ) )) 
			{
				findViewById(R.id.textview_yomi).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textview_yomi)).setText(data.mYomi);
			}

			// 画像読み込み
			DetailImageViewUtil.ImageSet((DetailImageView)findViewById(R.id.detailImageView),data, mAreaImageId);
			
			if (!StringUtil.isEmpty(data.mExplanation)) {
				((TextView)findViewById(R.id.textview_detail)).setText(data.mExplanation);
				findViewById(R.id.textview_detail).setVisibility(View.VISIBLE);
			}


			// The table becomes visible if at least one row is filled. With only a phone number,
			// just the tel row and the table appear.
			boolean isVisibleTable = false;
			if (!StringUtil.isEmpty(data.mBusinessHours)) {
				findViewById(R.id.tablerow_businesshours).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textview_businesshours)).setText(data.mBusinessHours);
				isVisibleTable = true;
			}
			if (!StringUtil.isEmpty(data.mAddress)) {
				findViewById(R.id.tablerow_address).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textview_address)).setText(data.mAddress);
				isVisibleTable = true;
			}
			if (!StringUtil.isEmpty(data.mTel)) {
				findViewById(R.id.tablerow_tel).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textview_tel)).setText(data.mTel);
				isVisibleTable = true;
			}
			if (!StringUtil.isEmpty(data.mZipCode)) {
				findViewById(R.id.tablerow_zipcode).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textview_zipcode)).setText(data.mZipCode);
				isVisibleTable = true;
			}
			if (!StringUtil.isEmpty(data.mURL)) {
				findViewById(R.id.tablerow_url).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textview_url)).setText(data.mURL);
				isVisibleTable = true;
			}
			if (!StringUtil.isEmpty(data.mHoliday)) {
				findViewById(R.id.tablerow_holiday).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textview_holiday)).setText(data.mHoliday);
				isVisibleTable = true;
			}
			if (isVisibleTable) {
				findViewById(R.id.table).setVisibility(View.VISIBLE);
			}
			
			// ボタン
			DetailButtonFrameSetVisible(View.VISIBLE);
			// The map button is always hidden on this screen.
			DetailButtonMapSetVisible(View.GONE);

			// 経路検索ボタン
			DetailButtonRouteSetVisible(View.GONE);
			// The route button stays hidden, but the listener is still attached and would send the
			// spot's position and name to NorikaeTouchActivity if the button were shown.
			DetailButtonRouteSetOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(JDSTreasureDetailActivity.this,NorikaeTouchActivity.class);
					intent.putExtra("TO_LATLON", data.mLatLon.toString());
					intent.putExtra("TO_NAME", data.mName);
					intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));
					startActivity(intent);
					overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			});
			
			// スポット追加ボタン
			DetailButtonMySpotSetVisible(View.GONE);
			// Web Site
			final String URL = data.mURL;

			// The web button is shown only when the record has a URL, which is captured in a final
			// local for the listener.
			if (!StringUtil.isEmpty(URL)) {
				DetailButtonWebSetVisible(View.VISIBLE);
				DetailButtonWebSetOnClicListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						launchWebBrowser(URL);
					}
				});
			}
			
			// 電話
			final String tel = UIUtil.firstURL((TextView)findViewById(R.id.textview_tel));
			// The number is read back from textview_tel, so this must run after the tel row is
			// filled above. The phone button appears only if something is found there.
			if (! StringUtil.isEmpty(tel)) {
				DetailButtonTelSetVisible(View.VISIBLE);
				DetailButtonTelSetOnClicListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startDialActivity(tel);
					}
				});
			}
		}
	}
}
