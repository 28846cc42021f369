/*
 * Shows a hazard map built only from PNG tiles stored in app assets. A base tile layer sits at the
 * bottom, with one hazard layer per configured directory stacked above it, and every hazard layer
 * starts hidden. A current-position marker is drawn and rotated by compass direction. The camera
 * is pushed back whenever it leaves the configured area or zoom range. onCreate starts the
 * asynchronous map load and the sensor. onMapReady then sets the limits, starts location tracking
 * and calls OverlayInit, which fills the asset fields that both tile providers read.
 */
package jp.draralor.kikaku.jorudanstyle.common.hazardbase;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.IOException;
import java.io.InputStream;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/*
 * ハザードマップの基本処理
 */
public class HazardBaseActivity extends CommonActivity implements GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

    /**
     * Arguments are passed as zoom, x, y, so zoom 14, x 14550, y 6451 gives the file name
     * 14_14550_6451.png.
     */
    protected static String OSM_TILES_FILE_FORMAT = "%d_%d_%d.png"; //タイル形式

    /**
     * Indexed by HZTileProvider.HazardType and filled in OverlayInit from the same resource array
     * that sizes HZTileOverlays, so overlay i reads directory i.
     */
    private String[] mTileDirs;     //タイルディレクトリ
    /**
     * One overlay per hazard directory, at zIndex 1 and up above the base layer at 0; each is set
     * invisible right after creation.
     */
    protected TileOverlay HZTileOverlays[];    //タイル

    /**
     * These starting values apply only until MapInitOnReady replaces both with resource values;
     * onCameraChange compares the camera zoom against whatever values they hold.
     */
    protected float LimitMinZoom = 12;         //最小倍率
    protected float LimitMaxZoom = 16;      //最大倍率

    private JDSProgressDialog mProgressDialog;

    protected GoogleMap mMap;
    protected Marker mGpsMarker;
    protected CustomSensor mCustomSensor;

    /**
     * -1 marks that no reading has arrived yet; updateMyPos applies a rotation only when the value
     * is zero or more.
     */
    protected float mCurrentDirection = -1;                 //方位センサー向き(北基準時計回り)

    private String mBaseDir;
    private AssetManager mAssetManager;

    /**
     * Shared fallback returned by both providers whenever an asset tile can't be read; it is null
     * if the raw resource itself failed to load.
     */
    protected Tile dummyTile;

    /**
     * Stays null until the first non-null fix, and that first fix alone decides whether the camera
     * jumps to the user.
     */
    WGSLatLon mCurLocation = null;          //現在地の位置座標

    /**
     * 画面初期化
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState, layout);

        // MapInit only requests the map, so mMap is still null here. updateMyPos does nothing
        // without a location, and location tracking starts only after mMap is assigned, so sensor
        // callbacks arriving early return before touching the map.
        MapInit();
        SensorInit();


        // マイポジにて現在地に移動
        final ImageButton ibMyPos = (ImageButton) findViewById(R.id.imagebutton_mapfunc);
        ibMyPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null result shows the no-GPS toast instead of moving the camera.
                WGSLatLon wgsLL = clipLimitedArea(getLatestWGS());
                if (null != wgsLL) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(wgsLL.Lat, wgsLL.Lon)));
                } else {
                    Toast.makeText(HazardBaseActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
                }
            }
        });


        // ボタン【周辺地図】
        final ImageButton ibmap = (ImageButton) findViewById(R.id.go_map_imagebutton);
        ibmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HazardBaseActivity.this, MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);    // 最前面にある場合は再生成しない
                startActivity(intent);      // 次画面へ遷移
            }
        });

        // ボタン【凡例】
        final ImageButton ibHanrei = (ImageButton) findViewById(R.id.hanrei_image_button);
        ibHanrei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageButton ibHanreiView = (ImageButton) findViewById(R.id.hanrei_image_button_view);
                // Toggles the legend image. The legend itself gets the same toggle below, so
                // tapping the shown legend hides it again.
                ibHanreiView.setVisibility(ibHanreiView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        final ImageButton ibHanreiView = (ImageButton) findViewById(R.id.hanrei_image_button_view);
        // The legend starts hidden on every screen creation.
        ibHanreiView.setVisibility(View.GONE);

        // 言語毎の画像を設定
        String langId = CommonUtil.getRequestLanguageId();
        // Picks the legend image matching the request language; any id not listed falls through to
        // the default image.
        if ( CommonUtil.LANGID_EN.equals(langId) ) {
            ibHanreiView.setImageResource(R.drawable.hanrei_en_us);
        }
        else if (CommonUtil.LANGID_KO.equals(langId)){
            ibHanreiView.setImageResource(R.drawable.hanrei_ko_kr);
        }
        else if (CommonUtil.LANGID_ZN_HK.equals(langId)){
            ibHanreiView.setImageResource(R.drawable.hanrei_zh_hant_hk);
        }
        else if (CommonUtil.LANGID_ZN_CN.equals(langId)){
            ibHanreiView.setImageResource(R.drawable.hanrei_zh_hans_cn);
        }
        else{
            ibHanreiView.setImageResource(R.drawable.hanrei);
        }

        ibHanreiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageButton ibHanreiView = (ImageButton) findViewById(R.id.hanrei_image_button_view);
                ibHanreiView.setVisibility(ibHanreiView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // アクセス解析送信情報
        JDSTrackingManager.getInstance().sendScreenName("ハザードマップ画面");
    }

    /**
     * 画面が前面になった時にコール
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Pausing and resuming the sensor with the screen keeps direction callbacks limited to
        // when the map is visible.
        if (null != mCustomSensor) {
            mCustomSensor.Resume();
        }
    }

    /**
     * 画面が裏面になった時にコール
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (null != mCustomSensor) {
            mCustomSensor.Pause();
        }
    }

    /**
     * マイポジ、方位センサー更新
     * @param moveCamera    true:カメラを更新,false:更新しない
     */
    private void updateMyPos(boolean moveCamera) {
        if (null == mCurLocation) {
            return;
        }

        //現在地座標
        LatLng location = new LatLng(mCurLocation.Lat, mCurLocation.Lon);
        // The marker is created once and then only moved. On creation, rotation is set only if a
        // direction is already known; otherwise the icon keeps its default angle until a later
        // update.
        if (null == mGpsMarker) {
            //現在地マーカーの生成
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(location);

            if (mCurrentDirection >= 0) {
                markerOptions.rotation(mCurrentDirection);
            }

            //マップ向き用マーカー
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
            // A center anchor makes the icon rotate about the position itself rather than about
            // its bottom edge.
            markerOptions.anchor(0.5f, 0.5f);

            //マーカーの地図上への設置
            mGpsMarker = mMap.addMarker(markerOptions);

        } else {
            mGpsMarker.setPosition(location);

            //向きが有効な場合のみセットする
            if (mCurrentDirection >= 0) {
                mGpsMarker.setRotation(mCurrentDirection);
            }
        }

        //マップの中心をGPSにセットする
        if (moveCamera) {
            WGSLatLon wgsll = clipLimitedArea(mCurLocation);
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(wgsll.Lat, wgsll.Lon)));
        }
    }

    /**
     * 現在地が更新された後コール(WGS)
     */
    @Override
    public void onLocationChangedWGS(WGSLatLon wgsLocation) {

        // Null fixes are ignored, so the last known position stays on screen.
        if (null != wgsLocation) {
            //初回のみマップの中心をGPSにセットする
            boolean moveCamera = false;
            // Only the very first fix can move the camera, and only when tracking is enabled;
            // later fixes just move the marker so the user can pan freely.
            if (null == mCurLocation) {
                if (locationTrackEnabled) {
                    //ハザードマップはGPS追尾状態
                    moveCamera = true;
                }
            }

            //画面上のGPS更新
            mCurLocation = wgsLocation;
            updateMyPos(moveCamera);
        }
    }


    /**
     * マップの拡大倍率更新通知
     */
    @Override
    public void onCameraChange(CameraPosition pos) {


        // 最大/最小表示倍率をオーバーした時は移動
        float zoom = -1;
        // zoom stays -1 when in range. With limits 12 and 16, a camera zoom of 17.3 becomes 16, 10
        // becomes 12, and 14 leaves -1.
        if (pos.zoom > LimitMaxZoom) {
            zoom = LimitMaxZoom;
        } else if (pos.zoom < LimitMinZoom) {
            zoom = LimitMinZoom;
        }

        LatLng latlng = pos.target;

        //コールバックループ対策
        final float correctOffset = CommonUtil.getResourceFloat(this, R.dimen.hazard_correct_offset);

        // 0.0 means the axis needs no correction; each axis is checked independently.
        double correctLatitude = 0.0, correctLongitude = 0.0;

        // Example: NE latitude 35.8, offset 0.001 and target 35.9 give a corrected latitude of
        // 35.799.
        if (latlng.latitude > getLimitNE().Lat) {
            correctLatitude = getLimitNE().Lat - correctOffset;
        } else if (latlng.latitude < getLimitSW().Lat) {
            correctLatitude = getLimitSW().Lat + correctOffset;
        }

        if (latlng.longitude > getLimitNE().Lon) {
            correctLongitude = getLimitNE().Lon - correctOffset;
        } else if (latlng.longitude < getLimitSW().Lon) {
            correctLongitude = getLimitSW().Lon + correctOffset;
        }

        //移動あるいはズーム変更の必要がある場合のみ処理
        if (correctLatitude != 0.0 || correctLongitude != 0.0 || zoom >= 0) {
            // 矯正された緯度
            if (correctLatitude == 0.0) {
                // Axes that were within bounds keep the camera's current value, so only the
                // offending axis moves.
                correctLatitude = latlng.latitude;
            }

            // 矯正された経度
            if (correctLongitude == 0.0) {
                correctLongitude = latlng.longitude;
            }

            // ズームレベルをもとに戻す(变更不要)
            if (zoom < 0) {
                // When only the position needed fixing, the current zoom is kept.
                zoom = pos.zoom;
            }

            LatLng latLngNew = new LatLng(correctLatitude, correctLongitude);
            // This animation fires onCameraChange again; because the new target and zoom are
            // within the limits, that second call makes no further change.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngNew, zoom));

        }

    }

    /**
     * ダミーイメージの為のタイル
     *
     * @return ダミーイメージのTILE
     */
    public Tile createDummyTile() {
        InputStream istream = null;
        byte[] data;
        Tile dummyTile = null;
        try {
            // Reads the whole raw resource into an array sized by available() and wraps it as a
            // 512x512 tile; on IOException the method logs and returns null.
            istream = getResources().openRawResource(R.raw.dummy_tile);
            data = new byte[istream.available()];
            istream.read(data);
            dummyTile = new Tile(512, 512, data);
            return dummyTile;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != istream) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dummyTile;
    }

    /**
     * マップを生成
     */
    private void MapInit() {

        // The dialog stays up until onMapReady dismisses it.
        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
        mProgressDialog.show();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.MapViewArea);

        // Passes this activity as the callback, so onMapReady runs once the map object exists.
        mapFragment.getMapAsync(this);
    }

    /**
     * マップの準備完了
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

        MapInitOnReady(googleMap);
    }

    /**
     * マップの準備完了のハンドリング
     * @param googleMap
     */
    protected void MapInitOnReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Registering here means onCameraChange never runs while mMap is null.
        mMap.setOnCameraChangeListener(this);
        // ツールバー非表示
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Defalut
        float zoom = getResources().getInteger(R.integer.hazard_zoom_default);
        // The default zoom is applied before LimitMinZoom and LimitMaxZoom are reloaded just
        // below.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        LimitMinZoom = getResources().getInteger(R.integer.hazard_zoom_min);
        LimitMaxZoom = getResources().getInteger(R.integer.hazard_zoom_max);

        // The default center is built from two resource strings. The SW and NE limits are replaced
        // only when both area strings are non-empty; otherwise the inherited values stay as they
        // were.
        DefaultWGS = new WGSLatLon(getString(R.string.wgs_default_map_center_latitude), getString(R.string.wgs_default_map_center_longitude));

        //エリア有効範囲
        if (!StringUtil.isEmpty(getString(R.string.wgs_target_area_southwest_for_hazard))
                && !StringUtil.isEmpty(getString(R.string.wgs_target_area_northeast_for_hazard))) {
            LimitSW = new WGSLatLon(getString(R.string.wgs_target_area_southwest_for_hazard));   //エリア有効範囲(SW)
            LimitNE = new WGSLatLon(getString(R.string.wgs_target_area_northeast_for_hazard));   //エリア有効範囲(NE)
        }

        // The camera starts on the default center. With the base map type set to none, the only
        // imagery comes from the tile overlays added in OverlayInit.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(DefaultWGS.toLatLng()));

        // ベース地図は表示しない(タイルで描画)
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);

        //現在位置トラックサービス初期化
        initLocationService();

        //オーバーレイ初期化
        OverlayInit();

    }

    /**
     * 方位センサー初期化
     */
    private void SensorInit() {

        // Created in onCreate so that onResume and onPause find a sensor to resume and pause.
        mCustomSensor = new CustomSensor(this);
        mCustomSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {

            @Override
            public void onDirectionCallBack(float dir) {
                // Each reading is stored and the marker refreshed without moving the camera.
                mCurrentDirection = dir;
                updateMyPos(false);
            }
        });
    }

    /**
     * オーバーレイ初期化
     */
    private void OverlayInit() {

        // These fields, along with mTileDirs and dummyTile, must be set before the overlays are
        // added, because the providers read them as soon as tiles are requested.
        mAssetManager = getResources().getAssets();
        mBaseDir = getString(R.string.hazard_basetile_dir);

        //タイルディレクトリ
        mTileDirs = getResources().getStringArray(R.array.hazardtile_dirs);
        //NULLタイル
        dummyTile = createDummyTile();

        // The base layer sits at zIndex 0, under every hazard layer.
        TileProvider baseTileProvider = new MapTileProvider();
        TileOverlayOptions baseTileOverlayOptions = new TileOverlayOptions().zIndex(0).tileProvider(baseTileProvider);
        mMap.addTileOverlay(baseTileOverlayOptions);

        // The directory array is read again; its length sets the overlay count and each index i
        // goes to HZTileProvider, which looks it up in mTileDirs.
        final String[] HaturdTileDir = getResources().getStringArray(R.array.hazardtile_dirs);
        HZTileOverlays = new TileOverlay[HaturdTileDir.length];
        for (int i = 0; i < HaturdTileDir.length; i++) {
            HZTileOverlays[i] = mMap.addTileOverlay(new TileOverlayOptions().zIndex(i + 1).tileProvider(new HZTileProvider(i)));
        }

        // All hazard layers start hidden, so only the base map shows until a layer's visibility is
        // changed.
        for (TileOverlay o: HZTileOverlays) {
            o.setVisible(false);
        }

    }
    
    /**
     * Serves tiles for one hazard layer from the asset directory mTileDirs[HazardType], falling
     * back to dummyTile when a file is missing or unreadable.
     */
    class HZTileProvider implements TileProvider {

        /**
         * Index into mTileDirs, fixed when OverlayInit creates the provider.
         */
        int HazardType;

        public HZTileProvider(int HazardType) {
            this.HazardType = HazardType;
        }

        /**
         * タイル取得
         */
        @Override
        public synchronized Tile getTile(int x, int y, int zoom) {

            InputStream inStream;

            //ファイル名
            String filename = String.format(OSM_TILES_FILE_FORMAT, zoom, x, y);

            inStream = null;
            try {
                // With directory name d and file 14_14550_6451.png, the asset path is
                // d/14_14550_6451.png.
                inStream = mAssetManager.open(mTileDirs[HazardType] + "/" + filename);
                byte[] data = new byte[inStream.available()];
                inStream.read(data);
                return new Tile(512, 512, data);        //タイルイメージ
            } catch (Exception e) {
                LogManager.d(e.toString());
                return dummyTile;     //ダミーイメージ
            } finally {
                if (null != inStream) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Serves the base map tiles from mBaseDir in the same way the hazard provider does, with the
     * same dummy-tile fallback.
     */
    class MapTileProvider implements TileProvider {

        /**
         * タイル取得
         */
        @Override
        public synchronized Tile getTile(int x, int y, int zoom) {

            InputStream inStream;

            //ファイル名
            String filename = String.format(OSM_TILES_FILE_FORMAT, zoom, x, y);

            inStream = null;
            try {
                // Uses the same file name scheme as the hazard layers, so a base tile and its
                // hazard tiles share a file name in different directories.
                inStream = mAssetManager.open(mBaseDir + "/" + filename);
                byte[] data = new byte[inStream.available()];
                inStream.read(data);
                return new Tile(512, 512, data);        //タイルイメージ
            } catch (Exception e) {
                LogManager.d(e.toString());
                return dummyTile;     //ダミーイメージ
            } finally {
                if (null != inStream) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
