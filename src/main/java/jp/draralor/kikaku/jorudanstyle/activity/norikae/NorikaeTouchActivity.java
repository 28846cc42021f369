/*
 * Runs a transit route-search screen built on a Google map. The user picks a start and a goal from
 * station, bus stop, ferry and landmark markers, from long-pressed points, or from text
 * suggestions, and then launches a search. Once the map is ready, startLoadData fetches node,
 * landmark, translation and reading data in the background, and loadMarker files every marker into
 * a latitude/longitude grid of blocks. Camera changes drive MarkerBlockUpdate, which keeps only
 * the 3 × 3 blocks around the camera target on the map and switches between full, mini and hidden
 * icons by zoom. A tapped marker fills selectedMarkerInfo, and the shared info window turns it
 * into FROM, TO, timetable or my-spot actions. Each endpoint lives both as a map marker in
 * mMarkers and as text, key and item-type fields, which SearchStartActivity packs into an intent.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.WorkerThread;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.initial.InitialActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.OnInfoWindowElemTouchListener;
import jp.draralor.kikaku.jorudanstyle.activity.question.JDSQuestionUtil;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader2;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.IsInsideAreaDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NormalizeYomiganaManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.YomiganaLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * Serves as its own listener for map gestures, marker drags and clicks, diagram loading and the
 * callbacks of each dialog it opens, so all of these share the selection and endpoint fields of
 * this one instance.
 */
public class NorikaeTouchActivity extends InitialActivity implements OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMapLongClickListener,
        com.google.android.gms.maps.GoogleMap.OnMarkerDragListener,
        com.google.android.gms.maps.GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        DiagramDataLoader.OnLoadCompleteListener,
        NorikaeTimetableDialogFragment.OnItemClickListener, NorikaeTimetableDirectionDialogFragment.OnItemClickListener,
        SearchSettingDialog.OnItemClickListener,
        SelectNearNodeDialog.OnItemClickListener,
        NorikaeTextInputDialogFragment.OnItemClickListener {

    /**
     * Null until MapInitOnReady runs; the marker, camera and info window methods dereference it
     * without a check, so they need it set first.
     */
    public GoogleMap mMap;

    /**
     * Custom map fragment found in MapInit; its wrapper layout is the path by which touches reach
     * the info window buttons.
     */
    private MySupportMapFragment mapFragment;
    /**
     * Data behind the info window being shown or about to be shown. It is set before a marker's
     * window opens and cleared by each info window action; getInfoWindow fills in placeholder data
     * for a free point when it is null.
     */
    private NorikaeMarkerInfo selectedMarkerInfo;

    /**
     * A single inflated view reused as the info window for every marker; getInfoWindow rewrites
     * its title and button states each time it is asked for it.
     */
    private ViewGroup infoWindow;
    private TextView infoTitle;
    private Button infoButtonFrom;
    private Button infoButtonTo;
    private Button infoButtonTimetable;
    private ImageView infoImageViewMyspot;
    /**
     * Created once in InfoWindowInit; each one forwards a confirmed tap on its view to the
     * matching InfoWindowAction method.
     */
    private OnInfoWindowElemTouchListener infoButtonFromListener;
    private OnInfoWindowElemTouchListener infoButtonToListener;
    private OnInfoWindowElemTouchListener infoButtonTimetableListener;
    private OnInfoWindowElemTouchListener infoImageViewMyspotListener;
    private GoogleMap.InfoWindowAdapter infoWindowAdapter;

    /**
     * Kept so TrafficInfoLoadOnBackground can skip a new check while this dialog is still on
     * screen.
     */
    private AlertDialog mTrafficInfoAlertDialog;
    /**
     * Result of the last inside-area check from InfoWindowShowOnAll; when all markers are enabled,
     * getInfoWindow shows the timetable button from this flag.
     */
    private boolean mMarkerIsInsideArea;

    /**
     * Created only when the suggest service API is disabled; each Yomigana helper checks the same
     * flag before touching it.
     */
    private YomiganaLoader yomiganaLoader = null;

    /**
     * Compass heading delivered by the sensor callback. -1 means no heading yet, and updateMyPos
     * applies rotation only for values of 0 or more.
     */
    float mCurrentDirection = -1;

    /**
     * Gate checked together with locationTrackEnabled before the first-fix camera move in
     * onLocationChangedWGS.
     */
    private boolean MoveFirstCamera = true;

    /**
     * The ordinals of FROM, TO and TEMP index mMarkers. The ordinal of UNKNOWN (3) is both the
     * array length and the value getMarkerType returns for markers outside the array.
     */
    public enum MARKER_TYPE {
        FROM,
        TO,
        TEMP,
        UNKNOWN
    }

    /**
     * Route-search keys and item types of the two endpoints, written by setFromToTextView and read
     * when building the search intent. The keys are sent only for station, bus stop and ferry
     * endpoints.
     */
    String fromNameForRouteSearch;
    String toNameForRouteSearch;
    NorikaeMarker.ITEM_TYPE fromItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;
    NorikaeMarker.ITEM_TYPE toItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;

    /**
     * One slot per MARKER_TYPE before UNKNOWN. setMarkerFromTo removes whatever marker is already
     * in a slot, so each type has at most one marker on the map.
     */
    private Marker[] mMarkers;


    /**
     * Time mode and time of the next search; setSearchInfo keeps these and the date button text in
     * step.
     */
    TimeType searchTimeType;
    Calendar searchCalender;
    /**
     * Last timetable result, station name and key time, kept so the direction dialog can be
     * reopened when the timetable dialog comes back with no row.
     */
    ArrayList<DiagramDataTotal> diagramDataTotals;
    String diagramEkiName;
    Calendar diagramCalender;
    DiagramDataLoader.OnLoadCompleteListener diagramListener;


    /**
     * Latest location fix. It is null until the first one arrives, and that is the only case in
     * which onLocationChangedWGS may move the camera.
     */
    WGSLatLon mCurLocation = null;

    /**
     * Maximum number of characters kept from a my-spot name typed by the user.
     */
    private static final int _PLACE_NAME_MAX = 32;

    /**
     * Screen offset in dp applied by moveCamera2Marker. Being negative, it moves the camera target
     * above the marker, which leaves room for the info window.
     */
    static final int _MOVE_CAM_Y_PLUS = -50;
    private static final int _CAMERA_DURATION_NORMAL = 500;
    private static final int _CAMERA_DURATION_LONG = 1000;

    /**
     * Both flags are set on the load worker thread and then read and cleared on the main thread.
     */
    private boolean mQuestionExist;
    private boolean mTrafficInfo;

    /**
     * Data bounds with a 0.01 degree margin, set by loadMarker only when all markers are enabled.
     * When set, they replace the limit area as the grid's origin and size.
     */
    private LatLng mCoordNE;
    private LatLng mCoordSW;
    
    /**
     * Created in SensorInit, then resumed and paused together with the activity.
     */
    private CustomSensor mCustomSensor;

    /**
     * Created on the first fix by updateMyPos and afterwards moved and rotated in place.
     */
    private Marker mGpsMarker;

    /**
     * Progress dialog shown by MapInit and dismissed in onMapReady.
     */
    private JDSProgressDialog mProgressDialog;

	/**
	 * Keys of the map returned by SearchMapFromMarker.
	 */
	private static final String _SEARCH_MAP_KEY_LATLNG = "latlng";
	private static final String _SEARCH_MAP_KEY_TITLE = "title";

	/**
	 * Starts with markers hidden and no stack lists; the lists exist only between
	 * MarkerStackListInit and MarkerStackListFinalize.
	 */
	public NorikaeTouchActivity () {
		super ();

		markerState = NorikaeMarkerState.InVisivle;

		MarkerStackListLandmark = null;
		MarkerStackListBusStop = null;
        MarkerStackListStation = null;
	}

	/**
	 * Applies the stored language before super.onCreate so the layout and strings inflate in it.
	 * It then sets up search state, marker slots, the sensor and the views, and requests the map
	 * last. The final argument to super.onCreate tells whether this class is the one named as the
	 * launcher in resources. Marker data is loaded later, once the map is ready.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate (Bundle savedInstanceState) {
        {
            JDSAppConfigManager.getInstance().load(getApplicationContext());
            AppSetting setting = new AppSetting(JDSApplicationManager
                    .getInstance().getApplicationContext());
            String lang = setting.GetString("AppSelectedLanguage");
            Locale locale = Locale.getDefault();
            // Only "ja" and "en" are mapped; any other value, or no setting at all, keeps the
            // current default locale.
            if (lang != null) {
                if (lang.equals("ja")) {
                    locale = Locale.JAPAN;
                } else if (lang.equals("en")) {
                    locale = Locale.US;
                }
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }

        SetCheckedNodeList(false);


		super.onCreate (savedInstanceState, R.layout.activity_norikae_touch, true,
				CommonUtil.getClassFromName(getString(R.string.class_launcher)) == this.getClass());

        // Timetable results come back to this activity through onLoadComplete.
        diagramDataTotals = null;
        diagramListener = this;

        QuestionInit();
        TrafficInfoInit();

        searchTimeType = TimeType.DEPARTING;
        searchCalender = Calendar.getInstance();
        // setSearchInfo stores this new Calendar and zeroes its seconds and milliseconds, so the
        // screen starts with a departing search at the current minute.
        setSearchInfo(TimeType.DEPARTING, Calendar.getInstance());

        // UNKNOWN's ordinal gives three slots, for FROM, TO and TEMP, all empty at start.
        mMarkers = new Marker[MARKER_TYPE.UNKNOWN.ordinal()];
        for (int i = 0; i < MARKER_TYPE.UNKNOWN.ordinal(); i ++) {
            mMarkers [i] = null;
        }

        // Must run before onResume, which resumes the sensor created here.
        SensorInit();

        {
            TextView tvTitle = (TextView)findViewById (R.id.textview_title);
            TextView tvSubTitle = (TextView)findViewById (R.id.textview_titlesub);

            // The sub-title row appears only when hasNorikaeSubTitle reports one; the main title
            // is visible in both branches.
            if (!hasNorikaeSubTitle()) {
                tvTitle.setVisibility(View.VISIBLE);
                tvSubTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvSubTitle.setVisibility(View.VISIBLE);
            }
        }
        {
            // With phone-number search enabled, the goal field's hint asks for a telephone number.
            if (JDSBuildConfig.isEnablePhoneNumber()) {
                TextView tvTo = (TextView)this.findViewById(R.id.toStationValue);
                tvTo.setHint(R.string.norikae_input_hint_tel);
            }
        }

        {
            ImageButton imageButtonMapFunc = (ImageButton)this.findViewById(R.id.imagebutton_mapfunc);
            imageButtonMapFunc.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This re-enables tracking. The position is clipped by clipLimitedArea unless
                    // the real user location is enabled.
                    locationTrackEnabled = true;

                    // When the chosen position is null, the no-GPS toast is shown and the camera
                    // stays where it is.
                    WGSLatLon wgs = clipLimitedArea(getLatestWGS());
                    if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
                        wgs = getLatestWGS();
                    }

                    if (wgs != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(wgs.Lat, wgs.Lon)));
                    }  else {
                        Toast.makeText(NorikaeTouchActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show ();
                    }

                }
            });
        }

        {
            // The date and search buttons, both station fields and the swap button all share this
            // activity's onClick, which tells them apart by view identity.
            Button buttonDate = (Button)findViewById (R.id.button_date);
            buttonDate.setOnClickListener(this);

            Button buttonSearch = (Button)findViewById (R.id.button_search);
            buttonSearch.setOnClickListener(this);

			TextView fromStationValue = (TextView)findViewById (R.id.fromStationValue);
			fromStationValue.setOnClickListener(this);

			TextView toStationValue = (TextView)findViewById (R.id.toStationValue);
			toStationValue.setOnClickListener(this);

			ImageButton imageButtonSwap = (ImageButton)findViewById (R.id.imagebutton_swap);
			imageButtonSwap.setOnClickListener (this);

            // For Thai, the From and To labels are shrunk to 14 sp.
            if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_TH)) {
                TextView tvFrom = (TextView)findViewById (R.id.fromStation);
                TextView tvTo = (TextView)findViewById (R.id.toStation);
                tvFrom.setTextSize(14);
                tvTo.setTextSize(14);
            }
        }

        {
            YomiganaInit();
        }

        // Comes last because the map callbacks use the views, marker slots and sensor set up
        // above.
        MapInit();
	}

    /**
     * Re-applies the stored language in the same way as onCreate, before the superclass start and
     * the screen-name tracking call.
     */
    @Override
    protected void onStart() {
        {// 多言語
            AppSetting setting = new AppSetting(JDSApplicationManager
                    .getInstance().getApplicationContext());
            String lang = setting.GetString("AppSelectedLanguage");
            Locale locale = Locale.getDefault();
            if (lang != null) {
                if (lang.equals("ja")) {
                    locale = Locale.JAPAN;
                } else if (lang.equals("en")) {
                    locale = Locale.US;
                }
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }

        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("経路検索TOP");
    }

    /**
     * Re-applies the language, resumes the compass sensor that onPause stops, and checks traffic
     * information again.
     */
    @Override
    protected void onResume() {
        { // 多言語
            AppSetting setting = new AppSetting(JDSApplicationManager
                    .getInstance().getApplicationContext());
            String lang = setting.GetString("AppSelectedLanguage");
            Locale locale = Locale.getDefault();
            if (lang != null) {
                if (lang.equals("ja")) {
                    locale = Locale.JAPAN;
                } else if (lang.equals("en")) {
                    locale = Locale.US;
                }
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }

        super.onResume();

        mCustomSensor.Resume();

        // Does anything only for the NagoyaKotsu build target and only after markers are loaded;
        // see TrafficInfoLoadOnBackground.
        TrafficInfoLoadOnBackground();
    }

    /**
     * Handles both intents delivered by the system and the call made from startLoadData after
     * markers load. The intent is stored first so BundleSetParam reads it. Its parameters are
     * applied only once the marker blocks exist, because they look markers up by route-search key.
     * Pending questionnaire and traffic prompts are shown afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        { // 多言語
            AppSetting setting = new AppSetting(JDSApplicationManager
                    .getInstance().getApplicationContext());
            String lang = setting.GetString("AppSelectedLanguage");
            Locale locale = Locale.getDefault();
            if (lang != null) {
                if (lang.equals("ja")) {
                    locale = Locale.JAPAN;
                } else if (lang.equals("en")) {
                    locale = Locale.US;
                }
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }

        super.onNewIntent(intent);
        setIntent(intent);

        // Before the first load completes, the intent is only stored; startLoadData later replays
        // it through this method.
        if (isReadyMarkerBlock) {
            BundleSetParam();
        }

        QuestionStartActivityIfNeed();
        TrafficInfoStartActivityIfNeed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mCustomSensor.Pause();
    }

    /**
     * Moves the camera only for the first fix, and only when tracking is enabled; later fixes just
     * reposition the location marker.
     */
    @Override
    public void onLocationChangedWGS(WGSLatLon location) {
        if (location != null) {

            boolean isNeedMove = false;
            if (mCurLocation == null) {
                if (MoveFirstCamera && locationTrackEnabled) {
                    isNeedMove = true;
                }
            }

            mCurLocation = location;

            updateMyPos(isNeedMove);
        }
    }

    /**
     * Each heading change redraws the location marker with its new rotation, without moving the
     * camera.
     */
    public void SensorInit () {
        mCustomSensor = new CustomSensor(this);
        mCustomSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float direction) {
                mCurrentDirection = direction;

                updateMyPos (false);
            }
        });
    }

    /**
     * Draws or updates the current-position marker from mCurLocation and does nothing before the
     * first fix. The marker is anchored at its centre so that rotation turns it in place. When
     * asked to move the camera, it uses the clipped position unless real user location is enabled.
     */
    private void updateMyPos (boolean moveCamera) {

        if (mCurLocation != null ) {
            LatLng currentPos = new LatLng(mCurLocation.Lat, mCurLocation.Lon);
            if (mGpsMarker == null) {
                MarkerOptions markerOpt = new MarkerOptions ();
                markerOpt.position(currentPos);

                // アイコン生成
                if (mCurrentDirection >= 0) {
                    markerOpt.rotation(mCurrentDirection); //方位をセット
                }
                markerOpt.icon(BitmapDescriptorFactory.fromResource (R.drawable.ico_mypos_for_map));
                markerOpt.anchor(0.5f, 0.5f);

                mGpsMarker = mMap.addMarker(markerOpt);
            } else {
                mGpsMarker.setPosition(currentPos);
                if (mCurrentDirection >= 0) {
                    mGpsMarker.setRotation(mCurrentDirection); //方位をセット
                }
            }

            if (moveCamera) {
                WGSLatLon wgs = clipLimitedArea(mCurLocation);
                if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
                    wgs = mCurLocation;
                }
                moveCamera(mMap, true, wgs);
            }
        }
    }

    /**
     * Without real user location, the superclass chooses the first camera position. With it,
     * tracking is switched off and the camera goes to the latest fix, so onLocationChangedWGS will
     * not move it again.
     */
    @Override
    public void setCameraFirstPos(GoogleMap map) {
        if (!JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
            super.setCameraFirstPos (map);
        } else {
            locationTrackEnabled = false;

            WGSLatLon wgs = getLatestWGS();
            moveCamera(map, false, wgs);
        }
    }

    /**
     * Applies the start, goal and time passed as extras, using the same keys SearchStartActivity
     * writes. Each side needs a non-empty name, and its LATLON string is parsed into a coordinate.
     * Without a NR key, the name becomes the key and the type is landmark. With one, the type
     * comes from the first block marker that has that key, or stays landmark if none does.
     */
    private void BundleSetParam() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        ArrayList<WGSLatLon> latLonList = new ArrayList<WGSLatLon>();

        // The time type and calendar are read and applied whether or not any endpoint is given.
        TimeType timeType = JDSBundleUtil.getTimeTypeInteger(extras);
        Calendar calender = JDSBundleUtil.getCalendarInteger(extras);

        setSearchInfo(timeType, calender);

        String fromName = JDSBundleUtil.getString(extras, "FROM_NAME");
        if (!StringUtil.isEmpty(fromName)) {
            String fromAreaLatLngFrom = JDSBundleUtil.getString(extras, "FROM_LATLON");
            // This parsed copy goes only into latLonList for framing the camera. setFromToPoint
            // gets its own parse, so the margin added below does not move the markers.
            WGSLatLon latLonFrom = new WGSLatLon(fromAreaLatLngFrom);
            latLonList.add(latLonFrom);

            String fromAreaKey = JDSBundleUtil.getString(extras, "FROM_NR");
            NorikaeMarker.ITEM_TYPE itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
            if (StringUtil.isEmpty(fromAreaKey)) {
                fromAreaKey = fromName;
            } else {
                NorikaeMarker marker = MarkerBlockMarkerNR(fromAreaKey);
                if (marker != null) {
                    itemType = marker.itemType;
                }
            }

            setFromToPoint (MARKER_TYPE.FROM, fromName, new WGSLatLon(fromAreaLatLngFrom), itemType,
                    fromAreaKey, false);
        }


        String toName = JDSBundleUtil.getString(extras, "TO_NAME");
        if (!StringUtil.isEmpty(toName)) {

            String toAreaLatLngFrom = JDSBundleUtil.getString(extras, "TO_LATLON");
            WGSLatLon latLonTo = new WGSLatLon(toAreaLatLngFrom);
            latLonList.add(latLonTo);

            String toAreaKey = JDSBundleUtil.getString(extras, "TO_NR");
            NorikaeMarker.ITEM_TYPE itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
            if (StringUtil.isEmpty(toAreaKey)) {
                toAreaKey = toName;
            } else {
                NorikaeMarker marker = MarkerBlockMarkerNR(toAreaKey);
                if (marker != null) {
                    itemType = marker.itemType;
                }
            }

            setFromToPoint (MARKER_TYPE.TO, toName, new WGSLatLon(toAreaLatLngFrom), itemType,
                    toAreaKey, false);
        }

        {
            // With one endpoint, the camera zooms to level 13 on it. With two, each coordinate is
            // pushed 0.1 degree away from the other before fitting the bounds with 100 px padding.
            // For example, latitudes 35.0 and 35.2 become 34.9 and 35.3.
            if (latLonList.size() == 1 ) {
                mMap.animateCamera (CameraUpdateFactory.newLatLngZoom(
                        latLonList.get(0).toLatLng(), 13));
            } else if (latLonList.size() == 2) {
                LatLngBounds.Builder latLonBounds = LatLngBounds.builder();

                double margeCoord = 0.1;
                if (latLonList.get(0).Lat > latLonList.get(1).Lat) {
                    latLonList.get(0).Lat += margeCoord;
                    latLonList.get(1).Lat -= margeCoord;
                } else {
                    latLonList.get(1).Lat += margeCoord;
                    latLonList.get(0).Lat -= margeCoord;
                }

                if (latLonList.get(0).Lon > latLonList.get(1).Lon) {
                    latLonList.get(0).Lon += margeCoord;
                    latLonList.get(1).Lon -= margeCoord;
                } else {
                    latLonList.get(1).Lon += margeCoord;
                    latLonList.get(0).Lon -= margeCoord;
                }

                for (WGSLatLon elm: latLonList) {
                    latLonBounds.include(elm.toLatLng());
                }

                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLonBounds.build(), 100));
            }
        }

        // A non-zero run mode, as set by the outer-app search intent, clicks search at once unless
        // a questionnaire is pending; onNewIntent opens the questionnaire next instead.
        Integer norikaeRunMode = JDSBundleUtil.getInteger(extras, "NORIKAE_RUN_MODE");
        if (norikaeRunMode != 0) {
            if (!QuestionExist()) {
                findViewById(R.id.button_search).performClick();
            }
        }
    }

	/**
	 * Places the FROM or TO marker, replacing the previous one, and records the choice in history
	 * unless it came from my spots. It then updates the text field and search key. Any type other
	 * than FROM is handled as TO.
	 */
	public void setFromToPoint (MARKER_TYPE type,
                                String title, WGSLatLon latLng,
                                NorikaeMarker.ITEM_TYPE originalType,
                                String key, boolean isMyspot) {

		if (type == MARKER_TYPE.FROM) {
			addMarkerFromTo (MARKER_TYPE.FROM, latLng, title);
		} else {
			addMarkerFromTo (MARKER_TYPE.TO, latLng, title);
		}

        if (!isMyspot) {
            HistoryAdd(title, key, latLng, originalType);
        }

        setFromToTextView (type, title, originalType, key);
	}


    /**
     * Shows the localized title in the start or goal field and stores the item type and
     * route-search key used by the search intent. The placeholders follow the side: the goal
     * placeholder given for FROM becomes the start placeholder, and the reverse for TO. The title
     * must not be null.
     */
    public void setFromToTextView (MARKER_TYPE type,
                                   String title,
                                   NorikaeMarker.ITEM_TYPE originalType,
                                   String key) {

        TextView tv;

        if (type == MARKER_TYPE.FROM) {
            tv = (TextView)findViewById (R.id.fromStationValue);
            if (title.equals(getString(R.string.norikae_marker_goal))) {
                title = getString(R.string.norikae_marker_start);
            }
            fromItemType = originalType;
            fromNameForRouteSearch = key;
        } else {
            tv = (TextView)findViewById (R.id.toStationValue);
            if (title.equals(getString(R.string.norikae_marker_start))) {
                title = getString(R.string.norikae_marker_goal);
            }
            toItemType = originalType;
            toNameForRouteSearch = key;
        }

        title = JDSTranslateDataManager.getInstance().localizedString(title);
        tv.setText (title);
    }

	/**
	 * Any tap on empty map closes the info window and drops a temporary marker, if there is one.
	 */
	@Override
	public void onMapClick (LatLng point) {
        setSelectedMarker(null);
	}

	/**
	 * A long press first only clears an existing selection. On an unselected map, it drops a
	 * temporary marker at the point and prepares placeholder info with unknown type. The info
	 * window opens once the camera move finishes.
	 */
	@Override
	public void onMapLongClick (LatLng point) {
        if (isSelectedMarker()) {
            setSelectedMarker(null);
        } else {
            selectedMarkerInfo =
                            new NorikaeMarkerInfo(new WGSLatLon(point),
                                    getString(R.string.norikae_marker_start),
                                    getString(R.string.norikae_marker_goal),
                                    getString(R.string.norikae_marker_position),
                                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN);

            Marker marker = addMarkerFromTo (MARKER_TYPE.TEMP, new WGSLatLon(point),
                    "");
            moveCamera2Marker(marker, _CAMERA_DURATION_NORMAL);
        }
	}

	@Override
	public void onMarkerDragStart (Marker marker) {

	}
	@Override
	public void onMarkerDrag (Marker marker) {

	}
	/**
	 * Dragging FROM or TO leaves a free position: the field reverts to its placeholder with
	 * unknown type and an empty key, and the marker title becomes the position text. Only these
	 * two markers are created draggable.
	 */
	@Override
	public void onMarkerDragEnd (Marker marker) {
		MARKER_TYPE type = getMarkerType(marker);

        if (type == MARKER_TYPE.FROM) {
            setFromToTextView(MARKER_TYPE.FROM,
                    getString(R.string.norikae_marker_start), NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
            mMarkers[type.ordinal()].setTitle(getString(R.string.norikae_marker_position));
        } else if (type == MARKER_TYPE.TO) {
            setFromToTextView (MARKER_TYPE.TO,
                    getString(R.string.norikae_marker_goal), NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
            mMarkers[type.ordinal()].setTitle(getString(R.string.norikae_marker_position));
        }
	}

	/**
	 * Finds the block marker by ID in the 3 × 3 blocks around the camera. Endpoint, temporary and
	 * location markers are not in blocks, so tapping them only logs. Returning true stops the
	 * map's default marker handling, so info windows and camera moves come only from this code.
	 */
	@Override
	public boolean onMarkerClick (Marker marker) {
		
		final NorikaeMarker hitMarker = getMarkerFromBlock (marker.getId(), currentBlockPoint);

        if (hitMarker == null) {
            LogManager.i("hitMarker == null");
        } else {

            // In mini mode the camera first zooms to 16.6, just above markerZoomMinLimit, so that
            // full markers apply. onFinish forces a block update so that hitMarker.marker exists
            // before the info window is opened on it.
            if (markerState == NorikaeMarkerState.VisibleMin) {
                LatLng center = hitMarker.position();
                float zoom = markerZoomMinLimit + (float) 0.1;
                mMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(center, zoom),
                        _CAMERA_DURATION_LONG,
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onFinish() {
                                MarkerBlockUpdate(mMap.getCameraPosition());
                                if (hitMarker != null) {
                                    if (hitMarker.marker != null) {
                                        selectedMarkerInfo =
                                                new NorikaeMarkerInfo(new WGSLatLon(hitMarker.position()), hitMarker.name,
                                                        hitMarker.nameForRouteSearch, hitMarker.itemType, hitMarker.itemID);
                                        // Posted to the main thread's queue, so the info window
                                        // opens after this animation callback has returned.
                                        final Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                InfoWindowShow(hitMarker.marker);
                                            }
                                        });
                                        moveCamera2Marker(hitMarker.marker, _CAMERA_DURATION_LONG);
                                    }
                                }
                            }
                        });
            } else {
                // In the other modes, nearby markers with distinct route-search keys are grouped.
                // If there is more than one, the user picks through SelectNearNodeDialog, whose
                // choice arrives in onItemClick(NorikaeMarker).
                HashMap<String, NorikaeMarker> group = getNearNodeGroup(new WGSLatLon(hitMarker.position()));
                if (group.size() > 1) {
                    SelectNearNodeDialog.show(this, group);
                } else {
                    selectedMarkerInfo =
                            new NorikaeMarkerInfo(new WGSLatLon(hitMarker.position()), hitMarker.name,
                                    hitMarker.nameForRouteSearch, hitMarker.itemType, hitMarker.itemID);
                    moveCamera2Marker(marker, _CAMERA_DURATION_NORMAL);
                }
            }

        }
		
		return true;
	}

	/**
	 * Builds the single info window and the touch listeners for its buttons. The wrapper layout is
	 * initialised with the landmark icon height, and each button is registered there as a
	 * clickable view so that its listener can receive taps. Runs from MapInitOnReady after mMap is
	 * set.
	 */
	private void InfoWindowInit () {
        // We want to reuse the info window for all the markers,
        // so let's create only one class member instance

        mapFragment.mMapWrapperLayout.init(
                mMap, NorikaeMarker.iconSize(this, NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK).y);

        infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.node_infowindow, null);

        infoTitle = (TextView)infoWindow.findViewById(R.id.node_title);

        infoButtonFrom = (Button)infoWindow.findViewById(R.id.button_node_from);
        infoButtonTo = (Button)infoWindow.findViewById(R.id.button_node_to);
        infoButtonTimetable = (Button)infoWindow.findViewById(R.id.button_node_timetable);
        infoImageViewMyspot = (ImageView)infoWindow.findViewById(R.id.imageview_myspot);

        // For English, the From and To button labels are shrunk to 14 sp.
        if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
            infoButtonFrom.setTextSize(14);
            infoButtonTo.setTextSize(14);
        }

        infoButtonFromListener = new OnInfoWindowElemTouchListener(infoButtonFrom, mapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                InfoWindowActionFrom();
            }
        };
        infoButtonFrom.setOnTouchListener(infoButtonFromListener);
        mapFragment.mMapWrapperLayout.ClickableViewAdd(infoButtonFrom);

        infoButtonToListener = new OnInfoWindowElemTouchListener(infoButtonTo, mapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                InfoWindowActionTo();
            }
        };
        infoButtonTo.setOnTouchListener(infoButtonToListener);
        mapFragment.mMapWrapperLayout.ClickableViewAdd(infoButtonTo);


        infoButtonTimetableListener = new OnInfoWindowElemTouchListener(infoButtonTimetable, mapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                InfoWindowActionTimetable();
            }
        };
        infoButtonTimetable.setOnTouchListener(infoButtonTimetableListener);
        mapFragment.mMapWrapperLayout.ClickableViewAdd(infoButtonTimetable);


        // Unless MySpot2 is enabled, the my-spot icon keeps its layout visibility and gets no
        // listener.
        if (JDSBuildConfig.isEnableMySpot2()) {
            infoImageViewMyspot.setVisibility(View.VISIBLE);
            infoImageViewMyspotListener = new OnInfoWindowElemTouchListener (infoImageViewMyspot, mapFragment.mMapWrapperLayout) {
                @Override
                protected void onClickConfirmed() {
                    InfoWindowActionMyspot();
                }
            };
            infoImageViewMyspot.setOnTouchListener (infoImageViewMyspotListener);
            mapFragment.mMapWrapperLayout.ClickableViewAdd (infoImageViewMyspot);
        }

        infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
            // Called by the map whenever an info window opens. It titles the view from
            // selectedMarkerInfo and passes the wrapper the icon height of the matching block
            // marker. That height is 0 for temporary, endpoint or mini markers, which
            // MarkerBlockMarker does not match. It then records the marker as selected.
            @Override
            public ViewGroup getInfoWindow(Marker marker) {

                // Setting up the infoWindow with current's marker info
                if (selectedMarkerInfo == null) {
                    selectedMarkerInfo =
                            new NorikaeMarkerInfo(new WGSLatLon(marker.getPosition()),
                                    getString(R.string.norikae_marker_start),
                                    getString(R.string.norikae_marker_goal),
                                    getString(R.string.norikae_marker_position),
                                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN);
                }

                infoTitle.setText(JDSTranslateDataManager.getInstance().localizedString(selectedMarkerInfo.nameForInfoWindow));


                int markerIconHeight = 0;
                NorikaeMarker hitObj = MarkerBlockMarker(marker, currentBlockPoint);
                if (hitObj != null)
                {
                    Point p = hitObj.iconSize(NorikaeTouchActivity.this);
                    markerIconHeight = p.y;
                }

                mapFragment.mMapWrapperLayout.setMarkerWithInfoWindow (marker, infoWindow, markerIconHeight);

                setSelectedMarker (marker);

                {
                    // 時刻表ボタンの表示判定

                    int vis = View.GONE;

                    // The timetable button is shown only for stations, bus stops and ferries. With
                    // all markers enabled, it depends on the last inside-area check; otherwise it
                    // appears when either the route-search key or the name has a timetable.
                    if (selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION
                        || selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP
                        || selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {
                        if (JDSBuildConfig.isEnableNorikaeMarkerAll()) {
                            if (mMarkerIsInsideArea) {
                                vis = View.VISIBLE;
                            }
                        } else {
                            if (CommonUtil.isTimetableEnableWithStationName(NorikaeTouchActivity.this, selectedMarkerInfo.nameForRouteSearch)) {
                                vis = View.VISIBLE;
                            } else if (CommonUtil.isTimetableEnableWithStationName(NorikaeTouchActivity.this, selectedMarkerInfo.name)) {
                                vis = View.VISIBLE;
                            }
                        }

                    }

                    infoButtonTimetable.setVisibility(vis);

                    // Pressed states are reset because the same views are reused from one marker
                    // to the next.
                    infoButtonTimetable.setPressed(false);
                }

                infoButtonFrom.setPressed(false);
                infoButtonTo.setPressed(false);

                return infoWindow;
            }

            // getInfoWindow returns the shared view, so the map does not fall back to this
            // method's null.
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        };

        mMap.setInfoWindowAdapter(infoWindowAdapter);
	}

    /**
     * Makes the selected item the start, using the label prepared for the FROM field. It then
     * clears the selection, which also hides the window and removes any temporary marker.
     */
    private void InfoWindowActionFrom () {
        setFromToPoint(MARKER_TYPE.FROM,
                selectedMarkerInfo.nameForTextViewFrom, selectedMarkerInfo.latlon,
                selectedMarkerInfo.itemType, selectedMarkerInfo.nameForRouteSearch, false);
        selectedMarkerInfo = null;
        setSelectedMarker(null);
    }

    /**
     * Same as InfoWindowActionFrom, but for the goal side and its label.
     */
    private void InfoWindowActionTo () {
        setFromToPoint(MARKER_TYPE.TO,
                selectedMarkerInfo.nameForTextViewTo, selectedMarkerInfo.latlon,
                selectedMarkerInfo.itemType, selectedMarkerInfo.nameForRouteSearch, false);
        selectedMarkerInfo = null;
        setSelectedMarker(null);
    }

    /**
     * The NagoyaKotsu build target opens a timetable web page; every other target loads timetable
     * data inside the app.
     */
    private void InfoWindowActionTimetable() {
        LogManager.d ("");

        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu)
        {
            InfoWindowActionTimetableNagoyaKotsu();
        } else {
            InfoWindowActionTimetableGeneral();
        }
    }

    /**
     * Takes the station name before clearing the selection, then loads diagrams for the current
     * search time. The results arrive in onLoadComplete through diagramListener.
     */
    private void InfoWindowActionTimetableGeneral() {
        LogManager.d("");

        String ekiName;

        ekiName = selectedMarkerInfo.nameForInfoWindow;
        selectedMarkerInfo = null;
        setSelectedMarker (null);


        DiagramDataLoader task = new DiagramDataLoader();
        task.mKeyTime = searchCalender;
        task.mFromEkiName = ekiName;
        task.listener = diagramListener;

        task.loadAsync(this, DiagramDataLoader.APIType.GetDiagramForStation);
    }

    /**
     * Accepts only route-search keys that end in "(agency)" for one of the configured agencies,
     * and strips that suffix to get the name. Bus stops and ferries use the bus URL, stations the
     * station URL. When no agency matches, nothing happens and the selection is kept.
     */
    private void InfoWindowActionTimetableNagoyaKotsu() {
        LogManager.d ("");

        String name = "";
        String agencys[] = getResources().getStringArray(R.array.timetable_enable_agencys);
        for (String str : agencys) {
            // For a configured agency A, the key "X(A)" yields the name "X".
            str = "(" + str + ")";
            if (selectedMarkerInfo.nameForRouteSearch.endsWith(str)) {
                name = selectedMarkerInfo.nameForRouteSearch.replace(str, "");
                break;
            }
        }

        if (name.length() != 0) {
            String URL = "";
            if (selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP
                    || selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {

                URL = getString(R.string.url_browser_timetable_bus)
                        + "&name=" + JDSNetworkUtil.encodeURL(name);

            } else if (selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {

                URL = getString(R.string.url_browser_timetable_station)
                        + "&name=" + JDSNetworkUtil.encodeURL(name);
            }

            selectedMarkerInfo = null;
            setSelectedMarker(null);
            LogManager.d("URL : " + URL);
            if (URL.length() != 0) {
                launchWebBrowser(URL);
            }
        }
    }

    /**
     * Copies every field it needs before clearing the selection, then picks how to save. Landmarks
     * are fetched by ID, unknown points ask for a name, and stations, bus stops and ferries are
     * saved directly.
     */
    private void InfoWindowActionMyspot () {
        LogManager.d("");

        NorikaeMarker.ITEM_TYPE type = selectedMarkerInfo.itemType;
        String itemId = selectedMarkerInfo.itemID;
        String name = selectedMarkerInfo.name;
        String nameForRouteSearch = selectedMarkerInfo.nameForRouteSearch;
        WGSLatLon latlon = selectedMarkerInfo.latlon;

        selectedMarkerInfo = null;
        setSelectedMarker (null);


        if (type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
            InfoWindowActionMyspotLandmark(itemId, name, latlon);
        } else if (type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN) {
            InfoWindowActionMyspotUserSet(latlon);
        } else {
            InfoWindowActionMyspotStation(nameForRouteSearch, latlon, type);
        }
    }

    /**
     * Looks the landmark up by ID on a worker thread behind a progress dialog. If it is found, it
     * is saved as a landmark my-spot; if not, the name and position are saved as a place. In both
     * cases the returned index opens MyspotActivity2. An empty ID only logs an error.
     */
    private void InfoWindowActionMyspotLandmark (final String itemId, final String name,
                                                 final WGSLatLon latlon) {

        if (StringUtil.isEmpty(itemId)) {
            LogManager.e("itemID is empty.");
        } else {
            AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {
                LandmarkData landmark;
                JDSProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    LogManager.d("start");

                    dialog = new JDSProgressDialog(NorikaeTouchActivity.this, false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {

                    Boolean res = false;

                    LandmarkDataLoader task = new LandmarkDataLoader ();
                    task.setItemId (itemId);
                    List<LandmarkData> array = task.doLoadLandmark(NorikaeTouchActivity.this);

                    if (!CommonUtil.isListEmpty(array)) {
                        landmark = array.get(0);
                        res = true;

                        try {
                            // The 500 ms pause runs only after a successful lookup.
                            Thread.sleep (500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Boolean param) {
                    LogManager.d("end");

                    dialog.dismissIfNeed();

                    MyspotActivity2.Type intentType;
                    int index;
                    if (landmark == null) {
                        JDSMySpotData data = new JDSMySpotData();
                        data.mName = name;
                        data.mLatLng = latlon;
                        data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;
                        index = JDSMySpotDataManager.getInstance().DataAdd(
                                NorikaeTouchActivity.this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, data);
                        intentType = MyspotActivity2.Type.Place;
                    } else {
                        JDSMySpotData data = JDSMySpotLandmarkDataManager.getInstance().LandmarkData2MySpotData(landmark);
                        index = JDSMySpotDataManager.getInstance().DataAdd(
                                NorikaeTouchActivity.this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, data);
                        intentType = MyspotActivity2.Type.Landmark;
                    }

                    Intent intent = new Intent (NorikaeTouchActivity.this, MyspotActivity2.class);
                    intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, intentType.ordinal());
                    intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, index);
                    startActivity (intent);
                    overridePendingTransition (R.animator.slide_in_right, R.animator.slide_out_left);
                }
            };

            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Saves a transit stop as a place my-spot, with its localized key as the display name and the
     * raw key for route search, then opens the saved entry in MyspotActivity2.
     */
    private void InfoWindowActionMyspotStation (String nameForRouteSearch, WGSLatLon latlon,
                                                               NorikaeMarker.ITEM_TYPE itemType) {

        MyspotActivity2.Type intentType;
        int index;
        JDSMySpotData data = new JDSMySpotData();
        data.mName = JDSTranslateDataManager.getInstance().localizedString(nameForRouteSearch);
        data.mNameForRouteSearch = nameForRouteSearch;
        data.mLatLng = latlon;
        data.mItemType = itemType;
        index = JDSMySpotDataManager.getInstance().DataAdd(
                this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, data);
        intentType = MyspotActivity2.Type.Place;

        Intent intent = new Intent (this, MyspotActivity2.class);
        intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, intentType.ordinal());
        intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, index);
        startActivity (intent);
        overridePendingTransition (R.animator.slide_in_right, R.animator.slide_out_left);
    }

    /**
     * Asks for a name for a free map point. The positive button's listener is installed after
     * show(), replacing the default handler that would close the dialog, so an empty entry leaves
     * the dialog open. A non-empty name is cut to _PLACE_NAME_MAX characters and saved as a place.
     */
    private void InfoWindowActionMyspotUserSet(final WGSLatLon latlon) {

        final EditText editText = new EditText(this);
        editText.setHint(getString (R.string.place_name));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.button_title_add_myspot));
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.common_comfirm_ok), null);
        builder.setNegativeButton(getString(R.string.common_cancel), null);


        final AlertDialog dialog = builder.show ();

        dialog.getButton (DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                String text = editText.getText().toString();
                if (!StringUtil.isEmpty(text)) {
                    dialog.dismiss();

                    MyspotActivity2.Type intentType;
                    int index;
                    JDSMySpotData data = new JDSMySpotData();
                    data.mName = StringUtil.substring(text, 0, _PLACE_NAME_MAX);
                    data.mLatLng = latlon;
                    data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;
                    index = JDSMySpotDataManager.getInstance().DataAdd(
                            NorikaeTouchActivity.this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, data);
                    intentType = MyspotActivity2.Type.Place;

                    Intent intent = new Intent(NorikaeTouchActivity.this, MyspotActivity2.class);
                    intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, intentType.ordinal());
                    intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, index);
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });

        dialog.getButton (DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

	private void InfoWindowShow (Marker marker) {
		// Does nothing for a null marker or one whose window is already open. For stations, bus
		// stops and ferries with all markers enabled, the inside-area check runs first, because
		// its result decides the timetable button.
		if ((marker != null) && (!marker.isInfoWindowShown())) {

            boolean isExecInsideAreaCheck = false;
            if (JDSBuildConfig.isEnableNorikaeMarkerAll()) {
                if (selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION
                        || selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP
                        || selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {
                    isExecInsideAreaCheck = true;
                }
            }

            if (!isExecInsideAreaCheck) {
                marker.showInfoWindow();
            } else {
                InfoWindowShowOnAll (marker);
            }
		}
	}

	/**
	 * Resets mMarkerIsInsideArea and reads the marker position on the main thread, then asks
	 * IsInsideAreaDataLoader on a worker thread. Back on the main thread, it stores the result and
	 * opens the info window, whose adapter reads that flag.
	 */
	@SuppressLint("NewApi")
	void InfoWindowShowOnAll (final Marker marker) {

		AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {
			LatLng latLng;
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {

		        dialog = new JDSProgressDialog(NorikaeTouchActivity.this, false);
		        dialog.show();

				latLng = marker.getPosition();

				// Cleared first so a result left over from another marker cannot show the
				// timetable button while this check runs.
				mMarkerIsInsideArea = false;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
	            IsInsideAreaDataLoader task = new IsInsideAreaDataLoader();
	            task.mLatLng = latLng;
	            // The 500 ms pause that follows runs whether the check returns true or false.
	            Boolean ret = new Boolean(task.load(NorikaeTouchActivity.this.getApplicationContext()));

	            try {
				    Thread.sleep (500);
			    } catch (InterruptedException e) {
			        e.printStackTrace ();
			    }

				return ret;
			}
			@Override
			protected void onPostExecute(Boolean ret) {

                dialog.dismissIfNeed();

				mMarkerIsInsideArea = ret;
				marker.showInfoWindow ();
			}
		};

		async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Adds an endpoint marker and stores it in its slot, removing the previous marker of that
	 * type. FROM and TO get the start or goal icon and can be dragged; TEMP uses the plain marker
	 * icon and cannot.
	 */
	public Marker addMarkerFromTo (MARKER_TYPE type, WGSLatLon location, String title) {
		int rid = R.drawable.ico_marker;
		boolean dragable = false;
		if (type == MARKER_TYPE.FROM) {
			rid = R.drawable.ico_start;
			dragable = true;
		} else if (type == MARKER_TYPE.TO) {
			rid = R.drawable.ico_goal;
			dragable = true;
		}
		
		MarkerOptions options = new MarkerOptions ();
		options.position (location.toLatLng());
		options.title (title);
		options.icon (BitmapDescriptorFactory.fromResource(rid));
		options.draggable (dragable);
		Marker marker = mMap.addMarker (options);
		setMarkerFromTo(type, marker);

        return marker;
	}

	public Marker getMarkerFromTo (MARKER_TYPE type) {
		int index = type.ordinal ();
		return mMarkers [index];
	}
	
	/**
	 * Identifies a marker by comparing IDs against the three slots. Any other marker, such as a
	 * block marker or the location marker, gives UNKNOWN.
	 */
	public MARKER_TYPE getMarkerType (Marker marker) {
		MARKER_TYPE type = MARKER_TYPE.UNKNOWN;
		for (int i = 0; i < MARKER_TYPE.UNKNOWN.ordinal(); i ++) {
			if ((mMarkers [i] != null) && (mMarkers [i].getId().equals(marker.getId()))) {
				if (i == MARKER_TYPE.FROM.ordinal()) {
					type = MARKER_TYPE.FROM;
				}
				if (i == MARKER_TYPE.TO.ordinal()) {
					type = MARKER_TYPE.TO;
				}
				if (i == MARKER_TYPE.TEMP.ordinal()) {
					type = MARKER_TYPE.TEMP;
				}
				break;
			}
		}
		
		return type;
	}

	/**
	 * Passing null just empties the slot after removing the old marker.
	 */
	public void setMarkerFromTo (MARKER_TYPE type, Marker marker) {
		int index = type.ordinal();
		removeMarkerFromTo (type);
		mMarkers [index] = marker;
	}
	
	/**
	 * The info window is hidden before the marker is removed from the map and its slot is cleared.
	 */
	public void removeMarkerFromTo (MARKER_TYPE type) {
		int index = type.ordinal();
		if (mMarkers [index] != null) {
			mMarkers [index].hideInfoWindow ();
			mMarkers [index].remove ();
			mMarkers [index] = null;
		}
	}
	
	private Marker mSelectedMarker;
	/**
	 * Deselecting a previous marker also removes the TEMP marker, so a long-pressed point
	 * disappears when the selection moves or clears.
	 */
	public void setSelectedMarker (Marker marker) {
		if (mSelectedMarker != null) {
			mSelectedMarker.hideInfoWindow ();
			setMarkerFromTo (MARKER_TYPE.TEMP, null);
		}
		mSelectedMarker = marker;
	}
	/**
	 * True while a marker holds the selection; onMapLongClick uses this to decide between clearing
	 * the selection and dropping a new point.
	 */
	public boolean isSelectedMarker () {
		boolean isSelected = false;
		if (mSelectedMarker != null) {
			isSelected = true;
		}
		return isSelected;
	}
	
	/**
	 * Exchanges start and goal: markers, field text, keys and item types. When only one side is
	 * set, it moves to the other side and the emptied side is cleared to empty text and unknown
	 * type. Nothing happens when neither is set.
	 */
	public void swapFromToMarker () {
		Marker fromMarker = getMarkerFromTo(MARKER_TYPE.FROM);
		Marker toMarker = getMarkerFromTo(MARKER_TYPE.TO);

		TextView tvTo = (TextView)findViewById (R.id.toStationValue);
		TextView tvFrom = (TextView)findViewById (R.id.fromStationValue);

		if ((fromMarker != null) || (toMarker != null)) {
			if ((fromMarker != null) && (toMarker != null)) {
				addMarkerFromTo(MARKER_TYPE.FROM, new WGSLatLon(toMarker.getPosition()), tvTo.getText()
						.toString());
				addMarkerFromTo(MARKER_TYPE.TO, new WGSLatLon(fromMarker.getPosition()), tvFrom.getText()
						.toString());

                // Keys and types are copied first because the first setFromToTextView call
                // overwrites the FROM fields that the second call needs. The field texts are still
                // the old ones here, since addMarkerFromTo does not change them.
                String fromKeyNew = toNameForRouteSearch;
                String toKeyNew = fromNameForRouteSearch;
                NorikaeMarker.ITEM_TYPE fromItemTypeNew = toItemType;
                NorikaeMarker.ITEM_TYPE toItemTypeNew = fromItemType;

                String fromText   = tvFrom.getText().toString();
                String toText = tvTo.getText().toString();

                // setFromToTextView swaps the placeholders, so a goal placeholder moved to FROM
                // shows as the start placeholder.
                setFromToTextView (MARKER_TYPE.FROM, toText, fromItemTypeNew, fromKeyNew);
                setFromToTextView (MARKER_TYPE.TO, fromText, toItemTypeNew, toKeyNew);

			} else if (fromMarker != null) {
				addMarkerFromTo(MARKER_TYPE.TO, new WGSLatLon(fromMarker.getPosition()),
						tvFrom.getText().toString());
				removeMarkerFromTo (MARKER_TYPE.FROM);

                String toKeyNew = fromNameForRouteSearch;
                NorikaeMarker.ITEM_TYPE toItemTypeNew = fromItemType;
                setFromToTextView(MARKER_TYPE.TO, tvFrom.getText().toString(), toItemTypeNew, toKeyNew);
                setFromToTextView (MARKER_TYPE.FROM, "", NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");

			} else if (toMarker != null) {
				addMarkerFromTo(MARKER_TYPE.FROM, new WGSLatLon(toMarker.getPosition()), tvTo.getText()
						.toString());
				removeMarkerFromTo (MARKER_TYPE.TO);

                String fromKeyNew = toNameForRouteSearch;
                NorikaeMarker.ITEM_TYPE fromItemTypeNew = toItemType;
                setFromToTextView(MARKER_TYPE.FROM, tvTo.getText().toString(), fromItemTypeNew, fromKeyNew);
                setFromToTextView (MARKER_TYPE.TO, "", NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
			}
		}
	}

	/**
	 * Builds the marker grid from the loaded data. When all markers are enabled, the data bounds
	 * plus a 0.01 degree margin are computed first, because MarkerBlockInit reads them. Markers
	 * are only filed into blocks here; map markers are created later by MarkerBlockUpdate, which
	 * this calls after marking the blocks ready.
	 */
	public void loadMarker(ArrayList<RMNode> nodeMaps, ArrayList<LandmarkData> landmarkList) {

        LogManager.d("start");

        BitmapDescriptor bmpdescLandmark = BitmapDescriptorFactory.fromResource(R.drawable.ico_marker);
        BitmapDescriptor bmpdescBusStop = BitmapDescriptorFactory.fromResource(R.drawable.ico_busstop);
        BitmapDescriptor bmpdescStation = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_station);
        BitmapDescriptor bmpdescFerry = BitmapDescriptorFactory.fromResource(R.drawable.ico_ferry);
        BitmapDescriptor bmpdescLandmarkMini = BitmapDescriptorFactory.fromResource(R.drawable.busminiicon_red);
        BitmapDescriptor bmpdescStationMini = BitmapDescriptorFactory.fromResource(R.drawable.busminiicon_blue);


        if (JDSBuildConfig.isEnableNorikaeMarkerAll())
        {
            List allArray = new ArrayList();
            if (!CommonUtil.isListEmpty(nodeMaps)) {
                allArray.addAll(nodeMaps);
            }
            if (!CommonUtil.isListEmpty(landmarkList)) {
                allArray.addAll(landmarkList);
            }

            ArrayList<LatLng> bound = markerEnd(allArray);

            // markerEnd returns the north-east corner first and the south-west corner second.
            mCoordNE = new LatLng(bound.get(0).latitude + 0.01, bound.get(0).longitude + 0.01);
            mCoordSW = new LatLng(bound.get(1).latitude - 0.01, bound.get(1).longitude - 0.01);
        }

        MarkerBlockInit();

        ArrayList<String> yomiganaList = new ArrayList<>();

        loadMarkerNode(nodeMaps, yomiganaList, bmpdescStation, bmpdescBusStop,
                bmpdescFerry, bmpdescStationMini);

        loadMarkerLandmark(landmarkList, yomiganaList, bmpdescLandmark, bmpdescLandmarkMini);

        // Readings collected from both loops are normalized together in one call.
        YomiganaNormalize(yomiganaList);

        // Set before the update, because MarkerBlockUpdate returns early while this is false.
        isReadyMarkerBlock = true;

        MarkerBlockUpdate(mMap.getCameraPosition());

        LogManager.d("end");
    }

    /**
     * Turns each node into a NorikaeMarker with full and mini options and files it by position.
     * Stations use the station icon for both sizes; ferries and all remaining nodes, which are
     * treated as bus stops, use the blue mini icon. The title is the localized route-search key
     * and the item ID is empty. nodeMaps must not be null.
     */
    private void loadMarkerNode(ArrayList<RMNode> nodeMaps, ArrayList<String> yomiganaList,
                        BitmapDescriptor bmpdescStation, BitmapDescriptor bmpdescBusStop,
                        BitmapDescriptor bmpdescFerry, BitmapDescriptor bmpdescStationMini)
    {
        LogManager.d("start");
        LogManager.d(String.format("num[%d]", CommonUtil.getListSize(nodeMaps)));

        JDSTranslateDataManager translateDataManagerInstance =
                JDSTranslateDataManager.getInstance();

        for (RMNode node : nodeMaps) {
            LatLng latlng = new LatLng(node.coord.Lat, node.coord.Lon);
            String nameForRouteSearch = node.nameForRouteSearch;

            String name = translateDataManagerInstance.localizedString(nameForRouteSearch);

            BitmapDescriptor bmpdesc;
            BitmapDescriptor miniBmpdesc;
            NorikaeMarker.ITEM_TYPE itemType;

            if (node.type == RMNode.Type.Station) {
                bmpdesc = bmpdescStation;
                miniBmpdesc = bmpdescStation;
                itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
            } else if (node.type == RMNode.Type.Ferry) {
                bmpdesc = bmpdescFerry;
                miniBmpdesc = bmpdescStationMini;
                itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY;
            } else {
                bmpdesc = bmpdescBusStop;
                miniBmpdesc = bmpdescStationMini;
                itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
            }

            MarkerOptions markerOpt = new MarkerOptions();
            markerOpt.position(latlng);
            markerOpt.title(name);
            markerOpt.icon(bmpdesc);
            markerOpt.draggable(false);

            // Only non-empty readings go into the list that is later normalized.
            String yomgana = YomiganaGet(nameForRouteSearch);
            NorikaeMarker nm = new NorikaeMarker(node.name, nameForRouteSearch,
                    yomgana, "", itemType, markerOpt);
            if (!StringUtil.isEmpty(yomgana)) {
                yomiganaList.add(yomgana);
            }

            MarkerOptions markerOptMini = new MarkerOptions();
            markerOptMini.position(latlng);
            markerOptMini.icon(miniBmpdesc);
            markerOptMini.draggable(false);

            nm.markerOptionsMin = markerOptMini;

            MarkerBlockAddMarkerToBlock(nm, latlng);
        }

        LogManager.d("end");
    }

    /**
     * Same as loadMarkerNode, but for landmarks. The title serves as both name and route-search
     * key, the landmark's item ID is kept, and the red mini icon is used.
     */
    private void loadMarkerLandmark(ArrayList<LandmarkData> landmarkList,
                                    ArrayList<String> yomiganaList,
                                    BitmapDescriptor bmpdescLandmark,
                                    BitmapDescriptor bmpdescLandmarkMini) {
        LogManager.d("start");
        LogManager.d(String.format("num[%d]", CommonUtil.getListSize(landmarkList)));

        for (LandmarkData landmark : landmarkList) {
            LatLng location = landmark.LatLon.toLatLng();
            String title = landmark.Title;
            String yomigana = landmark.Yomi;
            MarkerOptions options = new MarkerOptions ();
            options.position (location);
            options.title (title);

            options.icon (bmpdescLandmark);
            options.draggable (false);

            NorikaeMarker nm = new NorikaeMarker(
                    title, title, yomigana, landmark.ItemId, NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK, options);
            if (!StringUtil.isEmpty(yomigana)) {
                yomiganaList.add(yomigana);
            }

            MarkerOptions optionniMini = new MarkerOptions();
            optionniMini.position(location);
            optionniMini.icon(bmpdescLandmarkMini);
            optionniMini.draggable(false);
            nm.markerOptionsMin = optionniMini;

            MarkerBlockAddMarkerToBlock(nm, location);
        }

        LogManager.d("end");
    }



    /**
     * Returns [NE, SW] as the maximum and minimum latitude and longitude over the valid
     * coordinates. Elements that are not RMNode are read as LandmarkData. If none is valid, the
     * starting values remain: NE stays at (-90, -180) and SW at (90, 180).
     */
    private ArrayList<LatLng> markerEnd(List array) {
        LogManager.d("start");

		double latNE = -90.0;
		double lonNE = -180.0;
		double latSW = 90.0;
		double lonSW = 180.0;
		
		for (Object elem : array) {
			WGSLatLon coord;
            if (elem instanceof RMNode) {
                coord = ((RMNode)elem).coord;
            } else {
                coord = ((LandmarkData)elem).LatLon;
            }

            if (WGSLatLon.isValid(coord)) {
                if (coord.Lat > latNE) {
                    latNE = coord.Lat;
                }
                if (coord.Lon > lonNE) {
                    lonNE = coord.Lon;
                }
                if (coord.Lat < latSW) {
                    latSW = coord.Lat;
                }
                if (coord.Lon < lonSW) {
                    lonSW = coord.Lon;
                }
            }
		}

        ArrayList<LatLng> res = new ArrayList<>();
        LatLng coordNe = new LatLng (latNE, lonNE);
        res.add(coordNe);
        LatLng coordSw = new LatLng (latSW, lonSW);
        res.add(coordSw);

        LogManager.d("end");

        return res;
	}

    /**
     * Moves the camera so the marker sits 50 dp below the map centre. It does this by shifting the
     * marker's screen point up by _MOVE_CAM_Y_PLUS and projecting it back to a coordinate. The
     * info window opens only when the animation finishes, not when it is cancelled.
     */
    private void moveCamera2Marker (final Marker marker, int duration) {

        if (marker == null) {
            LogManager.e("marker is null.");
            return;
        }

        Point mapPxPos = mMap.getProjection().toScreenLocation(marker.getPosition());
        mapPxPos.y += CommonUtil.DPToPX (this, _MOVE_CAM_Y_PLUS);
        LatLng latLon = mMap.getProjection().fromScreenLocation(mapPxPos);


        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLon), duration,
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish() {
                        InfoWindowShow(marker);
                    }
                });
    }

    /**
     * Returns the map marker for the current zoom state: the mini marker, the full marker, or null
     * when markers are hidden or that variant has not been created.
     */
    Marker currentVisibleMarker (NorikaeMarker marker) {
        Marker cur = null;
        switch (markerState) {
            case VisibleMin:
                cur = marker.markerMin;
                break;

            case VisibleNormal:
                cur = marker.marker;
                break;

            default:
                break;
        }

        return cur;
    }

    public void MarkerSetVisible (Marker marker, boolean isVisible) {
        if (marker != null) {
            marker.setVisible(isVisible);
        }
    }

    /**
     * Each Yomigana helper does nothing when the suggest service API is enabled, and YomiganaGet
     * then returns an empty string.
     */
    private void YomiganaInit () {
        if (!JDSBuildConfig.isEnableSuggestServiceAPI()) {
            yomiganaLoader = new YomiganaLoader();
        }
    }

    /**
     * Runs on the load worker thread. The readings come from the language dictionary or from the
     * network, depending on build config.
     */
    private void YomiganaLoad () {
        if (!JDSBuildConfig.isEnableSuggestServiceAPI()) {

            if (JDSBuildConfig.isYomiganaInI18n ()) {
                yomiganaLoader.doLoadLangDictLoader();
            } else {
                yomiganaLoader.doLoadNetwork(getApplicationContext());
            }
        }
    }

    private String YomiganaGet (String key) {
        String res = "";
        if (!JDSBuildConfig.isEnableSuggestServiceAPI()) {
            res = yomiganaLoader.get(key);
        }

        return res;
    }

    private void YomiganaNormalize(ArrayList<String> array) {
        if (!JDSBuildConfig.isEnableSuggestServiceAPI()) {
            NormalizeYomiganaManager.getInstance().normalize(array);
        }
    }

    /**
     * Views are matched by identity through findViewById. The station fields open text input with
     * every block marker as a candidate. The date, station and search views go through
     * UIUtil.ViewSetDisableTime before their action.
     */
    @Override
    public void onClick (View v) {

        if (v == findViewById(R.id.button_date)) {
            UIUtil.ViewSetDisableTime(v);

            SearchSettingDialog.show(this, searchTimeType, searchCalender);
        }

		else if ((v == findViewById(R.id.fromStationValue)) || (v == findViewById(R.id.toStationValue))) {
			UIUtil.ViewSetDisableTime (v);

            MARKER_TYPE type = (v == findViewById(R.id.fromStationValue)) ? MARKER_TYPE.FROM : MARKER_TYPE.TO;
            NorikaeTextInputDialogFragment.show(this, type, MarkerBlockMergedList());
        }

        else if (v == findViewById(R.id.imagebutton_swap)) {
            swapFromToMarker ();
        }

        else if (v == findViewById(R.id.button_search)) {
            UIUtil.ViewSetDisableTime (v);
            SearchOnButtonClick();
        }
    }

	/**
	 * Stores the given Calendar object itself and zeroes its seconds and milliseconds, so the
	 * caller's object changes too. For example, 10:15:42.300 becomes 10:15:00.000 before it is
	 * formatted onto the date button.
	 */
	public void setSearchInfo (TimeType timeType, Calendar calender) {
        this.searchTimeType = timeType;
        this.searchCalender = calender;

        searchCalender.set(Calendar.SECOND, 0);
        searchCalender.set(Calendar.MILLISECOND, 0);

        SpannableStringBuilder timeStr = (SpannableStringBuilder)
                CommonUtil.getCalenderToString(this, searchCalender, searchTimeType, true, true);

        Button buttonDate = (Button)findViewById(R.id.button_date);
		buttonDate.setText (timeStr);
	}

    /**
     * A goal marker is required. Without a FROM marker, the search starts from the current
     * position. With all markers enabled, both ends are checked against the service area first.
     */
    public void SearchOnButtonClick () {
        Marker srcMarker = getMarkerFromTo (MARKER_TYPE.FROM);
        Marker dstMarker = getMarkerFromTo (MARKER_TYPE.TO);
        if (dstMarker == null) {
            LogManager.w("to noset");
            return;
        }

        if (!JDSBuildConfig.isEnableNorikaeMarkerAll()) {
            SearchStartActivity(srcMarker, dstMarker);    // エリア判定無し
        } else {
            SearchCheckMarkerIsInsideArea (searchTimeType, srcMarker, dstMarker);
        }

    }

	/**
	 * Builds the route-search intent. For the outer app, that package's launch intent is pointed
	 * at its MainActivity; getLaunchIntentForPackage returns null when the package is absent, and
	 * the resulting exception opens the store page instead. Otherwise NorikaeMapActivity is the
	 * target. The extras use the same keys that BundleSetParam reads.
	 */
	private void SearchStartActivity(Marker fromMarker, Marker toMarker) {

        Intent intent;
        if (JDSBuildConfig.isEnableNorikaeOuterApp())
        {
            try {
                PackageManager packageManager = getPackageManager();
                intent = packageManager.getLaunchIntentForPackage(getString(R.string.url_routesearch_app_id));
                intent.setClassName(getString(R.string.url_routesearch_app_id), MainActivity.class.getName());
            } catch (Exception e) {
                startGooglePlay(getString(R.string.url_routesearch_app_id));
                return;
            }
        } else {
            intent = new Intent (this, NorikaeMapActivity.class);
        }

        {
            HashMap<String, Object> map = SearchMapFromMarker(fromMarker);
            WGSLatLon wgs = (WGSLatLon) map.get(_SEARCH_MAP_KEY_LATLNG);

            intent.putExtra("FROM_NAME", (String) map.get(_SEARCH_MAP_KEY_TITLE));
            intent.putExtra("FROM_LATLON", wgs.toString());
            // The route-search key is sent only for transit types; landmarks and free points are
            // sent by name and position.
            if (fromItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP
                    || fromItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION
                    || fromItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {
                String strNR = StringUtil.isEmpty(fromNameForRouteSearch) ? "" : fromNameForRouteSearch;
                intent.putExtra("FROM_NR", strNR);
            }
        }

        {
            WGSLatLon wgs;
            if (toMarker != null) {
                wgs = new WGSLatLon (toMarker.getPosition().latitude, toMarker.getPosition().longitude);
                intent.putExtra("TO_NAME", JDSTranslateDataManager.getInstance().localizedString(toMarker.getTitle()));
                intent.putExtra("TO_LATLON", wgs.toString());
            } else {
                wgs = clipLimitedArea(getLatestWGS());
                if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
                    wgs = getLatestWGS();
                }

                intent.putExtra("TO_NAME", getString(R.string.common_mypos));
                intent.putExtra("TO_LATLON", wgs.toString());
            }
            if (toItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP
                    || toItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION
                    || toItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {
                String strNR = StringUtil.isEmpty(toNameForRouteSearch) ? "" : toNameForRouteSearch;
                intent.putExtra("TO_NR", strNR);
            }
        }

        {
            JDSIntentUtil.setTimeTypeInteger(intent, searchTimeType);
            JDSIntentUtil.setCalendarInteger(intent, searchCalender);
            intent.putExtra("WITH_WALK_ROUTE", false);

            // Walk routes are requested only for departing or arriving searches.
            if (searchTimeType == TimeType.DEPARTING || searchTimeType == TimeType.ARRIVING) {
                intent.putExtra("WITH_WALK_ROUTE", true);
            }

            intent.putExtra("TO_MARKER_ICO_GOAL", true);
        }

        // The outer app receives run mode 1, so its BundleSetParam starts the search immediately.
        if (JDSBuildConfig.isEnableNorikaeOuterApp()) {
            intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));

            String scheme = String.format("%s://", "norikae");
            intent.setData(Uri.parse(scheme));
            // With SINGLE_TOP and CLEAR_TOP, an instance of the target already at the top receives
            // this intent through onNewIntent instead of being created again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity (intent);
        } else {
            startActivity (intent);
            overridePendingTransition (R.animator.slide_in_right, R.animator.slide_out_left);
        }
    }

	/**
	 * Checks on a worker thread whether start and goal are inside the service area, then either
	 * starts the search or asks for a time type. Going from outside to inside needs an arriving or
	 * last search, and inside to outside a departing or first one. Both inside or both outside
	 * start at once. For example, start outside, goal inside and departing selected brings up the
	 * arrive-time prompt.
	 */
	@SuppressLint("NewApi")
    void SearchCheckMarkerIsInsideArea (
            final TimeType timeType, final Marker fromMarker, final Marker toMarker) {

		AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;
			WGSLatLon latLngFrom;
			WGSLatLon latLngTo;
			boolean insideFrom;
			boolean insideTo;

			@Override
			protected void onPreExecute() {

                dialog = new JDSProgressDialog(NorikaeTouchActivity.this, false);
                dialog.show();

				{
                    // Positions are read on the main thread before the background step; a null
                    // marker stands for the current position.
                    HashMap<String, Object> map = SearchMapFromMarker(fromMarker);
                    latLngFrom = (WGSLatLon)map.get(_SEARCH_MAP_KEY_LATLNG);
				}

				{
                    HashMap<String, Object> map = SearchMapFromMarker(toMarker);
					latLngTo = (WGSLatLon)map.get(_SEARCH_MAP_KEY_LATLNG);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {

	            // A single loader serves both checks, with mLatLng changed between the two loads.
	            IsInsideAreaDataLoader task = new IsInsideAreaDataLoader();
	            task.mLatLng = latLngFrom.toLatLng();
	            insideFrom = task.load(NorikaeTouchActivity.this.getApplicationContext());

	            task.mLatLng = latLngTo.toLatLng();
	            insideTo = task.load(NorikaeTouchActivity.this.getApplicationContext());

	            try {
				    Thread.sleep(500);
			    } catch (InterruptedException e) {
			        e.printStackTrace ();
			    }

				return true;
			}
			@Override
			protected void onPostExecute(Boolean ret) {
                dialog.dismissIfNeed ();

				// UNKNOWN means no time type needs to be suggested, so the search goes ahead.
				TimeType showSettimeType = TimeType.UNKNOWN;

				if (!insideFrom && insideTo) {
					// 到着の場合

					if ((timeType != TimeType.ARRIVING) && (timeType != TimeType.LAST)) {
						showSettimeType = TimeType.ARRIVING;
					}
				} else {

					if (insideFrom && !insideTo) {
						// 出発の場合

						if ((timeType != TimeType.DEPARTING) && (timeType != TimeType.FIRST)) {
							showSettimeType = TimeType.DEPARTING;
						}
					}
				}

				if (showSettimeType == TimeType.UNKNOWN) {
					SearchStartActivity(fromMarker, toMarker);
				} else {
					SearchShowAlertSetTime (showSettimeType);
				}
			}
		};

		async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns the marker's position and localized title. For a null marker, it returns the current
	 * position, clipped unless real user location is enabled, under the "my position" title.
	 */
	private HashMap<String, Object> SearchMapFromMarker (Marker marker) {
        HashMap<String, Object> res = new HashMap<String, Object>();
		if (marker != null) {

			res.put(_SEARCH_MAP_KEY_LATLNG,
                    new WGSLatLon(marker.getPosition().latitude, marker.getPosition().longitude));

			res.put(_SEARCH_MAP_KEY_TITLE,
                    JDSTranslateDataManager.getInstance().localizedString(marker.getTitle()));

		} else {
            WGSLatLon wgs = clipLimitedArea (getLatestWGS());
            if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
                wgs = getLatestWGS();
            }

			res.put(_SEARCH_MAP_KEY_LATLNG, wgs);
            res.put(_SEARCH_MAP_KEY_TITLE, getString(R.string.common_mypos));
		}
		
		return res;
	}

	/**
	 * Explains which time type is needed and, on OK, opens the search settings preset to it with
	 * the current search time. The search itself is not restarted.
	 */
	private void SearchShowAlertSetTime(final TimeType timeType) {
		String strMsg = "";

		if (timeType == TimeType.ARRIVING) {
			strMsg = getString (R.string.norikae_error_input_arrive_time);
		} else if (timeType == TimeType.DEPARTING) {
			strMsg = getString (R.string.norikae_error_input_departure_time);
		}

        final Calendar cal = searchCalender;

		new AlertDialog.Builder (this)
                .setTitle("")
		        .setMessage (strMsg)
		        .setPositiveButton(getString (R.string.common_comfirm_ok), new DialogInterface.OnClickListener() {
		            public void onClick (DialogInterface dialog, int which) {
                        SearchSettingDialog.show(NorikaeTouchActivity.this, timeType, cal);
                    }
		        })
		        .show();
	}

	/**
	 * Applies the time type and calendar chosen in the settings dialog, which also refreshes the
	 * date button.
	 */
	@Override
    public void onItemClick(SearchSettingDialog dialog) {

        Calendar cal = dialog.getCurrentCalender();
        TimeType timeType = dialog.BundleTimeType();

        setSearchInfo(timeType, cal);
	}

    /**
     * Keeps the direction list data from the dialog's arguments so that onItemClick for the
     * timetable dialog can reopen the list later.
     */
    @Override
    public void onItemClick(NorikaeTimetableDirectionDialogFragment dialog, DiagramDataTotal total) {

        diagramDataTotals = (ArrayList<DiagramDataTotal>)JDSBundleUtil.getSerializable(dialog.getArguments(), "ARRAY");
        diagramEkiName = JDSBundleUtil.getString(dialog.getArguments(), "NAME");
        diagramCalender = (Calendar)JDSBundleUtil.getSerializable(dialog.getArguments(), "CALENDAR2");

        NorikaeTimetableDialogFragment.show(this, DiagramDataLoader.APIType.GetDiagramForStation, total);
    }

    /**
     * A null row means going back to the direction list. Otherwise the row's platform ID is
     * compared with marker names in the blocks around the camera, and the matching marker is
     * selected and brought into view with its info window.
     */
    @Override
    public void onItemClick(NorikaeTimetableDialogFragment dialog, DiagramData data) {

        dialog.dismiss();
        if (data == null) {
            NorikaeTimetableDirectionDialogFragment.show(this, diagramEkiName, searchCalender, diagramCalender, diagramDataTotals);

        } else {
            String immuTableID = data.platformImmuTableID;
            if (StringUtil.isEmpty(immuTableID)) {
                LogManager.w("platformImmutableID is Empty");
                return;
            }

            NorikaeMarker hitMarker = MarkerBlockMarker(immuTableID, currentBlockPoint);
            if (hitMarker == null) {
                LogManager.e("MarkerBlockMarker() is null");
                return;
            }

            setSelectedMarker(null);

            selectedMarkerInfo = new NorikaeMarkerInfo(new WGSLatLon(hitMarker.position()),
                    hitMarker.name, hitMarker.nameForRouteSearch, hitMarker.itemType, hitMarker.itemID);

            Marker cur = currentVisibleMarker(hitMarker);
            // cur is null while markers are hidden at the current zoom; the selection is then set,
            // but the camera does not move.
            if (cur != null) {
                moveCamera2Marker(cur, _CAMERA_DURATION_NORMAL);
            }
        }

    }

    /**
     * Choice from SelectNearNodeDialog: selects that marker and, if it is on the map at the
     * current size, centres it and opens its window.
     */
    @Override
    public void onItemClick (NorikaeMarker norikaeMarker) {

        setSelectedMarker(null);

        selectedMarkerInfo = new NorikaeMarkerInfo(new WGSLatLon(norikaeMarker.position()),
                norikaeMarker.name, norikaeMarker.nameForRouteSearch, norikaeMarker.itemType, norikaeMarker.itemID);

        Marker cur = currentVisibleMarker(norikaeMarker);
        if (cur != null) {
            moveCamera2Marker (cur, _CAMERA_DURATION_NORMAL);
        }

    }


    /**
     * Choice from text input. History, suggest-API and phone results carry their own coordinates;
     * other candidates use the average position of the block markers with the same title. The
     * chosen point becomes the endpoint, and the camera pans to it.
     */
    @Override
    public void onItemClick (MARKER_TYPE frTo, NorikaeSuggestListData data) {

        WGSLatLon latlon = null;
        if (data.isHistory) {
            latlon = data.latLon;
        } else if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            latlon = data.latLon;
        } else if (data.isPhone) {
            latlon = data.latLon;
        } else {
            latlon = MarkerBlockAnnotationAVGCoord (data.text);
        }

        setFromToPoint(frTo, data.text, latlon, data.itemType, data.nameForRouteSearch, data.isMyspot);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latlon.toLatLng()));
    }

    /**
     * Pairs a marker with the display state it should take when MarkerStackListFlush runs.
     */
    public class MarkerStack {
		NorikaeMarker marker;
		NorikaeMarkerState markerState;
	}

	/**
	 * Loads everything the map needs behind a progress dialog and builds the markers when done.
	 * Success needs only a landmark list; an empty node list still goes on to build markers. On
	 * failure, a network error dialog appears whose OK retries or closes the screen, depending on
	 * the top-norikae setting. If the dialog is no longer showing when loading ends, the activity
	 * finishes.
	 */
	@SuppressLint("NewApi")
    private void startLoadData() {

        AsyncTask<Void, Void, Boolean> asyncMarker = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;
            ArrayList<RMNode> nodeList;
            ArrayList<LandmarkData> landmarkList;

			@Override
			protected void onPreExecute() {

		        dialog = new JDSProgressDialog(NorikaeTouchActivity.this, false);
		        dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
                LogManager.i("start");

                nodeList = null;
                landmarkList = null;

                // Waits for the node manager to report an idle state, polling every 1 ms for at
                // most 30001 passes, which is at least about 30 seconds. An interrupted sleep
                // restarts the pass without counting it. Loading carries on after a timeout.
                int cnt = 0;
                final int max = 30000;
                // ノードデータの読み込み完了を待つ（時間切れでもそのまま読み込みを続ける）
                while (true) {
                    try {
                        java.lang.Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }

                    if (cnt > max) {
                        LogManager.e("NodeDataLoad state is processing. longtime.");
                        break;
                    }
                    ++cnt;

                    if (JDSNodeDataManager.getInstance().state() == CommonUtil.State.None) {
                        LogManager.i("NodeDataLoad state == is none.");
                        break;
                    }
                }

                {
                    // The loads run one after another on this worker thread, including the
                    // questionnaire and traffic flags that the main thread reads later.
                    nodeList = JDSNodeDataManager.getInstance().load(NorikaeTouchActivity.this);
                }

                {
                    landmarkList = JDSLandmarkDataManager.getInstance().
                            loadMap(NorikaeTouchActivity.this, null, null);
                }

                {
                    JDSTranslateDataManager.getInstance().load(NorikaeTouchActivity.this);
                }

                {
                    YomiganaLoad();
                }

                {
                    QuestionExistLoad();
                }

                {
                    TrafficInfoLoad();
                }

                // Only a missing landmark list fails the load; an empty node list is logged, and
                // markers are still built from the landmarks.
                if (landmarkList == null) {
                    LogManager.e ("landmarkList is empty");
                    return false;
                } else if (CommonUtil.isListEmpty(nodeList)) {
                    LogManager.e ("nodeList is empty");
                } else {
                    LogManager.i("node:"+nodeList.size()+" landmark:"+landmarkList.size());
                }

				return true;
			}
			@Override
			protected void onPostExecute(Boolean ret) {

                try {
                    // Markers are built only while the progress dialog is still up.
                    if (dialog.isShowing()) {
                        if (ret.booleanValue() == true) {

                            loadMarker(nodeList, landmarkList);

                            // Replays the launch intent now that the blocks are ready, which
                            // applies its endpoints and shows any pending prompts.
                            onNewIntent(NorikaeTouchActivity.this.getIntent());

                        } else {
                            if (landmarkList == null) {

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NorikaeTouchActivity.this);
                                alertDialog.setTitle(R.string.app_name);
                                alertDialog.setMessage(R.string.err_msg_network_error2);
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // With the top-norikae setting on, OK runs the whole load
                                        // again; otherwise the screen closes.
                                        if (JDSBuildConfig.isEnableTopNorikae()) {
                                            startLoadData();
                                        } else {
                                            finish();
                                        }
                                    }
                                });
                                alertDialog.show();

                            } else {
                                Toast.makeText(getApplicationContext(), R.string.err_msg_route_found_faild, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {

                        finish();
                    }

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

			}
		};

		asyncMarker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Receives the timetable load result. A null array is ignored; otherwise the result is kept
	 * and the direction dialog opens.
	 */
	@Override
    public void onLoadComplete (ArrayList<DiagramDataTotal> array,
                                String ekiName, Calendar keyTime) {

        if (array != null) {
            diagramDataTotals = array;
            diagramEkiName = ekiName;
            diagramCalender = keyTime;

            NorikaeTimetableDirectionDialogFragment.show(
                    this, ekiName, searchCalender, keyTime, array);
        }
	}
	
 	/**
 	 * Collects markers within the configured radius of a position, searching the 3 × 3 blocks
 	 * around that position's block. Markers that share a route-search key are reduced to one. For
 	 * example, two platforms of one station at distances 20 and 35 give a single entry, the one at
 	 * 20.
 	 */
 	public HashMap<String, NorikaeMarker> getNearNodeGroup (WGSLatLon latLon) {

        HashMap<String, NorikaeMarker> markerGroup = new HashMap<>();

        // The radius comes from an integer resource and is compared with getLatLngDistanceFast
        // results in that method's units.
        float nearRadius = getResources().getInteger(R.integer.near_node_grouping_radius);

        Point mk = MarkerBlockNoFromPosition(latLon.toLatLng());
        List<Point> ary1 = MarkerBlockAroundList(mk);
        for (Point p1 : ary1) {
            List<NorikaeMarker> ary2 = MarkerBlockList(p1);
            for (NorikaeMarker marker : ary2) {
                float distance = CommonUtil.getLatLngDistanceFast(
                        latLon.Lat, latLon.Lon,
                        marker.position().latitude, marker.position().longitude);
                if (distance > nearRadius) {
                    continue;
                }

                {   /**
                     * putしようとしているMarkerと既存のMarkerでnameForRouteSearchが重複する場合、
                     * 現在選択している位置に近いNodeがPutされる
                     */
                    String key = marker.nameForRouteSearch;
                    if (markerGroup.containsKey(marker.nameForRouteSearch)) {
                        NorikaeMarker existsMarker = markerGroup.get(marker.nameForRouteSearch);

                        float ptDistance = CommonUtil.getLatLngDistanceFast(
                                latLon.Lat, latLon.Lon,
                                marker.position().latitude, marker.position().longitude);
                        float existsDistance = CommonUtil.getLatLngDistanceFast(
                                latLon.Lat, latLon.Lon,
                                existsMarker.position().latitude, existsMarker.position().longitude);

                        // Replaces the stored marker unless the stored one is strictly nearer, so
                        // a tie goes to the later marker.
                        if (!(existsDistance < ptDistance)) {
                            markerGroup.put(key, marker);
                        }

                    } else {
                        markerGroup.put(key, marker);
                    }
                }
            }
        }

        return markerGroup;
    }

////////////////////////////////////以下Map高速化関連/////////////////////////////////////////
    private int mMarkerBlockMaxLat;
    /**
     * Grid size as the number of blocks along latitude (Point x) and along longitude (Point y).
     */
    private int mMarkerBlockMaxLng;


    /**
     * Markers waiting to be drawn, split by type. They are flushed landmarks first, then bus stops
     * and ferries, then stations.
     */
    public List<MarkerStack> MarkerStackListLandmark;
    public List<MarkerStack> MarkerStackListBusStop;
    public List<MarkerStack> MarkerStackListStation;
    /**
     * Total number of blocks, used as the clamp limit for flat indices.
     */
    private int mMarkerBlockElemsNum;

    /**
     * Flat list of per-block marker lists, indexed by MarkerBlockPointToNo.
     */
    public ArrayList<ArrayList<NorikaeMarker>> blockList;
    /**
     * Blocks whose markers are currently on the map.
     */
    public List<Point> addedBlockList;
    /**
     * Block that held the camera target at the last update.
     */
    public Point currentBlockPoint = null;

    public boolean isReadyMarkerBlock = false;

    /**
     * Fixed grid used when no data bounds are known.
     */
    public int MARKERBLOCK_MAX_LAT = 24;
    public int MARKERBLOCK_MAX_LON = 24;
    /**
     * Block size in degrees, set by MarkerBlockInit.
     */
    public double blockLat = 0;
    public double blockLon = 0;

    // 対象地域をブロック化するサイズ
    private double MARKERBLOCK_UNIT = 0.05;

    /**
     * Zoom above 16.5 shows full markers, above 13 up to 16.5 shows mini markers, and 13 or below
     * shows none.
     */
    final float markerZoomLimit = 13.0f;
    final float markerZoomMinLimit = 16.5f;

    /**
     * Display state applied to markers in the added blocks; MarkerBlockUpdateZoom changes it.
     */
    NorikaeMarkerState markerState;
    public enum NorikaeMarkerState {
        InVisivle,
        VisibleNormal,
        VisibleMin
    }

    /**
     * Resets the grid and is called by loadMarker before any marker is filed. Starting the current
     * block at (-1, -1) ensures the first update sees a different block and adds the blocks around
     * the camera.
     */
    public void MarkerBlockInit () {
        LogManager.d("start");
        currentBlockPoint = new Point (-1, -1);	// ダミー
        addedBlockList = new ArrayList<Point>();
        blockList = new ArrayList<ArrayList<NorikaeMarker>>();

        if ((mCoordNE != null) && (mCoordSW != null)) {

            // When the data bounds are known, the block size is fixed at MARKERBLOCK_UNIT and the
            // block count is derived from it, rounded up so the leftover strip gets its own
            // blocks. For example, a latitude span of 1.23 gives ceil(1.23 / 0.05) = 25 blocks.
            // Otherwise the grid is fixed at 24 × 24 blocks and
            // the block size is derived from the limit area.
            mMarkerBlockMaxLat = (int) Math.ceil(
                            Math.abs((mCoordNE.latitude - mCoordSW.latitude) / MARKERBLOCK_UNIT));
            mMarkerBlockMaxLng = (int) Math.ceil(
                            Math.abs((mCoordNE.longitude - mCoordSW.longitude) / MARKERBLOCK_UNIT));

            blockLat = MARKERBLOCK_UNIT;
            blockLon = MARKERBLOCK_UNIT;

        } else {

            mMarkerBlockMaxLat = MARKERBLOCK_MAX_LAT;
            mMarkerBlockMaxLng = MARKERBLOCK_MAX_LON;

            WGSLatLon coordSw = getLimitSW();
            WGSLatLon coordNe = getLimitNE();

            double latVar = coordNe.Lat - coordSw.Lat;
            double lonVar = coordNe.Lon - coordSw.Lon;

            blockLat = latVar / MARKERBLOCK_MAX_LAT;
            blockLon = lonVar / MARKERBLOCK_MAX_LON;
        }

        // ブロック毎のmarkerListを先に作っておく
        for (int i = 0; i < mMarkerBlockMaxLng; i++) {
            for (int j = 0; j < mMarkerBlockMaxLat; j++) {
                blockList.add(new ArrayList<NorikaeMarker>(0));
            }
        }

        mMarkerBlockElemsNum = mMarkerBlockMaxLat * mMarkerBlockMaxLng;
        LogManager.d("end");
    }

    /**
     * Flattens a block point as y × (latitude count) + x and clamps the result into range. With 24
     * latitude blocks, (3, 2) gives 51. Only the flat index is clamped, so (-1, -1) maps to block
     * 0, and (25, 0) maps to 25, the slot of (1, 1).
     */
    public int MarkerBlockPointToNo (Point p) {

        int no = p.y * mMarkerBlockMaxLat + p.x;
        no = CommonUtil.clampInt(no, 0, mMarkerBlockElemsNum - 1);
        return no;

    }

    /**
     * Lists the block and its eight neighbours that lie inside the grid, column by column from x-1
     * to x+1. At the corner (0, 0) it returns four points, and for (-1, -1) only (0, 0).
     */
    public List<Point> MarkerBlockAroundList (Point center)  {
        List<Point> ary = new ArrayList<Point>();

        if ((center.x-1 >= 0) && (center.x-1 < mMarkerBlockMaxLat) &&
                (center.y-1 >= 0) && (center.y-1 < mMarkerBlockMaxLng)){
            ary.add (new Point (center.x-1, center.y-1));
        }
        if ((center.x-1 >= 0) && (center.x-1 < mMarkerBlockMaxLat) &&
                (center.y >= 0) && (center.y < mMarkerBlockMaxLng)){
            ary.add (new Point (center.x-1, center.y));
        }
        if ((center.x-1 >= 0) && (center.x-1 < mMarkerBlockMaxLat) &&
                (center.y+1 >= 0) && (center.y+1 < mMarkerBlockMaxLng)){
            ary.add (new Point (center.x-1, center.y+1));
        }
        if ((center.x >= 0) && (center.x < mMarkerBlockMaxLat) &&
                (center.y-1 >= 0) && (center.y-1 < mMarkerBlockMaxLng)){
            ary.add (new Point (center.x, center.y-1));
        }
        if ((center.x >= 0) && (center.x < mMarkerBlockMaxLat) &&
                (center.y >= 0) && (center.y < mMarkerBlockMaxLng)){
            ary.add (new Point (center.x, center.y));
        }
        if ((center.x >= 0) && (center.x < mMarkerBlockMaxLat) &&
                (center.y+1 >= 0) && (center.y+1 < mMarkerBlockMaxLng)){
            ary.add (new Point (center.x, center.y+1));
        }
        if ((center.x+1 >= 0) && (center.x+1 < mMarkerBlockMaxLat) &&
                (center.y-1 >= 0) && (center.y-1 < mMarkerBlockMaxLng)){
            ary.add (new Point (center.x+1, center.y-1));
        }
        if ((center.x+1 >= 0) && (center.x+1 < mMarkerBlockMaxLat) &&
                (center.y >= 0) && (center.y < mMarkerBlockMaxLng)){
            ary.add (new Point (center.x+1, center.y));
        }
        if ((center.x+1 >= 0) && (center.x+1 < mMarkerBlockMaxLat) &&
                (center.y+1 >= 0) && (center.y+1 < mMarkerBlockMaxLng)){
            ary.add (new Point (center.x+1, center.y+1));
        }

        return ary;
    }

    /**
     * Converts a position to block coordinates measured from the grid origin, which is mCoordSW
     * when set and otherwise the limit area's south-west corner. Casting truncates toward zero, so
     * a point less than one block south or west of the origin still gets index 0. For example, a
     * latitude 0.12 degrees above the origin with 0.05 degree blocks gives 2.
     */
    public Point MarkerBlockNoFromPosition (LatLng position) {

        double lat = position.latitude;
        double lon = position.longitude;

        WGSLatLon coordSw = getLimitSW();
        if (mCoordSW != null) {
            coordSw = new WGSLatLon(mCoordSW);
        }

        double nowLatVar = lat - coordSw.Lat;
        double nowLonVar = lon - coordSw.Lon;

        // 商のみを使い、余りは切り捨てる
        int latNo = (int)(nowLatVar / blockLat);
        int lonNo = (int)(nowLonVar / blockLon);

        return new Point (latNo, lonNo);
    }

    /**
     * The block lists must already exist, so MarkerBlockInit runs first. A position outside the
     * grid is filed under the clamped index.
     */
    public void MarkerBlockAddMarkerToBlock(NorikaeMarker marker, LatLng position) {

        Point p = MarkerBlockNoFromPosition(position);
        List<NorikaeMarker> list = MarkerBlockList(p);
        list.add(marker);
    }

    public List<NorikaeMarker> MarkerBlockList (Point p) {
        return blockList.get(MarkerBlockPointToNo(p));
    }

    /**
     * Every marker in the grid, row by row. It serves as the text-input candidates and as the set
     * searched by title or key.
     */
    public List<NorikaeMarker> MarkerBlockMergedList () {

        List<NorikaeMarker> array = new ArrayList<NorikaeMarker>();

        for (int y = 0; y < mMarkerBlockMaxLng; y ++) {
            for (int x = 0; x < mMarkerBlockMaxLat; x ++) {
                List<NorikaeMarker> ary = MarkerBlockList(new Point(x, y));
                array.addAll(ary);
            }
        }

        return array;
    }

    /**
     * Averages the positions of all block markers whose option title equals the given title, and
     * returns null when none match. For example, two matches at latitudes 35.10 and 35.20 give
     * 35.15.
     */
    public WGSLatLon MarkerBlockAnnotationAVGCoord(String title) {

        List<NorikaeMarker> array = MarkerBlockMergedList();

        double totallLat = 0;
        double totallLng = 0;
        int cnt = 0;
        for (NorikaeMarker elem : array) {
            MarkerOptions options = elem.markerOptions;
            if (StringUtil.isEqual(options.getTitle(), title)) {
                cnt ++;
                totallLat += elem.position().latitude;
                totallLng += elem.position().longitude;
            }
        }

        WGSLatLon res = null;
        if (cnt != 0) {
            res = new WGSLatLon(totallLat / cnt, totallLng / cnt);
        }

        return res;
    }

    /**
     * Queues the block's markers with the current state and records the block as added. The map
     * markers appear when the stack lists are flushed.
     */
    public void MarkerBlockAddAddedBlock(Point p) {

        List<NorikaeMarker> array = MarkerBlockList(p);
        for (NorikaeMarker m : array) {

            MarkerStack stackObj = new MarkerStack();
            stackObj.marker = m;
            stackObj.markerState = markerState;

            MarkerStackListAdd(stackObj);
        }

        addedBlockList.add(p);
    }

    /**
     * Removes both map variants of each marker and drops the references, so a later flush creates
     * them again from the stored options.
     */
    public void MarkerBlockRemoveAddedBlock(Point p) {

        List<NorikaeMarker> ary = MarkerBlockList(p);
        for (NorikaeMarker nodeObj : ary) {
            if (nodeObj.marker != null) {
                nodeObj.marker.remove();
                nodeObj.marker = null;
            }
            if (nodeObj.markerMin != null) {
                nodeObj.markerMin.remove();
                nodeObj.markerMin = null;
            }
        }

        addedBlockList.remove(p);
    }

    /**
     * Compares the blocks on the map with newList: blocks missing from newList are removed, new
     * ones are queued, and then all queued markers are drawn.
     */
    public void MarkerBlockAddListToMap(List<Point> newList) {

        // *******ブロック単位で処理を回す*******
        MarkerStackListInit();

        // A copy is iterated because removing a block changes addedBlockList.
        List<Point> tempList = new ArrayList<Point>(addedBlockList);
        for (Point oldP : tempList) {
            int index = newList.indexOf(oldP);
            if (index < 0) {
                // 存在しないのでRemove
                MarkerBlockRemoveAddedBlock(oldP);
            }
        }

        for (Point newP : newList) {
            int index = addedBlockList.indexOf(newP);
            if (index < 0) {
                // 存在しないのでAdd
                MarkerBlockAddAddedBlock(newP);
            }
        }

        MarkerStackListFlush();
        MarkerStackListFinalize();
    }

    public List<NorikaeMarker> MarkerBlockAddedList() {

        List<NorikaeMarker> array = new ArrayList<NorikaeMarker>();

        for (Point p : addedBlockList) {
            List<NorikaeMarker> ary = MarkerBlockList(p);
            for (NorikaeMarker m : ary) {
                array.add(m);
            }
        }

        return array;
    }

    /**
     * Finds the block marker whose full or mini map marker has the given ID, searching only the 3
     * × 3 blocks around p.
     */
    public NorikaeMarker getMarkerFromBlock (String markerId, Point p) {
        NorikaeMarker obj = null;

        List<Point> blkPnts = MarkerBlockAroundList(p);
        for (Point blkPnt : blkPnts) {

            List<NorikaeMarker> ary = MarkerBlockList(blkPnt);
            for (NorikaeMarker m : ary) {

                if (m.marker != null) {
                    if (m.marker.getId().equals(markerId)) {
                        obj = m;
                        break;
                    }
                }

                if (m.markerMin != null) {
                    if (m.markerMin.getId().equals(markerId)) {
                        obj = m;
                        break;
                    }
                }

            }

            if (obj != null) {
                break;
            }
        }

        return obj;
    }

    /**
     * Compares the given string with each marker's name field and returns the first hit in the 3 ×
     * 3 blocks around p.
     */
    public NorikaeMarker MarkerBlockMarker(String name, Point p) {

        NorikaeMarker mark = null;

        List<Point> blkPnts = MarkerBlockAroundList(p);
        for (Point blkPnt : blkPnts) {

            List<NorikaeMarker> ary = MarkerBlockList(blkPnt);
            for (NorikaeMarker m : ary) {

                if (m.name.equals(name)) {
                    mark = m;
                    break;
                }
            }

            if (mark != null) {
                break;
            }
        }

        return mark;
    }

    /**
     * Searches the whole grid for the first marker with the given route-search key, and returns
     * null when none has it.
     */
    public NorikaeMarker MarkerBlockMarkerNR(String NR) {

        NorikaeMarker marker = null;

        List<NorikaeMarker> array = MarkerBlockMergedList();
        for (NorikaeMarker elem : array) {
            if (StringUtil.isEqual(elem.nameForRouteSearch, NR)) {
                marker = elem;
                break;
            }
        }

        return marker;
    }

    /**
     * Matches only full-size map markers; a mini marker or a null argument gives null.
     */
    public NorikaeMarker MarkerBlockMarker (Marker marker, Point p) {
        NorikaeMarker obj = null;

        if (marker != null) {
            List<Point> blkPnts = MarkerBlockAroundList(p);
            for (Point blkPnt : blkPnts) {

                List<NorikaeMarker> ary = MarkerBlockList(blkPnt);
                for (NorikaeMarker m : ary) {

                    if (m.marker != null) {
                        if (m.marker.equals(marker)) {
                            obj = m;
                            break;
                        }
                    }
                }

                if (obj != null) {
                    break;
                }
            }
        }

        return obj;
    }

    /**
     * Works out the needed state from the zoom and, only when it differs from the current one,
     * queues every marker in the added blocks again with the new state. For example, zooming from
     * 15 to 17 moves markers from mini to full.
     */
    public void MarkerBlockUpdateZoom (CameraPosition camPos) {

        List<NorikaeMarker> array = MarkerBlockAddedList();

        NorikaeMarkerState needState = NorikaeMarkerState.InVisivle;

        if (camPos.zoom > markerZoomMinLimit) {
            needState = NorikaeMarkerState.VisibleNormal;
        } else if (camPos.zoom > markerZoomLimit) {
            needState = NorikaeMarkerState.VisibleMin;
        }

        if (markerState != needState) {
            markerState = needState;

            {
                MarkerStackListInit();

                for (NorikaeMarker m : array) {

                    MarkerStack stackObj = new MarkerStack();
                    stackObj.markerState = markerState;
                    stackObj.marker = m;

                    MarkerStackListAdd(stackObj);
                }

                MarkerStackListFlush();
                MarkerStackListFinalize();
            }
         }
    }

    /**
     * Entry point for camera changes, skipped until loadMarker finishes. When the camera target
     * enters another block, the 3 × 3 set around it replaces the blocks on the map; the zoom state
     * is checked afterwards.
     */
    public void MarkerBlockUpdate (CameraPosition camPos) {

        if (!isReadyMarkerBlock) {
            return;
        }

        LogManager.d ("zoom: " + camPos.zoom + ",pos:" + camPos.target.toString());

        Point p = MarkerBlockNoFromPosition(camPos.target);
        // Point equality compares coordinates, so panning within one block skips the block diff.
        if (!currentBlockPoint.equals(p)) {
            currentBlockPoint = p;

            List<Point> list = MarkerBlockAroundList(currentBlockPoint);
            MarkerBlockAddListToMap(list);
        }

        MarkerBlockUpdateZoom(camPos);
    }

    /**
     * Must be called before MarkerStackListAdd, which uses these lists without creating them.
     */
    public void MarkerStackListInit () {
        MarkerStackListLandmark = new ArrayList<MarkerStack>();
        MarkerStackListBusStop = new ArrayList<MarkerStack>();
        MarkerStackListStation = new ArrayList<MarkerStack>();
    }

    public void MarkerStackListFinalize () {
        MarkerStackListLandmark = null;
        MarkerStackListBusStop = null;
        MarkerStackListStation = null;
    }

    /**
     * Markers of unknown item type are not queued.
     */
    public void MarkerStackListAdd (MarkerStack obj) {
        if (obj != null) {
            if (obj.marker.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {

                MarkerStackListLandmark.add(obj);

            } else if ((obj.marker.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP) ||
                    (obj.marker.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY)) {

                MarkerStackListBusStop.add(obj);

            } else if (obj.marker.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {

                MarkerStackListStation.add(obj);
            }
        }
    }

    public void MarkerStackListFlush () {
        MarkerStackListFlushInner(MarkerStackListLandmark);
        MarkerStackListFlushInner(MarkerStackListBusStop);
        MarkerStackListFlushInner(MarkerStackListStation);
    }

    /**
     * Applies each entry's state. The other size variant is hidden first, and the needed map
     * marker is created from its stored options the first time it is shown.
     */
    public void MarkerStackListFlushInner (List<MarkerStack> array) {
        for (MarkerStack obj : array) {

            NorikaeMarker marker = obj.marker;
            switch (obj.markerState) {
                case VisibleMin:
                {
                    MarkerSetVisible(marker.marker, false);

                    if (marker.markerMin == null) {
                        marker.markerMin = mMap.addMarker(marker.markerOptionsMin);
                    }
                    MarkerSetVisible(marker.markerMin, true);
                }
                break;

                case VisibleNormal:
                {
                    MarkerSetVisible(marker.markerMin, false);

                    if (marker.marker == null) {
                        marker.marker = mMap.addMarker(marker.markerOptions);
                    }
                    MarkerSetVisible(marker.marker, true);
                }
                break;

                case InVisivle:
                {
                    MarkerSetVisible(marker.marker, false);
                    MarkerSetVisible(marker.markerMin, false);
                }
                break;
            }

        }
    }
 
 	/**
 	 * Records a chosen endpoint in history under the request language. Free map points, which have
 	 * unknown type, are not recorded, and the route-search key is kept only for transit types.
 	 */
 	private void HistoryAdd(String nameForTextView, String keyForRoutesearch,
                            WGSLatLon latLng, NorikaeMarker.ITEM_TYPE itemType) {

        if (itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN) {
            return;
        }

        JDSNorikaeHistoryData data = new JDSNorikaeHistoryData();
        data.mName = JDSTranslateDataManager.getInstance().localizedString(nameForTextView);
        if (itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP
                || itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION
                || itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {

            data.mNameForRouteSearch = keyForRoutesearch;

        }

        data.mLatLng = latLng;
        data.mItemType = itemType;
        data.mDate = Calendar.getInstance();

        JDSNorikaeHistoryDataManager.getInstance().DataAdd(
                this.getApplicationContext(), CommonUtil.getRequestLanguageId(), data);
    }

    /**
     * Shows the progress dialog that onMapReady dismisses, finds the map fragment and requests the
     * map. The main thread sleeps 600 ms before the request is made.
     */
    private void MapInit() {

        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, this.ID(), false);
        mProgressDialog.show();

        mapFragment = (MySupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.MapViewArea);

        try {
            Thread.sleep(300 * 2);
            mapFragment.getMapAsync(this);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
        MapInitOnReady(googleMap);
    }

    /**
     * Order matters here: the listeners and tiles need mMap, InfoWindowInit needs mMap and the
     * fragment, and startLoadData ends by building markers on this map.
     */
    private void MapInitOnReady(GoogleMap map) {

        mMap = map;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setOnMapLongClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMarkerClickListener(this);
        // Each camera change goes through MarkerBlockUpdate, which swaps blocks and marker sizes.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition pos) {
                MarkerBlockUpdate(pos);
            }
        });

        OriginalOnlineMapTileInit(mMap);

        // Location updates are started here only when the top-norikae setting is off.
        if (!JDSBuildConfig.isEnableTopNorikae()) {
            initLocationService();
        }


        setCameraFirstPos(mMap);

        InfoWindowInit();

        // Config値が空の場合は処理を行わない
        if (!StringUtil.isEmpty(getString(R.string.url_railmap_nodelist))) {
            LogManager.i("before startLoadData");

            startLoadData();
        }
    }

////////////////////////////////////以下アンケートAPI関連/////////////////////////////////////////
    private void QuestionInit() { QuestionExistSet(false); }

    /**
     * Set on the load worker thread, and read on the main thread by BundleSetParam and
     * QuestionStartActivityIfNeed.
     */
    private boolean QuestionExist() { return mQuestionExist; }

    private void QuestionExistSet (boolean flag) { mQuestionExist = flag; }

    @WorkerThread
    private void QuestionExistLoad() {
        if (JDSBuildConfig.isEnableQuestionNorikae()) {
            QuestionDataLoader2 loader = new QuestionDataLoader2();
            boolean flag = loader.load(JDSQuestionUtil.Type.Default);
            QuestionExistSet(flag);
        }
    }

    /**
     * Clears the flag before opening the questionnaire, so it is offered once for each load that
     * sets the flag.
     */
    private void QuestionStartActivityIfNeed() {
        if (QuestionExist()) {
            QuestionExistSet(false);

            Intent intent = new Intent(this, QuestionActivity.class);
            intent.putExtra("TYPE", JDSQuestionUtil.Type.Default.ordinal());
            startIntent(intent, true);
        }
    }

////////////////////////////////////以下TrafficInfo関連/////////////////////////////////////////
    private void TrafficInfoInit() { TrafficInfoSet(false); }

    private boolean TrafficInfo() { return mTrafficInfo; }

    private void TrafficInfoSet (boolean flag) { mTrafficInfo = flag; }

    /**
     * Only the NagoyaKotsu build target loads traffic information.
     */
    @WorkerThread
    private void TrafficInfoLoad() {
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu)
        {
            NorikaeTrafficDataLoader loader = new NorikaeTrafficDataLoader();
            boolean flag = loader.load();
            TrafficInfoSet(flag);
        }
    }

    /**
     * Checks traffic information again on resume, but only after the first load has built markers
     * and while no traffic dialog is on screen.
     */
    private void TrafficInfoLoadOnBackground() {
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu)
        {
            if (isReadyMarkerBlock) {
                if (mTrafficInfoAlertDialog == null ||
                        !mTrafficInfoAlertDialog.isShowing()) {
                    LogManager.d("");

                    AsyncTask<Void, Void, Boolean> loader = new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            TrafficInfoLoad();
                            return new Boolean(true);
                        }

                        @Override
                        protected void onPostExecute(Boolean ret) {
                            TrafficInfoStartActivityIfNeed();
                        }
                    };
                    loader.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Clears the flag and asks, in a dialog that cannot be cancelled, whether to open the traffic
     * page in the web view.
     */
    private void TrafficInfoStartActivityIfNeed() {
        if (TrafficInfo()) {
            TrafficInfoSet(false);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("");
            alert.setMessage(getString(R.string.common_traffic_question));
            alert.setCancelable(false);
            alert.setPositiveButton (android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(NorikaeTouchActivity.this, WebViewActivity.class);
                    intent.putExtra("URL", getString(R.string.url_web_traffic));
                    intent.putExtra("TITLE", getString(R.string.common_traffic_information));
                    startIntent(intent, true);
                }
            });
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            mTrafficInfoAlertDialog = alert.create();
            mTrafficInfoAlertDialog.show();
        }
    }

}
