/*
 * Shows loaded landmark and shop entries as markers on a Google map, together with a position
 * marker that follows location fixes and the compass heading. onCreate reads the intent extras
 * into loaders and coordinate fields, then wires the buttons, the category panels and the sensor,
 * and requests the map asynchronously. When the map is ready, MarkerInit either places a single
 * coordinate marker or starts a background load. That load runs DataLoad on a worker thread, then
 * DataApplay on the UI thread, and both share mLandmarkItems. mLandmarkMarkers links each placed
 * marker back to its data, so info-window taps can open the detail screen.
 */
package jp.draralor.kikaku.jorudanstyle.activity.aroundmap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSLandmarkDataManager;

public class MapActivity extends CommonActivity implements OnMapReadyCallback {
    private JDSProgressDialog mProgressDialog;

    private CustomSensor mCustomSensor;
    /**
     * Compass heading in degrees, taken from the sensor callback; -1 means no heading has arrived
     * yet, and updateMyPos skips rotation while the value is negative.
     */
    float mCurrentDirection = -1;

    private CategoryManager mCategoryManager;
    private GoogleMap mMap;
    private Marker mGpsMarker;
    /**
     * Stays true only while nothing else has positioned the camera; MarkerInit clears it when it
     * places a coordinate marker or loads data, so the first GPS fix does not pull the view away.
     */
    private boolean MoveFirstCamera = true;

    private LandmarkDataLoader mLandmarkDataLoader;
    private ShopDataLoader mShopDataLoader;
    List<LandmarkData> mLandmarkItems;
    /**
     * Replaced on every DataInitMarkers call; onInfoWindowClick looks up the tapped marker here,
     * and DataApplay uses it to compute the camera bounds.
     */
    HashMap<Marker, LandmarkData> mLandmarkMarkers;

    /**
     * Raw intent extras, reset to empty in DataInit; MarkerInit and CoordMarkerUpdate test them
     * for emptiness to decide which display mode applies.
     */
    String landmarkIdsStr;
    String shopIdsStr;
    String landmarkCategoryIdStr;

    WGSLatLon mCoordMarkerLatLon;
    String mCoordMarkerTitle;

    /**
     * Stays null until the first non-null fix in onLocationChangedWGS, which is how that method
     * recognises the first fix.
     */
    WGSLatLon mCurLocation = null;

    // Activityクラス

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the layout-taking super overload instead of the plain one, hence the
        // MissingSuperCall suppression.
        super.onCreate(savedInstanceState, R.layout.activity_map);

        // DataInit and CoordMarkerInit must fill their fields before the map callback reaches
        // MarkerInit, and SensorInit must create mCustomSensor before onResume calls into it.
        DataInit();
        CoordMarkerInit();
        CategoryInit();
        ButtonsInit();
        MapInit();
        SensorInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("\u5468\u8fba\u30de\u30c3\u30d7");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor listening is paired with the visible lifecycle: resumed here and paused in
        // onPause.
        mCustomSensor.Resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCustomSensor.Pause();
    }

    public void ButtonsInit() {
        boolean isSimpleMap = getResources().getBoolean(R.bool.is_onlinemap_simple);
        boolean hasMapTile = getResources().getBoolean(R.bool.has_map_tiles);

        // Without the full online map, the hazard entry is hidden, and the north compass button is
        // moved up to a 10dp top margin, since that frame is gone.
        if ((isSimpleMap) || (!hasMapTile)) {
            findViewById(R.id.HazardButtonFrame).setVisibility(View.GONE);

            if (JDSBuildConfig.isEnableNorthCompass()) {
                final ImageButton imageButton = (ImageButton)findViewById(R.id.imageview_compass_north);
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)imageButton.getLayoutParams();
                layoutParams.setMargins(
                        layoutParams.leftMargin,
                        CommonUtil.DPToPX(this, 10f), // DP -> PX,
                        layoutParams.rightMargin,
                        layoutParams.bottomMargin);
                imageButton.setLayoutParams(layoutParams);
            }

        } else {
            ImageButton ib = (ImageButton)findViewById(R.id.go_hazardmap_imagebutton);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hazard map screen is resolved at run time from a class name held in a
                    // string resource, rather than referenced directly.
                    Class<?> clazz = CommonUtil.getClassFromName(
                            MapActivity.this.getString(R.string.class_hazardmap));
                    Intent intent = new Intent(MapActivity.this, clazz);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }

        findViewById(R.id.imagebutton_mapfunc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the position button turns tracking on, then centres the map on the
                // latest fix after clipLimitedArea; a null result means no usable fix, so a no-GPS
                // toast is shown instead.
                locationTrackEnabled = true;
                WGSLatLon l = clipLimitedArea(getLatestWGS());
                if (l != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(l.Lat, l.Lon)));
                } else {
                    Toast.makeText(MapActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void MapInit() {
        // The progress dialog stays up until onMapReady dismisses it, which covers the
        // asynchronous map creation.
        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
        mProgressDialog.show();

        final SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.MapViewArea);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
        MapInitOnReady(googleMap);
    }

    private void MapInitOnReady(GoogleMap map) {
        mMap = map;
        final boolean isSimpleMap = getResources().getBoolean(R.bool.is_onlinemap_simple);
        // Everything from here on needs mMap, so it runs only after getMapAsync delivers the map.
        mMap.getUiSettings().setMapToolbarEnabled(false);

        initLocationService();
        if (!isSimpleMap) {
            // Detail navigation exists only in the full map. DataApplay likewise adds the "tap for
            // detail" snippet only in that mode, and only when ItemId is non-empty, which is the
            // same condition checked here.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker mk) {
                    LandmarkData ld = mLandmarkMarkers.get(mk);
                    if (ld != null && !StringUtil.isEmpty(ld.ItemId)) {
                        Intent intent = new Intent(MapActivity.this, LandmarkDetailActivity.class);
                        intent.putExtra("ITEM_ID", ld.ItemId);
                        startActivity(intent);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    }
                }
            });
        }

        setCameraFirstPos(mMap);
        OriginalOnlineMapTileInit(mMap);
        // MarkerInit runs last because it may add markers or move the camera, and both need the
        // map set up above.
        MarkerInit();
    }

    /*
     * Sensor
     */
    public void SensorInit() {
        mCustomSensor = new CustomSensor(this);
        mCustomSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float direction) {
                // Each heading update only rotates the position marker; passing false keeps the
                // camera where it is.
                mCurrentDirection = direction;
                updateMyPos(false);
            }
        });
    }

    /*
     * Category
     */

    public void CategoryInit() {
        boolean isSimpleMap = getResources().getBoolean(R.bool.is_onlinemap_simple);

        mCategoryManager = new CategoryManager(this);

        // The simple map hides the whole category area and registers no listeners, so neither
        // panel can be reached.
        if (isSimpleMap) {
            findViewById(R.id.CategoryArea).setVisibility(View.GONE);

            mCategoryManager.ShowCategory(0, this, true);
        } else {
            mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect() {
                @Override
                public void OnSelect(int category, CategoryManager.CodeAndName ca) {
                    // Panel 1 (area) flies the camera to the chosen area at its stored zoom. Panel
                    // 2 (category) drops any item-ID restriction, applies the category code, and
                    // reloads without fitting the camera to the results.
                    switch (category) {
                        case 1:
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ca.WGS.Lat, ca.WGS.Lon), ca.Zoom));
                            break;
                        case 2:
                            DataClearItemID();
                            DataSetCategoryFilter(ca.Code);
                            updateLandmarkData(false);
                            break;
                    }
                }
            });

            ImageButton ib = (ImageButton) findViewById(R.id.select_category_category_image_button);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoryManager.ShowCategory(2, MapActivity.this, true);
                }
            });

            ImageButton ib1 = (ImageButton) findViewById(R.id.select_category_area_image_button);
            ib1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoryManager.ShowCategory(1, MapActivity.this, true);
                }
            });

            // The area panel (1), opened by the right-hand area button, gets its arrow at 0.75 of
            // the width; the category panel (2) gets its arrow at 0.25.
            mCategoryManager.setUpperArrowPos(1, 0.75f);
            mCategoryManager.setUpperArrowPos(2, 0.25f);
            mCategoryManager.ShowCategory(0, this, true);

            this.CategoryUpdate();
        }
    }

    private void CategoryUpdate() {
        if (JDSBuildConfig.isEnableDynamicCode()) {
            // The category button stays disabled until the code update finishes, so the category
            // list cannot be opened before it is refreshed.
            findViewById(R.id.select_category_category_image_button).setEnabled(false);
            CategoryUpdateOnBackground();
        }
    }

    @SuppressLint("NewApi")
    private void CategoryUpdateOnBackground() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Blocks the worker thread until the code update has finished; onPostExecute then
                // refreshes the landmark categories on the UI thread and re-enables the button.
                CodeManager.getInstance().waitUpdateProcess();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean param) {
                mCategoryManager.updateLandmarks(MapActivity.this);
                findViewById(R.id.select_category_category_image_button).setEnabled(true);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * Data
     */

    // 初期化
    public void DataInit() {
        Bundle bundle = getIntent().getExtras();

        landmarkIdsStr = "";
        shopIdsStr = "";
        landmarkCategoryIdStr = "";

        // With no extras, every landmark is loaded and shops are not loaded at all.
        if (bundle == null) {
            mLandmarkDataLoader = new LandmarkDataLoader();
            mLandmarkDataLoader.setLimit(-1); // すべて
        } else {
            landmarkIdsStr = JDSBundleUtil.getString(bundle, "ITEM_ID_LANDMARK");
            shopIdsStr = JDSBundleUtil.getString(bundle, "ITEM_ID_SHOP");
            landmarkCategoryIdStr = JDSBundleUtil.getString(bundle, "CATEGORY_ID_LANDMARK");

            if (!StringUtil.isEmpty(landmarkIdsStr)) {
                mLandmarkDataLoader = new LandmarkDataLoader();
                mLandmarkDataLoader.setItemId(landmarkIdsStr);
                mLandmarkDataLoader.setLimit(-1); // すべて
            }

            if (!StringUtil.isEmpty(shopIdsStr)) {
                mShopDataLoader = new ShopDataLoader();
                mShopDataLoader.setItemId(shopIdsStr);
                mShopDataLoader.setLimit(-1); // すべて
            }

            // The category branch builds a fresh landmark loader, so a landmark category extra
            // replaces any loader created from ITEM_ID_LANDMARK above.
            if (!StringUtil.isEmpty(landmarkCategoryIdStr)) {
                mLandmarkDataLoader = new LandmarkDataLoader();
                mLandmarkDataLoader.setCategoryFilter(landmarkCategoryIdStr);
                mLandmarkDataLoader.setLimit(-1); // すべて
            }

            // Extras that name neither landmarks nor shops fall back to loading all landmarks, so
            // at least one loader always exists after DataInit.
            if (mLandmarkDataLoader == null && mShopDataLoader == null) {
                mLandmarkDataLoader = new LandmarkDataLoader();
                mLandmarkDataLoader.setLimit(-1); // すべて
            }
        }
    }

    /**
     * Used before a category change, so the new filter is not further narrowed by IDs that came
     * from the intent.
     */
    public void DataClearItemID() {
        if (mLandmarkDataLoader != null) {
            mLandmarkDataLoader.setItemId(null);
        }
        if (mShopDataLoader != null) {
            mShopDataLoader.setItemId(null);
        }
    }

    public void DataSetCategoryFilter(String filter) {
        if (mLandmarkDataLoader != null) {
            mLandmarkDataLoader.setCategoryFilter(filter);
        }
        if (mShopDataLoader != null) {
            mShopDataLoader.setCategoryFilter(filter);
        }
    }


    // データロード
    public void DataLoad() {
        // Runs on the AsyncTask worker thread and only fills mLandmarkItems; markers are added
        // later by DataApplay on the UI thread.
        List<LandmarkData> items = new ArrayList<>();
        boolean failed = false;

        if (mLandmarkDataLoader != null) {
            // Landmarks go through JDSLandmarkDataManager using the loader's item ID and category
            // fields, not through a load call on the loader itself.
            List<LandmarkData> tempList = JDSLandmarkDataManager.getInstance()
                    .loadMap(this,mLandmarkDataLoader.mItemId,mLandmarkDataLoader.mCategoryFilter);

            failed = (tempList == null);
            if (!CommonUtil.isListEmpty(tempList)) {
                items.addAll(tempList);
            }
        }
        if (mShopDataLoader != null) {
            List<ShopData> shopList = mShopDataLoader.doLoadShop(getApplicationContext());
            // The OR keeps an earlier landmark failure set. Shops are converted to LandmarkData so
            // both kinds share one list and one marker type. For example, if landmarks return null
            // and 3 shops load, failed is true but items holds 3, so they are still shown.
            failed |= (shopList == null);
            List<LandmarkData> tempList = ShopDataLoader.landmarkList(shopList);
            if (!CommonUtil.isListEmpty(tempList)) {
                items.addAll(tempList);
            }
        }
        // A failed load that brought nothing gives null, which DataApplay shows as a network error.
        mLandmarkItems = (failed && items.isEmpty()) ? null : items;
    }

    public void DataInitMarkers() {
        if (mLandmarkMarkers != null) {
            // Removes from the map every marker placed so far, including the coordinate marker;
            // the GPS marker lives in its own field and survives.
            for (Marker m : mLandmarkMarkers.keySet()) {
                m.remove();
            }
        }
        mLandmarkMarkers = new HashMap<>();
    }

    // データの反映
    public void DataApplay(boolean enableBBox) {
        // In both toast cases the old markers are left untouched, because DataInitMarkers runs
        // only when there is something to show.
        if (mLandmarkItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        } else if (mLandmarkItems.size() == 0) {
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
        } else {
            DataInitMarkers();

            boolean isSimpleMap = getResources().getBoolean(R.bool.is_onlinemap_simple);

            BitmapDescriptor bitmapDesc = BitmapDescriptorFactory.fromResource(R.drawable.ico_marker);
            for (LandmarkData data : mLandmarkItems) {
                // Entries without coordinates are skipped, so mLandmarkMarkers can hold fewer
                // entries than mLandmarkItems, or none at all; in that case the camera does not
                // move.
                if (data.LatLon != null) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(data.LatLon.Lat, data.LatLon.Lon));
                    options.title(data.Title);
                    options.icon(bitmapDesc);

                    if (!isSimpleMap && !StringUtil.isEmpty(data.ItemId)) {
                        options.snippet(getString(R.string.map_tap_to_detail));
                    }

                    Marker marker = mMap.addMarker(options);
                    mLandmarkMarkers.put(marker, data);
                }
            }

            if (enableBBox) {
                // A single marker cannot form a useful bounds box, so the camera centres on it at
                // zoom 13; two or more are fitted with 100px padding.
                if (mLandmarkMarkers.size() == 1) {
                    LatLng ll = mLandmarkMarkers.keySet().iterator().next().getPosition();
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));

                } else if (mLandmarkMarkers.size() > 1) {
                    LatLngBounds.Builder bd = LatLngBounds.builder();

                    for (Marker m : mLandmarkMarkers.keySet()) {
                        bd.include(m.getPosition());
                    }
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bd.build(), 100));
                }
            }
        }
    }

    /*
     * Marker
     */
    private void MarkerInit() {
        // With no ID or category extras, the map shows at most the coordinate marker. Otherwise
        // data is loaded and the camera is fitted to the results.
        if (StringUtil.isEmpty(landmarkIdsStr) && StringUtil.isEmpty(shopIdsStr) && StringUtil.isEmpty(landmarkCategoryIdStr)) {
            //Coordinate
            if (mCoordMarkerLatLon != null) {
                MoveFirstCamera = false;
                CoordMarkerUpdate(); // コーディネート指定のマーカを配置する
            }
        } else {
            MoveFirstCamera = false;
            // When only item IDs were given, any category filter is cleared, so the ID list alone
            // decides what is loaded.
            if (StringUtil.isEmpty(landmarkCategoryIdStr)) {
                DataSetCategoryFilter(null);
            }
            updateLandmarkData(true);
        }
    }

    public void CoordMarkerInit() {
        Bundle bundle = getIntent().getExtras();
        mCoordMarkerTitle = JDSBundleUtil.getString(bundle,"TO_NAME");
        String latlon = JDSBundleUtil.getString(bundle,"TO_LATLON");

        if (!StringUtil.isEmpty(latlon)) {
            // The TO_LATLON text is parsed by the WGSLatLon constructor; the marker is placed only
            // if this field ends up non-null.
            mCoordMarkerLatLon = new WGSLatLon(latlon);
        }
    }

    /**
     * コーディネート指定時のマーカーをマップに表示する
     * 表示前にLandmarkData, LatLon, Titleが有効な値でセットされている必要があります
     */
    public void CoordMarkerUpdate() {
        // Skipped when item IDs were passed, because those cases show loaded data instead of the
        // coordinate marker.
        if (StringUtil.isEmpty(landmarkIdsStr) && StringUtil.isEmpty(shopIdsStr)) {
            if (mCoordMarkerLatLon != null) {
                DataInitMarkers();

                LandmarkData landmark = new LandmarkData();

                MarkerOptions options = new MarkerOptions();
                options.position(mCoordMarkerLatLon.toLatLng());
                options.title(mCoordMarkerTitle);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_marker));

                Marker marker = mMap.addMarker(options);
                // The coordinate marker is registered with a fresh LandmarkData rather than loaded
                // data, so the info-window handler finds an entry for it.
                mLandmarkMarkers.put(marker, landmark);

                moveCamera(mMap, true, mCoordMarkerLatLon);
            }
        }
    }

    private void updateMyPos(boolean moveCamera) {
        if (mCurLocation != null) {
            final LatLng location = new LatLng(mCurLocation.Lat, mCurLocation.Lon);
            // The position marker is created once and then moved in place. The 0.5/0.5 anchor
            // centres the icon on the fix, so rotation turns it about that point.
            if (mGpsMarker == null) {
                final MarkerOptions options = new MarkerOptions();
                options.position(location);
                if (mCurrentDirection >= 0) {
                    options.rotation(mCurrentDirection);
                }
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
                options.anchor(0.5f, 0.5f);
                mGpsMarker = mMap.addMarker(options);
            } else {
                mGpsMarker.setPosition(location);
                if (mCurrentDirection >= 0) {
                    mGpsMarker.setRotation(mCurrentDirection);
                }
            }

            if(moveCamera) {
                // The camera target is clipped by clipLimitedArea, while the marker itself keeps
                // the raw position.
                final WGSLatLon wgs = clipLimitedArea(mCurLocation);
                moveCamera(mMap, true, wgs);
            }
        }
    }

    @Override
    public void onLocationChangedWGS(WGSLatLon location) {
        if (location != null) {
            boolean moveCamera = false;
            // The camera follows only the first fix, and only if tracking is on and MarkerInit has
            // not already positioned the view. Later fixes just move the marker.
            if(mCurLocation == null && MoveFirstCamera && locationTrackEnabled) {
                moveCamera = true;
            }
            mCurLocation = location;
            updateMyPos(moveCamera);
        }
    }

    @SuppressLint("NewApi")
    void updateLandmarkData(final boolean enableBBox) {
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {

            // Shown in onPreExecute. onPostExecute applies the results only while the dialog is
            // still showing; otherwise the loaded data is dropped.
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(MapActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                DataLoad();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Any exception while adding markers is logged rather than rethrown, and the
                // finally block always dismisses the dialog.
                try {
                    if(dialog.isShowing()){
                        DataApplay(enableBBox);
                    }
                } catch (Exception e){
                    LogManager.e("Failed to apply landmark data: " + e);
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }

        };
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
