/*
 * A background service that sets up a compass listener, clears the marker table, starts a
 * worker-thread download of the treasure list, and starts a Bluetooth LE scan if Bluetooth is on.
 * The downloaded list goes through DataLoadComplete, which either shows a toast or has MarkerSet
 * store each item in mMarkerMap by list index. Each scan result reaches onScan, which finds the
 * stored item with the same major and minor values and stops scanning once the signal is strong
 * enough. Map callbacks keep the GoogleMap in mMap. A marker tap animates the camera and then
 * opens the info window. Position and heading updates go through SensorUpdate, which moves the
 * own-position marker on mMap.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSRequestParam;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝探しサービス
 */
public class JDSTreasureService extends Service
    implements
    GoogleMap.OnMapClickListener,GoogleMap.OnMarkerClickListener,
    GoogleApiClient.ConnectionCallbacks,
    OnMapReadyCallback,
    JDSBLEManager.OnScanCallback
{
    /**
     * Request code that onActivityResult compares against to recognise the answer to the Bluetooth
     * enable request.
     */
    private static final int BLE_REQUEST = 9003;
    private static final int REQUEST_LOCATION = 9004;

    private static final int MARKER_ICON_HEIGHT = 48;
    /**
     * Duration in milliseconds of the camera animation started by a marker tap.
     */
    private static final int _CAMERA_DURATION_LONG = 500;
    /**
     * Offset in dp added to the marker's screen y in CameraMove2Marker. Being negative, it moves
     * the camera target above the marker, so the marker ends up this far below the screen centre.
     */
    private static final int _MOVE_CAM_Y_PLUS = -50;

    private boolean mMoveFirstCamera = true;

    private JDSProgressDialog mProgressDialog;
    private CustomSensor mSensor;
    private GoogleMap mMap;
    private MySupportMapFragment mMapFragment;
    private ViewGroup mInfoWindow;
    /**
     * Filled by MarkerSet with list index as key. onScan searches its values for the item whose
     * beacon was seen.
     */
    private HashMap<Integer, JDSTreasureData> mMarkerMap;
    private Marker mSelectedMarker;
    private Marker mGpsMarker;
    /**
     * A value of -1 means no heading has arrived yet. SensorUpdate applies a rotation only when
     * the value is zero or more.
     */
    private float mCurrentDirection = -1;
    /**
     * Set once the download has finished, whether it succeeded, failed or found nothing.
     */
    private boolean mYetLoadData;
    /**
     * Latest position from onLocationChangedWGS. While it is null, SensorUpdate draws nothing.
     */
    private WGSLatLon mCurLocation = null;

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service only runs when started.
        return null;
    }
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate() {
        Log.d("service", "onCreateTreasureService");
        super.onCreate();

        // MarkerInit runs before DataLoad, so mMarkerMap exists when the asynchronous load
        // completes and MarkerSet writes into it. BLEInit runs last.
        SensorInit();
        MapInit();
        MarkerInit();
        DataLoad();
        BLEInit();
    }

    @Override
    public void onDestroy() {
        // Scanning is stopped only if it is running. In the Init, RequestAuth and ScanStop states,
        // or while the state is still null, the BLE manager is left alone.
        if (State() == State.ScanRun) {
            ScanStop();
        }
        super.onDestroy();
    }

    //region DETECT_DATA
    // MARK :: Detect Data ↓

    /**
     * Detect
     */
    protected enum State {
        /**
         * Init is set at the start of BLEInit, RequestAuth when Bluetooth is off, ScanRun after
         * the manager starts and ScanStop after it stops.
         */
        Init,
        RequestAuth,
        ScanRun,
        ScanStop,
    }

    /**
     * Null until BLEInit runs. Only StateSet writes it.
     */
    private State mState;

    /**
     * ScanStart
     */
    protected void ScanStart() {
        // Passes this service as the scan callback, so every result arrives in onScan.
        JDSBLEManager.getInstance().start(this);
        StateSet(State.ScanRun);
    }
    protected void ScanStop() {
        JDSBLEManager.getInstance().stop();
        StateSet(State.ScanStop);
    }

    protected State State() {
        return mState;
    }

    private void StateSet(State state) {
        mState = state;
    }

    /**
     * Initialize
     */
    private void BLEInit() {
        StateSet(State.Init);
        // prepare is called before ScanStart here and in onActivityResult. Both places use that
        // order.
        if (JDSHardwareUtil.isEnableBluetooth()) {
            JDSBLEManager.getInstance().prepare();
            ScanStart();
        }
        else {
            // Bluetoothが切れている(BLE非対応含む)ので、有効化を確認する
            StateSet(State.RequestAuth);
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // TODO リクエストの受け取りを実装？
        }
    }

    // MARK :: Detect Data ↑
    //endregion

    //region CALL_BACK
    // MARK :: Call Back ↓

    public void onLocationChangedWGS(WGSLatLon location) {
        // A null location is ignored, so the last known position is kept.
        if (location != null) {
            mCurLocation = location;
            SensorUpdate(false);
        }
    }


    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a BLE_REQUEST answered with RESULT_OK starts scanning. A refusal leaves the state
        // at RequestAuth.
        if (BLE_REQUEST == requestCode) {
            // Bluetooth有効化の応答
            if (Activity.RESULT_OK == resultCode) {
                JDSBLEManager.getInstance().prepare();
                ScanStart();
            }
        }
    }

    // MARK :: Call Back ↑
    //endregion

    //region LOCATION_SERVICE_CHECK
    // MARK :: Location Service Check ↓

    private boolean mLocationServiceCheckOSProcessing;

    private void LocationServiceCheckShowAlertAppSetting() {
    }

    private void LocationServiceCheckOSSetting() {
    }
    // MARK :: Location Service Check ↑
    //endregion

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LocationServiceCheckOSSetting();
    }

    //region DATA
    // MARK :: Data ↓

    @Override
    public void onConnectionSuspended(int i) {
        // NOP
    }

    private void DataLoad() {
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(0) {

            private JDSProgressDialog dialog;
            private ArrayList<JDSTreasureData> dataArray;
            private ArrayList<Bitmap> imageArray;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Runs off the main thread because load blocks on the network. It asks for the
                // Hant list with no item filter.
                dataArray = load(
                    JDSApplicationManager.getInstance().getApplicationContext(),
                    JDSTreasureDataLoader.Type.Hant,
                    null
                );

                imageArray = new ArrayList<>();
                // If load returned null, imageArray stays empty. Otherwise it gets one null slot
                // per item, at the same index as its dataArray entry.
                if(dataArray != null) {
                    // 画像はまだ読み込まないので、データ数分の空きを用意する
                    for (JDSTreasureData data : dataArray) {
                        imageArray.add(null);
                    }
                }

                // The screen log is sent after the list request, whatever that request returned.
                GPSLogSend();

                // DataLoadComplete tells failure apart by dataArray being null, not by this flag.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                DataLoadComplete(dataArray, imageArray);
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * オンライン時にWEBAPIから検出データを読み込む（検出/検出したデータの取得）
     * @param type
     * @return 検出データ配列
     */
    public ArrayList<JDSTreasureData> load(Context context, JDSTreasureDataLoader.Type type, String itemID) {

        // The type parameter is appended with no separator, so the base string must already end
        // where a query parameter can begin. Example: with type Get and item "12", the result is
        // base + "type=get&item_id=12&uuid=" + the app UUID.
        String URL = context.getString(R.string.url_treasure_list);

        if (StringUtil.isEmpty(URL)) {
            LogManager.e("URL is empty.");
            return null;
        }
        // Any other type adds no type parameter, and the URL then continues directly with "&".
        if (type == JDSTreasureDataLoader.Type.Hant) {
            URL = URL + "type=hant";
        }
        else if (type == JDSTreasureDataLoader.Type.Get) {
            URL = URL + "type=get";
        }
        else if (type == JDSTreasureDataLoader.Type.All) {
            URL = URL + "type=all";
        }

        if (!StringUtil.isEmpty(itemID)) {
            URL = URL + "&item_id=" + itemID;
        }

        AppSetting appSetting = new AppSetting(context);
        // The device UUID from AppSetting is appended to every request.
        URL = URL + "&uuid=" + appSetting.UUID();


        LogManager.d("load URL[" + URL + "]");
        String results = JDSNetworkUtil.getStringFromURL(URL);
        LogManager.d("load end.");

        // A null network result returns null, which callers treat as a network error. This is
        // different from an empty list.
        if (results == null) {
            return null;
        }

        ArrayList<JDSTreasureData> array = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(results);
            int max = jsonArray.length();
            for (int i = 0; i < max; i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                JDSTreasureData data = new JDSTreasureData();
                data.mItemID = JSONUtil.getString(json, "item_id");
                data.mName = JSONUtil.getString(json, "item_name");
                data.mYomi = JSONUtil.getString(json, "yomi");
                data.mHoliday = JSONUtil.getString(json, "holiday_other");
                data.mBusinessHours = JSONUtil.getString(json, "businesshours");
                data.mExplanation = JSONUtil.getString(json, "explanation");
                data.mURL = JSONUtil.getString(json, "url");
                data.mTel = JSONUtil.getString(json, "tel");
                data.mZipCode = JSONUtil.getString(json, "zip_code");
                data.mAddress = JSONUtil.getString(json, "address");

                String latlon = JSONUtil.getString(json, "spot_position");
                if (!StringUtil.isEmpty(latlon)) {
                    data.mLatLon = new WGSLatLon(latlon);
                }
                // Entries with a missing or invalid spot_position are skipped, so the list can be
                // empty even when the server sent entries.
                if (WGSLatLon.isValid(data.mLatLon)) {
                    data.setImageURLFromHashJSON(context, new JDSJSONObject(json.toString()));
                    data.mBLEProximityUUID = JSONUtil.getString(json, "ble_uuid");
                    data.mBLEMajor = JSONUtil.getString(json, "ble_major");
                    data.mBLEMinor = JSONUtil.getString(json, "ble_minor");
                    data.mBLERSSICanGet = JSONUtil.getInt(json, "ble_rssi_canget");
                    data.mBLERSSIMin = JSONUtil.getInt(json, "ble_rssi_min");
                    data.mBLERSSIMax = JSONUtil.getInt(json, "ble_rssi_max");
                    // Index 0 of ble_rssi_levels becomes the Middle threshold and index 1 the High
                    // threshold. With fewer than two entries, getInt throws a JSONException and
                    // the whole load returns null.
                    JSONArray levelArray = JSONUtil.getArray(json, "ble_rssi_levels");
                    data.mBLERSSILevelMap = new HashMap<>();
                    data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.Middle, levelArray.getInt(0));
                    data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.High, levelArray.getInt(1));
                    data.mBLEScanTimeout = JSONUtil.getInt(json, "ble_scan_timeout_msec");
                    data.mBLERSSIAVGNum = JSONUtil.getInt(json, "ble_rssi_avg_num_android");
                    array.add(data);
                }
            }
            LogManager.d("num[" + array.size() + "]");
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return array;
    }

    private void DataLoadComplete(ArrayList<JDSTreasureData> dataArray, ArrayList<Bitmap> imageArray) {
        mYetLoadData = true;

        // A null list shows a network error toast, an empty list shows a no-item toast, and only a
        // non-empty list reaches MarkerSet.
        if (dataArray == null) {
            Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
        }
        else if (CommonUtil.isListEmpty(dataArray)) {
            // 見つかりませんでした。
            Toast.makeText(this, R.string.treasure_message_no_item, Toast.LENGTH_SHORT).show();
        }
        else {
            MarkerSet(dataArray, imageArray);
        }
    }

    private void GPSLogSend() {
        // The log location is built with an empty provider name and fixed coordinates. It does not
        // use mCurLocation.
        Location location = new Location("");
        location.setLatitude(35.6893875651368);
        location.setLongitude(139.707514714489);

        JDSGPSRequestParam param = new JDSGPSRequestParam();
        param.mType = JDSGPSLogManager.TYPE.SCREEN;
        // The screen name is sent unchanged. The item id and item name are sent as empty strings.
        param.mScreenName = "スタンプをさがす";
        param.mScreenItemID = "";
        param.mScreenItemName = "";

        JDSGPSLogManager.doAPI(location, param);
    }


    // MARK :: Data ↑
    //endregion

    //region MAPS
    // MARK :: Maps ↓

    private void MapInit() {
    }

    /**
     * Initialize
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
        MapInitOnReady(googleMap);
    }
    /**
     * mMap is stored first. SensorUpdate and CameraMove2Marker both dereference it, so they depend
     * on this step having run.
     */
    private void MapInitOnReady(GoogleMap map) {
        mMap = map;
        // 詳細を無効にする
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // This service receives map and marker taps, handled in onMapClick and onMarkerClick.
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        // 詳細を無効にする
        mMap.getUiSettings().setMapToolbarEnabled(false);

        UIInit();
        InfoWindowInit();
        setCameraFirstPos(mMap);

        // 位置情報が許可されていない場合
        if (ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationServiceCheckShowAlertAppSetting();
        }
    }

    /**
     * UIInit
     */
    private void UIInit() {
    }

    // MARK :: Maps ↑
    //endregion

    //region SENSOR
    // MARK :: Sensor ↓


    /**
     * SensorInit
     */
    private void SensorInit() {
        mSensor = new CustomSensor(this);
        mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float direction) {
                mCurrentDirection = direction;
                SensorUpdate(false);
            }
        });

    }

    /**
     * SensorOnResume
     */
    private void SensorOnResume() {
        // The null check lets resume be called safely before SensorInit has created the sensor.
        if (mSensor != null) {
            mSensor.Resume();
        }
    }

    /**
     * SensorOnPause
     */
    private void SensorOnPause() {
        // Same null guard as SensorOnResume, for pausing.
        if (mSensor != null) {
            mSensor.Pause();
        }
    }

    /**
     * SensorUpdate
     */
    private void SensorUpdate(boolean start) {
        // The first call with a known position creates the marker, and later calls move it. A
        // marker created before any heading arrives keeps its default rotation until a later call
        // sets one.
        if (mCurLocation != null) {
            LatLng location = new LatLng(mCurLocation.Lat, mCurLocation.Lon);
            if (mGpsMarker == null) {
                MarkerOptions options = new MarkerOptions();
                    options.position(location);
                    if (mCurrentDirection >= 0) {
                        options.rotation(mCurrentDirection);
                    }
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
                    // Anchoring at the centre puts the middle of the icon on the position instead
                    // of its bottom edge.
                    options.anchor(0.5f ,0.5f);
                mGpsMarker = mMap.addMarker(options);
            } else {
                mGpsMarker.setPosition(location);
                if (mCurrentDirection >= 0) {
                    mGpsMarker.setRotation(mCurrentDirection);
                }
            }
        }
    }


    // MARK :: Sensor ↑
    //endregion

    //region MARKER_ACTION

    /**
     * Initialize
     */
    private void MarkerInit() {
        mMarkerMap = new HashMap<>();
    }

    /**
     * マーカー設定
     */
    private void MarkerSet(ArrayList<JDSTreasureData> dataArray, ArrayList<Bitmap> imageArray) {
        Bitmap icon = ImageUtil.ImageResize(getResources(), R.drawable.ic_app, 96, 96);
        // Keys are list indexes. A second call overwrites keys 0 to n-1 and keeps any higher keys
        // left by a longer earlier list.
        for (int i = 0; i < dataArray.size(); i++) {
            JDSTreasureData data = dataArray.get(i);
            mMarkerMap.put(i, data);
        }
    }

    private Bitmap MarkerBitmap2Icon(Bitmap bitmap) {
        // The layout is inflated with no parent. It is measured UNSPECIFIED so it takes its
        // natural size and laid out at the origin. That measured size becomes the size of the ARGB
        // bitmap it is drawn into.
        View view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_treasure_marker, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.imageview);
        imageView.setImageBitmap(bitmap);
        view.measure(
            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
        );
        view.layout(
            0, 0,
            view.getMeasuredWidth(),
            view.getMeasuredHeight()
        );
        view.buildDrawingCache();

        Bitmap iconBitmap = Bitmap.createBitmap(
            view.getMeasuredWidth(),
            view.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(iconBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);

        Drawable drawable = view.getBackground();
        if(drawable != null) {
            drawable.draw(canvas);
        }
        view.draw(canvas);

        return iconBitmap;
    }
    //endregion

    //region INFO_WINDOW
    // MARK :: Info Window ↓

    private void MarkerSelectedMarkerSet(Marker marker) {
        // The previous marker's info window is hidden before it is replaced. Passing null, as
        // onMapClick does, just clears the selection.
        if (mSelectedMarker != null) {
            mSelectedMarker.hideInfoWindow();
        }

        mSelectedMarker = marker;
    }

    private void InfoWindowInit() {
    }

    private void InfoWindowShow(Marker marker) {
        // A null marker is ignored. showInfoWindow is called only when the window is not already
        // open.
        if (marker == null) { return; }

        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    private void InfoWindowActionTreasure() {
    }

    private void InfoWindowActionRouteSearch() {

    }


    // MARK :: Info Window ↑
    //endregion

    //region MAP_UTIL
    // MARK :: Map Util ↓

    public void setCameraFirstPos(GoogleMap googleMap) {
    }


    private void CameraMove2Marker(final Marker marker, int duration) {
        if (marker == null) {
            LogManager.e("marker is null.");
            return;
        }

        // The marker's position goes to screen pixels, is shifted, and is converted back. Example:
        // a marker at screen y 800 on a density-2 screen moves to y 700, since -50 dp is -100 px.
        // The LatLng at that point becomes the new camera centre.
        Point markerPosOnMap = mMap.getProjection().toScreenLocation(marker.getPosition());
        markerPosOnMap.y += CommonUtil.DPToPX(this, _MOVE_CAM_Y_PLUS);
        LatLng modifiedLatLng = mMap.getProjection().fromScreenLocation(markerPosOnMap);

        // The info window opens only in onFinish. An animation that is cancelled leaves the window
        // closed.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(modifiedLatLng), duration, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
                InfoWindowShow(marker);
            }
        });
    }

    // MARK :: Map Util ↑
    //endregion

    //region EVENT
    // MARK :: Event ↓

    /**
     * マップクリック時のイベント
     * @param point タッチ位置座標
     */
    @Override
    public void onMapClick(LatLng point) {
        // Tapping empty map clears the selection and hides the open info window.
        MarkerSelectedMarkerSet(null);
    }

    /**
     * マーカークリック時イベント
     *
     * @param marker クリックしたマーカー
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        CameraMove2Marker(marker, _CAMERA_DURATION_LONG);
        // Returning true consumes the tap. The map's default centring and info-window behaviour is
        // skipped, and CameraMove2Marker shows the window after its own animation instead.
        return true;
    }


    @Override
    public void onScan(JDSBLEPeripheral peripheral) {
        LogManager.d(peripheral.toString());

        // Items are matched on major and minor only, and the first match ends the search. HashMap
        // values come in no fixed order, so when several items share those values, any one of them
        // may be picked.
        if (mMarkerMap != null) {
            // 該当するデータを見つける
            JDSTreasureData targetData = null;
            for (JDSTreasureData data : mMarkerMap.values()) {
                if (    // TODO 他のチェック条件が必要？Proximity-UUID等は、もっとはやくにＡＰＩデータの時点でチェックしてＡＰＩから渡さないようにするのか検討
                        StringUtil.isEqual(data.mBLEMajor, peripheral.mMajor)
                    &&  StringUtil.isEqual(data.mBLEMinor, peripheral.mMinor)
                ) {
                    targetData = data;
                    break;
                }
            }

            if (targetData != null) {
                // 電波強度が取得可能な強さに達したらスキャンを止める
                if (peripheral.mRSSI >= targetData.mBLERSSICanGet) {
                    ScanStop();
                    Toast.makeText(this, "ScanStop", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    // MARK :: Event ↑
    //endregion
}
