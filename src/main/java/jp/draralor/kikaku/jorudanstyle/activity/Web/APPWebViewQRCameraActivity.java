/*
 * Scans a single QR code and returns it to the calling activity. onCreate checks for camera
 * hardware, then checks the camera permission, requesting it with code 1001 if needed, and only
 * then starts the ZXing decoder. Every outcome goes through ActivitySetResult, which stores an
 * error code and a text, sets the result and finishes. These outcomes are: no camera (101),
 * permission denied (102), or a scanned value (0, or 100 if it is empty). onResume and onPause
 * forward to the barcode view so the camera is released while the activity is in the background.
 */
package jp.draralor.kikaku.jorudanstyle.activity.Web;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * Create QRCameraActivity
 */
public class APPWebViewQRCameraActivity extends CommonActivity {

	/**
	 * Create Activity
	 * @param savedInstanceState savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stamp_qr);
		// When CameraInit returns false, the result has already been set and finish() called, so
		// there is nothing more to do here.
		if (!CameraInit()) {
			// Unprocessed
		}
	}

	/**
	 * Start Activity
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Resume Activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The permission request may still be pending at this point, so resume can run before the
		// decoder has been set up.
		CaptureOnResume();
	}

	/**
	 * Pause Activity
	 */
	@Override
	public void onPause() {
		super.onPause();
		CaptureOnPause();
	}

	/**
	 * Permission Callback.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 1001 matches the request code passed in CameraRequestPermission. Other request codes are
		// ignored.
		if (requestCode == 1001) {
			CameraOnRequestPermissionsResult(permissions, grantResults);
		}
	}

	/**
	 * ActivitySetResult
	 * @param errorCode ErrorCode
	 * @param dataString QRDataString
	 */
	private void ActivitySetResult(Integer errorCode, String dataString) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// The code goes under "NUM" and the text under "DATA". RESULT_OK is sent even on failure,
		// so the caller must read NUM to tell success from an error.
		bundle.putInt("NUM",  errorCode);
		bundle.putSerializable("DATA", dataString);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * CameraInit
	 * @return RetCode
	 */
	private boolean CameraInit() {
		boolean ret = true;
		PackageManager packageManager = getPackageManager();
		// On devices without a camera the scanner is never shown, and the caller immediately gets
		// QR_CAMERA_ERROR_CODE_DEVICE with empty data.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			CameraRequestPermission();
		}
		else {
			//Callback QRCameraActivity
			ret = false;
			ActivitySetResult(APPWebUtil.QR_CAMERA_ERROR_CODE_DEVICE, "");
		}
		return ret;
	}

	/**
	 * RequestPermission
	 */
	private void CameraRequestPermission() {
		LogManager.d("");
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		// If the permission is already held, scanning starts at once. Otherwise the answer arrives
		// later through onRequestPermissionsResult.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			CameraOnRequestPermissionsResultGranted();
		}
		else {
			ActivityCompat.requestPermissions(
					this, new String[]{ Manifest.permission.CAMERA }, 1001);
		}
	}

	/**
	 * Permission Callback
	 * @param permissions Permission
	 * @param grantResults grantResults
	 */
	private void CameraOnRequestPermissionsResult(String permissions[], int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// An empty grantResults array, which happens when the request is cancelled, is treated
			// the same as a denial.
			CameraOnRequestPermissionsResultGranted();
		}
		else {
			CameraOnRequestPermissionsResultDenied();
		}
	}

	/**
	 * Permission Denied
	 */
	private void CameraOnRequestPermissionsResultDenied() {
		LogManager.d("");
		ActivitySetResult(APPWebUtil.QR_CAMERA_ERROR_CODE_DENIED, "");
	}

	/**
	 * Permission Granted
	 */
	private void CameraOnRequestPermissionsResultGranted() {
		LogManager.d("");
		CaptureInit();
	}

	/**
	 * ZXing Capture Init
	 */
	private void CaptureInit() {
		CompoundBarcodeView compoundBarcodeView = (CompoundBarcodeView)findViewById(R.id.barcodeView);
		if (compoundBarcodeView != null) {
			// Both the compound view and its inner surface must be found. If either is missing, no
			// decoder is started.
			BarcodeView barcodeView = (BarcodeView)findViewById(R.id.zxing_barcode_surface);
			if (barcodeView != null) {
				barcodeView.setUseTextureView(true);
				// Hides the library's status text overlay so only the camera preview is visible.
				compoundBarcodeView.getStatusView().setVisibility(View.GONE);

				// decodeSingle stops after the first decoded barcode, so this callback returns the
				// result and finishes at most once.
				compoundBarcodeView.decodeSingle(new BarcodeCallback() {
					@Override
					public void barcodeResult(BarcodeResult result) {
						//Callback QRCameraActivity
						String dataString = result.getText();
						// The default is UNKNOWN (100). Non-empty text switches to success (0).
						// Null or empty text is replaced by "" so the DATA extra is never null.
						Integer errorCode = APPWebUtil.QR_CAMERA_ERROR_CODE_UNKNOWN;
						if (!StringUtil.isEmpty(dataString)) {
							errorCode = APPWebUtil.QR_CAMERA_ERROR_CODE_SUCCUESS;
						}
						else {
							dataString = "";
						}
						ActivitySetResult(errorCode, dataString);
					}
					@Override
					public void possibleResultPoints(List<ResultPoint> resultPoints) {
					}
				});
			}
		}
	}

	/**
	 * ZXing onResume
	 */
	private void CaptureOnResume() {
		// The view is looked up again on each call rather than kept in a field.
		CompoundBarcodeView compoundBarcodeView = (CompoundBarcodeView)findViewById(R.id.barcodeView);
		if (compoundBarcodeView != null) {
			compoundBarcodeView.resume();
		}
	}

	/**
	 * ZXing onPause
	 */
	private void CaptureOnPause() {
		CompoundBarcodeView compoundBarcodeView = (CompoundBarcodeView)findViewById(R.id.barcodeView);
		if (compoundBarcodeView != null) {
			compoundBarcodeView.pause();
		}
	}
}
