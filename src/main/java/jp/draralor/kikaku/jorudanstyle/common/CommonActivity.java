/*
 * Base activity that the app's screens extend. On creation it shows a layout, reads the default
 * map centre and the service-area corners from string resources, and wires the shared chrome: back
 * and close buttons, north compass, share panel, drawer menu and detail buttons. Location starts
 * only when a subclass calls initLocationService. After permission is granted a GoogleApiClient is
 * built, connected, and connected and disconnected again in onStart and onStop. Each fix passes
 * through onLocationChanged into a static cache shared by every instance, then to the subclass
 * hook onLocationChangedWGS. Map helpers pick a start position (app setting, live fix, cache,
 * default) clipped to the area, move the camera only past distance or bearing thresholds, and can
 * add an online tile overlay.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.menu.MenuFragment2;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigData;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuManager;

/**
 * Subclasses must call one of the onCreate(Bundle, int...) overloads from their own onCreate,
 * because this class does not override the framework's onCreate(Bundle) and those overloads are
 * where super.onCreate, setContentView and all the UI wiring happen.
 */
public class CommonActivity
        extends FragmentActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request codes for runtime permission prompts; onRequestPermissionsResult acts only on the
     * location code, and the camera and storage codes are accepted and ignored.
     */
    public static final int PERMISSION_REQUEST_CODE_LOCATION                = 1000;
    public static final int PERMISSION_REQUEST_CODE_CAMERA                  = 1001;
    public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE  = 1002;

    /**
     * Passed to startActivityForResult by startActivityOneshotIfNeed; when a child started with
     * this code returns, onActivityResult finishes this activity as well.
     */
    public static final int ACTIVITY_REQUEST_CODE_ONESHOT                   = 10001;

    /**
     * Per-instance key taken from JDSIDManager in onCreate; the progress-dialog and async-task
     * managers use it in onPause and onDestroy to find the entries that belong to this activity.
     */
    private int mID;


    /**
     * Both thresholds are compared with >=, so a change of exactly 1 m or exactly 15 degrees
     * already counts as a new camera target.
     */
    static final float _POSITION_THRESHOLD = 1.0f;  // 前回から1m以内ならmoveCameraしない
    static final float _ROTATE_THRESHOLD = 15.0f;   // 前回から15度以内ならmoveCameraしない

    /**
     * Cleared by setCameraFirstPos when an app setting fixes the map centre, and never set back to
     * true in this class; it is protected so subclasses can consult it.
     */
    protected boolean locationTrackEnabled = true;

    /**
     * Read only in onConnected when the LocationRequest is built, so a subclass must change these
     * before the client connects; the default interval is 1 × 1000 = 1000 ms.
     */
    public int LocationRequestPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    public int LocationRequestIntervalMs = 1 * 1000;

    /**
     * Compass timings in milliseconds: 300 ms fade in, a 1500 ms start offset on the fade-out,
     * then 300 ms fade out, so one show cycle lasts about 2.1 s.
     */
    private static final long _NORTH_COMPASS_FADEIN_TIME = 300;
    private static long _NORTH_COMPASS_FADEOUT_DELAY = 1500; // フェードイン完了から1.5秒後にフェードアウト
    private static final long _NORTH_COMPASS_FADEOUT_TIME = 300;



    /**
     * None means idle; FadeIn and FadeOut are set while the matching animation runs and reset to
     * None in each animation's end callback.
     */
    enum _NORTH_COMPASS_STATE {
        None,
        FadeIn,
        FadeOut,
    }
    private _NORTH_COMPASS_STATE mNorthCompassState;
    private Animation mNorthCompassLastAnim;
    /**
     * Set when a fade-in is requested while a fade-out is running, so the fade-in is replayed when
     * that fade-out ends instead of being lost.
     */
    private boolean mNorthCompassFadeInReserve;

    /**
     * Static, so the last non-null fix is shared by all activities of this hierarchy and outlives
     * the activity that received it; a newly opened screen can use it before its own client
     * connects.
     */
    private static WGSLatLon LatestWGS;

    /**
     * Filled from string resources in onCreate; clipLimitedArea compares latitude and longitude
     * against LimitSW and LimitNE, and DefaultWGS is the last fallback for every position lookup.
     */
    protected WGSLatLon DefaultWGS;
    protected WGSLatLon LimitSW;
    protected WGSLatLon LimitNE;
    protected int mAreaImageId;
    private DrawerLayout mDrawer;
    private boolean mEnableMenu;

    /**
     * The camera target last requested through moveCamera or rotateCamera, not the map's actual
     * camera; the thresholds are measured against these values, so a target is remembered even
     * while an animation is still running.
     */
    private WGSLatLon mTargetCamPos;
    private float mTargetCamRotate;

    /**
     * Stays null until location permission is granted and
     * LocationOnRequestPermissionsResultGranted builds the client; getLatestWGS checks it for null
     * before asking for a fix.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Convenience overload that enables the global menu.
     */
    protected void onCreate(Bundle savedInstanceState, int LayoutId) {
        onCreate(savedInstanceState, LayoutId, true);
    }

    /**
     * Order matters: super.onCreate first, then JDSBuildConfig.init, because every later step
     * queries JDSBuildConfig; requestWindowFeature must come before setContentView, since Android
     * refuses window features once content has been set; every findViewById below depends on the
     * layout being set.
     */
    protected void onCreate(Bundle savedInstanceState, int LayoutId, boolean enableMenu) {
        super.onCreate(savedInstanceState);

        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));

        // IDを登録
        this.mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.Activity);

        this.mEnableMenu = enableMenu;

        // ActionBarを非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutId);

        // DefaultWGS is built from separate latitude and longitude strings, while each corner is
        // parsed by WGSLatLon from a single string resource.
        DefaultWGS = new WGSLatLon(getString(R.string.wgs_default_map_center_latitude), getString(R.string.wgs_default_map_center_longitude));
        LimitSW = new WGSLatLon(getString(R.string.wgs_target_area_southwest));
        LimitNE = new WGSLatLon(getString(R.string.wgs_target_area_northeast));
        mAreaImageId = 0;

        // 左上に常時配置
        ImageButton ib = (ImageButton) findViewById(R.id.button_global_back);
        // Both buttons are optional in a layout, so each is wired only when found.
        if (ib != null) {
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Called right after finish so the closing activity uses the slide-out
                    // animation instead of the default transition.
                    overridePendingTransition(R.animator.slide_out_right, R.animator.slide_in_left);
                }
            });
        }

        Button ib2 = (Button) findViewById(R.id.button_global_close);
        if (ib2 != null) {
            ib2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.animator.slide_out_right, R.animator.slide_in_left);
                }
            });
        }

        // 北マークに関するInit
        NorthCompassInit();

        // Share Button
        ShareInit();

        // Drawer(NavigationBar)のInitialize
        DrawerInit();

        // Menu(Top, NavigationBar)のInitialize
        MenuButtonInit();

        // DetailButtonInit
        DetailButtonInit();

        // 画像拡大表示.
        if (mDrawer != null) {
            // The enlarged-image view is initialised only for layouts that contain the drawer.
            DetailImageViewUtil.InitClass((DetailImageView) findViewById(R.id.detailImageView), this.getClass());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing, not destroying: the managers are told only to pause the dialogs and tasks
        // registered under this activity's ID.
        LogManager.d("");

        // ProgressDialogの管理を消す
        JDSProgressDialogManager.getInstance().onObjectPause(this.ID());
        // AsyncTaskの管理から消す.
        JDSAsyncTaskManager.getInstance().onObjectPause(this.ID());

    }

    @Override
    protected void onStart() {
        super.onStart();

        // メニューの初期化を更新
        DrawerUpdate();

        // Paired with the disconnect in onStop; on a first launch the client is still null here
        // and is connected directly after the permission is granted.
        JDSGoogleLocationServiceUtil.connect(GoogleAPIClient());
    }

    @Override
    protected void onStop() {
        JDSGoogleLocationServiceUtil.disconnect(GoogleAPIClient());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogManager.d("");
        // ProgressDialogの管理を消す
        JDSProgressDialogManager.getInstance().onObjectDestroy(this.ID());
        // AsyncTaskの管理から消す.
        JDSAsyncTaskManager.getInstance().onObjectDestroy(this.ID());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 画像拡大
        DetailImageViewUtil.InitSize((DetailImageView) findViewById(R.id.detailImageView));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location prompt has a handler; the camera and storage results fall through
        // without effect.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATION:
                LocationOnRequestPermissionsResult(permissions, grantResults);
                break;
            case PERMISSION_REQUEST_CODE_CAMERA:
                break;
            case PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_ONESHOT:
                // The result code passed up is the request-code value itself; a caller that
                // started this activity with the same one-shot code finishes too in its own
                // onActivityResult whatever the result code, so a chain of one-shot screens closes
                // one after another.
                setResult(requestCode);
                finish();
                break;
            default:
                break;
        }
    }



    public int ID() {
        return this.mID;
    }

    // 表示をメニューボタンに
    private void MenuButtonInit() {

        // Chooses the single menu button to show: a top-page button if the layout has one,
        // otherwise the variant picked by build flags after all three variants are hidden. The
        // three variants are searched inside the include_menu_button container when present, else
        // in the whole activity.
        View b;

        // メニューの初期化
        View viewInclude = this.findViewById(R.id.include_menu_button);
        View b1 = null;
        View b2 = null;
        View b3 = null;
        if (viewInclude != null) {
            b1 = viewInclude.findViewById(R.id.button_global_menu);
            b2 = viewInclude.findViewById(R.id.button_global_menu_with_text);
            b3 = viewInclude.findViewById(R.id.button_global_menu_top2);
        }else{
            b1 = this.findViewById(R.id.button_global_menu);
            b2 = this.findViewById(R.id.button_global_menu_with_text);
            b3 = this.findViewById(R.id.button_global_menu_top2);
        }
        View b4 = findViewById(R.id.button_global_menu_for_top);
        if (b4 != null) {
            // toppage用のメニューボタンがあればそれを使う
            b = b4;
        } else {
            // b1,b2,b3をいったん非表示にする
            if (b1 != null) {
                b1.setVisibility(View.GONE);
            }
            if (b2 != null) {
                b2.setVisibility(View.GONE);
            }
            if (b3 != null) {
                b3.setVisibility(View.GONE);
            }

            // 設定に応じた現在のMenu buttonを取得
            b = MenuButtonCurrent();

        }

        if (b != null) {
            // INVISIBLE rather than GONE when the menu is disabled keeps the button's space in the
            // layout.
            if (mEnableMenu && JDSBuildConfig.isEnableGlobalMenu()) {
                b.setVisibility(View.VISIBLE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Top2 builds show the menu fragment; other builds open the right-hand
                        // drawer that DrawerUpdate filled.
                        if (JDSBuildConfig.isEnableTop2()) {
                            MenuFragment2.show(CommonActivity.this);
                        } else {
                            mDrawer.openDrawer(Gravity.RIGHT);
                        }
                    }
                });
            } else {
                b.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Priority is Top2 first, then the variant with text, then the plain button, each looked up
     * inside include_menu_button when that container exists.
     */
    public View MenuButtonCurrent() {
        View viewInclude = this.findViewById(R.id.include_menu_button);

        if (JDSBuildConfig.isEnableTop2()) {
            if (viewInclude != null) {
                return viewInclude.findViewById(R.id.button_global_menu_top2);
            }else{
                return this.findViewById(R.id.button_global_menu_top2);
            }
        }else if (JDSBuildConfig.isEnableGlobalMenuWithText()) {
            if (viewInclude != null) {
                return viewInclude.findViewById(R.id.button_global_menu_with_text);
            }else{
                return this.findViewById(R.id.button_global_menu_with_text);
            }
        } else {
            if (viewInclude != null) {
                return viewInclude.findViewById(R.id.button_global_menu);
            }else{
                return this.findViewById(R.id.button_global_menu);
            }
        }
    }

    /**
     * Inner, non-static class, so getView can call the activity's getString and getResources.
     * Every CustomData must carry valid resource IDs for bgcolorId, icon and textcolorId, because
     * each row applies them unconditionally.
     */
    public class CustomAdapter extends ArrayAdapter<CustomData> {
        private LayoutInflater layoutInflater_;

        public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomData item = getItem(position);

            // Recycled rows are reused and only new rows are inflated; every field is set again
            // below, so nothing from a previous row leaks through.
            if (null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.drawer_list_item, null);
            }

            convertView.setBackgroundResource(item.bgcolorId);

            ImageView imageView;
            imageView = (ImageView) convertView.findViewById(R.id.drawer_list_item_image);
            imageView.setImageResource(item.icon);

            TextView textView;
            textView = (TextView) convertView.findViewById(R.id.drawer_list_item_text);
            // Text rule: a non-zero textSubId gives two lines, textId then textSubId; otherwise
            // textId's string is used, but a non-empty literal text wins over it. Example: textId
            // set, textSubId 0, text "Tokyo" shows "Tokyo"; with all of them unset the row shows
            // an empty string.
            String s = "";
            if(item.textSubId != 0){
                s = getString(item.textId) + "\n" + getString(item.textSubId);
            }else{
                if(item.textId != 0 ) {
                    s = getString(item.textId);
                }
                if (!StringUtil.isEmpty(item.text)) {
                    s = item.text;
                }
            }
            textView.setText(s);

            textView.setTextColor(getResources().getColor(item.textcolorId));

            return convertView;
        }
    }

    /**
     * Kept in a field so the item click listener reads the list bound by the most recent
     * DrawerUpdate.
     */
    private ArrayList<CustomData> menuList;
    /**
     * Finds the drawer and locks it closed when Top2 is on, the menu is disabled for this screen,
     * the global menu is off, or AppSetting.ConfirmKiyaku returns false; otherwise it stays
     * swipeable.
     */
    private void DrawerInit() {

        mDrawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        if (mDrawer != null) {

            AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
            boolean isConfirmKiyaku = appSetting.ConfirmKiyaku();

            // Any one of the four conditions is enough; all four must pass for the drawer to stay
            // unlocked.
            if (JDSBuildConfig.isEnableTop2() || !mEnableMenu || !isConfirmKiyaku || !JDSBuildConfig.isEnableGlobalMenu()) {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

        }

    }

    /**
     * Fills the drawer list under the same conditions MenuButtonInit uses to make the menu button
     * open the drawer: not Top2, menu enabled, global menu on.
     */
    private void DrawerUpdate() {

        if (!JDSBuildConfig.isEnableTop2() && mEnableMenu && JDSBuildConfig.isEnableGlobalMenu()) {

            ListView drawerList = (ListView) this.findViewById(R.id.drawer_list_view);

            // The class name of the menu builder comes from a string resource, so each build
            // selects its own menu contents without code changes here.
            menuList = MenuManager.listMenuFromClassName(getString(R.string.class_menu_manager), this);

            if (drawerList != null) {
                CustomAdapter ca = new CustomAdapter(this, 0, menuList);
                drawerList.setAdapter(ca);
                drawerList.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The drawer is closed before the item's action runs; items with a
                                // null action only close the drawer.
                                mDrawer.closeDrawer(Gravity.RIGHT);
                                if(menuList.get(position).action != null ){
                                    menuList.get(position).action.OnSelectedItem();
                                }
                            }
                        }
                );
            }

        }

    }

    protected GoogleApiClient GoogleAPIClient() {
        return this.mGoogleApiClient;
    }

    private void GoogleAPIClientSet(GoogleApiClient c) {
        this.mGoogleApiClient = c;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Delivers the last known fix first, possibly null, so the subclass gets a value without
        // waiting for the first update, then subscribes this activity for periodic updates using
        // the priority and interval fields. A SecurityException, thrown when location permission
        // is missing, is only printed.
        LogManager.d("");

        try {
            //noinspection MissingPermission
            onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(GoogleAPIClient()));

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(this.LocationRequestPriority);
            locationRequest.setInterval(this.LocationRequestIntervalMs);

            //noinspection MissingPermission
            LocationServices.FusedLocationApi.requestLocationUpdates(GoogleAPIClient(), locationRequest,this);
        }catch (SecurityException exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogManager.w("GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogManager.e("GoogleApiClient connection has failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is forwarded as null but never overwrites LatestWGS, so the cache keeps the
        // last good position.
        if (location == null){
            onLocationChangedWGS(null);
        } else {
            WGSLatLon latlon = new WGSLatLon(location.getLatitude(), location.getLongitude());
            CommonActivity.LatestWGS = latlon;
            onLocationChangedWGS(latlon);
        }
    }

    /**
     * Empty hook called for every fix, including null; subclasses override it to react to
     * location.
     */
    public void onLocationChangedWGS(WGSLatLon location) {
        // 子クラスでオーバーライド
    }

    /**
     * The only entry point that starts location in this class: nothing here calls it, so a
     * subclass must.
     */
    public void initLocationService() {
        // 位置情報許可要求
        LocationRequestPermission();
    }

    /**
     * Fallback order: a live last fix from the client when the client exists and fine-location
     * permission is granted; otherwise the static LatestWGS; otherwise the app-setting position;
     * otherwise DefaultWGS. A live fix returned here is not written into LatestWGS.
     */
    public WGSLatLon getLatestWGS( ) {
        WGSLatLon latlon = getWGSOnAppSetting();
        // Google Play Servicesが未初期化
        if (GoogleAPIClient() == null) {
            // 過去の位置情報を利用
            if (CommonActivity.LatestWGS != null) {
                latlon = CommonActivity.LatestWGS;
            } else if (latlon == null){
                // アプリの標準位置
                latlon = DefaultWGS;
            }
        } else {
            Location location = null;
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                //noinspection MissingPermission
                location = LocationServices.FusedLocationApi.getLastLocation(GoogleAPIClient());
            }
            if (location == null) {
                // 過去の位置情報を使う
                if (CommonActivity.LatestWGS != null) {
                    latlon = CommonActivity.LatestWGS;
                } else if (latlon == null){
                    // アプリの標準位置
                    latlon = DefaultWGS;
                }
            } else {
                latlon = new WGSLatLon(location.getLatitude(), location.getLongitude());
            }
        }
        return latlon;
    }

    /**
     * Returns wgs when it lies inside the rectangle between LimitSW and LimitNE, edges included; a
     * null or outside point is replaced by the app-setting position, or DefaultWGS when that is
     * null. Example: with SW latitude 35.0 and NE latitude 36.0, a point at latitude 36.5 is
     * replaced.
     */
    public WGSLatLon clipLimitedArea(WGSLatLon wgs) {
        WGSLatLon latlon = getWGSOnAppSetting();

        if (wgs == null) {
            if (latlon == null){
                latlon = DefaultWGS;
            }
        } else if (wgs.Lat > LimitNE.Lat || wgs.Lat < LimitSW.Lat || wgs.Lon > LimitNE.Lon || wgs.Lon < LimitSW.Lon) {
            if (latlon == null){
                latlon = DefaultWGS;
            }
        } else {
            latlon = wgs;
        }
        return latlon;
    }

    public WGSLatLon getLimitSW() {
        return LimitSW;
    }

    public WGSLatLon getLimitNE() {
        return LimitNE;
    }

    /**
     * With permission already held the client is built at once; otherwise the system prompt is
     * shown, and the answer arrives through onRequestPermissionsResult under
     * PERMISSION_REQUEST_CODE_LOCATION.
     */
    private void LocationRequestPermission() {
        LogManager.d("");
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            LocationOnRequestPermissionsResultGranted();
        } else {
            String[] perms = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, perms, PERMISSION_REQUEST_CODE_LOCATION);
        }
    }

    private void LocationOnRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // An empty grantResults array, which the system delivers when the prompt is interrupted,
        // is treated as a denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationOnRequestPermissionsResultGranted();
        } else {
            LocationOnRequestPermissionsResultDenied();
        }
    }

    /**
     * A denial only logs; the client stays null and getLatestWGS falls back to the cache, the app
     * setting or DefaultWGS.
     */
    private void LocationOnRequestPermissionsResultDenied() {
        LogManager.d("");
    }

    /**
     * Builds a new client with this activity as its callbacks and connects it immediately, because
     * onStart may already have run with a null client and will not connect again until the next
     * start.
     */
    private void LocationOnRequestPermissionsResultGranted() {
        LogManager.d("");
        GoogleApiClient c = JDSGoogleLocationServiceUtil.build(this, this);
        GoogleAPIClientSet(c);
        JDSGoogleLocationServiceUtil.connect(GoogleAPIClient());
    }



    public boolean hasNorikaeSubTitle() {
        // True whenever the menu_norikae_sub string resource is non-empty.
        return getString(R.string.menu_norikae_sub).length() > 0;
    }
    //===========================================================
    public void launchWebBrowser(String URL) {

        // URLがnullの場合、クラッシュするので追加
        if (URL == null || URL.length() == 0) {
            return;
        }

        Uri uri = Uri.parse(URL);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    public void startDialActivity(String tel) {
        if (!StringUtil.isEmpty(tel)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // tel is parsed as-is, so the caller must include the scheme, as in "tel:0123456789";
            // a failure to start the dialer is caught and printed.
            intent.setData(Uri.parse(tel));
            try {
                startActivity(intent);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    public void startGooglePlay(String ID) {
        // Google Play
        String str = String.format("market://details?id=%s", ID);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(str));
        startActivity(intent);
    }

    //---------------------------------------------------------------
    public void startActivity(Class<?> classObj, boolean isHSlideAnim) {
        // The flag value is the sum of the two Intent flags named in the comment, 0x20000000 +
        // 0x04000000.
        startActivity(classObj, isHSlideAnim, 603979776); // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
    }

    public void startActivity(Context context2, Class<?> classObj, boolean isHSlideAnim) {
        // context2 only builds the Intent; the launch and the transition still go through this
        // activity, and no flags are set.
        Intent intent = new Intent(context2, classObj);
        startActivity(intent);

        if (isHSlideAnim == true) {
            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
    }

    public void startActivity(Class<?> classObj, boolean isHSlideAnim, int flags) {
        Intent intent = new Intent(this, classObj);
        intent.setFlags(flags);
        startActivity(intent);

        if (isHSlideAnim == true) {
            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
    }

    /**
     * Starts two activities one after the other: the top screen without animation, then the sub
     * screen over it, so pressing back on the sub screen lands on the top screen. CLEAR_TOP brings
     * an existing instance forward and removes the activities above it.
     */
    public void startActivityOnTop(Class<?> classObjTop, Class<?> classObjSub) {
        Intent intentTOP = new Intent(this, classObjTop);
        intentTOP.setFlags(604045312); // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NO_ANIMATION
        startActivity(intentTOP);

        Intent intentSub = new Intent(this, classObjSub);
        intentSub.setFlags(603979776 | 0); // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intentSub);

    }

    /**
     * The Gunma build always starts normally. Other builds propagate one-shot mode: when this
     * activity's own extras carry the one-shot value (compared ignoring case), the child gets the
     * same extra and is started for result, so closing the child also closes this activity through
     * onActivityResult.
     */
    public void startActivityOneshotIfNeed(Intent intent) {
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Gunma) {
            startActivity(intent);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (StringUtil.isEqualIgnoreCase(JDSBundleUtil.getString(bundle, "KEY_ACTIVITY_MODE"), "VALUE_ACTIVITY_MODE_ONESHOT")) {
                intent.putExtra("KEY_ACTIVITY_MODE", "VALUE_ACTIVITY_MODE_ONESHOT");
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ONESHOT);
            } else {
                startActivity(intent);
            }
        }
    }

    //------------------------------------------------------------
    public void startIntent(Intent intent, boolean isHSlideAnim) {
        // setFlags replaces any flags the caller had already put on the intent.
        intent.setFlags(603979776);  // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent);

        if (isHSlideAnim == true) {
            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
    }

    public void startIntent2(Intent intent, boolean isHSlideAnim) {
        // Unlike startIntent, the caller's own flags are kept.
        startActivity(intent);

        if (isHSlideAnim == true) {
            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
    }

    public void startIntent(Intent intent, boolean isHSlideAnim, int flags) {
        intent.setFlags(flags);
        startActivity(intent);

        if (isHSlideAnim == true) {
            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
    }

    public void startIntentOnTop(Intent intentTOP, Intent intentSub) {
        // Same two-step stacking as startActivityOnTop, using caller-built intents, whose flags
        // are replaced.
        startIntent(intentTOP, false, 604045312); // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NO_ANIMATION

        startIntent(intentSub, false, 603979776); // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
    }

    //------------------------------------------------------------
    public WGSLatLon getWGSOnAppSetting() {
        WGSLatLon latlon = null;
        AppSetting appSetting = new AppSetting(this);
        latlon = appSetting.PriorityDefaultMapCenter();
        if (latlon == null) {
            // アプリの初期設定を利用
            String defaultAreaCode = appSetting.DefaultAreaCode();
            if (!StringUtil.isEmpty(defaultAreaCode)) {
                // AppSettingで設定されたcode attributeをWGSに変換して渡す
                CategoryManager category = new CategoryManager(this);
                CategoryManager.CodeAndName area = category.getArea(defaultAreaCode);
                latlon = area.WGS;
                // The zoom is written into the WGSLatLon held by the area, so the returned object
                // carries that area's zoom.
                latlon.zoom = area.Zoom;
            }
        }
        return latlon;
    }


    public void setCameraFirstPos(GoogleMap map) {
        // An empty resource gives -1, which downstream means "keep the map's current zoom"; a
        // non-empty value must parse as a float.
        String zoomString = getString(R.string.wgs_default_map_zoom);
        float zoom = -1.f;
        if (!StringUtil.isEmpty(zoomString)) {
            zoom = new Float(zoomString);
        }
        setCameraFirstPos(map, zoom);
    }
    /**
     * Starts from the latest position clipped to the service area; an app-setting centre overrides
     * it and also turns location tracking off. A positive zoom is stored on the chosen object, and
     * the camera jumps there without animation.
     */
    public void setCameraFirstPos(GoogleMap map, float zoom) {
        WGSLatLon wgs = clipLimitedArea(getLatestWGS());

        if (hasAppSettingDefaultMapCenter() == true) {
            // サービス地域内の場合やアプリの設定を利用
            wgs = getWGSOnAppSetting();
            locationTrackEnabled = false;
        }
        if (zoom > 0) {
            wgs.zoom = zoom;
        }

        moveCamera(map, false, wgs);
    }

    /**
     * Checks the same two settings, in the same order, that getWGSOnAppSetting reads.
     */
    public boolean hasAppSettingDefaultMapCenter () {
        AppSetting appSetting = new AppSetting(this);
        WGSLatLon prioLatLon = appSetting.PriorityDefaultMapCenter();
        if (prioLatLon != null) {
            return true;
        }
        String strDefaultAreaCode = appSetting.DefaultAreaCode();
        return !StringUtil.isEmpty(strDefaultAreaCode);
    }

    public void moveCamera(GoogleMap map, boolean isAnim, WGSLatLon wgs) {

        // Reuses the current target bearing, so the bearing never triggers an update here.
        moveCamera(map, isAnim, wgs, mTargetCamRotate);

    }

    /**
     * Moves the camera only when there is no previous target, the new point is at least 1 m from
     * the previous target, or the bearing differs by at least 15 degrees. Example: a 0.5 m move
     * with the bearing changing from 10 to 20 degrees leaves the camera untouched.
     */
    public void moveCamera(GoogleMap map, boolean isAnim, WGSLatLon wgs, float rotation) {
        if (wgs == null) {
            return;
        }
        if (map == null) {
            return;
        }

        LogManager.d("");

        boolean isUpdate = false;
        // targetがnullの場合
        if (mTargetCamPos == null) {
            isUpdate = true;
        }else if (CommonUtil.getLatLngDistance(mTargetCamPos.toLatLng(), wgs.toLatLng()) >= _POSITION_THRESHOLD) {
            // 距離がしきい値より大きい
            isUpdate = true;
        }
        if(Math.abs(CommonUtil.rotateSub(rotation, mTargetCamRotate)) >= _ROTATE_THRESHOLD) {
            isUpdate = true;
        }

        // targetが変化しているとき
        if (isUpdate) {
            // targetを変更する
            mTargetCamPos = wgs;
            // Both values are stored before the camera call, so the next comparison is against
            // this target even while the animation is still running.
            mTargetCamRotate = rotation;
            // カメラアニメーションを行う
            if (wgs.zoom > 0) {
                // zoom指定ありの場合
                updateCamera(map, isAnim, mTargetCamPos, mTargetCamRotate, wgs.zoom, 1000);
            } else {
                // zoom指定なしの場合
                updateCamera(map, isAnim, mTargetCamPos, mTargetCamRotate, -1.0f, 1000);
            }
        }
    }

    /**
     * Changes only the bearing, keeping the stored target position, and animates over 2000 ms;
     * changes below 15 degrees are ignored.
     */
    public void rotateCamera(GoogleMap map, boolean isAnim, float rotation) {
        // 角度のしきい値を超えていなければなにもしない
        if (Math.abs(CommonUtil.rotateSub(rotation, mTargetCamRotate)) < _ROTATE_THRESHOLD) {
            return;
        }

        LogManager.d("");

        // rotateの補正後の値をセット
        mTargetCamRotate = rotation;
        // カメラアニメーションを行う
        updateCamera(map, isAnim, mTargetCamPos, mTargetCamRotate, -1.0f, 2000);
    }

    // カメラのアップデートの実行
    private void updateCamera(GoogleMap map, boolean isAnim, WGSLatLon pos, float rotation, float zoom, int duration) {
        LogManager.d("");

        // updateに利用するカメラ情報
        CameraPosition.Builder builder = new CameraPosition.Builder(map.getCameraPosition());
        builder.bearing(rotation);
        // ターゲットの指定があったときだけ
        if (mTargetCamPos != null) {
            builder.target(pos.toLatLng());
        }
        if (zoom > 0) {
            builder.zoom(zoom);
        }
        CameraPosition cameraPosition = builder.build();
        // CameraUpdate 作成
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

        // カメラのアニメーションを行う
        if (isAnim) {
            // Both callbacks are empty; animated and instant moves finish without further work.
            map.animateCamera(cameraUpdate, duration, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            map.moveCamera(cameraUpdate);
        }
    }


    //====================================================================
    // 北マークに関するメソッド
    //=======================

    // 北マークの初期化
    private void NorthCompassInit() {

        if (!JDSBuildConfig.isEnableNorthCompass()) {
            return;
        }

        // ImageView
        View view = findViewById(R.id.imageview_compass_north);
        if (view == null) {
            return;
        }

        // 変数の初期化。
        mNorthCompassLastAnim = null;
        mNorthCompassState = _NORTH_COMPASS_STATE.None;
        mNorthCompassFadeInReserve = false;

        // Visibilityの調整
        view.setVisibility(View.VISIBLE);
    }

    // 北マーク FadeIn
    protected void NorthCompassFadeIn() {

        if (!JDSBuildConfig.isEnableNorthCompass()) {
            return;
        }

        // ImageView
        View view = findViewById(R.id.imageview_compass_north);
        if (view == null) {
            return;
        }

        if (mNorthCompassState == _NORTH_COMPASS_STATE.FadeIn) {
            LogManager.d("already processing");
            return;
        } else if (mNorthCompassState == _NORTH_COMPASS_STATE.FadeOut) {
            LogManager.d("now fadeout.");
            mNorthCompassFadeInReserve = true;
            return;
        }

        // FadeInAnimationを作成・実行
        mNorthCompassState = _NORTH_COMPASS_STATE.FadeIn;
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        // Fill-after keeps the final alpha once the animation ends, so the compass stays fully
        // shown until the fade-out starts.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setDuration(_NORTH_COMPASS_FADEIN_TIME);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(final Animation animation) {
            }

            public void onAnimationRepeat(final Animation animation) {
            }
            public void onAnimationEnd(final Animation animation) {
                mNorthCompassLastAnim = null;
                mNorthCompassState = _NORTH_COMPASS_STATE.None;
                // The fade-out is chained from here with the hold delay, so every fade-in ends
                // with the compass hidden again.
                NorthCompassFadeOut(_NORTH_COMPASS_FADEOUT_DELAY);
            }
        });
        mNorthCompassLastAnim = anim;
        view.startAnimation(anim);
    }

    // 北マーク FadeOut
    private void NorthCompassFadeOut(long delay) {

        if (!JDSBuildConfig.isEnableNorthCompass()) {
            return;
        }

        // ImageView
        View view = findViewById(R.id.imageview_compass_north);
        if (view == null) {
            return;
        }

        if (mNorthCompassState != _NORTH_COMPASS_STATE.None) {
            LogManager.d("now processing.");
            return;
        }

        // FadeOutAnimationを作成・実行
        mNorthCompassState = _NORTH_COMPASS_STATE.FadeOut;
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setDuration(_NORTH_COMPASS_FADEOUT_TIME);
        anim.setStartOffset(delay);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(final Animation animation) {

            }

            public void onAnimationRepeat(final Animation animation) {

            }
            public void onAnimationEnd(final Animation animation) {
                mNorthCompassLastAnim = null;
                mNorthCompassState = _NORTH_COMPASS_STATE.None;
                // The reserved fade-in runs after the state is back to None, so NorthCompassFadeIn
                // does not reject it.
                if (mNorthCompassFadeInReserve) {
                    mNorthCompassFadeInReserve = false;
                    NorthCompassFadeIn();
                }
            }
        });
        view.startAnimation(anim);
    }


    //====================================================================
    // 共有機能利用
    //===============
    // 共有ボタン関連
    //==========

    // ファイル内定数
    private final static String _SHARE_PACKAGE_TWITTER  = "com.twitter.android";
    private final static String _SHARE_PACKAGE_FACEBOOK = "com.facebook.katana";
    private final static String _SHARE_PACKAGE_LINE     = "jp.naver.line.android";

    // 共有ボタン
    private String mShareText;

    // 共有ボタンの初期化
    private void ShareInit() {
        if (ShareIsEnable() == true) {
            LogManager.d("");
            ShareActionSet();
        }
    }

    // 共有ボタンの利用可能判定
    private boolean ShareIsEnable() {
        View v = findViewById(R.id.layout_share);
        if (v == null) {
            return false;
        }
        return JDSBuildConfig.isEnableShare();
    }

    // 共有ボタン表示
    public void ShareStart(String text) {
        if (ShareIsEnable() == true) {
            LogManager.d(text);
            mShareText = text;
            findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
        }
    }

    // 共有ボタン要素のClick
    private void ShareActionSet() {
        Button button;

        // Twitter
        button = (Button) findViewById(R.id.button_share_twitter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareActionTwitter();
            }
        });
        // Facebook
        button = (Button) findViewById(R.id.button_share_facebook);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareActionFacebook();
            }
        });
        // LINE
        button = (Button) findViewById(R.id.button_share_line);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareActionLine();
            }
        });
    }

    private void ShareActionTwitter() {
        // パッケージインストールチェック
        if (CommonUtil.PackageIsInstalled(this, _SHARE_PACKAGE_TWITTER) == false) {
            // 未インストールの場合はGooglePlayにて、パッケージを調べるように促す.
            CommonUtil.PackageOpenGooglePlay(this, _SHARE_PACKAGE_TWITTER);
        } else {
            // Twitterの場合はIntent.ACTION_SEND
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage(_SHARE_PACKAGE_TWITTER);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_TEXT, mShareText);
            startActivity(intent);
        }
    }

    private void ShareActionFacebook() {
        if (CommonUtil.PackageIsInstalled(this, _SHARE_PACKAGE_FACEBOOK) == false) {
            CommonUtil.PackageOpenGooglePlay(this, _SHARE_PACKAGE_FACEBOOK);
        } else {
            // Facebookの場合はIntent.ACTION_SEND
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage(_SHARE_PACKAGE_FACEBOOK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mShareText);
            startActivity(intent);
        }
    }

    private void ShareActionLine() {
        if (CommonUtil.PackageIsInstalled(this, _SHARE_PACKAGE_LINE) == false) {
            CommonUtil.PackageOpenGooglePlay(this, _SHARE_PACKAGE_LINE);
        } else {
            // LINEの場合はIntent.ACTION_VIEW
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The share text is appended to the URI unencoded.
            intent.setData(Uri.parse("line://msg/text/" + mShareText));
            startActivity(intent);
        }
    }


    //====================================================================
    // 詳細ボタン関連
    //==========
    // detailImageView関連は DetailImageViewUtilにて実装.

    // 詳細ボタンの初期化
    protected void DetailButtonInit() {
        DetailButtonFrameSetVisible(false, View.GONE);
        DetailButtonFrameSetVisible(true,  View.GONE);
        DetailButtonMapSetVisible(View.GONE);
        DetailButtonRouteSetVisible(View.GONE);
        DetailButtonMySpotSetVisible(View.GONE);
        DetailButtonWebSetVisible(View.GONE);
        DetailButtonTelSetVisible(View.GONE);
        DetailButtonBarrierfreeSetVisible(View.GONE);

        // button_map2 / button_route2 / button_myspot2 / button_web2 / button_tel2 / button_barrierfree2
        UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.button_map2),
                CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
        UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.button_route2),
                CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
        UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.button_myspot2),
                CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
        UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.button_web2),
                CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
        UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.button_tel2),
                CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
        UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.button_barrierfree2),
                CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
    }
    // 詳細ボタンFrameの表示設定
    protected void DetailButtonFrameSetVisible(int visibility) {
        // The build flag selects which of the two layouts is affected.
        DetailButtonFrameSetVisible(JDSBuildConfig.isEnableDetailButton2(), visibility);
    }
    // 詳細ボタンFrameの表示設定
    private void  DetailButtonFrameSetVisible(boolean isDetailButton2, int visibility) {
        if (isDetailButton2 == true) {
            View v = findViewById(R.id.layout_button2);
            if (v != null) {
                v.setVisibility(visibility);
            }
            v = findViewById(R.id.space_button2);
            if (v != null) {
                v.setVisibility(visibility);
            }
        } else {
            View v = findViewById(R.id.layout_button_map);
            if (v != null) {
                v.setVisibility(visibility);
            }
            v = findViewById(R.id.layout_button_myspot);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }
    // 詳細ボタンMap(Gone, Visible)
    protected void DetailButtonMapSetVisible(int visibility) {
        View v;
        // Variant 2 toggles the button itself; the classic layout toggles the frame around the
        // button.
        if (JDSBuildConfig.isEnableDetailButton2()) {
            v = findViewById(R.id.button_map2);
        } else {
            v = findViewById(R.id.frame_map);
        }
        if (v != null) {
            v.setVisibility(visibility);
        }
    }
    // 詳細ボタンRoute(Gone, Visible)
    protected void DetailButtonRouteSetVisible(int visibility) {
        // In the classic layout the route frame and the go-map spacers are complements. Example:
        // VISIBLE shows frame_routenavi and spacer_frame_map_navi and hides both gomap spacers;
        // any other value, INVISIBLE included, does the reverse.
        if (JDSBuildConfig.isEnableDetailButton2()) {
            View v = findViewById(R.id.button_route2);
            if (v != null) {
                v.setVisibility(visibility);
            }
        } else {
            int nRoute;
            int nMap;
            if (visibility == View.VISIBLE) {
                nRoute = View.VISIBLE;
                nMap   = View.GONE;
            } else {
                nRoute = View.GONE;
                nMap   = View.VISIBLE;
            }
            View v = findViewById(R.id.frame_routenavi);
            if (v != null) {
                v.setVisibility(nRoute);
            }
            v = findViewById(R.id.spacer_frame_map_navi);
            if (v != null) {
                v.setVisibility(nRoute);
            }
            v = findViewById(R.id.spacer_frame_gomap0);
            if (v != null) {
                v.setVisibility(nMap);
            }
            v = findViewById(R.id.spacer_frame_gomap1);
            if (v != null) {
                v.setVisibility(nMap);
            }
        }
    }
    // 詳細ボタンMySpot(Gone, Visible)
    protected void DetailButtonMySpotSetVisible(int visibility) {
        View v;
        if (JDSBuildConfig.isEnableDetailButton2()) {
            v = findViewById(R.id.button_myspot2);
        } else {
            v = findViewById(R.id.frame_myspot);
        }
        if (v != null) {
            v.setVisibility(visibility);
        }
    }
    // 詳細ボタンWeb(Gone, Visible)
    protected void DetailButtonWebSetVisible(int visibility) {
        // The web, tel and barrier-free buttons exist only in the variant-2 layout, so these
        // setters do nothing otherwise.
        if (JDSBuildConfig.isEnableDetailButton2()) {
            View v = findViewById(R.id.button_web2);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }
    // 詳細ボタンTel(Gone, Visible)
    protected void DetailButtonTelSetVisible(int visibility) {
        if (JDSBuildConfig.isEnableDetailButton2()) {
            View v = findViewById(R.id.button_tel2);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }
    // 詳細ボタンBarrierfree(Gone, Visible)
    protected void DetailButtonBarrierfreeSetVisible(int visibility) {
        if (JDSBuildConfig.isEnableDetailButton2()) {
            View v = findViewById(R.id.button_barrierfree2);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }
    // 詳細ボタンMap(OnClick登録)
    protected void DetailButtonMapSetOnClickListener(View.OnClickListener l) {
        View v;
        // In the classic layout the listener goes on button_map inside frame_map rather than on
        // the frame.
        if (JDSBuildConfig.isEnableDetailButton2()) {
            v = findViewById(R.id.button_map2);
        } else {
            v = findViewById(R.id.button_map);
        }
        if (v != null) {
            v.setOnClickListener(l);
        }
    }
    // 詳細ボタンRoute(OnClick登録)
    protected void DetailButtonRouteSetOnClickListener(View.OnClickListener l) {
        View v;
        if (JDSBuildConfig.isEnableDetailButton2()) {
            v = findViewById(R.id.button_route2);
        } else {
            v = findViewById(R.id.button_route);
        }
        if (v != null) {
            v.setOnClickListener(l);
        }
    }
    // 詳細ボタンMySpot(OnClick登録)
    protected void DetailButtonMySpotSetOnClickListener(View.OnClickListener l) {
        View v;
        if (JDSBuildConfig.isEnableDetailButton2()) {
            v = findViewById(R.id.button_myspot2);
        } else {
            v = findViewById(R.id.button_myspot);
        }
        if (v != null) {
            v.setOnClickListener(l);
        }
    }
    // 詳細ボタンWeb(OnClick登録)
    protected void DetailButtonWebSetOnClicListener(View.OnClickListener l) {
        View v;
        // Like the visibility setters, this listener is attached only in the variant-2 layout.
        if (JDSBuildConfig.isEnableDetailButton2()) {
            v = findViewById(R.id.button_web2);
            if (v != null) {
                v.setOnClickListener(l);
            }
        }
    }
    // 詳細ボタンTel(OnClick登録)
    protected void DetailButtonTelSetOnClicListener(View.OnClickListener l) {
        View v;
        if (JDSBuildConfig.isEnableDetailButton2()) {
            v = findViewById(R.id.button_tel2);
            if (v != null) {
                v.setOnClickListener(l);
            }
        }
    }
    // 詳細ボタンBarrierfree(OnClick登録)
    protected void DetailButtonBarrierfreeSetOnClicListener(View.OnClickListener l) {
        View v;
        if (JDSBuildConfig.isEnableDetailButton2()) {
            v = findViewById(R.id.button_barrierfree2);
            if (v != null) {
                v.setOnClickListener(l);
            }
        }
    }


    //====================================================================
    // 独自オンライン地図タイルに関するメソッド
    //=======================

    private String mOriginalOnlineMapTileURL;

    /**
     * Chooses the tile URL pattern and, when a URL and a positive tile size are available,
     * restyles the map and adds the tile overlay. In XML mode the resource URL is used as the
     * format string as-is and the shared config's tile size is set to 256; otherwise the config
     * URL for the request language is converted.
     */
    public void OriginalOnlineMapTileInit(GoogleMap map) {

        // 設定に応じて、TileOverlayを地図に追加する
        if (!JDSBuildConfig.isEnableOriginalOnlineMapTile()) {
            return;
        }
        if (map == null) {
            return;
        }

        LogManager.d("");

        // 設定からOSMのタイルURLを取得する。
        JDSAppConfigData config = JDSAppConfigManager.getInstance().Data();
        HashMap<String, String> URLMap = config.mOriginalOnlineMapTileServerMap;
        String URL = CommonUtil.localizedStringFromMap(URLMap, CommonUtil.getRequestLanguageId());
        if (JDSBuildConfig.isEnableOriginalOnlineMapTileForXML() == true) {
            // xmlに記述したタイルURLを利用
            URL = getApplicationContext().getString(R.string.url_osm_tile);
            mOriginalOnlineMapTileURL = URL;
            config.mOriginalOnlineMapTileSize = 256;
        }else{
            mOriginalOnlineMapTileURL = URL;
            // Example: a base without "{z}" becomes base + "%d/%d/%d.png"; a base ending in
            // "{z}/{x}/{y}" has that part replaced with "%d/%d/%d.png".
            if (mOriginalOnlineMapTileURL.indexOf("{z}") == -1) {
                mOriginalOnlineMapTileURL += "%d/%d/%d.png";
            }else{
                mOriginalOnlineMapTileURL = mOriginalOnlineMapTileURL.replace("{z}/{x}/{y}", "%d/%d/%d.png");
            }
        }

        // The check uses URL, the unconverted value, so an empty setting adds no overlay.
        if (!StringUtil.isEmpty(URL) && config.mOriginalOnlineMapTileSize > 0 ) {
            // 地図タイプを標準に設定
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // 屋内地図無効化
            map.setIndoorEnabled(false);

            // 地図スタイルを設定
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_silver));

            // オンラインタイルを描画するTileOverlayを追加
            TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
            tileOverlayOptions.tileProvider(OriginalOnlineMapTileProvider());
            tileOverlayOptions.fadeIn(true);
            map.addTileOverlay(tileOverlayOptions);
        }
    }

    /**
     * Tile width and height both come from the config at creation time.
     */
    private UrlTileProvider OriginalOnlineMapTileProvider() {
        JDSAppConfigData config = JDSAppConfigManager.getInstance().Data();
        return new UrlTileProvider(config.mOriginalOnlineMapTileSize, config.mOriginalOnlineMapTileSize) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                // Example: with "base/%d/%d/%d.png", zoom 5, x 28, y 12 give "base/5/28/12.png".
                String URLStr = String.format(mOriginalOnlineMapTileURL, zoom, x, y);
                URL url = null;
                try {
                    url = new URL(URLStr);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // A malformed URL yields null, which the provider treats as no tile for that
                // position.
                return url;
            }
        };
    }

    public void OSMCopyrightInit(JDSTextView textView) {
        if (textView == null) {
            return;
        }

        // Hidden first, so builds without online tiles leave the attribution hidden.
        textView.setVisibility(View.GONE);
        if (!JDSBuildConfig.isEnableOriginalOnlineMapTile()) {
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText("©OpenStreetMap");
        textView.setTextColor(getResources().getColor(R.color.color_gray));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OSMCopyrightAction();
            }
        });

    }

    /**
     * Opens the license page from the url_osm_license resource; an empty resource is ignored by
     * launchWebBrowser.
     */
    private void OSMCopyrightAction() {
        // CopyRightURLのページを表示。
        String URL = getString(R.string.url_osm_license);
        launchWebBrowser(URL);
    }
}
