/*
 * Shows the app's version on an info screen and sends the screen name to analytics when the screen
 * starts. A hidden debug feature works through a tap counter: tapping the app image 20 times
 * reveals the device UUID and push token stored in AppSetting. Each onCreate resets the counter
 * and hides those text views.
 */
package jp.draralor.kikaku.jorudanstyle.activity.appinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/**
 * Display AppInfo
 */
public class AppInfoActivity extends CommonActivity {
	/**
	 * Static and shared by every instance. When non-empty, it replaces the package version name
	 * shown on screen. Null or empty falls back to CommonUtil.getVersionName.
	 */
	public static String version = null;
	/**
	 * The number of taps on the app image, capped at _DEBUG_COUNT.
	 */
	private int mCount;
	final int _DEBUG_COUNT = 20;

	/**
	 * アプリ情報クラス
	 * @param savedInstanceState savedInstanceState
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		// The base class's overload that takes the layout resource is used instead of the
		// single-argument super call.
		super.onCreate(savedInstanceState, R.layout.activity_appinfo);

		// Versionを取得
		String format;
		format = "Ver. ";
		String ver;
		if (StringUtil.isEmpty(version)) {
			ver = CommonUtil.getVersionName(this);
		}
		else {
			ver = version;
		}

		TextView textView = (TextView)findViewById(R.id.app_version);
		textView.setText(format + ver);

		DebugInit();
	}

	/**
	 * スクリーンネームをセット
	 */
	@Override
	protected void onStart() {
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("アプリ情報");
	}

	private void DebugInit() {
		mCount = 0;
		// The debug fields start hidden and appear only after the tap threshold is reached.
		findViewById(R.id.textview_uuid).setVisibility(View.GONE);
		findViewById(R.id.textview_fcmid).setVisibility(View.GONE);

		View appImage = findViewById(R.id.app_image);
		appImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugAction();
			}
		});
	}

	private void DebugAction() {
		// Taps after the threshold are ignored, so the fields are filled in once. For example, the
		// 20th tap raises mCount from 19 to 20 and reveals them, and a 21st tap returns here.
		if (mCount >= _DEBUG_COUNT) {
			return;
		}
		mCount++;
		LogManager.d("[COUNT]" + mCount);
		if (mCount >= _DEBUG_COUNT) {
			AppSetting appSetting = new AppSetting(this);
			TextView textView = (TextView)findViewById(R.id.textview_uuid);
			textView.setVisibility(View.VISIBLE);
			textView.setText("[UUID]" + appSetting.UUID());
			textView = (TextView)findViewById(R.id.textview_fcmid);
			textView.setVisibility(View.VISIBLE);
			textView.setText("[DEVICE_TOKEN]" + appSetting.GetPushFCMId());
		}
	}
}
