/*
 * Scans a QR code to collect a stamp for one group, given GROUP_ID and the group's content IDs in
 * ARRAY. Setup runs as a fixed chain: a camera feature check, then camera permission (already
 * granted, or requested with code 1001), then the scanner view set up for a single decode. The
 * decoded text is checked against the group's saved stamps and the allowed content IDs. A new
 * stamp is added with the current time, reported to the server on a background task, and the
 * settings are saved. Every decoded result ends the activity, as do a missing camera and refused
 * permission.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class JDSStampQRActivity extends CommonActivity {
	private String mGroupID;						// スタンプグループID
	/**
	 * Content IDs that count as stamps of this group; a scanned code not in this list is rejected.
	 */
	private ArrayList<String> mContentIDs;			// スタンプコンテンツIDリスト

	// QRカメラ
	private CompoundBarcodeView mBarcodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stamp_qr);

		Bundle b = getIntent().getExtras();
		if ((b != null) && b.containsKey("GROUP_ID")) {
			mGroupID = b.getString("GROUP_ID");
			mContentIDs = b.getStringArrayList("ARRAY");
			CameraInit();
		} else {
			// 不正な呼び出しの場合は画面を閉じる
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		JDSTrackingManager.getInstance().sendScreenName("スタンプQR撮影");
	}

	@Override
	public void onResume() {
		super.onResume();

		// mBarcodeView stays null until permission is granted and CaptureInit runs, so resume and
		// pause skip it before that.
		if (mBarcodeView != null) {
			mBarcodeView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mBarcodeView != null) {
			mBarcodeView.pause();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// 1001 matches the request code used in CameraRequestPermission; results for other request
		// codes are ignored.
		if (requestCode == 1001) {
			CameraOnRequestPermissionsResult(permissions, grantResults);
		}
	}

	// カメラ使用の初期化
	private boolean CameraInit() {
		// Returns false when the device has no camera and the activity is finishing, and true once
		// the permission step has started.
		boolean ret = true;
		// カメラが無い場合は何もしない
		if (this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA) == false) {
			finish();
			ret = false;
		} else {
			CameraRequestPermission();
		}

		return ret;
	}

	private void CameraRequestPermission() {
		LogManager.d("");
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if( permission == PackageManager.PERMISSION_GRANTED ){
			CameraOnRequestPermissionsResultGranted();
		} else {
			ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.CAMERA }, 1001);
		}
	}

	private void CameraOnRequestPermissionsResult(String permissions[], int[] grantResults) {
		// An empty grantResults array, which Android delivers when the request is interrupted, is
		// handled as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			CameraOnRequestPermissionsResultGranted();
		} else {
			CameraOnRequestPermissionsResultDenied();
		}
	}

	private void CameraOnRequestPermissionsResultDenied(){
		LogManager.d("");
		finish();
	}

	private void CameraOnRequestPermissionsResultGranted(){
		LogManager.d("");
		CaptureInit();
	}


	private void CaptureInit(){
		mBarcodeView = (CompoundBarcodeView)findViewById(R.id.barcodeView);
		mBarcodeView.getStatusView().setVisibility(View.GONE);

		BarcodeView view = (BarcodeView) findViewById(R.id.zxing_barcode_surface);
		if (view != null) {
			// Texture view rendering is switched on only if the scanner surface is found in the
			// layout.
			view.setUseTextureView(true);
		}

		// decodeSingle stops decoding after the first result, so this callback handles one scan
		// per screen.
		mBarcodeView.decodeSingle(new BarcodeCallback() {
			@Override
			public void barcodeResult(BarcodeResult result) {
				// The group's settings must already be in the manager; without them nothing can be
				// recorded, so the screen closes.
				JDSStampSettingData data = JDSStampSettingDataManager.getInstance().get(mGroupID);
				if (data == null) {
					LogManager.e("data is null");
					finish();
					return;
				}

				String text = result.getText();
				LogManager.i("QR : " + text);
				if( !StringUtil.isEmpty(text) ){
					// 読み取ったコードが取得済みスタンプに含まれているかの判定
					boolean isContains = false;
					// mStamps holds the stamps already collected; a match needs the content ID to
					// equal the scanned text exactly.
					for (JDSStampData stamp : data.mStamps) {
						if (stamp.mContentID.equals(text)) {
							isContains = true;
							break;
						}
					}

					// The order of checks matters: a collected code is reported as already stamped
					// before the group check runs. Only a code that is new and is in mContentIDs
					// gets added. Example: with ARRAY [A, B] and no stamps, scanning "A" adds it;
					// scanning "A" again reports already collected; scanning "C" reports outside.
					if (isContains) {
						// 既に取得済み
						Toast.makeText(JDSStampQRActivity.this, getString(R.string.stamp_qr_already), Toast.LENGTH_SHORT).show();
					} else if (!mContentIDs.contains(text)) {
						// スタンプ外
						Toast.makeText(JDSStampQRActivity.this, getString(R.string.stamp_qr_outside), Toast.LENGTH_SHORT).show();
					}else{
						data.mStamps.add(new JDSStampData(text, Calendar.getInstance()));
						// スタンプ取得を通知
						Toast.makeText(JDSStampQRActivity.this, getString(R.string.stamp_qr_get), Toast.LENGTH_SHORT).show();
						// The server call runs in the background and its outcome is not checked;
						// the local stamp stays added either way.
						sendStampAccessAPIOnBackgroud(data.mPreID, text);
					}
					// The settings are stored and saved in all three cases, even when no stamp was
					// added.
					JDSStampSettingDataManager.getInstance().set(getApplicationContext(), data);
					JDSStampSettingDataManager.getInstance().save(getApplicationContext());

					finish();
				}else{
					LogManager.e("QR text is empty.");
					finish();
				}
			}

			@Override
			public void possibleResultPoints(List<ResultPoint> resultPoints) {
			}
		});
	}

	@SuppressLint("NewApi")
	private void sendStampAccessAPIOnBackgroud( final String preID, final String contentID) {
		AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				JDSStampDataLoader dataLoader = new JDSStampDataLoader();
				dataLoader.doStampAccess(JDSStampQRActivity.this, preID, contentID);
				// Always returns true, and onPostExecute ignores the value.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
			}
		};
		asynctask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
	}
}
