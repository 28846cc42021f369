/*
 * Shows hunt entries as image markers on a Google map, follows the device's position and compass
 * heading with a rotating marker, and opens follow-up screens from info window buttons or a nearby
 * BLE beacon. Startup runs onCreate into MapInit, whose async map callback sets up the UI and info
 * window. When the location client connects, a settings check runs and, on success, MarkerInit and
 * DataLoad fetch entries and icons off the main thread and place the markers. mMarkerMap links
 * each placed marker to its entry and is read by the info window adapter, both buttons and the BLE
 * scan callback. mSelectedMarker, set when an info window is built, tells the buttons which entry
 * to act on.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.OnInfoWindowElemTouchListener;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSRequestParam;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEScanActivity;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.direction.JDSTreasureDirectionActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarActivity;

/**
 * Acts as its own map-ready, map tap, marker tap, location client and BLE scan listener; position
 * fixes arrive through the inherited onLocationChangedWGS hook.
 */
public class JDSTreasureMapActivity extends JDSBLEScanActivity implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback,
        JDSBLEManager.OnScanCallback {

    /**
     * Camera animation length in milliseconds used by CameraMove2Marker when a marker is tapped.
     */
    private static final int _CAMERA_DURATION_LONG = 500;
    /**
     * Vertical screen offset in dp; being negative, it puts the camera target above the marker, so
     * the marker settles below the screen center with room for its info window.
     */
    private static final int _MOVE_CAM_Y_PLUS = -50;

    private GoogleMap mMap;
    private MySupportMapFragment mMapFragment;
    /**
     * Marker icon height in dp, converted to pixels and handed to the wrapper layout together with
     * each info window.
     */
    private static final int MARKER_ICON_HEIGHT = 48;
    private ViewGroup mInfoWindow;

    /**
     * Last compass heading in degrees; the negative start value means no reading yet, and
     * SensorUpdate only rotates the position marker once it is zero or more.
     */
    private float mCurrentDirection = -1.0f;
    /**
     * Position marker, added on the first fix in SensorUpdate and afterwards moved in place.
     */
    private Marker mGpsMarker;
    private CustomSensor mSensor;
    /**
     * Together with a null mCurLocation and locationTrackEnabled, decides whether a fix may move
     * the camera.
     */
    private boolean mMoveFirstCamera = true;

    /**
     * Latest fix from onLocationChangedWGS; null until the first one arrives, which the treasure
     * button treats as location use being off.
     */
    private WGSLatLon mCurLocation = null ;
    /**
     * Request code that ties the location settings resolution dialog to its onActivityResult case.
     */
    private static final int REQUEST_LOCATION = 9004;

    private JDSProgressDialog mProgressDialog;

    /**
     * Set once a load has finished, so later onResume calls clear and reload markers; before that,
     * the first load is started by the settings check after onConnected.
     */
    private boolean mYetLoadData;
    /**
     * Maps each placed hunt marker to its entry; the position marker is never put here, so lookups
     * for it return null.
     */
    private HashMap<Marker,JDSTreasureData> mMarkerMap;
    /**
     * Marker whose info window was built last; both info window buttons read its entry. Cleared by
     * a tap on empty map.
     */
    private Marker mSelectedMarker;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("service", "onCreateTreasureService");
        // Calls the base class overload that takes the layout instead of the plain super.onCreate,
        // which is why the missing-super-call lint check is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_treasure_map, false);

        // センサー初期化
        SensorInit();

        // マップ初期化
        MapInit();

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume ();
        // Restarts the compass callbacks stopped in onPause.
        SensorOnResume();

        // False on the first resume, when the initial load comes from the settings check;
        // afterwards each return to this screen clears the markers and reloads.
        if (mYetLoadData){
            MarkerInit();
            DataLoad();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Stops compass callbacks while the screen is hidden.
        SensorOnPause();

    }

    @Override
    public void onLocationChangedWGS(WGSLatLon location) {
        if (location != null) {
            // Only the very first fix, and only while tracking is on, moves the camera; later
            // fixes just move the position marker.
            boolean moveCamera = false ;
            if (mCurLocation == null
                    && mMoveFirstCamera
                    && locationTrackEnabled) {
                moveCamera = true ;
            }
            // Stored before SensorUpdate, which reads mCurLocation to place the marker.
            mCurLocation = location ;
            SensorUpdate(moveCamera) ;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Clearing the guard lets the settings check run again on a later connection.
                stateCheckOsSettings = false;
                switch (resultCode) {
                    case RESULT_OK:
                        // Location was enabled in the resolution dialog, so location updates are
                        // started.
                        initLocationService();
                        break;
                    case RESULT_CANCELED:
                        // The user declined to change location settings, so the screen closes.
                        finish();
                        break;
                }
                break;
        }

    }

    @Override
    public void onConnected ( Bundle bundle ) {
        super.onConnected(bundle);

        // GPSロケーションサービス設置チェック
        LocationServiceCheckOSSetting() ;
    }

    /**
     * データロード
     */
    private void DataLoad() {

        // Task keyed by this activity's ID and registered with the task manager before exec; it
        // fetches entries and icons in the background and hands both lists to DataLoadComplete on
        // the main thread.
        JDSAsyncTask<Void,Void,Boolean> dl = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            ArrayList<JDSTreasureData> dataArray;
            JDSProgressDialog dialog;
            ArrayList<Bitmap> imageArray;

            @Override
            protected void onPreExecute() {
                // Blocking progress dialog that stays up until onPostExecute dismisses it.
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureMapActivity.this, JDSTreasureMapActivity.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // ハントコンテンツ取得
                JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
                // A null result marks a failed fetch and an empty list means no entries;
                // DataLoadComplete treats the two differently.
                dataArray = loader.load(JDSApplicationManager.getInstance().getApplicationContext(), JDSTreasureDataLoader.Type.Hant, null);

                // イメージ読み込み
                imageArray = new ArrayList<Bitmap>();
                if (dataArray != null) {
                    for (JDSTreasureData data : dataArray) {
                        Bitmap bitmap = null;
                        if (! StringUtil.isEmpty(data.LogoImageUrl)) {
                            // Requests the icon-sized variant of the logo.
                            String imageURL = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, JDSImageManager.SIZE_ICON);
                            bitmap = JDSImageManager.getInstance().LoadSync(imageURL);
                        }
                        // Added even when null (no logo URL), so imageArray has one slot per entry
                        // and stays index-aligned with dataArray, which MarkerSet relies on.
                        imageArray.add(bitmap);
                    }
                }

                // GPSログ送信
                GPSLogSend();

                // Always true; a failed fetch shows up as a null dataArray instead.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                // Runs on the main thread, where map markers and toasts have to be created.
                DataLoadComplete(dataArray, imageArray);
            }
        };
        JDSAsyncTaskManager.getInstance().add(dl);
        dl.exec();
    }

    /**
     * データロード完了
     * @param array
     */
    private void DataLoadComplete(ArrayList<JDSTreasureData> array, ArrayList<Bitmap> imageArray) {

        // Set even after a failure, so the next onResume tries the load again.
        mYetLoadData = true;

        // A null list gets the network error toast, an empty list the no-items toast; only a
        // non-empty list places markers.
        if (array == null) {
            Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
        }
        else if (CommonUtil.isListEmpty(array)) {
            Toast.makeText(this, R.string.treasure_message_no_item, Toast.LENGTH_SHORT).show();
        }
        else {
            MarkerSet(array, imageArray);
        }
    }

    /**
     * スタンプラリー用GPSログ送信
     */
    private void GPSLogSend(){

        // Stays null when there is no fix; the log is then sent without coordinates.
        Location location = null;
        WGSLatLon latLon = getLatestWGS();
        if (latLon != null) {
            // Empty provider name: this Location only carries the latitude and longitude.
            location = new Location("");
            latLon = getLatestWGS();
            location.setLatitude(latLon.Lat);
            location.setLongitude(latLon.Lon);
        }

        JDSGPSRequestParam param = new JDSGPSRequestParam();
        // Logs a screen visit under a fixed screen name with empty item fields.
        param.mType = JDSGPSLogManager.TYPE.SCREEN;
        param.mScreenName = "スタンプをさがす";
        param.mScreenItemID = "" ;
        param.mScreenItemName = "" ;

        JDSGPSLogManager.doAPI(location, param);

    }

    /**
     * Map初期化
     */
    private void MapInit() {
        // GoogleMapインスタンスはOnReady()コールバックで受け取る

        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
        // Shown until onMapReady dismisses it.
        mProgressDialog.show();

        mMapFragment = (MySupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.MapViewArea);
        // The map arrives later through onMapReady; mMap stays null until then.
        mMapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // ダイアログ非表示
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

        // MapReady後の初期化
        MapInitOnReady(googleMap);

    }

    private void MapInitOnReady( GoogleMap map ) {
        // Everything below needs the map, so it runs only inside the async callback.
        mMap = map;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Starts the base class location service now that there is a map to show the position on.
        initLocationService();

        // UI初期化
        UIInit();

        // インフォウィンドウ初期化
        InfoWindowInit();

        // 初期位置移動
        setCameraFirstPos( mMap ) ;

        // 位置情報パーミッションチェック
        if (ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Without fine location permission the screen cannot work, so a non-cancellable alert
            // closes it.
            LocationServiceCheckShowAlertAppSetting() ;
        }

    }

    /**
     * UI初期化
     */
    private void UIInit() {

        // 現在地ボタン
        findViewById(R.id.imagebutton_mapfunc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns tracking back on, which onLocationChangedWGS checks before moving the
                // camera on a first fix.
                locationTrackEnabled = true ;

                // By default the latest fix goes through clipLimitedArea; builds with
                // isEnableNorikaeUserLocationReal use the raw fix instead.
                WGSLatLon wgsPos = clipLimitedArea(getLatestWGS()) ;
                if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
                    wgsPos  = getLatestWGS() ;
                }

                // No fix yet gives a toast instead of a camera move.
                if ( wgsPos != null ) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(wgsPos.Lat, wgsPos.Lon)));
                } else {
                    Toast.makeText(JDSTreasureMapActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void SensorInit() {

        mSensor = new CustomSensor(this);

        mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float direction) {
                // コールバックから角度を取得
                mCurrentDirection = direction;
                // Each heading update redraws the position marker without moving the camera.
                SensorUpdate(false);
            }
        });

    }

    private void SensorOnResume() {

        //センサー反応開始
        if (mSensor!=null) mSensor.Resume ();
    }

    private void SensorOnPause() {

        //センサー反応停止
        if (mSensor!=null) mSensor.Pause ();
    }

    private void SensorUpdate(boolean first) {

        // Does nothing before the first fix; headings arriving earlier are only stored.
        if (mCurLocation!=null) {

            LatLng pos = new LatLng(mCurLocation.Lat, mCurLocation.Lon);

            // The first call adds the marker and later calls move and rotate it, so one position
            // marker exists at a time.
            if ( mGpsMarker == null ) {
                MarkerOptions options = new MarkerOptions();
                options.position(pos);
                // A heading of -1 (no reading yet) leaves the marker unrotated.
                if ( mCurrentDirection >= 0.0f ) {
                    options.rotation(mCurrentDirection);
                }
                options.icon(BitmapDescriptorFactory.fromResource( R.drawable.ico_mypos_for_map ));
                // Centers the icon on the coordinate instead of the map's default bottom-center
                // anchor.
                options.anchor(0.5f, 0.5f);
                mGpsMarker = mMap.addMarker( options );
            } else {
                mGpsMarker.setPosition( pos );
                if ( mCurrentDirection >= 0.0f ) {
                    mGpsMarker.setRotation(mCurrentDirection);
                }
            }

            // Same clipping rule as the current-location button before the camera moves.
            if (first) {
                WGSLatLon wgsPos = clipLimitedArea(mCurLocation) ;
                if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
                    wgsPos  = mCurLocation ;
                }

                moveCamera( mMap, true, wgsPos ) ;
            }
        }

    }

    /**
     * マーカー初期化
     */
    private void MarkerInit() {

        // 既存マーカーがあれば削除
        if (mMarkerMap != null) {
            // Removes the old markers from the map before the map of entries is replaced, so a
            // reload in onResume does not stack duplicates.
            for (Marker marker : mMarkerMap.keySet()) {
                marker.remove();
            }
        }

        // A fresh map drops the removed markers; MarkerSet fills it.
        mMarkerMap = new HashMap<Marker,JDSTreasureData>();
    }

    /**
     * マーカー設置
     */
    private void MarkerSet( ArrayList<JDSTreasureData> array, ArrayList<Bitmap> imageArray ) {

        // イメージ読み込み失敗のときは代替イメージ
        Bitmap defaultBitmap = ImageUtil.ImageResize(getResources(), R.drawable.ic_app, 96, 96);

        // Walks both lists by the same index; DataLoad adds one image slot per entry, so
        // imageArray is as long as array.
        for ( int i = 0 ; i < array.size(); i++){

            JDSTreasureData data = array.get(i);
            Bitmap bitmap = imageArray.get(i);

            // イメージ読み込み失敗のときは代替イメージ
            if (bitmap == null) {
                bitmap = defaultBitmap;
            }

            // Draws the logo inside the view_treasure_marker layout and uses the result as the
            // marker icon.
            Bitmap markerIcon = MarkerBitmap2Icon(bitmap);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(markerIcon);
            MarkerOptions options = new MarkerOptions();
            // The title is set, but the window shown for these markers comes from the info window
            // adapter.
            options.position( data.mLatLon.toLatLng() );
            options.title(data.mName);
            options.icon(icon);
            options.draggable(false);
            Marker marker = mMap.addMarker( options );
            // Registers the marker so the info window adapter, both buttons and BLE matching can
            // find its entry.
            mMarkerMap.put(marker, data);
        }

    }

    /**
     * ビットマップアイコンに変更
     * @param bitmap
     * @return
     */
    private Bitmap MarkerBitmap2Icon(Bitmap bitmap) {
        // Renders a layout that is never attached to a window into a bitmap.
        LayoutInflater infl=(LayoutInflater)getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        View markerLayout = infl.inflate(R.layout.view_treasure_marker, null);
        ImageView imageView = (ImageView) markerLayout.findViewById(R.id.imageview);

        imageView.setImageBitmap(bitmap);

        // UNSPECIFIED lets the layout take its natural size; layout then gives it bounds of that
        // size, which draw needs.
        markerLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
        markerLayout.buildDrawingCache();

        // ARGB_8888 keeps the transparent parts of the layout transparent on the map.
        Bitmap returnedBitmap = Bitmap.createBitmap(markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The background is painted first, then the views on top.
        Drawable drawable = markerLayout.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        }
        markerLayout.draw(canvas);
        return returnedBitmap;
    }

    /**
     * マーカーの選択状態設定
     */
    private void MarkerSelectedMarkerSet(Marker marker) {
        // Closes the previous marker's window before switching; a null marker from a map tap just
        // clears the selection.
        if (mSelectedMarker != null) {
            mSelectedMarker.hideInfoWindow();
        }
        mSelectedMarker = marker;
    }

    /**
     * インフォウィンドウ初期化
     */
    private void InfoWindowInit() {

        // The map draws info windows as still images, so their buttons cannot take clicks
        // directly; each button below gets an OnInfoWindowElemTouchListener and is registered with
        // the wrapper layout through ClickableViewAdd.
        mMapFragment.mMapWrapperLayout.init(mMap, 96);

        // One inflated view is reused for every marker; getInfoWindow refills it each time.
        mInfoWindow = (ViewGroup) getLayoutInflater().inflate(
                R.layout.view_treasure_infowindow, null);

        // ボタン初期化
        View button;
        OnInfoWindowElemTouchListener listener;

        // お宝ボタン
        button = mInfoWindow.findViewById(R.id.button_treasure);
        listener = new OnInfoWindowElemTouchListener(button,
                mMapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                // Acts on the entry of mSelectedMarker.
                InfoWindowActionTreasure();
            }
        };
        button.setOnTouchListener(listener);
        mMapFragment.mMapWrapperLayout.ClickableViewAdd(button);

        // 経路検索ボタン
        button = mInfoWindow.findViewById(R.id.button_routesearch);
        listener = new OnInfoWindowElemTouchListener(button,
                mMapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                // Acts on the entry of mSelectedMarker.
                InfoWindowActionRouteSearch();
            }
        };
        button.setOnTouchListener(listener);
        mMapFragment.mMapWrapperLayout.ClickableViewAdd(button);

        GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                // Not reached for hunt markers, since getInfoWindow supplies their whole window.
                return null;
            }

            @Override
            public ViewGroup getInfoWindow(Marker marker) {

                JDSTreasureData data = mMarkerMap.get(marker);
                // Markers not in mMarkerMap, such as the position marker, get null, letting the
                // map fall back to getInfoContents.
                if (data == null) return null;

                // タイトル更新
                TextView textView = (TextView) mInfoWindow.findViewById(R.id.textview_title);
                textView.setText(data.mName);

                // ボタン押下状態リセット
                mInfoWindow.findViewById(R.id.button_treasure).setPressed(false) ;
                mInfoWindow.findViewById(R.id.button_routesearch).setPressed(false) ;

                // MapWrapperLayout初期化
                mMapFragment.mMapWrapperLayout.setMarkerWithInfoWindow(marker, mInfoWindow, CommonUtil.DPToPX(JDSTreasureMapActivity.this, MARKER_ICON_HEIGHT));

                // マーカー選択状態設定
                MarkerSelectedMarkerSet(marker);

                // This is where mSelectedMarker is set, so the buttons act on the marker whose
                // window was built last.
                return mInfoWindow ;
            }
        };
        mMap.setInfoWindowAdapter(infoWindowAdapter);

    }

    /**
     * インフォウィンドウ表示
     */
    private void InfoWindowShow(Marker marker) {
        // Skips markers whose window is already open.
        if (marker != null && ! marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    /**
     * インフォウィンドウアクション：お宝ボタン
     */
    private void InfoWindowActionTreasure() {
        LogManager.d( "" );

        // Entry for the marker whose window holds the tapped button.
        JDSTreasureData data = mMarkerMap.get(mSelectedMarker);

        // 現在地使用の設定のoffのとき
        if (mCurLocation == null) {
            // A missing fix is treated as location use being off; the direction screen takes its
            // start point from mCurLocation.
            Toast.makeText(JDSTreasureMapActivity.this, getString(R.string.treasure_use_location_service_message), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, JDSTreasureDirectionActivity.class);
        // Coordinates travel as text from WGSLatLon.toString; the heading is -1 if the compass has
        // not reported yet.
        intent.putExtra("FROM_LATLON", mCurLocation.toString());
        intent.putExtra("DIRECTION", mCurrentDirection);
        intent.putExtra("DATA", data);
        startIntent(intent, true, Intent.FLAG_ACTIVITY_NO_HISTORY);
    }

    /**
     * インフォウィンドウアクション：検索ボタン
     */
    private void InfoWindowActionRouteSearch() {
        LogManager.d( "" );

        JDSTreasureData data = mMarkerMap.get(mSelectedMarker);

        Intent intent = new Intent(this, NorikaeTouchActivity.class);
        intent.putExtra("FROM_NAME", getString(R.string.common_mypos));
        // The start point goes through clipLimitedArea like the current-location button; the
        // destination is the entry's own coordinates.
        intent.putExtra("FROM_LATLON", clipLimitedArea(getLatestWGS()).toString());
        intent.putExtra("TO_NAME", data.mName);
        intent.putExtra("TO_LATLON", data.mLatLon.toString());
        // The search departs at the current time.
        JDSIntentUtil.setTimeTypeInteger(intent, TimeType.DEPARTING);
        JDSIntentUtil.setCalendarInteger(intent, Calendar.getInstance());
        intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));
        startActivity(intent);
        // Slide-in transition for the route screen.
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);

    }

    @Override
    public void setCameraFirstPos( GoogleMap map ) {

        // Default builds use the base class's first camera position; builds with real user
        // location move the camera to the latest fix.
        if (!JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
            super.setCameraFirstPos(map);
        } else {
            // With tracking off, the first fix in onLocationChangedWGS will not move the camera
            // again until the current-location button is tapped.
            locationTrackEnabled = false ;
            WGSLatLon pos = getLatestWGS() ;

            moveCamera( map, false, pos ) ;
        }

    }

    /**
     * マーカーへカメラ移動
     * @param marker
     * @param duration  移動アニメーションの時間(ミリ秒)
     */
    private void CameraMove2Marker(final Marker marker, int duration) {

        // The camera target is the point 50 dp above the marker (at 3x density, a marker at y 800
        // px gives a target at 650 px), so the marker ends up below center with room for its
        // window; a null marker is only logged.
        if (marker == null) {
            LogManager.e( "marker is null." );
            return;
        }

        // マーカー位置取得
        Point markerPos = mMap.getProjection().toScreenLocation(marker.getPosition());

        // 位置補正
        markerPos.y += CommonUtil.DPToPX(this, _MOVE_CAM_Y_PLUS);

        // 移動先座標
        LatLng targetPos = mMap.getProjection().fromScreenLocation(markerPos);

        // 移動
        mMap.animateCamera(CameraUpdateFactory.newLatLng(targetPos), duration, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The window opens only after the camera settles; a cancelled animation leaves it
                // closed.
                InfoWindowShow(marker);
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }
    
    //=================== Overrride GoogleMap.onXXXX() ========================//
    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map clears the selection and hides the open window.
        MarkerSelectedMarkerSet( null );
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap, replacing the map's default centering and window
        // opening with CameraMove2Marker, which opens the window itself after moving.
        CameraMove2Marker(marker, _CAMERA_DURATION_LONG);
        return true;
    }

    //=================== JDSBLEManager.OnScanCallback =======================//
    @Override
    public void onScan(JDSBLEPeripheral peripheral) {
        LogManager.d( peripheral.toString() );

        // データとマッチングチェック
        JDSTreasureData data = null;
        // Before the first load mMarkerMap is null, so scans are ignored.
        if (mMarkerMap != null) {
            // The first entry whose BLE major and minor both equal the peripheral's is taken.
            for ( JDSTreasureData checkData : mMarkerMap.values()) {
                if (StringUtil.isEqual(checkData.mBLEMajor, peripheral.mMajor) && StringUtil.isEqual(checkData.mBLEMinor, peripheral.mMinor)) {
                    data = checkData ;
                    break;
                }
            }
            // マッチングかつ閾値以上の場合は次画面
            if (data != null && peripheral.mRSSI >= data.mBLERSSIMin) {
                // A match must also be strong enough: with a minimum of -70, an RSSI of -65 passes
                // and -75 does not. Scanning stops before the radar screen opens.
                ScanStop();
                Intent intent = new Intent(this, JDSTreasureRadarActivity.class);
                intent.putExtra("DATA", data);
                startIntent(intent, true, Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
        }
    }

    /**
     * 位置情報が取得できない旨を表示
     */
    private void LocationServiceCheckShowAlertAppSetting() {

        // Non-cancellable, so the only way out is OK, which closes the screen.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder( this );

        // アラートダイアログのタイトルを設定します
        alertDialog.setCancelable ( false );
        alertDialog.setTitle("");
        alertDialog.setMessage(getString(R.string.treasure_use_location_service_message));

        // OK ボタンクリック処理
        alertDialog.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialog.show();

    }

    /**
     * Guard against overlapping settings checks: set when a check starts, cleared on success or
     * when the resolution dialog returns in onActivityResult.
     */
    private boolean stateCheckOsSettings;

    private void LocationServiceCheckOSSetting() {

        // 一連のチェック時には、処理しない
        if (!stateCheckOsSettings) {

            stateCheckOsSettings = true ;

            // The check is made against a high-accuracy request with a 1000 ms interval.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval( 1000);// 更新間隔
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

            builder.addLocationRequest(locationRequest);
            // Makes the enable-location dialog appear without a choice to never show it again.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(GoogleAPIClient(), builder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {

                    final Status status = locationSettingsResult.getStatus();

                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // Settings already match: clear markers, start the load and allow
                            // later checks.
                            MarkerInit();
                            DataLoad();
                            stateCheckOsSettings = false ;
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Opens the system dialog to change settings; its outcome comes
                                // back to onActivityResult under REQUEST_LOCATION, which clears
                                // the guard.
                                status.startResolutionForResult(
                                        JDSTreasureMapActivity.this,
                                        REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // A failed launch is only printed; the guard stays set.
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }
    }

}
