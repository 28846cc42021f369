/*
 * Runs a transit route search from intent extras, draws the selected result on a Google map, and
 * fills a header summary and a detail list for it. onCreate prepares the search state, header,
 * tabs and the map fragment. The async map callback configures the map and places the start and
 * goal markers, and only then starts the background search, because drawing the result needs mMap.
 * Each finished search, and each prev/next tap, passes one result through SearchDataLoadComplete,
 * which refreshes the title, camera, header, overlays and list from the finder cached in
 * mSearchLoader. A time change rewrites the date extras, clears the finder and repeats the whole
 * search, while sensor callbacks move a position marker.
 */
package jp.lg.nagano.pref.naganonavi.routemap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeAnnaiLinkParam;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailUtil;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Gateway;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSet;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station_map.JDSNorikaeStationMapData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station_map.JDSNorikaeStationMapDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateSingleDataLoader;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;
import jp.lg.nagano.pref.naganonavi.common.point_information.APPPointInformationInterface;
import jp.lg.nagano.pref.naganonavi.common.point_information.APPPointInformationLayout;
import jp.lg.nagano.pref.naganonavi.common.web.APPWebLayout;
import jp.lg.nagano.pref.naganonavi.routemap.adapter.APPRouteAdapter;
import jp.lg.nagano.pref.naganonavi.routemap.adapter.APPRouteAdapterInterface;

//------------------------------------------------------------------------------------------
//  class
//------------------------------------------------------------------------------------------
public class APPRouteMapActivity extends CommonActivity
        implements OnMapReadyCallback,
        APPRouteAdapterInterface,
        APPPointInformationInterface
{
    //------------------------------------------------------------------------------------------
    //  constant/static
    //------------------------------------------------------------------------------------------
    public static WGSLatLon startLatLng;
    /**
     * Together with startLatLng, this is set on the background thread each time SearchDataLoad
     * builds a new finder, to the start and goal coordinates parsed from the extras. Being static,
     * both values are shared by every instance of this activity.
     */
    public static WGSLatLon goalLatLng;
    public static final String BUNDLE_KEY_CAMERA_POSITION = "cam_pos";
    public static final String BUNDLE_KEY_CAMERA_ZOOM    = "cam_zoom";
    private static final long APPRouteMapDelayEnableMinute = 60*2;
    /**
     * Recomputed by MapMarkerInit: true only when the start coordinate lies inside the
     * latitude/longitude rectangle given by the hellocycle_target string resources, bounds
     * included.
     */
    public static boolean dispHelloCycle=false;

    //------------------------------------------------------------------------------------------
    //  enum
    //------------------------------------------------------------------------------------------
    private enum CameraMode
    {
        /**
         * Sensor updates leave the camera alone, and the position marker turns with the device
         * direction.
         */
        Normal,
        /**
         * The camera follows each sensor update and sets its bearing to the direction, while the
         * position marker stays unrotated.
         */
        Track,
    }

    //------------------------------------------------------------------------------------------
    //  private field
    //------------------------------------------------------------------------------------------
    private GoogleMap mMap;
    /**
     * Route lines drawn by the last MapUpdate, kept so the next candidate or search can remove
     * them; null before the first draw.
     */
    private ArrayList<Polyline> mPolylines;
    private JDSProgressDialog mProgressDialog;
    /**
     * Set to Normal by MapCameraInit and changed only through MapCameraSetMode.
     */
    private CameraMode mCameraMode;
    /**
     * Created lazily by the first SensorUpdate after the map is ready; after that it is only moved
     * and rotated.
     */
    private Marker mGpsMarker;
    /**
     * -1 marks an unknown direction; any negative value keeps the marker unrotated.
     */
    private float mCurrentDirection;
    /**
     * Last non-null location passed to onChange; null until one arrives.
     */
    private WGSLatLon mCurrentLocation;
    /**
     * Row whose accessory was tapped last; onSelect reads its line and direction names, so it must
     * be set before a timetable is selected.
     */
    private NorikaeDetailData mLastNorikaeDetailData;
    /**
     * Route finder holding all results. It is null until a search finishes and again after a time
     * change resets it; SearchDataLoad reuses it whenever it is non-null.
     */
    private NorikaeRouteFinder mSearchLoader;
    /**
     * Zero-based index of the candidate on screen, kept between 0 and SearchRouteNoMax by the
     * prev/next handlers.
     */
    private int mSearchRouteNo;
    /**
     * Stop markers drawn by the last MapUpdate, removed together with mPolylines.
     */
    private ArrayList<Marker> mMarkers;
    /**
     * Start and goal markers, replaced on every MapMarkerInit.
     */
    private Marker mStartMarker;
    private Marker mGoalMarker;

    //------------------------------------------------------------------------------------------
    //  override activity
    //------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Sentinels: no location yet and direction -1, so SensorUpdate does nothing and marker
        // rotation stays off until real readings arrive.
        mCurrentLocation  = null;
        mCurrentDirection = -1;

        // The views looked up below exist only after this call, which receives the layout id.
        super.onCreate(savedInstanceState, R.layout.activity_routemap);

        ((TextView) this.findViewById(R.id.textview_title)).setText(this.Title());

        // Resets to candidate 0 with no finder, so SearchRouteNoMax stays -1 and the title has no
        // count until the background search finishes.
        this.SearchInit();

        this.UIInit();

        // Starts the async map load; the search itself begins in MapOnReady, not here.
        this.MapInit();

        // Only the bus location button is prepared here; rows arrive with the first ListUpdate.
        this.ListInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen name on every start, including returns from other activities.
        JDSTrackingManager.getInstance().sendScreenName("ルートマップ");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    //------------------------------------------------------------------------------------------
    //  sensor
    //------------------------------------------------------------------------------------------
    public void onChange(WGSLatLon location)
    {
        // Null readings are dropped, so the last known position stays in use.
        if (location != null)
        {
            mCurrentLocation = location;
            this.SensorUpdate(location, mCurrentDirection);
        }
    }

    public void onChange(float direction)
    {
        // Stored even without a location: SensorUpdate then returns early, and the value is
        // applied on the next location fix.
        mCurrentDirection = direction;

        this.SensorUpdate(mCurrentLocation, mCurrentDirection);
    }

    private void SensorUpdate(WGSLatLon latLng, float direction)
    {
        // Needs both a position and a ready map. Readings before onMapReady are skipped rather
        // than queued, although the location itself has already been stored in mCurrentLocation.
        if (latLng == null || mMap == null)
        {
            return;
        }

        LatLng location = new LatLng(latLng.Lat, latLng.Lon);

        // The first usable reading creates the marker; later ones reuse it.
        if (mGpsMarker == null)
        {
            MarkerOptions options = new MarkerOptions();
            options.position(location);
            // The marker rotates only with a valid, non-negative direction in Normal mode. In
            // Track mode the camera bearing carries the direction, so the marker stays at 0 and
            // does not turn twice.
            if (direction >= 0 && mCameraMode == CameraMode.Normal)
            {
                options.rotation(direction);
            }
            else
            {
                options.rotation(0);
            }
            // The icon is scaled to MARKER_SIZE_MYPOS on both sides and anchored at its centre, so
            // the centre of the icon sits on the coordinate.
            Bitmap bitmap = ImageUtil.ImageResize(getResources(), R.drawable.ico_mypos_for_map, APPCommonUtil.MARKER_SIZE_MYPOS, APPCommonUtil.MARKER_SIZE_MYPOS);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            options.anchor(0.5f, 0.5f);
            options.zIndex(APPCommonUtil.MAP_Z_INDEX_MYPOS);
            mGpsMarker = mMap.addMarker(options);
        }
        else
        {
            // Same rotation rule as at creation, applied on every update.
            mGpsMarker.setPosition(location);
            if (direction >= 0 && mCameraMode == CameraMode.Normal)
            {
                mGpsMarker.setRotation(direction);
            }
            else
            {
                mGpsMarker.setRotation(0);
            }
        }

        // Only Track mode moves the camera; see MapCameraUpdate.
        this.MapCameraUpdate(latLng, direction);

    }

    //------------------------------------------------------------------------------------------
    //  handler Bundle
    //------------------------------------------------------------------------------------------
    private String BundleStartName()
    {
        // Each Bundle getter reads the launching intent's extras on every call, so values later
        // written back with putExtra are seen.
        String res = JDSBundleUtil.getString(this.getIntent().getExtras(), "FROM_NAME");

        return res;
    }

    private String BundleStartNR()
    {
        String res = JDSBundleUtil.getString(this.getIntent().getExtras(), "FROM_NR");

        return res;
    }

    private WGSLatLon BundleStartLatLng()
    {
        String str = JDSBundleUtil.getString(this.getIntent().getExtras(), "FROM_LATLON");

        // A new WGSLatLon is parsed from the FROM_LATLON string on each call, so a caller may
        // change the result (MapCameraSetBundle sets its zoom) without affecting other callers.
        WGSLatLon res = new WGSLatLon(str);

        return res;
    }

    private String BundleGoalName()
    {
        String res = JDSBundleUtil.getString(this.getIntent().getExtras(), "TO_NAME");

        return res;
    }

    private String BundleGoalNR()
    {
        String res = JDSBundleUtil.getString(this.getIntent().getExtras(), "TO_NR");

        return res;
    }

    private WGSLatLon BundleGoalLatLng()
    {
        String str = JDSBundleUtil.getString(this.getIntent().getExtras(), "TO_LATLON");
        // Parsed fresh on each call, like the start coordinate.
        WGSLatLon res = new WGSLatLon(str);

        return res;
    }

    /**
     * Optional via point; a non-empty value turns walking off in the search.
     */
    private String BundlePass()
    {
        String res = JDSBundleUtil.getString(this.getIntent().getExtras(), "PASS_NR1");

        return res;
    }

    private WGSLatLon BundleCameraPosition()
    {
        // The initial camera centres on the start point.
        return this.BundleStartLatLng();
    }

    private float BundleCameraZoom()
    {
        // Fixed initial zoom level, used by MapCameraSetBundle.
        return 14;
    }

    private Calendar BundleCalendar()
    {
        // May return null; onClickTimeChange then does nothing.
        Calendar res = JDSBundleUtil.getCalendarInteger(this.getIntent().getExtras());

        return res;
    }

    private void BundleCalendarSet(Calendar calendar)
    {
        if (calendar != null)
        {
            int year  = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March (2) is stored as 3. Hours come from the
            // 24-hour field, so 11 pm is stored as 23.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day   = calendar.get(Calendar.DAY_OF_MONTH);
            int hour  = calendar.get(Calendar.HOUR_OF_DAY);
            int min   = calendar.get(Calendar.MINUTE);

            //  getExtras() returns a copy, so write to the intent itself
            this.getIntent().putExtra("YEAR", year);
            this.getIntent().putExtra("MONTH", month);
            this.getIntent().putExtra("DAY", day);
            this.getIntent().putExtra("HOUR", hour);
            this.getIntent().putExtra("MIN", min);
        }
    }

    private TimeType BundleTimeType()
    {
        // Read once per new search into the finder's mParamTimeType.
        TimeType res = JDSBundleUtil.getTimeTypeInteger(this.getIntent().getExtras());

        return res;
    }

    //------------------------------------------------------------------------------------------
    //  base
    //------------------------------------------------------------------------------------------
    public String Title()
    {
        String res;

        // SearchRouteNoMax is -1 both before a finder exists and when it holds zero results.
        if (this.SearchRouteNoMax() < 0)
        {
            //  no search result yet
            res = this.getString(R.string.route_search_result);
        }
        else
        {
            // The display is one-based: with 3 results and index 1 the title becomes the label
            // followed by 2/3.
            res = String.format("%s %d/%d", this.getString(R.string.route_search_result), this.SearchRouteNo() + 1, this.SearchRouteNoMax() + 1);
        }

        return res;
    }

    //------------------------------------------------------------------------------------------
    //  search
    //------------------------------------------------------------------------------------------
    private void SearchInit()
    {
        // Index 0 matches onPostExecute, which always shows the first result.
        this.SearchRouteNoSet(0);

        // A null finder makes the next SearchDataLoad run a real search.
        this.SearchDataInit();
    }

    private int SearchRouteNo()
    {
        return mSearchRouteNo;
    }

    private void SearchRouteNoSet(int no)
    {
        mSearchRouteNo = no;
    }

    private int SearchRouteNoMax()
    {
        int res;

        if (this.SearchDataLoader() == null)
        {
            res = -1;
        }
        else
        {
            // Highest valid index: a ResultCount of 3 gives 2, and a ResultCount of 0 gives -1,
            // the same as the unloaded case.
            res = this.SearchDataLoader().ResultCount() - 1;
        }

        return res;
    }

    private void SearchDataInit()
    {
        mSearchLoader = null;
    }

    private NorikaeRouteFinder SearchDataLoader()
    {
        return mSearchLoader;
    }

    private void SearchDataLoaderSet(NorikaeRouteFinder loader)
    {
        mSearchLoader = loader;
    }

    private HashMap<String, String> SearchDataParamMap()
    {
        // The rail mode comes from application metadata via Gateway and is the only entry in the
        // map.
        String railMode = Gateway.metaDataValue(JDSApplicationManager.getInstance().getApplicationContext());

        // Copied into a final local so the initializer block of the anonymous HashMap can capture
        // it.
        final String railMode2 = railMode;

        HashMap<String, String> res = new HashMap<String, String>()
        {
            {
                put("strRailMode", railMode2);
            }
        };

        return res;
    }

    private void SearchDataLoad()
    {
        // The task is tagged with this activity's ID and registered with JDSAsyncTaskManager
        // before it runs.
        JDSAsyncTask<Void, Void, Boolean> task =
                new JDSAsyncTask<Void, Void, Boolean>(this.ID())
                {
                    //  variable
                    JDSProgressDialog dialog;

                    //  override
                    @Override
                    protected void onPreExecute()
                    {
                        // The progress dialog covers the whole load and is dismissed in
                        // onPostExecute.
                        this.dialog = JDSProgressDialogManager.getInstance().dialog(APPRouteMapActivity.this, APPRouteMapActivity.this.ID(), false);
                        this.dialog.show();
                    }

                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        Boolean               res = null;
                        NorikaeRouteFinder loader = APPRouteMapActivity.this.SearchDataLoader();

                        // An existing finder is reused: no new search runs, only a 500 ms wait
                        // before success is reported.
                        if (loader != null)
                        {
                            try
                            {
                                final int delayTime = 500;

                                Thread.sleep(delayTime);
                            }
                            catch (InterruptedException ex)
                            {
                                ex.printStackTrace();
                            }

                            res = Boolean.TRUE;
                        }
                        else
                        {
                            // When company links are enabled, their data is refreshed and awaited
                            // on this background thread before the search starts.
                            if (JDSBuildConfig.isEnableRouteCompanyLink()) {
                                CompanyLinkDataManager.getInstance().update(APPRouteMapActivity.this);
                                CompanyLinkDataManager.getInstance().waitUpdateProcess();
                            }

                            // Every search parameter comes from the intent extras.
                            loader = new NorikaeRouteFinder();
                            loader.mParamNameFrom  = APPRouteMapActivity.this.BundleStartName();
                            loader.mParamLatLngFrom = APPRouteMapActivity.this.BundleStartLatLng();
                            loader.mParamEkiFrom  = APPRouteMapActivity.this.BundleStartNR();
                            loader.mParamNameTo    = APPRouteMapActivity.this.BundleGoalName();
                            loader.mParamLatLngTo  = APPRouteMapActivity.this.BundleGoalLatLng();
                            loader.mParamEkiTo     = APPRouteMapActivity.this.BundleGoalNR();
                            loader.mParamEkiPass1   = APPRouteMapActivity.this.BundlePass();
                            loader.mParamTimeType = APPRouteMapActivity.this.BundleTimeType();
                            loader.mParamTargetTime = APPRouteMapActivity.this.BundleCalendar();
                            // Walking starts enabled and is turned off by either check below.
                            loader.mParamWithWalk = true;

                            // Walking is turned off when a via station is set, or for FIRST and
                            // LAST time types. For example, a FIRST search with no via station
                            // still has walking off.
                            if (!StringUtil.isEmpty(loader.mParamEkiPass1)) {
                                loader.mParamWithWalk = false;
                            }

                            if (loader.mParamTimeType == TimeType.FIRST
                                    || loader.mParamTimeType == TimeType.LAST) {
                                loader.mParamWithWalk = false;
                            }

                            // Applied to every new search; the rail mode itself travels in
                            // mParamMap below.
                            loader.mParamRailModeDefaultNoSet = true;

                            // Static copies of the endpoints, written from this background thread.
                            APPRouteMapActivity.startLatLng = loader.mParamLatLngFrom;
                            APPRouteMapActivity.goalLatLng  = loader.mParamLatLngTo;

                            HashMap<String, String> paramMap = APPRouteMapActivity.this.SearchDataParamMap();
                            loader.mParamMap = paramMap;

                            // The search runs synchronously here. Result is then requested for
                            // each index on this background thread, with the same flag the UI
                            // uses, before the finder is published.
                            loader.load(JDSApplicationManager.getInstance().getApplicationContext());
                            for (int i = 0; i < loader.ResultCount(); i++) {
                                loader.Result(JDSApplicationManager.getInstance().getApplicationContext(), i, true);
                            }

                            // Published only after loading and result retrieval, so UI code that
                            // later reads the finder sees it already loaded.
                            APPRouteMapActivity.this.SearchDataLoaderSet(loader);

                            res = Boolean.TRUE;
                        }

                        return res;
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        super.onPostExecute(result);

                        // The dialog is dismissed before any result handling, including the
                        // failure alert.
                        JDSProgressDialogManager.getInstance().dismissIfNeed(this.dialog);

                        // Always shows candidate 0. SearchInit and onClickTimeChange reset the
                        // index to 0 before loading, which keeps the header and the index in step.
                        JDSNorikaeRouteResult route = APPRouteMapActivity.this.SearchDataLoader().Result(JDSApplicationManager.getInstance().getApplicationContext(), 0, true);

                        APPRouteMapActivity.this.SearchDataLoadComplete(route);
                    }
                };

        // Registered with the manager before it is started.
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    private void SearchDataLoadComplete(JDSNorikaeRouteResult route)
    {
        // A null result counts as failure and ends the activity through the alert.
        if (route == null)
        {
            this.SearchDataLoadFailed();
        }
        else
        {
            ((TextView) this.findViewById(R.id.textview_title)).setText(this.Title());

            // The camera fits start and goal before the overlays are drawn; MapUpdate fits them
            // again after drawing.
            this.MapCameraSetBoundingBox();

            this.HeaderUpdate(route);

            // Map overlays are redrawn before the list, and the list then decides whether the bus
            // button shows.
            this.MapUpdate(route);

            this.ListUpdate(route);
        }
    }

    private void SearchDataLoadFailed()
    {
        this.SearchDataLoadFailedDefault();
    }

    private void SearchDataLoadFailedDefault()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Not cancelable, so the OK button, which finishes the activity, is the only way out.
        alert.setCancelable(false);
        alert.setTitle("");
        alert.setMessage(R.string.err_msg_route_found_faild);

        alert.setPositiveButton(this.getString(R.string.common_comfirm_ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                APPRouteMapActivity.this.finish();
            }
        });

        alert.show();
    }


    //------------------------------------------------------------------------------------------
    //  UI
    //------------------------------------------------------------------------------------------
    private void UIInit()
    {
        // Also run again by onClickTimeChange, which puts the header back in its hidden state,
        // restyles and rebinds the candidate buttons, and returns to the Map tab.
        this.HeaderInit();

        this.TabInit();
    }

    private void HeaderInit()
    {
        //  init
        this.findViewById(R.id.textview_time).setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the header's layout space while no result is shown.
        this.findViewById(R.id.textview_fare_icon).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.textview_fare).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.textview_norikae_icon).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.textview_noriake).setVisibility(View.INVISIBLE);

        //  style
        UIUtil.ViewSetBackgroundDrawableOval(this.findViewById(R.id.textview_fare_icon), this.getResources().getColor(R.color.app_color_main), this.getResources().getColor(R.color.app_color_main));

        //  candidate
        this.HeaderCandidateInit();
    }

    /**
     * Shows the fields hidden by HeaderInit and then fills each from the given route.
     */
    private void HeaderUpdate(JDSNorikaeRouteResult route)
    {
        //  init
        this.findViewById(R.id.textview_time).setVisibility(View.VISIBLE);
        this.findViewById(R.id.textview_fare_icon).setVisibility(View.VISIBLE);
        this.findViewById(R.id.textview_fare).setVisibility(View.VISIBLE);
        this.findViewById(R.id.textview_norikae_icon).setVisibility(View.VISIBLE);
        this.findViewById(R.id.textview_noriake).setVisibility(View.VISIBLE);

        //  time
        this.HeaderUpdateTime(route);

        //  fare
        this.HeaderUpdateFare(route);

        //  norikae
        this.HeaderUpdateNorikae(route);

        //  candidate
        this.HeaderCandidateUpdate();
    }

    private void HeaderUpdateTime(JDSNorikaeRouteResult route)
    {
        // HH:mm gives 24-hour times, for example 09:05 or 21:40.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        String strDep = "";
        String strArr = "";

        // Walk-only routes take their times from the finder's walk-only fields. Otherwise
        // departure is the first leg's start time and arrival is the route's ArrTime.
        if (route.IsWalkOnly == true)
        {
            strDep = dateFormat.format(this.SearchDataLoader().timeOnlyWalkDeparting);
            strArr = dateFormat.format(this.SearchDataLoader().timeOnlyWalkArriving);
        }
        else
        {
            strDep = dateFormat.format(route.NorikaePath.getRoutes().get(0).getFromDateTime());
            strArr = dateFormat.format(route.ArrTime);
        }

        int min = route.DurationMin;

        String strDuration = "";
        // Duration examples: 45 shows 45 with the minute label, 135 shows 2 hours 15 minutes, and
        // 120 drops the minute part to show only 2 hours.
        if (min < 60)
        {
            strDuration = String.format("%d%s", min, this.getString(R.string.common_min));
        }
        else
        {
            int hour = min / 60;
            min = min % 60;

            if (min > 0)
            {
                strDuration = String.format("%d%s %d%s", hour, this.getString(R.string.common_hour), min, this.getString(R.string.common_min));
            }
            else
            {
                strDuration = String.format("%d%s", hour, this.getString(R.string.common_hour));
            }
        }

        ((JDSTextView) (this.findViewById(R.id.textview_time))).setText(String.format("%s -> %s (%s)", strDep, strArr, strDuration));
    }

    /**
     * Fills the fare slot with a taxi fare, a walking label or a transit fare.
     */
    private void HeaderUpdateFare(JDSNorikaeRouteResult route)
    {
        if (route.IsWalkOnly == true)
        {
            GpSetList gpsets = route.GpSetLists.get(0);
            // Only a car route with a known positive taxi fare shows an amount. The text is the
            // prefix (the rough-fare label for OSM routes), then the fare via
            // StringUtil.formattedNumber, the yen label, and the distance in metres.
            if (route.IsUseCar == true && gpsets != null && gpsets.TaxiFare > 0)
            {
                String prefix = "";
                if (route.IsOSM == true) {
                    prefix = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.rough_fare);
                }

                String str = String.format("%s%s%s %sm", prefix, StringUtil.formattedNumber(gpsets.TaxiFare), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_yen), StringUtil.formattedNumber(gpsets.DistanceMeter));
                ((JDSTextView) (this.findViewById(R.id.textview_fare))).setText(str);
            }
            else
            {
                // Walk-only routes without a taxi fare show the walking-route label instead of an
                // amount.
                String str = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_walking_route);
                ((JDSTextView) (this.findViewById(R.id.textview_fare))).setText(str);
            }
        }
        else
        {
            // Transit fare from NorikaePath, printed as a plain integer followed by the yen label.
            int fare = route.NorikaePath.getFare();
            ((JDSTextView) (this.findViewById(R.id.textview_fare))).setText(String.format("%d%s", fare, this.getString(R.string.common_yen)));
        }
    }

    private void HeaderUpdateNorikae(JDSNorikaeRouteResult route)
    {
        // Walk-only routes reuse the transfer slot to show the distance of the first segment list.
        if (route.IsWalkOnly == true)
        {
            ((JDSTextView) (this.findViewById(R.id.textview_norikae_icon))).setText(this.getString(R.string.distance));

            ((JDSTextView) (this.findViewById(R.id.textview_noriake))).setText(StringUtil.formattedDistance(route.GpSetLists.get(0).DistanceMeter));
        }
        else
        {
            int num = 0;

            //  transfers = split count - 1
            if (route.norikaeCountUseSplit() > 1)
            {
                // A split count of 0 or 1 leaves 0 transfers; 3 splits show 2.
                num = route.norikaeCountUseSplit() - 1;
            }

            ((JDSTextView) (this.findViewById(R.id.textview_norikae_icon))).setText(this.getString(R.string.common_norikae));

            ((JDSTextView) (this.findViewById(R.id.textview_noriake))).setText(String.format("%d%s", num, this.getString(R.string.common_norikae_step)));
        }
    }

    private void HeaderCandidateInit()
    {
        //  prev
        this.HeaderCandidateSetEnable(this.findViewById(R.id.layout_prev), false);

        // Enabling only changes a background colour, so the handlers check the bounds themselves.
        this.findViewById(R.id.layout_prev).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // At index 0 the tap does nothing.
                if (APPRouteMapActivity.this.SearchRouteNo() != 0)
                {
                    APPRouteMapActivity.this.SearchRouteNoSet(APPRouteMapActivity.this.SearchRouteNo() - 1);

                    // Re-renders from the cached finder; no new search is run.
                    APPRouteMapActivity.this.SearchDataLoadComplete(APPRouteMapActivity.this.SearchDataLoader().Result(JDSApplicationManager.getInstance().getApplicationContext(), APPRouteMapActivity.this.SearchRouteNo(), true));
                }
            }
        });

        //  next
        this.HeaderCandidateSetEnable(this.findViewById(R.id.layout_next), false);

        this.findViewById(R.id.layout_next).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Before a finder exists SearchRouteNoMax is -1, so taps do nothing; at the last
                // candidate they also do nothing.
                if (APPRouteMapActivity.this.SearchRouteNo() < APPRouteMapActivity.this.SearchRouteNoMax())
                {
                    APPRouteMapActivity.this.SearchRouteNoSet(APPRouteMapActivity.this.SearchRouteNo() + 1);

                    APPRouteMapActivity.this.SearchDataLoadComplete(APPRouteMapActivity.this.SearchDataLoader().Result(JDSApplicationManager.getInstance().getApplicationContext(), APPRouteMapActivity.this.SearchRouteNo(), true));
                }
            }
        });
    }

    /**
     * Both buttons are set enabled, then greyed at the ends. With a single result (max 0), both
     * end up grey.
     */
    private void HeaderCandidateUpdate()
    {
        this.HeaderCandidateSetEnable(this.findViewById(R.id.layout_prev), true);
        if (this.SearchRouteNo() == 0)
        {
            this.HeaderCandidateSetEnable(this.findViewById(R.id.layout_prev), false);
        }

        this.HeaderCandidateSetEnable(this.findViewById(R.id.layout_next), true);
        if (this.SearchRouteNo() == this.SearchRouteNoMax())
        {
            this.HeaderCandidateSetEnable(this.findViewById(R.id.layout_next), false);
        }
    }

    /**
     * Only the background colours change (main with a pressed colour, or flat grey); the view
     * stays clickable either way.
     */
    private void HeaderCandidateSetEnable(View view, boolean flag)
    {
        if (flag == true)
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, this.getResources().getColor(R.color.app_color_main), this.getResources().getColor(R.color.app_color_main_select), 0, 0, 0);
        }
        else
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, this.getResources().getColor(R.color.app_color_gray), this.getResources().getColor(R.color.app_color_gray), 0, 0, 0);
        }
    }

    /**
     * Map hides layout_list and List shows it.
     */
    private enum TabMode { Map, List }

    private void TabInit()
    {
        HashMap<TabMode, LinearLayout> layoutMap = this.TabLayoutMap();

        // The loop variable is final, so each click listener captures its own tab.
        for(final TabMode mode : TabMode.values())
        {
            LinearLayout layout = layoutMap.get(mode);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(layout, this.getResources().getColor(R.color.color_white), this.getResources().getColor(R.color.color_select), 0, 0, 0);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    TabSetSelect(mode);
                }
            });
        }

        // Every init starts on the Map tab.
        this.TabSetSelect(TabMode.Map);
    }

    /**
     * Builds a fresh map of the tab layouts from findViewById on each call; the two helpers below
     * do the same for the tab titles and underline views.
     */
    private HashMap<TabMode, LinearLayout> TabLayoutMap()
    {
        HashMap<TabMode, LinearLayout> res = new HashMap<TabMode, LinearLayout>()
        {
            {
                put(TabMode.Map,  (LinearLayout)APPRouteMapActivity.this.findViewById(R.id.layout_tab_map));
                put(TabMode.List, (LinearLayout)APPRouteMapActivity.this.findViewById(R.id.layout_tab_list));
            }
        };

        return res;
    }

    private HashMap<TabMode, JDSTextView> TabTextViewMap()
    {
        HashMap<TabMode, JDSTextView> res = new HashMap<TabMode, JDSTextView>()
        {
            {
                put(TabMode.Map,  (JDSTextView)APPRouteMapActivity.this.findViewById(R.id.textview_tab_map));
                put(TabMode.List, (JDSTextView)APPRouteMapActivity.this.findViewById(R.id.textview_tab_list));
            }
        };

        return res;
    }

    private HashMap<TabMode, View> TabBottomViewMap()
    {
        HashMap<TabMode, View> res = new HashMap<TabMode, View>()
        {
            {
                put(TabMode.Map,  APPRouteMapActivity.this.findViewById(R.id.view_tab_map_bottom));
                put(TabMode.List, APPRouteMapActivity.this.findViewById(R.id.view_tab_list_bottom));
            }
        };

        return res;
    }

    /**
     * Resets the tab to plain text with a hidden underline, then makes it bold and shows the
     * underline when flag is true.
     */
    private void TabSetState(TabMode mode, boolean flag)
    {
        HashMap<TabMode, JDSTextView> textviewMap = this.TabTextViewMap();
        HashMap<TabMode, View> bottomViewMap      = this.TabBottomViewMap();

        textviewMap.get(mode).setTypeface(Typeface.DEFAULT);

        bottomViewMap.get(mode).setVisibility(View.INVISIBLE);

        if (flag)
        {
            textviewMap.get(mode).setTypeface(Typeface.DEFAULT_BOLD);

            bottomViewMap.get(mode).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one tab is marked; the list panel is GONE on the Map tab and VISIBLE on the List
     * tab.
     */
    private void TabSetSelect(TabMode mode)
    {
        if (mode == TabMode.Map)
        {
            this.TabSetState(TabMode.Map, true);
            this.TabSetState(TabMode.List, false);

            this.findViewById(R.id.layout_list).setVisibility(View.GONE);
        }
        else
        {
            this.TabSetState(TabMode.Map, false);
            this.TabSetState(TabMode.List, true);

            this.findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
        }
    }


    //------------------------------------------------------------------------------------------
    //  map
    //------------------------------------------------------------------------------------------
    private void MapInit()
    {
        // The camera mode and buttons are set up before the map exists; their handlers use mMap
        // only when tapped.
        this.MapCameraInit();
        this.MapButtonInit();

        // The progress dialog stays up until MapOnReady dismisses it.
        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, this.ID(), false);
        mProgressDialog.show();

        MySupportMapFragment map = (MySupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        // onMapReady is called later with the map; until then mMap is null and SensorUpdate skips
        // its work.
        map.getMapAsync(this);
    }

    private void MapOnReady(GoogleMap map)
    {
        // Dismissed first, so the search's own dialog replaces it.
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

        mMap = map;

        mMap.getUiSettings().setMapToolbarEnabled(false);

        // The built-in location layer is off; SensorUpdate draws its own position marker instead.
        mMap.setMyLocationEnabled(false);
        // Rotation and tilt gestures are off, so only the Track camera mode changes the bearing.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        this.OriginalOnlineMapTileInit(mMap);
        this.OSMCopyrightInit((JDSTextView)this.findViewById(R.id.textview_osm_copyright));

        // Order matters: the camera and the start and goal markers need mMap, and the search
        // starts last because its completion draws on the map.
        this.MapCameraSetBundle();

        this.MapMarkerInit();

        this.SearchDataLoad();
    }

    /**
     * Replaces all route overlays with those of one result.
     */
    private void MapUpdate(JDSNorikaeRouteResult route)
    {
        // The previous candidate's lines and stop markers are removed first, so prev/next taps and
        // new searches do not stack overlays.
        if (mPolylines != null)
        {
            for (Polyline elm : mPolylines)
            {
                elm.remove();
            }
        }

        if (mMarkers != null)
        {
            for (Marker elm : mMarkers)
            {
                elm.remove();
            }
        }

        // Fresh lists, so the next MapUpdate removes only what this call adds.
        mPolylines = new ArrayList<Polyline>();
        mMarkers   = new ArrayList<Marker>();

        // Line colours for rail and bus; any other type falls back to app_color_gray_deep below.
        HashMap<NorikaeRouteFinder.GpType, Integer> polylineColorMap = new HashMap<NorikaeRouteFinder.GpType, Integer>()
        {
            {
                put(NorikaeRouteFinder.GpType.Rail, getResources().getColor(R.color.app_color_blue));
                put(NorikaeRouteFinder.GpType.Bus,  getResources().getColor(R.color.app_color_green));
            }
        };

        // Deeper colours for the wider second line drawn under solid segments.
        HashMap<NorikaeRouteFinder.GpType, Integer> polylineStrokeColorMap = new HashMap<NorikaeRouteFinder.GpType, Integer>()
        {
            {
                put(NorikaeRouteFinder.GpType.Rail, getResources().getColor(R.color.app_color_blue_deep));
                put(NorikaeRouteFinder.GpType.Bus,  getResources().getColor(R.color.app_color_green_deep));
            }
        };

        // Only rail and bus segments get stop icons, so walk and taxi segments add no markers.
        HashMap<NorikaeRouteFinder.GpType, Integer> iconMap = new HashMap<NorikaeRouteFinder.GpType, Integer>()
        {
            {
                put(NorikaeRouteFinder.GpType.Rail, R.drawable.ico_map_station);
                put(NorikaeRouteFinder.GpType.Bus,  R.drawable.ico_busstop);
            }
        };

        // Walk and taxi segments are dotted, and a dotted segment gets no second, wider line.
        HashMap<NorikaeRouteFinder.GpType, PatternItem> patternMap = new HashMap<NorikaeRouteFinder.GpType, PatternItem>()
        {
            {
                put(NorikaeRouteFinder.GpType.Walk, new Dot());
                put(NorikaeRouteFinder.GpType.Taxi, new Dot());
            }
        };

        for (GpSetList gpsl : route.GpSetLists)
        {
            // Segments with a null Type are skipped entirely: no line and no markers.
            if (gpsl.Type != null)
            {
                BitmapDescriptor icon = null;
                if (iconMap.get(gpsl.Type) != null)
                {
                    icon = BitmapDescriptorFactory.fromResource(iconMap.get(gpsl.Type));
                }

                // Two option sets with the same points: one for the main line and one for the
                // wider second line.
                PolylineOptions polyOptions       = new PolylineOptions().geodesic(true);
                PolylineOptions polyOptionsStroke = new PolylineOptions().geodesic(true);

                for (GpSet gs : gpsl.GpSets)
                {
                    polyOptions.add(gs.LatLon.toLatLng());

                    polyOptionsStroke.add(gs.LatLon.toLatLng());

                    // A marker is added for each point that names a station. It is titled with the
                    // localized station name and centred on the point.
                    if (gs.Station != null)
                    {
                        if (icon != null)
                        {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(gs.LatLon.toLatLng());
                            markerOptions.title(JDSTranslateDataManager.getInstance().localizedString(gs.Station));
                            markerOptions.icon(icon);
                            markerOptions.zIndex(APPCommonUtil.MAP_Z_INDEX_POINT);
                            markerOptions.anchor(0.5f, 0.5f);

                            mMarkers.add(mMap.addMarker(markerOptions));
                        }
                    }
                }

                // null for every type except walk and taxi, which makes the line solid.
                PatternItem pattern         = patternMap.get(gpsl.Type);
                int         polylineColor       = getResources().getColor(R.color.app_color_gray_deep);
                int         polylineStrokeColor = getResources().getColor(R.color.app_color_gray_deep);
                if (polylineColorMap.get(gpsl.Type) != null)
                {
                    polylineColor = polylineColorMap.get(gpsl.Type);
                }

                if (polylineStrokeColorMap.get(gpsl.Type) != null)
                {
                    polylineStrokeColor = polylineStrokeColorMap.get(gpsl.Type);
                }

                // The main line is drawn at MAP_Z_INDEX_OVERLAY with POLYLINE_WIDTH and rounded
                // caps at both ends.
                Polyline polyline = mMap.addPolyline(polyOptions);
                polyline.setZIndex(APPCommonUtil.MAP_Z_INDEX_OVERLAY);
                polyline.setWidth(APPCommonUtil.POLYLINE_WIDTH);
                polyline.setColor(polylineColor);
                polyline.setStartCap(new RoundCap());
                polyline.setEndCap(new RoundCap());

                if (pattern != null)
                {
                    // setPattern takes a list, filled here with one Dot per point; for example, 5
                    // points give 5 Dot items, and the map repeats the pattern along the line.
                    List<PatternItem> patterns = Arrays.asList(new PatternItem[polyline.getPoints().size()]);
                    Collections.fill(patterns, pattern);

                    polyline.setPattern(patterns);
                }

                mPolylines.add(polyline);

                // Solid lines get a second polyline over the same points, drawn with
                // POLYLINE_WIDTH_STROKE, the deep colour and MAP_Z_INDEX_OVERLAY_LOW.
                if (pattern == null)
                {
                    //  stroke
                    polyline = mMap.addPolyline(polyOptionsStroke);
                    polyline.setZIndex(APPCommonUtil.MAP_Z_INDEX_OVERLAY_LOW);
                    polyline.setWidth(APPCommonUtil.POLYLINE_WIDTH_STROKE);
                    polyline.setColor(polylineStrokeColor);
                    polyline.setStartCap(new RoundCap());
                    polyline.setEndCap(new RoundCap());

                    mPolylines.add(polyline);
                }
            }
        }

        // Fits the camera to start and goal once the new overlays are drawn.
        this.MapCameraSetBoundingBox();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // The map fragment delivers the map here once it is ready.
        this.MapOnReady(googleMap);
    }

    private void MapCameraInit()
    {
        // Normal is the starting mode, so sensor updates do not move the camera at first.
        mCameraMode = CameraMode.Normal;
    }

    /**
     * Sensor updates move the camera only in Track mode; MapCameraUpdateNormal leaves it
     * unchanged.
     */
    private void MapCameraUpdate(WGSLatLon latLon, float direction)
    {
        if (mCameraMode == CameraMode.Normal)
        {
            this.MapCameraUpdateNormal(latLon, direction);
        }
        else
        {
            this.MapCameraUpdateTrack(latLon, direction);
        }
    }

    private void MapCameraUpdateNormal(WGSLatLon latLng, float direciton)
    {
    }

    /**
     * Keeps the current zoom, sets tilt to 0 and the bearing to the direction, and centres on the
     * reported point.
     */
    private void MapCameraUpdateTrack(WGSLatLon latLng, float direciton)
    {
        // Nothing moves until a first location has been stored.
        if (mCurrentLocation != null)
        {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng.toLatLng(), mMap.getCameraPosition().zoom, 0.0f, direciton)));
        }
    }

    /**
     * Resets the camera to the start point at zoom 14 without animation; used when the map becomes
     * ready and after a time change.
     */
    private void MapCameraSetBundle()
    {
        WGSLatLon cameraPos = this.BundleCameraPosition();
        cameraPos.zoom = this.BundleCameraZoom();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cameraPos.Lat, cameraPos.Lon), cameraPos.zoom));
    }

    /**
     * Animates to a box that holds the start and goal from the extras, with 100 px padding; route
     * points between them are not added to the box.
     */
    private void MapCameraSetBoundingBox()
    {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(this.BundleStartLatLng().toLatLng());
        builder.include(this.BundleGoalLatLng().toLatLng());

        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    /**
     * The UI and camera changes are applied before mCameraMode changes; neither helper reads the
     * field.
     */
    private void MapCameraSetMode(CameraMode mode)
    {
        if (mode == CameraMode.Normal)
        {
            this.MapCameraSetModeNormal();
        }
        else
        {
            this.MapCameraSetModeTrack();
        }

        mCameraMode = mode;
    }

    /**
     * Resets bearing and tilt to 0 at the current zoom, centred on getLatestWGS passed through
     * clipLimitedArea.
     */
    private void MapCameraSetModeNormal()
    {
        this.findViewById(R.id.view_move).setSelected(false);
        ((ImageView) this.findViewById(R.id.imageview_move)).setImageResource(R.drawable.ico_map_direction);
        ((TextView) this.findViewById(R.id.textview_move)).setTextColor(this.getResources().getColor(R.color.color_text));

        WGSLatLon wgs = clipLimitedArea(this.getLatestWGS());
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(wgs.toLatLng(), mMap.getCameraPosition().zoom, 0.0f, 0.0f)));
    }

    /**
     * Marks the button selected and jumps to the current location when one is known; later sensor
     * updates keep the camera following.
     */
    private void MapCameraSetModeTrack()
    {
        this.findViewById(R.id.view_move).setSelected(true);
        ((ImageView) this.findViewById(R.id.imageview_move)).setImageResource(R.drawable.ico_map_direction);
        ((TextView) this.findViewById(R.id.textview_move)).setTextColor(this.getResources().getColor(R.color.color_white));

        if (mCurrentLocation != null)
        {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentLocation.Lat, mCurrentLocation.Lon)));
        }
    }

    /**
     * view_move toggles between the two modes, while view_location always switches to Normal,
     * which re-centres the camera.
     */
    private void MapButtonInit()
    {
        UIUtil.ViewSetBackgroundDrawableOval(this.findViewById(R.id.view_move), this.getResources().getColor(R.color.color_white), this.getResources().getColor(R.color.color_select));
        this.findViewById(R.id.view_move).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCameraMode == CameraMode.Normal)
                {
                    APPRouteMapActivity.this.MapCameraSetMode(CameraMode.Track);
                }
                else
                {
                    APPRouteMapActivity.this.MapCameraSetMode(CameraMode.Normal);
                }
            }
        });

        UIUtil.ViewSetBackgroundDrawableOval(this.findViewById(R.id.view_location), this.getResources().getColor(R.color.color_white), this.getResources().getColor(R.color.color_select));
        this.findViewById(R.id.view_location).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                APPRouteMapActivity.this.MapCameraSetMode(CameraMode.Normal);
            }
        });
    }

    /**
     * Called when the map becomes ready and again after a time change. Existing start and goal
     * markers are removed before new ones are added, so only one of each exists.
     */
    private void MapMarkerInit()
    {
        //  start
        BitmapDescriptor bmpDesc = BitmapDescriptorFactory.fromResource(APPCommonUtil.PointTypeResourceIDMap().get(APPCommonUtil.PointType.Start));

        MarkerOptions options = new MarkerOptions();
        options.position(this.BundleStartLatLng().toLatLng());
        options.title(this.BundleStartName());
        options.draggable(false);
        options.icon(bmpDesc);
        options.zIndex(APPCommonUtil.MAP_Z_INDEX_POINT);
        if (mStartMarker != null)
        {
            mStartMarker.remove();
        }
        mStartMarker = mMap.addMarker(options);

        // Each bound is parsed from a string resource. A start exactly on the maximum latitude
        // still counts as inside, because only strictly greater or smaller values set false.
        if (this.BundleStartLatLng().toLatLng().latitude > Double.parseDouble(this.getString(R.string.hellocycle_target_maxlat)) ||
                this.BundleStartLatLng().toLatLng().longitude > Double.parseDouble(this.getString(R.string.hellocycle_target_maxlon)) ||
                this.BundleStartLatLng().toLatLng().latitude < Double.parseDouble(this.getString(R.string.hellocycle_target_minlat)) ||
                this.BundleStartLatLng().toLatLng().longitude < Double.parseDouble(this.getString(R.string.hellocycle_target_minlon))
        ){
            dispHelloCycle=false;
        }else{
            dispHelloCycle=true;
        }

        //  goal
        bmpDesc = BitmapDescriptorFactory.fromResource(APPCommonUtil.PointTypeResourceIDMap().get(APPCommonUtil.PointType.Goal));

        MarkerOptions goalMarkerOptions = new MarkerOptions();
        goalMarkerOptions.position(this.BundleGoalLatLng().toLatLng());
        goalMarkerOptions.title(this.BundleGoalName());
        goalMarkerOptions.draggable(false);
        goalMarkerOptions.icon(bmpDesc);
        goalMarkerOptions.zIndex(APPCommonUtil.MAP_Z_INDEX_POINT);
        if (mGoalMarker != null)
        {
            mGoalMarker.remove();
        }
        mGoalMarker = mMap.addMarker(goalMarkerOptions);
    }

    //------------------------------------------------------------------------------------------
    //  list
    //------------------------------------------------------------------------------------------
    private void ListInit()
    {
        this.ListButtonInit();
    }

    private void ListUpdate(JDSNorikaeRouteResult route)
    {
        //  list
        List<NorikaeDetailData> array = NorikaeDetailUtil.getNorikaeDetailDataArray(this, this.SearchDataLoader(), route);

        // Blank NorikaeDetailData entries extend the list for the adapter: one when
        // JapanTaxiIsEnable holds, one when TimeChangeIsEnable holds, and always one trailing
        // entry.
        if (APPRouteAdapter.JapanTaxiIsEnable(array) == true)
        {
            array.add(new NorikaeDetailData());
        }

        if (APPRouteAdapter.TimeChangeIsEnable(this.SearchDataLoader()) == true)
        {
            array.add(new NorikaeDetailData());
        }

        //  trailing row
        array.add(new NorikaeDetailData());

        // A new adapter replaces the old one on every update; ListButtonUpdate then reads its
        // items back.
        APPRouteAdapter adapter = new APPRouteAdapter(this, this, 0, array, this.SearchDataLoader());
        ListView listView = (ListView)this.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        this.ListButtonUpdate();
    }

    @Override
    public void onClickAccessory(final APPCommonUtil.TransportationType transportationType, final String nameNoLocalize, final NorikaeDetailData data, final boolean hasKeito)
    {
        // Stored for onSelect, which builds its keito parameter from this row.
        mLastNorikaeDetailData = data;

        // Transportation types other than Station and Bus are ignored.
        if (transportationType == APPCommonUtil.TransportationType.Station)
        {
            // In the query, lang is the request language and name is the URL-encoded unlocalized
            // stop name. keito is rosenName(directionName) with each part encoded separately and
            // the parentheses left literal.
            String URL = String.format("%slang=%s&name=%s", this.getString(R.string.url_station_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(nameNoLocalize));
            if (hasKeito) {
                URL += String.format("&keito=%s(%s)", JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.rosenName), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.directionName));
            }
            ((APPWebLayout) this.findViewById(R.id.layout_web)).open(this, APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Station), this.getString(R.string.timetable), URL);
        }
        else if (transportationType == APPCommonUtil.TransportationType.Bus)
        {
            // Same URL shape as the station case, built on the bus timetable base URL with the bus
            // colour and title.
            String URL = String.format("%slang=%s&name=%s", this.getString(R.string.url_bus_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(nameNoLocalize));
            if (hasKeito) {
                URL += String.format("&keito=%s(%s)", JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.rosenName), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.directionName));
            }
            ((APPWebLayout) this.findViewById(R.id.layout_web)).open(this, APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Bus), this.getString(R.string.bus_timetable), URL);
        }
    }

    private void ListPointInformationDataLoad(APPCommonUtil.TransportationType transportationType, String nameNoLocalize)
    {
        // Final copies so the anonymous task can capture the arguments.
        final String           nameNoLocalize2     = nameNoLocalize;
        final APPCommonUtil.TransportationType transportationType2 = transportationType;

        JDSAsyncTask<Void, Void, Boolean> task =
            new JDSAsyncTask<Void, Void, Boolean>(this.ID())
            {
                //  variable
                JDSSuggestAPIData data;
                JDSProgressDialog dialog;
                boolean        enableStationMap;

                //  override
                @Override
                protected void onPreExecute()
                {
                    this.dialog = JDSProgressDialogManager.getInstance().dialog(APPRouteMapActivity.this, APPRouteMapActivity.this.ID(), false);
                    this.dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params)
                {
                    //  response
                    this.data = new JDSSuggestAPIData();
                    // Both name fields start as the unlocalized name; mNameRouteSearch keeps it
                    // for the timetable URLs built in onSelect.
                    this.data.mName            = nameNoLocalize2;
                    this.data.mNameRouteSearch = nameNoLocalize2;

                    //  yomi
                    JDSTranslateSingleDataLoader loader = new JDSTranslateSingleDataLoader();
                    // The reading is loaded for LANGID_YOMI; the display name is replaced by a
                    // translation only when the request language is not Japanese.
                    this.data.mYomi = loader.load(nameNoLocalize2, CommonUtil.LANGID_YOMI);

                    if (CommonUtil.isRequestLanguageIDJP() == false)
                    {
                        this.data.mName = loader.load(nameNoLocalize2, CommonUtil.getRequestLanguageId());
                    }

                    // Only stations check for a station map, which counts as available when the
                    // loader returns data with a non-empty mMaps list.
                    this.enableStationMap = false;
                    if (transportationType2 == APPCommonUtil.TransportationType.Station)
                    {
                        JDSNorikaeStationMapDataLoader mapLoader = new JDSNorikaeStationMapDataLoader();
                        JDSNorikaeStationMapData       map       = mapLoader.load(nameNoLocalize2);

                        if (map != null && CommonUtil.isListEmpty(map.mMaps) == false)
                        {
                            this.enableStationMap = true;
                        }
                    }

                    // Waits 500 ms before reporting success, as the route search does.
                    try
                    {
                        final int delayTime = 500;

                        Thread.sleep(delayTime);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    return Boolean.TRUE;
                }

                @Override
                protected void onPostExecute(Boolean result)
                {
                    super.onPostExecute(result);

                    JDSProgressDialogManager.getInstance().dismissIfNeed(this.dialog);

                    // Runs on the UI thread after the dialog is dismissed.
                    APPRouteMapActivity.this.ListPointInformationDataLoadComplete(transportationType2, this.data, this.enableStationMap);
                }
            };

        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    private void ListPointInformationDataLoadComplete(APPCommonUtil.TransportationType transportationType, final JDSSuggestAPIData data, boolean enableStationMap)
    {
        // Opens the point information panel with this activity as its listener; selections come
        // back through onSelect.
        if (data != null)
        {
            ((APPPointInformationLayout)this.findViewById(R.id.layout_point_information)).open(this, this, transportationType, data);
        }
    }

    @Override
    public void onSelect(APPCommonUtil.PointInformationType informationType, APPCommonUtil.TransportationType transportationType, JDSSuggestAPIData data)
    {
        // Relies on mLastNorikaeDetailData set by onClickAccessory. Unlike that method, keito is
        // always appended and the name comes from mNameRouteSearch.
        if (informationType == APPCommonUtil.PointInformationType.StationTimetable)
        {
            String URL = String.format("%slang=%s&name=%s&keito=%s(%s)", this.getString(R.string.url_station_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data.mNameRouteSearch), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.rosenName), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.directionName));
            ((APPWebLayout) this.findViewById(R.id.layout_web)).open(this, APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Station), this.getString(R.string.timetable), URL);
        }
        else if (informationType == APPCommonUtil.PointInformationType.BusTimetable)
        {
            String URL = String.format("%slang=%s&name=%s&keito=%s(%s)", this.getString(R.string.url_bus_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data.mNameRouteSearch), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.rosenName), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.directionName));
            ((APPWebLayout)this.findViewById(R.id.layout_web)).open(this, APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Bus), this.getString(R.string.bus_timetable), URL);
        }
    }

    /**
     * The bus location button stays hidden until ListButtonUpdate finds a bus leg; its oval uses
     * the bus colour.
     */
    private void ListButtonInit()
    {
        this.findViewById(R.id.layout_norikae_bus_location).setVisibility(View.GONE);
        UIUtil.ViewSetBackgroundDrawableOval(this.findViewById(R.id.view_norikae_bus_location), APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Bus), this.getResources().getColor(R.color.color_select));
    }

    /**
     * Joins the route into a comma-separated string. Transfer points add their arrival and
     * departure station names, and pass points add the line name, or the literal 徒歩 when both
     * sides are walk.
     */
    private String ListButtonRouteData(ArrayList<NorikaeDetailData> array)
    {
        String res = "";

        if (CommonUtil.isListEmpty(array) == false)
        {
            for (int i = 0; i < array.size(); i++)
            {
                NorikaeDetailData elm = array.get(i);

                String suffix = "";
                // The separator is skipped only at the last index. For example, a transfer row
                // with only departure A, a pass row on line L and a transfer row with only arrival
                // B give A,L,B.
                if (i < array.size() - 1)
                {
                    suffix = ",";
                }

                if (elm.pointType == NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint)
                {
                    if (elm.ekiArrNoLocalize != null)
                    {
                        res += (elm.ekiArrNoLocalize + suffix);
                    }

                    if (elm.ekiDepNoLocalize != null)
                    {
                        res += (elm.ekiDepNoLocalize + suffix);
                    }
                }
                else if (elm.pointType == NorikaeDetailData.NorikaeDetailItemPointType.PassPoint)
                {
                    if (elm.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.walk && elm.rideTypeDep == NorikaeDetailData.NorikaeDetailItemRideType.walk)
                    {
                        res += ("徒歩" + suffix);
                    }
                    else
                    {
                        res += (elm.lineNameNoLocalize + suffix);
                    }
                }
            }
        }

        return res;
    }

    /**
     * True as soon as one element has bus on both its arrival and departure side.
     */
    private boolean ListButtonIsIncludeBus(ArrayList<NorikaeDetailData> array)
    {
        boolean res = false;

        if (CommonUtil.isListEmpty(array) == false)
        {
            for (NorikaeDetailData elm : array)
            {
                if (elm.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.bus && elm.rideTypeDep == NorikaeDetailData.NorikaeDetailItemRideType.bus)
                {
                    res = true;
                    break;
                }
            }
        }

        return res;
    }

    private void ListButtonUpdate()
    {
        // Hidden first, so a route without buses leaves no button from the previous route.
        this.findViewById(R.id.layout_norikae_bus_location).setVisibility(View.GONE);

        ListView listView = (ListView)this.findViewById(R.id.listview);
        if (listView != null)
        {
            APPRouteAdapter adapter = ((APPRouteAdapter)listView.getAdapter());

            if (adapter != null)
            {
                // Items are read back from the adapter, so the blank rows added in ListUpdate are
                // included.
                ArrayList<NorikaeDetailData> array = new ArrayList<NorikaeDetailData>();

                for (int i = 0; i < adapter.getCount(); i++)
                {
                    NorikaeDetailData item = adapter.getItem(i);
                    array.add(item);
                }

                if (this.ListButtonIsIncludeBus(array) == true)
                {
                    //  route
                    final String data = this.ListButtonRouteData(array);

                    // Shown only when the route string is non-empty.
                    if (!StringUtil.isEmpty(data))
                    {
                        this.findViewById(R.id.layout_norikae_bus_location).setVisibility(View.VISIBLE);
                        // The listener is replaced on each update and captures this route's
                        // string. A tap opens the bus location page with that string URL-encoded
                        // in the route parameter.
                        this.findViewById(R.id.view_norikae_bus_location).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                String URL = String.format("%slang=%s&route=%s", APPRouteMapActivity.this.getString(R.string.url_norikae_bus_location), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data));
                                ((APPWebLayout)APPRouteMapActivity.this.findViewById(R.id.layout_web)).open(APPRouteMapActivity.this, APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Bus), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_bus_location), URL);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onClickAccessoryLandmark(WGSLatLon latLng)
    {
        Intent intent = new Intent(this, JDSLandmarkMapActivity.class);
        // The landmark map opens in its List mode, with the tapped point in WGSLatLon string form
        // as TO_LATLON.
        intent.putExtra("KEY_ACTIVITY_MODE", new Integer(JDSLandmarkMapActivity.InitialMode.List.ordinal()));
        intent.putExtra("TO_LATLON", latLng.toString());

        startIntent2(intent, true);
    }

    @Override
    public void onClickNorikaeAnnaiLink(int position)
    {
        ListView listView = (ListView)this.findViewById(R.id.listview);

        // Link parameters come from the tapped row position, the finder and the current list
        // adapter; the resulting URL is logged and passed to launchWebBrowser.
        NorikaeAnnaiLinkParam param = NorikaeDetailUtil.NorikaeAnnaiLinkParam(position, this.SearchDataLoader(), (ArrayAdapter)listView.getAdapter());

        String URL = NorikaeDetailUtil.NorikaeAnnaiLinkParam2URL(param);

        LogManager.d("URL[" + URL + "]");

        this.launchWebBrowser(URL);
    }

    @Override
    public void onClickURLLink(String URL)
    {
        // Row links go to launchWebBrowser unchanged.
        this.launchWebBrowser(URL);
    }

    @Override
    public void onClickTimeChange(int deltaMinute)
    {
        Calendar calendar = this.BundleCalendar();

        // Without a calendar in the extras, nothing happens.
        if (calendar != null)
        {
            // Cloned so the shift does not modify the Calendar returned by BundleCalendar. For
            // example, 23:50 plus 30 gives 00:20 on the next day, because add rolls the date over.
            Calendar calendar2 = (Calendar)calendar.clone();

            LogManager.d(String.format("time[%s]", calendar2.toString()));

            calendar2.add(Calendar.MINUTE, deltaMinute);

            LogManager.d(String.format("time2[%s]", calendar2.toString()));

            // Writes the shifted time back into the YEAR, MONTH, DAY, HOUR and MIN extras.
            this.BundleCalendarSet(calendar2);

            // Clearing the finder forces SearchDataLoad to run a new search instead of reusing the
            // old results.
            this.SearchDataInit();

            this.SearchRouteNoSet(0);

            // The header, candidate buttons and tabs return to their initial state, then the
            // camera and markers are reset. Old route lines stay until MapUpdate draws the new
            // result.
            this.UIInit();

            this.MapCameraSetBundle();

            this.MapMarkerInit();

            // Starts the new search with the shifted time.
            this.SearchDataLoad();
        }
    }

}
