/*
 * Top screen of the treasure hunt feature: it wires buttons that open the usage, map,
 * collected-list, bingo and present screens, then loads treasure data in the background on start.
 * onStart loads only while mAlertDialog is null. The unsupported-device alert is set in onCreate
 * before the first onStart, so it blocks loading. Confirming the load-error alert reruns DataLoad.
 * A successful load hands the first record's BLE proximity UUID to JDSBLEManager, may open the
 * question screen once, and shows an optional server message.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.top;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.JDSTreasureUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.bingo.JDSTreasureBingoActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureListActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.map.JDSTreasureMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.present.JDSTreasurePresentActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.question.JDSTreasureQuestionActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.usage.JDSTreasureUsageActivity;

public class JDSTreasureTopActivity extends CommonActivity {

	/**
	 * Alert currently shown. While it is non-null, onStart skips DataLoad, and each dialog's own
	 * handlers reset it to null.
	 */
	private AlertDialog mAlertDialog;
	private boolean clickEvent = false;
	/**
	 * Request code used when launching the question screen.
	 */
	private static final int QUESTION_REQUEST = 9004;
	/**
	 * Set once the question screen has been launched, so later reloads in the same instance do not
	 * launch it again.
	 */
	private boolean mIsConfirmed = false;

	static final boolean _DEBUG_USE = false;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_treasure_top, false);
		UIInit();
		// Devices without Bluetooth LE get an alert whose OK finishes the activity. Because the
		// alert is stored in mAlertDialog, onStart will not load data.
		if(!JDSHardwareUtil.hasFeatureBluetoothLE(this)){
			NotSupportedMessageShow();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Coming back to the screen while an alert is still up does not start a second load on top
		// of it.
		if (mAlertDialog == null) {
			DataLoad();
		}
	}

	private void UIInit() {
		findViewById(R.id.frame_usage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasureUsageActivity.class, true);
			}
		});
		final FrameLayout treasureBtn = (FrameLayout)findViewById(R.id.frame_find_treasure);
		treasureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled for 1000 ms after a tap so a fast double tap cannot open the map screen
				// twice.
				treasureBtn.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						treasureBtn.setEnabled(true);
					}
				}, 1000);
				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasureMapActivity.class, true);
			}
		});
		findViewById(R.id.frame_collected_treasure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasureListActivity.class, true);
			}
		});
		// The bingo and present sections are made visible only when isEnableTreasureTOP2 is on.
		// Their click listeners are attached either way.
		if(JDSBuildConfig.isEnableTreasureTOP2()){
			findViewById(R.id.layout_bingo).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.frame_bingo_treasure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasureBingoActivity.class, true);
			}
		});
		if(JDSBuildConfig.isEnableTreasureTOP2()){
			findViewById(R.id.layout_present).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.frame_present_treasure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasurePresentActivity.class, true);
			}
		});

		// Opens the radar screen with the DEBUG extra set to true. The button is hidden below.
		findViewById(R.id.button_radartest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("");
				Intent intent = new Intent(JDSTreasureTopActivity.this, JDSTreasureRadarActivity.class);
				intent.putExtra("DEBUG", true);
				startIntent(intent, true);
			}
		});
		findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("");
				DataClear();
			}
		});
		// Debug buttons and the message area start hidden. DataLoad shows the message area only
		// when it receives text.
		findViewById(R.id.button_radartest).setVisibility(View.GONE);
		findViewById(R.id.button_clear).setVisibility(View.GONE);
		findViewById(R.id.layout_message).setVisibility(View.GONE);
	}

	private void DataLoad() {
		// The task fields are filled in doInBackground and read in onPostExecute.
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			ArrayList<JDSTreasureData> array;
			JDSProgressDialog dialog;
			Boolean regist;
			String message;

			@Override
			protected void onPreExecute() {
				dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureTopActivity.this, JDSTreasureTopActivity.this.ID(), false);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
				array = loader.load(JDSTreasureTopActivity.this, JDSTreasureDataLoader.Type.All, null);
				// regist stays true when no registration check is needed. Otherwise it takes
				// ConfirmUserRegistration's answer, and false later opens the question screen.
				regist = true;
				if (JDSTreasureUtil.UserRegistrationIsNeed()) {
					regist = JDSTreasureUtil.ConfirmUserRegistration(JDSTreasureTopActivity.this);
				}
				//text表示用
				JDSTreasureTopMessageDataLoader messageLoader = new JDSTreasureTopMessageDataLoader();
				// The message fetch runs on the worker thread. A null or empty message leaves the
				// message area hidden.
				message = messageLoader.load(JDSTreasureTopActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
				// When isListEmpty reports no data, an error alert appears. OK clears mAlertDialog
				// and retries at once. Cancel only clears it, so the next onStart retries.
				if (CommonUtil.isListEmpty(array)) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(JDSTreasureTopActivity.this);
					alertDialog.setTitle("");
					alertDialog.setMessage(R.string.treasure_message_error_loaddata);
					alertDialog.setPositiveButton(getString(R.string.common_comfirm_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mAlertDialog = null;
							DataLoad();
						}
					});
					alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mAlertDialog = null;
						}
					});
					mAlertDialog = alertDialog.show();

				} else {
					// Only the first record's proximity UUID is used for BLE scanning setup.
					JDSTreasureData data = array.get(0);
					JDSBLEManager.getInstance().setProximityUUID(data.mBLEProximityUUID);

					// The question screen opens when registration was not confirmed, and at most
					// once per activity instance.
					if (!mIsConfirmed) {
						if (regist == false) {
							Intent intent = new Intent(JDSTreasureTopActivity.this, JDSTreasureQuestionActivity.class);
							startActivityForResult(intent,QUESTION_REQUEST);
							mIsConfirmed = true;
						}
					}
					// Hidden first so that a reload with no message removes text shown by an
					// earlier load.
					findViewById(R.id.layout_message).setVisibility(View.GONE);
					if(!StringUtil.isEmpty(message)){
						findViewById(R.id.layout_message).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.textview_message)).setText(message);
					}
				}
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}

	@SuppressLint("NewApi")
	private void DataClear() {
		// Clears stored treasure data in the background behind a progress dialog, without
		// reloading afterwards. It is reached only from the hidden clear button.
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureTopActivity.this, JDSTreasureTopActivity.this.ID(), false);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
				loader.clear(JDSTreasureTopActivity.this);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}

	private void NotSupportedMessageShow(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Not cancelable, so the back key cannot dismiss it. Pressing OK is the only way out, and
		// it closes the activity.
		alertDialog.setCancelable(false);
		alertDialog.setTitle("");
		alertDialog.setMessage(R.string.not_support_device_message);
		alertDialog.setPositiveButton(getString(R.string.common_comfirm_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog = null;
				finish();
			}
		});
		mAlertDialog = alertDialog.show();
	}

}
