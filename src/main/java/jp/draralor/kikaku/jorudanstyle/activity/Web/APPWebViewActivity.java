package jp.draralor.kikaku.jorudanstyle.activity.Web;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * Implements OnScanCallback so that JDSBLEManager.start(this) delivers each found peripheral to
 * onScan.
 */
public class APPWebViewActivity extends WebViewActivity implements JDSBLEManager.OnScanCallback {
    // constant
    public static final String KEY_URL_BASE = "URL_BASE";
    /**
     * When true in the launching intent, onDestroy clears APPCommonUtil.APPLoginActivityIsVisible.
     */
    public static final String KEY_LOGIN = "LOGIN";
    /**
     * Extra stored under the key "CLOSE"; when true, the global back button is hidden, the back
     * key is not passed on, and onCreate passes false as the superclass's third argument.
     */
    public static final String KEY_NOT_CLOSE = "CLOSE";

    // QR Camera
    private static final int REQUEST_CODE_QR_CAMERA = 100;

    // Photo Select Camera
    private static final int REQUEST_CODE_PHOTO_SELECT_CAMERA = 101;

    // Photo Select Saved
    private static final int REQUEST_CODE_PHOTO_SELECT_SAVED = 102;

    // Photo
    private static final int PIC_MAX_WIDTH = 1024;
    private static final int PIC_MAX_HEIGHT = 1024;

    // Proximity UUID
    private static final String BLE_PROXIMITY_UUID = "69C896C0-2EC4-11E6-93B2-0002A5D5C51B";

    // BLE
    private static final int REQUEST_CODE_BLE = 103;

    // Scan Time
    private static final int BLE_SCAN_TIME = 1000;

    // 送信タイムアウト(2分)
    private static final int PIC_TIMEOUT = 120000;

    // BLE State
    protected enum BLEState {
        /**
         * Init is set by BLEInit, RequestAuth while the system Bluetooth enable request is open,
         * ScanRun between start and stop, and ScanStop afterwards; onDestroy stops a scan only in
         * ScanRun.
         */
        Init,
        RequestAuth,
        ScanRun,
        ScanStop
    }

    // member
    private String mFileName;
    /**
     * mFilePath and mFileURI are set when a camera capture starts; mFileURI is the camera's output
     * target and the source DataByteArray decodes. Neither is saved across recreation, so a result
     * arriving after that sees null and is dropped.
     */
    private String mFilePath;
    private Uri mFileURI;
    private BLEState mBLEState;
    /**
     * Replaced with a new list on each BLEScanStart, appended to by onScan, and read by
     * BLEScanTimeout.
     */
    private ArrayList<JDSBLEPeripheral> mPeripheralArray;
    /**
     * Holds the pending scan timeout; BLEScanStop removes its callbacks so that a stopped scan
     * never fires a late timeout.
     */
    private Handler mHandler;
    /**
     * Shown while a scan runs; BLEScanStop dismisses it and sets it to null.
     */
    private JDSProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass gets the negated NotClose flag, so a screen that must not close is
        // created with false.
        super.onCreate(savedInstanceState, R.layout.activity_webview, !BundleGetNotClose());
        if (BundleGetNotClose()) {
            findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);
        }
        // Runs before the camera permission chain; if Bluetooth is off, it opens the system enable
        // request, whose answer arrives in onActivityResultBLE.
        BLEInit();

        // The HyogoEKenmin build installs the link-handling client without any camera or
        // permission step. Other builds install it only when the device reports a camera, and
        // CameraInit has already started the permission requests by then. Without this client,
        // jstyle links are not intercepted by this class.
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin || CameraInit()) {
            WebViewClientSet(WebViewClientApp());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops only a running scan, which releases the manager's scan, the pending timeout and
        // the progress dialog before the activity goes away.
        if(mBLEState == BLEState.ScanRun) {
            BLEScanStop();
        }
        super.onDestroy();

        if(BundleGetLogin()) {
            APPCommonUtil.APPLoginActivityIsVisible = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1001 and 1002 are the codes passed to requestPermissions by CameraRequestPermission and
        // ExternalStorageRequestPermission; the HyogoEKenmin build never makes these requests, so
        // it ignores the results.
        if(JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.HyogoEKenmin) {
            switch (requestCode) {
                case 1001: {
                    // A granted camera permission moves on to the storage request, so the order is
                    // always camera first, then storage.
                    CameraOnRequestPermissionsResult(permissions, grantResults);
                }
                break;
                case 1002: {
                    ExternalStorageOnRequestPermissionsResult(permissions, grantResults);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each of the four codes matches a startActivityForResult call made in this class; any
        // other code is left to the superclass alone.
        if (requestCode == REQUEST_CODE_QR_CAMERA) {
            onActivityResultQRCamera(requestCode, resultCode, data);
        } else if(requestCode == REQUEST_CODE_PHOTO_SELECT_CAMERA) {
            onActivityResultPhotoSelectCamera(requestCode, resultCode, data);
        } else if(requestCode == REQUEST_CODE_PHOTO_SELECT_SAVED) {
            onActivityResultPhotoSelectSaved(requestCode, resultCode, data);
        } else if(requestCode == REQUEST_CODE_BLE) {
            onActivityResultBLE(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the "DATA" and "NUM" extras set by the QR activity and passes NUM as the error code
     * and DATA as the value to APPWebUtil.URL. Then it sends the activity's own intent, updated
     * with the new URL, through onNewIntent, the same path every result in this class uses.
     */
    private void onActivityResultQRCamera(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String bundleData = JDSBundleUtil.getString(bundle, "DATA");
            Integer bundleErrorCode = JDSBundleUtil.getInteger(bundle, "NUM");

            String URLBase = BundleGetURLBase();
            String URL = APPWebUtil.URL(URLBase, APPWebUtil.ActionType.QRCameraResult, bundleErrorCode, bundleData, null, null);
            Intent intent = getIntent();
            intent.putExtra(KEY_URL_BASE, URLBase);
            intent.putExtra("URL", URL);
            intent.putExtra("ENABLE_GPS", "1");
            onNewIntent(intent);
        }
    }

    private void onActivityResultPhotoSelectCamera(int requestCode, int resultCode, Intent data) {
        // A null mFileURI means no capture target is known, for example after recreation, so the
        // result is ignored.
        if (resultCode == RESULT_OK && mFileURI != null) {
            // The camera writes to mFileURI, so the data intent is not used here; DataByteArray
            // decodes from that URI.
            byte[] byteArray = DataByteArray("camera", data);
            // A null byte array means decoding or encoding failed; the page then gets the upload
            // error code with mFileName, and nothing is sent to the server.
            if(byteArray == null) {
                Intent intent = getIntent();
                intent.putExtra(KEY_URL_BASE, BundleGetURLBase());
                intent.putExtra("URL", APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
                intent.putExtra("ENABLE_GPS", "1");
                intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                onNewIntent(intent);
            } else {
                DataPost("camera", byteArray);
            }
        }
    }

    private void onActivityResultPhotoSelectSaved(int requestCode, int resultCode, Intent data) {
        // A picked image is found only through data.getData(), so a null data intent is ignored.
        if (resultCode == RESULT_OK && data != null) {
            byte[] byteArray = DataByteArray("saved", data);
            if(byteArray == null) {
                Intent intent = getIntent();
                intent.putExtra(KEY_URL_BASE, BundleGetURLBase());
                intent.putExtra("URL", APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
                intent.putExtra("ENABLE_GPS", "1");
                intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                onNewIntent(intent);
            } else {
                DataPost("saved", byteArray);
            }
        }
    }

    private void onActivityResultBLE(int requestCode, int resultCode, Intent data) {
        if(REQUEST_CODE_BLE == requestCode) {
            // Runs when the user answers the Bluetooth enable request from BLEInit; enabling
            // prepares the manager, and any refusal closes the screen, so it cannot be used with
            // Bluetooth off.
            if(RESULT_OK == resultCode) {
                JDSBLEManager.getInstance().prepare();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = true;
        // When NotClose is set, the superclass handling is skipped, so the back key does not close
        // the screen; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && BundleGetNotClose()) {
            retval = false;
        } else {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }

    /**
     * Reads the extras on every call, so it sees the values the result handlers put back into the
     * same intent.
     */
    private String BundleGetURLBase() {
        String res;
        Bundle intentExtras = getIntent().getExtras();
        res = JDSBundleUtil.getString(intentExtras, KEY_URL_BASE);
        return res;
    }

    private Boolean BundleGetNotClose() {
        Boolean res;
        Bundle intentExtras = getIntent().getExtras();
        res = JDSBundleUtil.getBoolean(intentExtras, KEY_NOT_CLOSE);
        return res;
    }

    private Boolean BundleGetLogin() {
        Boolean res;
        Bundle intentExtras = getIntent().getExtras();
        res = JDSBundleUtil.getBoolean(intentExtras, KEY_LOGIN);
        return res;
    }

    /**
     * Returning true means only that the device has a camera and the permission chain has started,
     * not that the permissions are granted.
     */
    private boolean CameraInit() {
        boolean res;
        PackageManager pm = getPackageManager();
        final boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if(!hasCamera) {
            res = false;
        } else {
            CameraRequestPermission();
            res = true;
        }
        return res;
    }

    private void CameraRequestPermission() {
        LogManager.d("");

        // If the permission is already granted, no dialog is shown and the flow goes straight on
        // to the storage step.
        final int permissionType = ContextCompat.checkSelfPermission(APPWebViewActivity.this, Manifest.permission.CAMERA);
        if(permissionType == PackageManager.PERMISSION_GRANTED) {
            CameraOnRequestPermissionsResultGranted();
        } else {
            ActivityCompat.requestPermissions(APPWebViewActivity.this, new String[]{Manifest.permission.CAMERA}, 1001);
        }
    }

    private void CameraOnRequestPermissionsResult(String permissions[], int[] grantResults) {
        // An empty grantResults array, which Android returns when the request is interrupted,
        // counts as a denial.
        final int grantResultsLen = grantResults.length;
        if(grantResultsLen > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CameraOnRequestPermissionsResultGranted();
        } else {
            CameraOnRequestPermissionsResultDenied();
        }
    }

    private void CameraOnRequestPermissionsResultDenied() {
        LogManager.d("");
        // Refusing the camera permission closes the screen.
        finish();
    }

    private void CameraOnRequestPermissionsResultGranted() {
        LogManager.d("");
        ExternalStorageRequestPermission();
    }

    private void ExternalStorageRequestPermission() {
        LogManager.d("");

        final int permissionType = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionType == PackageManager.PERMISSION_GRANTED) {
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            // The answer comes back through onRequestPermissionsResult with code 1002.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        }
    }

    private void ExternalStorageOnRequestPermissionsResult(String permissions[], int[] grantResults) {
        final int grantResultsLen = grantResults.length;
        if(grantResultsLen > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            ExternalStorageOnRequestPermissionsResultDenied();
        }
    }

    private void ExternalStorageOnRequestPermissionsResultDenied() {
        LogManager.d("");
        // Refusing storage permission also closes the screen.
        finish();
    }

    private void ExternalStorageOnRequestPermissionsResultGranted() {
        // Last step of the permission chain; nothing follows it.
        LogManager.d("");
    }

    /**
     * The client's shouldOverrideUrlLoading returns true to stop the WebView from loading a URL
     * itself, or false to let it load normally.
     */
    protected WebViewClient WebViewClientApp() {
        WebViewClient res = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Starts as true, so every jstyle link is consumed unless a branch sets it to
                // false.
                boolean res = true;

                // 閉じる
                if(StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose")) {
                    // Reports RESULT_OK to the caller before closing.
                    setResult(RESULT_OK);
                    finish();
                }

                // ランドマークの詳細(id必須)
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkDetail")) {
                    // If the id is missing, res stays true, so the link is consumed and no screen
                    // opens; the same holds in the other id branches.
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if(StringUtil.isEmpty(id)) {
                        res = true;
                    } else {
                        Intent intent = new Intent(APPWebViewActivity.this, LandmarkDetailActivity.class);
                        intent.putExtra("ITEM_ID", id);
                        startIntent(intent, true);
                    }
                }

                // ランドマークの地図(一覧) idの(ところを指定)
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMapViewList")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(id)) {
                        res = true;
                    } else {
                        // List mode takes the id as its sixth argument, while the SelectItem
                        // branch below uses the five-argument form.
                        startActivity(JDSLandmarkMapActivity.Intent(APPWebViewActivity.this, JDSLandmarkMapActivity.RunMode.List, null, null, null, id));
                    }
                }

                // ランドマークの地図(選択用) idの(ところを指用)
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMap")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(id)) {
                        res = true;
                    } else {
                        startActivity(JDSLandmarkMapActivity.Intent(APPWebViewActivity.this, JDSLandmarkMapActivity.RunMode.SelectItem, null, null, id));
                    }
                }

                // イベントの詳細(id必須)
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://EventDetail")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if(StringUtil.isEmpty(id)) {
                        res = true;
                    } else {
                        Intent intent = new Intent(APPWebViewActivity.this, EventDetailActivity.class);
                        intent.putExtra("ITEM_ID", id);
                        startIntent(intent, true);
                    }
                }

                // イベント一覧
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://Event")) {
                    Intent intent = new Intent(APPWebViewActivity.this, EventActivity.class);
                    startIntent(intent, true);
                }

                // 地域交通(group_id必須)
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialGroup")) {
                    // group_id
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if(StringUtil.isEmpty(id)) {
                        res = true;
                    } else {
                        Intent intent = new Intent(APPWebViewActivity.this, SpecialListActivity.class);
                        intent.putExtra("GROUP_ID", id);
                        startIntent(intent, true);
                    }
                }

                // 地域交通(id必須)
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialDetail")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if(StringUtil.isEmpty(id)) {
                        res = true;
                    } else {
                        Intent intent = new Intent(APPWebViewActivity.this, SpecialDetailActivity.class);
                        intent.putExtra("ITEM_ID", id);
                        startIntent(intent, true);
                    }
                }

                // 地域交通(一覧)
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://Special")) {
                    Intent intent = new Intent(APPWebViewActivity.this, SpecialGroupListActivity.class);
                    startIntent(intent, true);
                }

                // カメラSTART
                else if(StringUtil.isEqualIgnoreCase(url, "jstyle://QRCameraStart")) {
                    Intent intent = new Intent(APPWebViewActivity.this, APPWebViewQRCameraActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_QR_CAMERA);
                }

                // 写真選択
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://PhotoSelect")) {
                    // A missing type gives false, so the WebView loads the jstyle URL itself. A
                    // type other than camera or saved still runs FileInit but opens nothing and
                    // consumes the link.
                    String type = APPCommonUtil.QueryParam(url, "type");
                    if(StringUtil.isEmpty(type)) {
                        res = false;
                    } else {
                        // Each request gets a new mFileName, which is later used as the upload
                        // filename and in the result URL.
                        FileInit();
                        if (StringUtil.isEqualIgnoreCase(type, "camera")) {
                            // The photo goes into an "ExternalShare" folder on external storage;
                            // mkdir's result is ignored, so a folder that already exists is
                            // reused.
                            String PicturePath = Environment.getExternalStorageDirectory().toString();
                            File ImageFolder = new File(PicturePath, "ExternalShare");
                            ImageFolder.mkdir();
                            mFilePath = String.format("%s/%s.jpg", ImageFolder.getPath(), mFileName);
                            LogManager.d(String.format("filepath[%s]", mFilePath));
                            File file = new File(mFilePath);
                            // With EXTRA_OUTPUT set, the camera app writes the full image to this
                            // URI instead of returning it in the result intent.
                            mFileURI = FileUtil.File2ShareUri(file);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileURI);
                            startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT_CAMERA);
                        } else if (StringUtil.isEqualIgnoreCase(type, "saved")) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT_SAVED);
                        }
                    }
                }

                // BLEスキャン
                else if(StringUtil.isEqualIgnoreCase(url, "jstyle://BLEScan")) {
                    // BLEScanStart calls BLEScanStop, which removes any earlier handler. The new
                    // handler must therefore be created after the start; if created before, the
                    // stop would clear it and no timeout would run.
                    BLEScanStart();
                    mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BLEScanTimeout();
                        }
                    }, BLE_SCAN_TIME);
                }

                // 次画面へ
                else if(StringUtil.hasPrefix(url, "jstyle://NextWeb")) {
                    String next = APPCommonUtil.QueryParam(url, "url");
                    if(StringUtil.isEmpty(next)) {
                        res = false;
                    } else {
                        WebView wv = (WebView) findViewById(R.id.webView);
                        // The current page's encoded query is appended as it is to next. With next
                        // "N?" and query "a=1", the URL is "N?a=1", so next must end with "?" or
                        // "&" to form a valid query.
                        Uri webView_uri = Uri.parse(wv.getUrl());
                        String webView_query = webView_uri.getEncodedQuery();
                        webView_query = StringUtil.isEmpty(webView_query) ? "" : webView_query;

                        String URL = String.format("%s%s", next, webView_query);
                        Intent intent = new Intent(APPWebViewActivity.this, APPWebViewActivity.class);
                        // The next value becomes the new screen's base URL for its own results and
                        // uploads.
                        intent.putExtra(KEY_URL_BASE, next);
                        intent.putExtra("URL", URL);
                        intent.putExtra("ENABLE_GPS", "1");
                        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                        // Opens a new instance of this activity instead of loading the page in the
                        // current WebView.
                        startIntent2(intent, true);
                    }
                }

                // 未対応の jstyle:// は無視
                else if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://")) {
                }

                // それ以外は WebView で読み込む
                else {
                    // Non-jstyle URLs are loaded by the WebView as usual.
                    res = false;
                }

                return res;
            }
        };
        return res;
    }

    private void FileInit() {
        // The name is the app UUID and CommonUtil.UnixTime joined by "-", written as
        // "<uuid>-<time>", so names differ between requests made at different times.
        mFileName = String.format("%s-%s", new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID(), String.valueOf(CommonUtil.UnixTime()));
    }

    private void DatabaseUpdate(String file) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = JDSApplicationManager.getInstance().getApplicationContext().getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, file);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * カメラ、フォルダから写真を選択し送信データを取得する
     */
    private byte[] DataByteArray(String type, Intent data) {
        // Returns null when decoding fails, an IOException occurs, the type is unknown, or the
        // output is empty; both callers treat null as an upload error.
        Bitmap srcBmp = null;
        try {
            if (StringUtil.isEqualIgnoreCase(type, "camera")) {
                // Camera
                srcBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), mFileURI);
            } else if (StringUtil.isEqualIgnoreCase(type, "saved")) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                srcBmp = BitmapFactory.decodeStream(in);
                in.close();
            }
            // An unknown type, or a stream that BitmapFactory cannot decode, leaves srcBmp null.
            if (srcBmp == null) {
                return null;
            }
        } catch (IOException exp) {
            exp.printStackTrace();
            return null;
        }

        // 画像のサイズを調整
        Bitmap outBmp = ImageUtil.ImageResizeAspectFit(srcBmp, PIC_MAX_WIDTH, PIC_MAX_HEIGHT);

        // JPEGに変換する
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the resized bitmap is encoded into memory for
        // the upload.
        outBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();

        if(byteArray == null) {
            byteArray = null;
        } else if(byteArray.length == 0) {
            byteArray = null;
        }

        return byteArray;
    }

    /**
     * Runs the upload on a JDSAsyncTask registered with JDSAsyncTaskManager under this activity's
     * ID, with a progress dialog from onPreExecute until onPostExecute.
     */
    private void DataPost(final String type, final byte[] data) {
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                // The dialog is requested for this activity's ID and dismissed again in
                // onPostExecute.
                dialog = JDSProgressDialogManager.getInstance().dialog(APPWebViewActivity.this, APPWebViewActivity.this.ID(), false);
                dialog.show();
            }

            @SuppressWarnings("WrongThread")
            @Override
            protected Boolean doInBackground(Void... params) {
                // The network work runs here, off the main thread.
                Boolean res = DataPostOnBackground(type, data);
                return res;
            }

            @SuppressWarnings("WrongThread")
            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);

                // ダイアログ終了
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                // 送信結果をWebViewにわたす
                Integer errorCode = APPWebUtil.PHOTO_SELECT_ERROR_CODE_SUCCUESS;
                // False from the upload gives the upload error code; true keeps the success code.
                if(!res) {
                    errorCode = APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD;
                }

                String URLBase = BundleGetURLBase();
                // mFileName is read after the upload ends, so a new PhotoSelect started during the
                // upload would change the name reported here.
                String URL = APPWebUtil.URL(URLBase, APPWebUtil.ActionType.PhotoSelectResult, errorCode, mFileName, null, null);
                Intent intent = getIntent();
                intent.putExtra(KEY_URL_BASE, URLBase);
                intent.putExtra("URL", URL);
                intent.putExtra("ENABLE_GPS", "1");
                intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                onNewIntent(intent);
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.execute();
    }

    /**
     * Returns false on any failure, whether building the URL, connecting, setting up the request
     * or writing the body, and true only if JDSNetworkUtil returns a non-null result.
     */
    private boolean DataPostOnBackground(String type, byte[] data) {
        boolean res = true;
        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        // The query is appended straight after the base URL; with base "B?", UUID "U" and type
        // "camera", the URL is "B?uuid=U&type=camera".
        String post_url_str = String.format("%suuid=%s&type=%s", BundleGetURLBase(), setting.UUID(), type);

        URL urlobj;
        try {
            urlobj = new URL(post_url_str);
        } catch (MalformedURLException exp) {
            exp.printStackTrace();
            return false;
        }

        HttpURLConnection con;
        try {
            con = (HttpURLConnection) urlobj.openConnection();
        } catch (IOException exp) {
            exp.printStackTrace();
            return false;
        }

        try {
            con.setRequestMethod("POST");
        } catch (ProtocolException exp) {
            exp.printStackTrace();
            return false;
        }
        // Redirects are followed, so a redirected endpoint still receives the POST as
        // HttpURLConnection handles it.
        con.setInstanceFollowRedirects(true);
        con.setDoInput(true);
        con.setDoOutput(true);

        // The body has one part, framed by this fixed boundary, which the Content-Type header
        // names.
        String boundary = "*****bound*****";
        String content_type = String.format("multipart/form-data; boundary=%s", boundary);
        con.setRequestProperty("Content-Type", content_type);

        try {
            DataOutputStream ostream = new DataOutputStream(con.getOutputStream());
            // The part is the form field "imgfile", and its filename is mFileName with no
            // extension added.
            String content = String.format("Content-Disposition: form-data; name=\"imgfile\"; filename=\"%s\"%s", mFileName, "\r\n");
            content += String.format("Content-Type: image/jpeg%s", "\r\n");

            // Body layout: "--boundary" and CRLF, the part headers, a blank line, the JPEG bytes,
            // CRLF, then CRLF with "--boundary--" and CRLF to close.
            ostream.writeBytes("--" + boundary + "\r\n");
            ostream.writeBytes(content);
            ostream.writeBytes("\r\n");
            ostream.write(data, 0, data.length);
            ostream.writeBytes("\r\n");
            ostream.writeBytes("\r\n--" + boundary + "--" + "\r\n");
            ostream.close();
        } catch (IOException exp) {
            exp.printStackTrace();
            // The connection is released when writing fails, because the request will not be sent.
            con.disconnect();
            return false;
        }

        // The call is made with PIC_TIMEOUT (two minutes); a null result counts as a failed
        // upload.
        res = JDSNetworkUtil.doHTTPURLConnection(con, PIC_TIMEOUT, 3) != null;

        return res;
    }

    //////////////////////////////////////// BLE ////////////////////////////////////////

    @Override
    public void onScan(JDSBLEPeripheral peripheral) {
        // Each result is appended to the list that BLEScanStart replaced at the start of this
        // scan.
        mPeripheralArray.add(peripheral);
    }

    private void BLEInit() {
        mBLEState = BLEState.Init;
        // The proximity UUID is set on the shared manager before prepare is called, whether
        // prepare runs here or after the enable request.
        JDSBLEManager.getInstance().setProximityUUID(BLE_PROXIMITY_UUID);

        // If Bluetooth is already on, the manager is prepared now; otherwise the state becomes
        // RequestAuth and prepare waits for onActivityResultBLE.
        if(JDSHardwareUtil.isEnableBluetooth()) {
            JDSBLEManager.getInstance().prepare();
        } else {
            mBLEState = BLEState.RequestAuth;
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_CODE_BLE);
        }
    }

    protected void BLEScanStart() {
        // Stopping first ends any earlier scan, timeout and dialog, so starting again never leaves
        // two of them running.
        BLEScanStop();
        JDSBLEManager.getInstance().start(this);
        mBLEState = BLEState.ScanRun;

        // BLEScanStop has just set the dialog to null, so a new one is created and shown on each
        // start.
        if(mProgressDialog == null) {
            mProgressDialog = new JDSProgressDialog(this, false);
            mProgressDialog.show();
        }

        // Results from any earlier scan are dropped.
        mPeripheralArray = new ArrayList<>();
    }

    protected void BLEScanStop() {
        // Called from BLEScanStart, BLEScanTimeout and onDestroy; it also cancels the pending
        // timeout and closes the dialog.
        JDSBLEManager.getInstance().stop();
        mBLEState = BLEState.ScanStop;

        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if(mProgressDialog != null) {
            mProgressDialog.dismissIfNeed();
            mProgressDialog = null;
        }
    }

    protected void BLEScanTimeout() {
        // Stops the scan and closes the dialog before the collected results are read.
        BLEScanStop();

        // If nothing was found, the page is not notified, and the screen simply stays as it is.
        if(mPeripheralArray != null && mPeripheralArray.size() != 0) {
            JDSBLEPeripheral peripheral = mPeripheralArray.get(0);
            // Picks the highest mRSSI, and ">=" lets later entries win ties. For -70, -55, -55,
            // the first -55 replaces -70, then the second -55 ties and wins, so the third entry is
            // chosen.
            for (JDSBLEPeripheral elm : mPeripheralArray) {
                peripheral = (elm.mRSSI >= peripheral.mRSSI) ? elm : peripheral;
            }

            String URLBase = BundleGetURLBase();
            // The chosen peripheral's major and minor values and its RSSI as text go into the
            // result URL with the success code.
            String URL = APPWebUtil.URL(URLBase, APPWebUtil.ActionType.BLEScanResult, APPWebUtil.ERROR_CODE_SUCCESS, peripheral.mMajor, peripheral.mMinor, String.valueOf(peripheral.mRSSI));
            Intent intent = getIntent();
            intent.putExtra(KEY_URL_BASE, URLBase);
            intent.putExtra("URL", URL);
            intent.putExtra("ENABLE_GPS", "1");
            intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            onNewIntent(intent);
        }
    }
}
