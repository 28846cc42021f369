/*
 * Runs the app's top screen. onCreate sets up the weather panel, buttons, character image and
 * link, and a connectivity receiver, then handles any scheme intent; onStart refreshes them and
 * checks the login session in the background, opening the login web view when the check fails.
 * startTimer either reloads banners, top images and weather (at most once per five minutes, and
 * only after the views have measured sizes) or runs a Timer that rotates the banner and top image
 * on the main thread. Akita builds also load a treasure list and scan for BLE beacons; a close
 * enough beacon registers the find and opens its detail. Measured view sizes and prefetched
 * bitmaps are shared with background threads under locks.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoData;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.initial.InitialActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialData;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.weather.WeatherData;
import jp.draralor.kikaku.jorudanstyle.activity.weather.WeatherDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.weather.WeekWeatherFragment;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiver;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiverInterface;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSRequestParam;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.mainbutton.MainButtonManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.scheme.JDSSchemeManager;
import jp.draralor.kikaku.jorudanstyle.common.topcharalink.TopCharaLinkManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.configuration.JDSWiFiConfigurationUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiDataManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.select.JDSWiFiSelectManager;

/**
 * The screen's layout comes from InitialActivity. As ConnectionReceiverInterface it gets
 * onConnect/onDisconnect from the receiver registered in onCreate. As the BLE scan callback it
 * gets onScan once DataLoadComplete has started scanning.
 */
public class MainActivity3 extends InitialActivity implements ConnectionReceiverInterface, JDSBLEManager.OnScanCallback
{

    /**
     * Describes the banner slot. It is created in onCreate before any timer can run. The rotation
     * tick writes the current banner's activity, item id and bitmap, DisasterUpdate writes isSP,
     * and updateSpecialButton reads both.
     */
    public SPStore					spStore					= null;

	/**
	 * StateSet gets ScanRun when a beacon scan starts and ScanStop when a find stops it; mState is
	 * null until then.
	 */
	protected enum State {
		Init, RequestAuth, ScanRun, ScanStop,
	}

	private State					mState;
	/**
	 * Guards the two measured-size Points, which ViewSizeUpdate writes on the UI thread and
	 * LoadImages copies on a background thread.
	 */
	private Object					mLockForViewSize;

	/**
	 * Holds only the banners whose logo bitmap was prefetched. The background load replaces it and
	 * the rotation tick reads it.
	 */
	private List<SpecialData>		mSpecialItems;
	private List<TopImageData>		mTopImageItems;
	/**
	 * Index of the next banner to show. startTimer resets it to 0, and the tick wraps it back to 0
	 * once it reaches the list size.
	 */
	private int						mCurSpecialItem;
	private int						mCurTopImageItem;
	/**
	 * startTimer cancels the old timer before making a new one, and onPause and onDestroy cancel
	 * it, so startTimer never leaves two rotations running.
	 */
	private Timer					mTimerForSpecial		= null;
	/**
	 * Created with the activity on the main thread, so Runnables posted from the Timer thread
	 * touch views on the UI thread.
	 */
	private Handler					mHandler				= new Handler();
	/**
	 * Time in milliseconds of the last full reload. A value of 0, set by onConnect and by a
	 * weather point change, makes the next startTimer reload at once.
	 */
	private long					prevUpdateTimer			= 0;
	/**
	 * Starts empty, so the first non-empty point name always counts as a change in WeatherUpdate.
	 */
	public String	lastPointNameStr = "";

	// Weather
	private WeatherData				mWeatherItem;
    /**
     * Created only when week weather is enabled. Its station is set just before each hourly load
     * in LoadImages.
     */
    private JDSWeatherDataLoader mWeatherHourDataLoader;
    /**
     * Hourly forecast filled by the LoadImages background task and searched by WeatherApplyNew for
     * the current hour.
     */
    private ArrayList<JDSWeatherData>               mWeatherDataHourResp;
    /**
     * Created only when week weather is enabled, with a station from resources that
     * WeatherWeekLoadOnBackground may replace before each load.
     */
    private JDSWeatherDataLoader                    mWeatherWeekDataLoader;
    /**
     * Cleared before each weekly load so that a failed load shows the error toast and not an older
     * result.
     */
    private ArrayList<JDSWeatherData>               mWeatherDataWeekResp;

	//情報記事リンクの画像を格納
	private HashMap<String, Bitmap>	mImageDatas				=new HashMap<String, Bitmap>();
	/**
	 * Keeps a second LoadImages from starting while one is running; onPostExecute clears it.
	 */
	boolean	isLoadImages=false;
	/**
	 * Holds -1 until ViewSizeUpdate stores a positive measurement; ViewSizeIsValid refuses loading
	 * until both points are positive.
	 */
	private Point					mTopImageViewSizePX;
	private Point					mSpecialImageViewSizePX;

	/**
	 * Set by DataLoadComplete after the first treasure load, whatever its outcome, so onResume
	 * then rebuilds the table and loads the list again.
	 */
	private boolean					mYetLoadData;

    /**
     * When true, DataLoad skips the server check. onStart and LoadImages clear it unless the login
     * screen is marked visible.
     */
    private boolean mLoginSessionChecked;

	//　センサー
	private CustomSensor			mSensor;
	/**
	 * -1 means no compass reading yet; marker rotation is applied only for values of 0 or more.
	 */
	private float					mCurrentDirection		= -1;
	private WGSLatLon 				mCurLocation 			= null;


	private Marker                  mGpsMarker;

	/**
	 * Treasure matched by onScan. SetHantItem and SetHantItemComplete read it after the scan
	 * stops.
	 */
	private JDSTreasureData         mTargetData;
	/**
	 * Treasures keyed by their position in the loaded list; onScan searches its values for a
	 * beacon match.
	 */
	private HashMap<Integer, JDSTreasureData> mMarkerMap;

	/**
	 * Kept so onDestroy can unregister the receiver that onCreate registers.
	 */
	private ConnectionReceiver connectionReceiver;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run first: the build target and feature flags it sets are read by almost every
		// later step.
		JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));

		// The last argument is true only when this class is the one named as the launcher in
		// resources.
		super.onCreate(savedInstanceState, R.layout.activity_main, true,  CommonUtil.getClassFromName(getString(R.string.class_launcher)) == getClass());

		// Creates the size lock and the -1 points before anything can call ViewSizeIsValid, which
		// would fail on a null lock.
		ViewSizeInit();

		// Created before startTimer can schedule the tick that writes into it.
		this.spStore = new SPStore();

		ButtonsSetup();


		WeatherInit();

		WeatherUpdate();

        WiFiInit();

        // Treasure scanning starts only on Akita builds.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita) {
            StartTreasure();
        }

        // For English with disaster info on, both disaster labels shrink. The current pixel size
        // is turned into dp and reduced, for example 16 dp becomes 11 dp for the first label and
        // 13 dp for the second.
        if (getResources().getBoolean(R.bool.enable_disasterinfo) && StringUtil.isEqual(CommonUtil.getRequestLanguageId(), CommonUtil.LANGID_EN)) {
            ((TextView) findViewById(R.id.disaster_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonUtil.PXToDP(this, ((TextView) findViewById(R.id.disaster_text)).getTextSize()) - 5);
            ((TextView) findViewById(R.id.disaster_text2)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonUtil.PXToDP(this, ((TextView) findViewById(R.id.disaster_text2)).getTextSize()) - 3);
        }

        // With week weather, tapping the weather panel (the mini one if enabled) opens the weekly
        // forecast, and the spacer views are removed.
        if (JDSBuildConfig.isEnableWeekWeather()) {
            View view = findViewById(R.id.layout_weather);
            if (JDSBuildConfig.isEnableWeatherMini()) {
                view = findViewById(R.id.layout_weather_mini);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeatherViewOnClick();
                }
            });

            findViewById(R.id.weather_spcace).setVisibility(View.GONE);
            findViewById(R.id.weather_spcace2).setVisibility(View.GONE);

            mWeatherWeekDataLoader = new JDSWeatherDataLoader();
            mWeatherWeekDataLoader.mType = JDSWeatherDataLoader.TYPE.WEEK;
            mWeatherWeekDataLoader.mEki = getString(R.string.url_week_weather_eki);

            mWeatherHourDataLoader = new JDSWeatherDataLoader();
            mWeatherHourDataLoader.mType =  JDSWeatherDataLoader.TYPE.HOUR;
        }

		TopImageTitleTextViewInit();

		// Chara
		CharaInit();

		// Chara Link
		CharaLinkInit();

		// コネクションレシーバー登録
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connectionReceiver = new ConnectionReceiver(this);
		registerReceiver(connectionReceiver, filter);

		// Handles the launch intent the same way as intents delivered later.
		onNewIntent(getIntent());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("TOP");
		// Buttons, weather title, codes and Wi-Fi are refreshed on every return to the screen, not
		// just at creation.
		ButtonsSetup();
		WeatherUpdate();
		CodeManager.getInstance().update(getApplicationContext());
		WiFiUpdate();
        // ログイン画面から帰ってきた場合ログインセッションの確認を行う
        if (!APPCommonUtil.APPLoginActivityIsVisible) {
            mLoginSessionChecked = false;
        }
        // Rechecks the login session unless mLoginSessionChecked is still true.
        DataLoad();
	}

	@Override
	protected void onDestroy() {
		// Stops the rotation thread before the receiver is unregistered.
		if(mTimerForSpecial!=null)mTimerForSpecial.cancel();
		unregisterReceiver(connectionReceiver);
		super.onDestroy();
	}

	@Override public void onPause()
	{
		super.onPause();
		LogManager.i("");
		// Stops rotation while hidden. onResume restarts it through startTimer, which starts again
		// from the first banner and top image.
		if(mTimerForSpecial!=null)mTimerForSpecial.cancel();
	}

	@Override public void onResume()
	{
		super.onResume();
		LogManager.i("");
		// Either reloads when the data is over five minutes old or restarts the rotation with the
		// data already loaded.
		startTimer();
		// Once a load has finished, as in JDSTreasureMapActivity, each resume loads the treasures
		// still to find and scans for them again: a find stops the scan.
		if (mYetLoadData) {
			MarkerInit();
			BLEDataLoad();
		}
	}

	@Override
	public void onConnect() {
		LogManager.i("");
		prevUpdateTimer = 0;
		startTimer();
	}

	@Override
	public void onDisconnect() {
		LogManager.i("");
	}

    /**
     * Views have sizes only after layout, so the first focus change measures them and starts the
     * first load. Once both sizes are valid, later calls do nothing.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        LogManager.i("");
        boolean valid = ViewSizeIsValid();
        if(!valid){
	        ViewSizeUpdate();
	        if(ViewSizeIsValid()){
	        	startTimer();
	        }
        }

    }

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Stores the new intent so SchemeInit, which reads getIntent(), sees it rather than the
	    // launch intent.
	    setIntent(intent);

	    SchemeInit();
	}

	/**
	 * Only when scheme routing is enabled, and only if the scheme manager builds an intent from
	 * the current one, that intent is started.
	 */
	private void SchemeInit() {

	    if (JDSBuildConfig.isEnableSchemeNorikae()) {
	        Intent schemeIntent = JDSSchemeManager.getIntent(this, getIntent());
	        if (schemeIntent != null) {
	            startIntent(schemeIntent, false);
	        }
	    }
	}

	private void ViewSizeInit(){
		mLockForViewSize				= new Object();
        mTopImageViewSizePX             = new Point(-1,-1);
        mSpecialImageViewSizePX         = new Point(-1,-1);
	}

	/**
	 * Sizes are read outside the lock, and only positive values overwrite the stored ones, so a
	 * view not yet laid out (0x0) leaves the -1 markers in place.
	 */
	private void ViewSizeUpdate(){
		int topWidth       = findViewById(R.id.top_image_view).getWidth();
		int topHeight      = findViewById(R.id.top_image_view).getHeight();

		int specialWidth   = findViewById(R.id.top_special_button).getWidth();
		int specialHeight  = findViewById(R.id.top_special_button).getHeight();

		synchronized (mLockForViewSize){
			if (topWidth>0 && topHeight>0){
				mTopImageViewSizePX.x		= topWidth;
				mTopImageViewSizePX.y		= topHeight;
			}
			if (specialWidth>0 && specialHeight>0){
				mSpecialImageViewSizePX.x	= specialWidth;
				mSpecialImageViewSizePX.y	= specialHeight;
			}
			LogManager.i(String.format("top[%d,%d] special[%d,%d]",
					mTopImageViewSizePX.x,
					mTopImageViewSizePX.y,
					mSpecialImageViewSizePX.x,
					mSpecialImageViewSizePX.y));
		}
	}

	/**
	 * True only when both the top image view and the banner button have positive width and height.
	 */
	private boolean ViewSizeIsValid(){
		boolean res=true;
		synchronized (mLockForViewSize){
			if (mTopImageViewSizePX.x  <=0      )res=false;
			if (mTopImageViewSizePX.y  <=0      )res=false;
			if (mSpecialImageViewSizePX.x <=0)res=false;
			if (mSpecialImageViewSizePX.y <=0)res=false;
		}
		return res;
	}

	/**
	 * Shows the title view that matches whether the build has a top character image; the plain
	 * character views are hidden either way, and the image view picked by CharaImageView is shown
	 * only in the character case.
	 */
	public void TopImageTitleTextViewInit() {
		if (getResources().getBoolean(R.bool.has_top_chara_image)) {
			findViewById(R.id.top_image_title).setVisibility(View.VISIBLE);
			findViewById(R.id.top_image_title_no_chara).setVisibility(View.INVISIBLE);
            findViewById(R.id.chara_image).setVisibility(View.GONE);
            findViewById(R.id.chara_image2).setVisibility(View.GONE);
			CharaImageView().setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.top_image_title).setVisibility(View.INVISIBLE);
			findViewById(R.id.top_image_title_no_chara).setVisibility(View.VISIBLE);
            findViewById(R.id.chara_image).setVisibility(View.GONE);
            findViewById(R.id.chara_image2).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the same title view that TopImageTitleTextViewInit made visible, so the rotation
	 * writes titles into the shown view.
	 */
	public TextView TopImageTitleTextViewGetCurrent() {
		return getResources().getBoolean(R.bool.has_top_chara_image)
				? (TextView)findViewById(R.id.top_image_title)
				: (TextView)findViewById(R.id.top_image_title_no_chara);
	}

	// MARK : Weather
	private void WeatherInit()
	{
        findViewById(R.id.layout_weather).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_weather_mini).setVisibility(View.GONE);

        if (JDSBuildConfig.isEnableWeatherMini()) {
            findViewById(R.id.layout_weather).setVisibility(View.GONE);
            findViewById(R.id.layout_weather_mini).setVisibility(View.VISIBLE);
        }

        TextView textview = (TextView) findViewById(R.id.tenki_title);
        if (JDSBuildConfig.isEnableWeatherMini()) {
            textview = (TextView) findViewById(R.id.textview_weather_mini2_tenki_title);
        }

		if (!StringUtil.isEmpty(getString(R.string.top_tag_tenki2_name))){
            textview.setText(WeatherTitle(getString(R.string.top_tag_tenki2_name), !JDSBuildConfig.isEnableWeatherMini()));
		} else {
            textview.setText(getString(R.string.top_tag_tenki));
		}
	}

	/**
	 * Picks the preferred weather point (language-aware when general area change is on). A point
	 * name that is empty or unchanged leaves everything as it is.
	 */
	public void WeatherUpdate()
	{
		AppSetting setting = new AppSetting(this);
        String pointNameStr;
        if (JDSBuildConfig.isEnableGeneralAreaChange()) {
            pointNameStr = setting.PriorityWeatherPointName2(CommonUtil.getRequestLanguageId());
        } else {
            pointNameStr = setting.PriorityWeatherPointName();
        }

        // 全く同じ地点だった場合更新しない
        if (!StringUtil.isEmpty(pointNameStr) && !StringUtil.isEqual(lastPointNameStr, pointNameStr)) {
            lastPointNameStr = pointNameStr;
            TextView textview = (TextView) findViewById(R.id.tenki_title);
            if (JDSBuildConfig.isEnableWeatherMini()) {
                textview = (TextView) findViewById(R.id.textview_weather_mini2_tenki_title);
            }
            textview.setText(WeatherTitle(pointNameStr, !JDSBuildConfig.isEnableWeatherMini()));

            prevUpdateTimer = 0;
        }
	}

    /**
     * Builds the title from the point name and a tag; an empty name gives "". For example, name X
     * with top_tag_tenki2 set to Y and isNewLine true gives "X\nY".
     */
    private String WeatherTitle(String pointName, boolean isNewLine) {

        String title = "";
        if (StringUtil.isEmpty(pointName)) {
            ;
        } else if (!StringUtil.isEmpty(getString(R.string.top_tag_tenki2))) {
            title = pointName;
            if (isNewLine) {
                title += "\n";
            }
            title += getString(R.string.top_tag_tenki2);
        }
        else{
            // Without top_tag_tenki2, the second line of top_tag_tenki is used, so that resource
            // must contain a line break.
            String[] tenkiTagStrs = getString(R.string.top_tag_tenki).split("\n",0);
            title = pointName;
            if (isNewLine) {
                title += "\n";
            }
            title += tenkiTagStrs[1];
        }
        return title;
    }

	/**
	 * Writes today's date as month/day followed by the short weekday name in the default locale,
	 * then fills the panel from hourly data or from the single legacy item.
	 */
	void WeatherApply(){
        TextView tv = (TextView) findViewById(R.id.tenki_date);
        if (JDSBuildConfig.isEnableWeatherMini()) {
            tv = (TextView) findViewById(R.id.textview_weather_mini2_tenki_date);
        }
		SimpleDateFormat sd = new SimpleDateFormat("M/d(E)");
		tv.setText(sd.format(new Date()));
        if (JDSBuildConfig.isEnableWeekWeather()) {
            WeatherApplyNew();
        } else {
            WeatherApplyLegacy();
        }
	}

    /**
     * The mini layout has no weather-name text view, so tenkiTv stays null there and each use is
     * null-checked.
     */
    void WeatherApplyNew() {

        ImageView tenkiIv = (ImageView) findViewById(R.id.top_tenki_icon);
        TextView tenkiTv = (TextView) findViewById(R.id.top_tenki_txt);
        TextView tempTv = (TextView) findViewById(R.id.top_tenki_temp);

        if (JDSBuildConfig.isEnableWeatherMini()) {
            tenkiIv = (ImageView) findViewById(R.id.imageview_weather_mini2_tenki_icon);
            tenkiTv = null;
            tempTv = (TextView) findViewById(R.id.textview_weather_mini2_tenki_temp);
        }

        JDSWeatherData targetElm = null;

        // Looks for the hourly entry whose day of month and hour match now. For example, at 14:xx
        // on the 5th it takes the first entry with date 5 and mHour 14.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int day = Calendar.getInstance().get(Calendar.DATE);

        if (!CommonUtil.isListEmpty(mWeatherDataHourResp)) {
            for (JDSWeatherData elm : mWeatherDataHourResp) {
                Calendar cal = elm.mDate;
                if (cal != null) {
                    final int elmDay = cal.get(Calendar.DATE);
                    final int  elmHour = elm.mHour;
                    if (hour == elmHour && day == elmDay) {
                        targetElm = elm;
                        break;
                    }
                }
            }
        }
        // With no hourly data or no matching entry, the icon, text and temperature are hidden
        // rather than left stale.
        if (targetElm == null) {
            tenkiIv.setVisibility(View.INVISIBLE);
            if (tenkiTv != null) {
                tenkiTv.setVisibility(View.INVISIBLE);
            }
            tempTv.setVisibility(View.INVISIBLE);
        } else {
            tempTv.setText(targetElm.mTemp + "\u2103");

            final int iconResID = JDSWeatherData.code2ImageResourceTop(targetElm.mCode);
            // A code with no icon resource gives 0, and the previous icon stays.
            if (iconResID != 0) {
                tenkiIv.setImageResource(iconResID);
            }
            final String weatherName = JDSWeatherData.stringWithCode(this, targetElm.mCode);

            if (tenkiTv != null) {
                tenkiTv.setText(weatherName);
                tenkiTv.setVisibility(View.VISIBLE);
            }
            tenkiIv.setVisibility(View.VISIBLE);
            tempTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the single legacy weather item and hides all three views when it is null.
     */
    void WeatherApplyLegacy() {
        ImageView tenkiIv = (ImageView) findViewById(R.id.top_tenki_icon);
        TextView tenkiTv = (TextView) findViewById(R.id.top_tenki_txt);
        TextView tempTv = (TextView) findViewById(R.id.top_tenki_temp);

        if (mWeatherItem == null){
            tenkiIv.setVisibility(View.INVISIBLE);
            tenkiTv.setVisibility(View.INVISIBLE);
            tempTv.setVisibility(View.INVISIBLE);
        }
        else{

            tenkiIv.setVisibility(View.VISIBLE);
            tenkiTv.setVisibility(View.VISIBLE);
            tempTv.setVisibility(View.VISIBLE);
            // Weather values outside these four cases leave the previous icon and text.
            switch (mWeatherItem.Weather){
                case SUNNY:
                    tenkiIv.setImageResource(R.drawable.ico_weather_hare);
                    tenkiTv.setText(R.string.top_tag_tenki_hare);
                    break;
                case CLOUDY:
                    tenkiIv.setImageResource(R.drawable.ico_weather_kumori);
                    tenkiTv.setText(R.string.top_tag_tenki_kumori);
                    break;
                case RAINY:
                    tenkiIv.setImageResource(R.drawable.ico_weather_ame);
                    tenkiTv.setText(R.string.top_tag_tenki_ame);
                    break;
                case SNOWY:
                    tenkiIv.setImageResource(R.drawable.ico_weather_yuki);
                    tenkiTv.setText(R.string.top_tag_tenki_yuki);
                    break;
            }
            tempTv.setText(mWeatherItem.Temperature + "\u2103");

        }
    }

    private void WeatherViewOnClick() {
        WeatherWeekLoadOnBackground();
    }

    /**
     * Loads the weekly forecast behind a progress dialog and shows it in WeekWeatherFragment, or a
     * network-error toast.
     */
    @SuppressLint("NewApi")
    private void WeatherWeekLoadOnBackground()
    {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(MainActivity3.this, true);
                dialog.show();

                mWeatherDataWeekResp = null;


                // With station-based week weather, the station is re-read from settings on each
                // tap.
                if (JDSBuildConfig.isEnableWeekWeatherStation()) {
                    AppSetting setting = new AppSetting(MainActivity3.this);
                    mWeatherWeekDataLoader.mEki = setting.PriorityHourWeatherEki();
                }

            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // The Boolean result is not used; onPostExecute decides from the list alone.
                mWeatherDataWeekResp = mWeatherWeekDataLoader.doLoad(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The try keeps a failure while dismissing or showing the fragment, for example
                // after the activity has gone, from crashing the app.
                try {
                    if(dialog.isShowing())dialog.dismiss();


                    if (!CommonUtil.isListEmpty(mWeatherDataWeekResp)) {
                        WeekWeatherFragment.show(MainActivity3.this, mWeatherDataWeekResp);
                    } else {
                        Toast.makeText(MainActivity3.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // Runs on the thread pool so that it does not wait behind the serial AsyncTasks started
        // with execute(), such as the image load.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	// MARK : Buttons

	// ボタン
	public void ButtonsSetup()
	{
		boolean isSetupedMainButton = MainButtonManager.setupFromClassName(getString(R.string.class_mainbutton_manager), this);
		if (!isSetupedMainButton) {
			if (getResources().getBoolean(R.bool.enable_noriake_touch)) {
				if (!hasNorikaeSubTitle()) {
					TextView textView = (TextView) findViewById(R.id.TextViewNorikaeMain);
					textView.setVisibility(View.VISIBLE);

					TextView textView1 = (TextView) findViewById(R.id.TextViewNorikaeMain2);
					textView1.setVisibility(View.GONE);

					TextView textView2 = (TextView) findViewById(R.id.TextViewNorikaeSub);
					textView2.setVisibility(View.GONE);
				} else {
					TextView textView = (TextView) findViewById(R.id.TextViewNorikaeMain);
					textView.setVisibility(View.GONE);

					TextView textView1 = (TextView) findViewById(R.id.TextViewNorikaeMain2);
					textView1.setVisibility(View.VISIBLE);

					TextView textView2 = (TextView) findViewById(R.id.TextViewNorikaeSub);
					textView2.setVisibility(View.VISIBLE);
				}


                // English labels use an 11 sp text size so they fit.
                if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
                    TextView textView = (TextView) findViewById(R.id.TextViewNorikaeMain);
                    textView.setTextSize(11);

                    TextView textView1 = (TextView) findViewById(R.id.TextViewNorikaeMain2);
                    textView1.setTextSize(11);
                }
			} else {
				// Without the transfer touch feature, the button becomes a my-spot button with its
				// own label and icon.
				TextView textView = (TextView) findViewById(R.id.TextViewNorikaeMain);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.top_button_myspot);

				TextView textView1 = (TextView) findViewById(R.id.TextViewNorikaeMain2);
				textView1.setVisibility(View.GONE);

				TextView textView2 = (TextView) findViewById(R.id.TextViewNorikaeSub);
				textView2.setVisibility(View.GONE);

                ImageButton imageButton = (ImageButton) findViewById(R.id.top_norikae_button);
                imageButton.setImageResource(R.drawable.icon_mysopt);
			}
		}

        // The sixth button cover is shown only for Yamaman builds.
        findViewById(R.id.img_button_cover6).setVisibility(View.GONE);
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            findViewById(R.id.img_button_cover6).setVisibility(View.VISIBLE);
        }
	}

	// MARK : Top images
	@SuppressLint("NewApi")
	void LoadImages()
	{
		if(isLoadImages==false){
			isLoadImages=true;
            // ログイン画面から帰ってきた場合ログインセッションの確認を行う
            if (!APPCommonUtil.APPLoginActivityIsVisible) {
                mLoginSessionChecked = false;
            }
            DataLoad();
			ProgressBar progress = (ProgressBar)findViewById(R.id.top_special_progress);
			progress.setVisibility(View.VISIBLE);
			AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
				protected void onPreExecute() {}

				@Override
				protected String doInBackground(Void... params)
				{
					//この取得はUI thread外で行う
					Point topViewSize;
					Point specialViewSize;
					// Takes copies under the lock so the sizes stay consistent while the UI thread
					// may update them.
					synchronized (mLockForViewSize){
						topViewSize = new Point(mTopImageViewSizePX);
						specialViewSize = new Point(mSpecialImageViewSizePX);
					}

					{
						//情報記事リンクのデータ読み込み
						SpecialDataLoader spLoader = new SpecialDataLoader();
						spLoader.setContentsType(SpecialDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);
						List<SpecialData> si = spLoader.doLoadSpecial(MainActivity3.this );
						//画像をプリフェッチ

						if(si!=null){
							List<SpecialData> hasImageSpecialList=new ArrayList<SpecialData>();
							// Banner images are requested at 640 px, or at the view width if that
							// is smaller; for example, a 480 px wide button gives 480.
							int specialImageSize   = 640;
							if (specialViewSize.x  < specialImageSize)specialImageSize=specialViewSize.x;
							for (SpecialData sd : si) {
								// Banners without a logo URL, or whose image fails to load, are
								// left out of the rotation.
								if (sd.LogoImageUrl != null && !sd.LogoImageUrl.isEmpty()) {
									String imageURL = JDSImageManager.URLAddSizeParam(sd.LogoImageUrl, specialImageSize);
									Bitmap bitmap = JDSImageManager.getInstance().LoadSync(imageURL);
									if(bitmap!=null){
										synchronized (mImageDatas){
											mImageDatas.put(sd.LogoImageUrl, bitmap);
										}
										hasImageSpecialList.add(sd);
									}
								}
							}
							// A null list from the loader leaves the previous banners in place.
							mSpecialItems = hasImageSpecialList;
						}
					}

					{
						//トップバナーのデータ読みこみ
						int topImageSize   = 1024;
						if (topViewSize.x  < topImageSize)	topImageSize=topViewSize.x;
						TopImageDataLoader topLoader = new TopImageDataLoader();
						mTopImageItems = topLoader.load(MainActivity3.this, true, topImageSize);
					}

                    // Week weather loads the hourly forecast for the current station; otherwise
                    // the single legacy weather item is loaded.
                    if (JDSBuildConfig.isEnableWeekWeather()) {
                        mWeatherHourDataLoader.mEki =  CommonUtil.currentHourWeatherEki(MainActivity3.this);
                        mWeatherDataHourResp = mWeatherHourDataLoader.doLoad(getApplicationContext());
                    } else{
                        WeatherDataLoader weatherLoader = new WeatherDataLoader();
                        mWeatherItem = weatherLoader.doLoad(MainActivity3.this );
                    }
					return null;
				}

				@Override
				protected void onPostExecute(String result)
				{
					try{
						// Cleared first so a later reload can run. startTimer then takes the
						// rotation branch, because prevUpdateTimer was just set, and exceptions
						// here are dropped.
						isLoadImages=false;
						startTimer();
						WeatherApply();
					}
					catch (Exception e){

					}

				}
			};
			// execute() runs on the serial AsyncTask executor.
			asynctask.execute();
		}
	}

	/**
	 * Worked case: with prevUpdateTimer 0 the elapsed time far exceeds 300000 ms, so the data is
	 * reloaded if sizes are valid. Within five minutes of a reload, the rotation restarts from
	 * index 0 instead.
	 */
	void startTimer(){
		//５分以上経過していたらリロードし直す
		long updateTimeSpan=1000*60*5;	//５分
		if(System.currentTimeMillis()-prevUpdateTimer>updateTimeSpan){
			if(ViewSizeIsValid()==false){
				LogManager.i("view size is invalid.");
				return;
			}
			// The timestamp is set before the load starts, so calls within the next five minutes
			// rotate instead of reloading again.
			prevUpdateTimer=System.currentTimeMillis();
			LoadImages();
			return;
		}

		mCurSpecialItem=0;
		mCurTopImageItem=0;
		// With no banners, nothing is scheduled, so the top images do not rotate either.
		if(mSpecialItems==null){
			return;
		}
		if(mSpecialItems.size()==0){
			return;
		}
		//タイマー作動
		if(mTimerForSpecial!=null){
			mTimerForSpecial.cancel();
			mTimerForSpecial=null;
		}
		mTimerForSpecial=new Timer();

		TimerTask tt = new TimerTask() {

			@Override
			public void run()
			{
				// TimerTask runs on the Timer's own thread; all view work is posted to the main
				// thread.
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						if(mSpecialItems!=null){
							if(mSpecialItems.size()>0){
								// Wraps the index. With 3 banners, index 3 goes back to 0, and a
								// reload that shrinks the list cannot push the index out of range.
								if (mSpecialItems.size() <= mCurSpecialItem) {
									mCurSpecialItem = 0;
								}
								SpecialData sd=mSpecialItems.get(mCurSpecialItem);
								ImageButton button=(ImageButton)findViewById(R.id.top_special_button);
								// progressを隠す
								ProgressBar progress = (ProgressBar)findViewById(R.id.top_special_progress);
								progress.setVisibility(View.GONE);

								SpecialData targetSd = sd;
                                // Each tick with disaster info enabled starts a background check
                                // that can swap the banner for the disaster panel.
                                if (getResources().getBoolean(R.bool.enable_disasterinfo)) {
                                    DisasterUpdate();
                                }

								MainActivity3.this.spStore.lastActivity = SpecialListActivity.class;
								MainActivity3.this.spStore.lastItemID = targetSd.ItemId;
								synchronized (mImageDatas){
									MainActivity3.this.spStore.lastBitmap = mImageDatas.get(sd.LogoImageUrl);
								}

								// Shows the bitmap just stored, unless isSP is false, in which
								// case the disaster panel is kept.
								updateSpecialButton(MainActivity3.this.spStore);
								mCurSpecialItem++;

							}
						}
						if(mTopImageItems!=null){
							if(mTopImageItems.size()>0){
								//トップイメージを更新する
								if (mTopImageItems.size() <= mCurTopImageItem) {
									mCurTopImageItem = 0;
								}
								ImageView iv=(ImageView)findViewById(R.id.top_image_view);
								iv.setImageBitmap(mTopImageItems.get(mCurTopImageItem).LogoImageBitmap);

								TextView tv = TopImageTitleTextViewGetCurrent();
								tv.setText(mTopImageItems.get(mCurTopImageItem).Title);
								mCurTopImageItem++;
							}
						}
					}
				});

			}
		};
		// Tsugaruは5秒間隔
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Tsugaru) {
	        // The first tick runs at once (delay 0); Tsugaru rotates every 5 seconds, other builds
	        // every 15.
	        mTimerForSpecial.schedule(tt, 0, 5000);
		} else {
			mTimerForSpecial.schedule(tt, 0, 15000);
		}
	}


	/**
	 * Shows the banner when isSP is true and the disaster panel otherwise. The two layouts are
	 * swapped only when the target layout is INVISIBLE, so a target already shown is not touched.
	 */
	void updateSpecialButton(final SPStore spStore)
	{
		if (spStore.isSP) {
			ImageButton ib = (ImageButton)findViewById(R.id.top_special_button);
			ib.setImageBitmap(spStore.lastBitmap);

			FrameLayout layout = (FrameLayout)findViewById(R.id.layout_special);
			if (layout.getVisibility() == View.INVISIBLE) {
				layout.setVisibility(View.VISIBLE);

				FrameLayout layout2 = (FrameLayout)findViewById(R.id.layout_disaster);
				layout2.setVisibility(View.INVISIBLE);
			}
		} else {
			FrameLayout layout = (FrameLayout)findViewById(R.id.layout_disaster);
			if (layout.getVisibility() == View.INVISIBLE) {
				layout.setVisibility(View.VISIBLE);

				FrameLayout layout2 = (FrameLayout)findViewById(R.id.layout_special);
				layout2.setVisibility(View.INVISIBLE);
			}
		}
	}


	@SuppressLint("NewApi")
	private void DisasterUpdate() {

		// With no disaster URL the list stays null, which counts as no disaster info.
		AsyncTask<Void,Void,Boolean> task=new AsyncTask<Void,Void,Boolean>(){
			List<DisasterInfoData> disasterInfoDataList = null;

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				Boolean success = false;
				DisasterInfoDataLoader loader = new DisasterInfoDataLoader();
				if (loader.URL(MainActivity3.this) == null) {
					success = true;
				}
				else {
					disasterInfoDataList = loader.doLoad(MainActivity3.this);
					success = true;
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				try{
					if (!result) {
						LogManager.e("failed.");
					}
					else {
						// A null or empty list sets isSP true and shows banners; a list with, for
						// example, 2 entries sets it false and shows the disaster panel.
						MainActivity3.this.spStore.isSP =(disasterInfoDataList==null||disasterInfoDataList.size()<=0);
						updateSpecialButton(MainActivity3.this.spStore);
					}

				}
				catch (Exception e){

				}
			}
		};
		task.execute();
	}

	// MARK : Chara

	private void CharaInit()
	{
		// The image is set on the view chosen by CharaImageView, so both must agree on build
		// target and language.
		int imageResourceID = CharaImage();
        CharaImageView().setImageResource(imageResourceID);

		String topCharName = getString(R.string.top_char_name);

		boolean isWide = getResources().getBoolean(R.bool.is_top_chara_wide);
		// Wide characters keep their aspect ratio: the height wraps its content and the bounds
		// follow the drawable.
		if (isWide) {
			ViewGroup.LayoutParams layoutParams = CharaImageView().getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            CharaImageView().setLayoutParams(layoutParams);

            CharaImageView().setAdjustViewBounds(true);
		}

		// With no character name, the title is hidden and the image gets a bottom margin of 13, in
		// pixels as setMargins takes them.
		if (topCharName.length() <= 0) {
			TextView textView = (TextView)findViewById(R.id.CharctorTitle);
			textView.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) CharaImageView().getLayoutParams();
			mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 13);
            CharaImageView().setLayoutParams(mlp);
		}
	}

	/**
	 * Without multi-language links there is a single drawable. With them, the request language
	 * must be one of the six keys, because a null Integer cannot be unboxed into the int return.
	 */
	private int CharaImage()
	{
		if (!JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang()) {
			return R.drawable.ico_top_chara;
		}
		else {
			HashMap<String,Integer> map = new HashMap<String, Integer>(){
				{
					put(CommonUtil.LANGID_JP, R.drawable.ico_top_chara_external_link_ja);
					put(CommonUtil.LANGID_EN, R.drawable.ico_top_chara_external_link_en);
					put(CommonUtil.LANGID_KO, R.drawable.ico_top_chara_external_link_ko);
					put(CommonUtil.LANGID_ZN_CN, R.drawable.ico_top_chara_external_link_hans);
					put(CommonUtil.LANGID_ZN_HK, R.drawable.ico_top_chara_external_link_hant);
					put(CommonUtil.LANGID_TH, R.drawable.ico_top_chara_external_link_th);
				}
			};
			Integer res = map.get(CommonUtil.getRequestLanguageId());
			return res;
		}
	}

	/**
	 * Ikube builds in Japanese use the second character view; every other case uses the first.
	 */
	public ImageView CharaImageView()
	{
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Ikube && CommonUtil.isRequestLanguageIDJP()) {
			return (ImageView)findViewById(R.id.chara_image2);
		}
		else {
			return (ImageView)findViewById(R.id.chara_image);
		}
	}

	// MARK : Chara Link
	private void CharaLinkInit(){
		// Sets up the character link only when a non-empty URL exists for the current language.
		if(CharaLinkIsEnable()){
			TopCharaLinkManager.setupFromClassName(getString(R.string.class_top_charalink_manager), this);
		}
	}

	private boolean CharaLinkIsEnable()
	{
		String URL = CharaLinkURL();
		return !StringUtil.isEmpty(URL);
	}

	/**
	 * Returns the single link URL, or the one for the request language picked from the
	 * six-language map by CommonUtil.
	 */
	private String CharaLinkURL()
	{
		if (!JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang()) {
			return getResources().getString(R.string.url_top_chara_external_link);
		}
		else {
			HashMap<String,String> map = new HashMap<String, String>(){
				{
					put(CommonUtil.LANGID_JP, getString(R.string.url_top_chara_external_link_ja));
					put(CommonUtil.LANGID_EN, getString(R.string.url_top_chara_external_link_en));
					put(CommonUtil.LANGID_KO, getString(R.string.url_top_chara_external_link_ko));
					put(CommonUtil.LANGID_ZN_CN, getString(R.string.url_top_chara_external_link_hans));
					put(CommonUtil.LANGID_ZN_HK, getString(R.string.url_top_chara_external_link_hant));
					put(CommonUtil.LANGID_TH, getString(R.string.url_top_chara_external_link_th));
				}
			};
			return CommonUtil.localizedStringFromMap(map, CommonUtil.getRequestLanguageId());
		}
	}
	
	/**
	 * Asks for confirmation before leaving the app. The URL is resolved again when OK is tapped,
	 * so it matches the language at that moment.
	 */
	public void CharaLinkDo(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setTitle(R.string.title_external_link);
		alertDialog.setMessage(getString(R.string.msg_external_link));
		alertDialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				final String URL = CharaLinkURL();

                launchWebBrowser(URL);
			}
		});
		
		alertDialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}
	
	// MARK : WiFi

	private void WiFiInit(){
	}

	/**
	 * Loads Wi-Fi data only when the feature is built in, Wi-Fi is on and free Wi-Fi is enabled.
	 */
	private void WiFiUpdate() {

	    if (JDSBuildConfig.isEnableWiFi() == false) {
	        return;
	    }

	    if (JDSWiFiCommonUtil.WiFiStateIsEnable() == false) {
	        return;
	    }

	    if (JDSWiFiCommonUtil.FreeWiFiIsEnabled() == false) {
	        return;
	    }

	    WiFiDataLoad();
	}

	private void WiFiDataLoad() {
	    // Registered with JDSAsyncTaskManager under this activity's ID and started through exec(),
	    // with a progress dialog from the dialog manager.
	    JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

	        JDSProgressDialog dialog;

	        @Override
	        protected void onPreExecute() {
	            dialog = JDSProgressDialogManager.getInstance().dialog(MainActivity3.this, MainActivity3.this.ID(), false);
	            dialog.show();
	        }

	        @Override
	        protected Boolean doInBackground(Void... params) {
	            Boolean success = false;
	            // Wi-Fi state is checked again on the background thread, since it can change after
	            // WiFiUpdate checked it; either way the result is success.
	            if (JDSWiFiCommonUtil.WiFiStateIsEnable()) {
	                // Takes the list before and after the update so the configuration util can act
	                // on both the old and the new entries.
	                ArrayList<JDSWiFiData> prevArray = JDSWiFiDataManager.getInstance().array();
	                JDSWiFiDataManager.getInstance().update();
	                ArrayList<JDSWiFiData> addArray = JDSWiFiDataManager.getInstance().array();
	                JDSWiFiConfigurationUtil.update(prevArray, addArray);
	                success = true;
	            }
	            else {
	                success = true;
	            }
	            return success;
	        }

	        @Override
	        protected void onPostExecute(Boolean result) {
	            super.onPostExecute(result);
	            JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
	            WiFiDataLoadComplete();
	        }
	    };
	    JDSAsyncTaskManager.getInstance().add(task);
	    task.exec();
	}

	private void WiFiDataLoadComplete() {
	    // After the data is refreshed, the selection flow starts only when the device is not
	    // already on Wi-Fi.
	    if (JDSNetworkUtil.status(JDSApplicationManager.getInstance().getApplicationContext()) != JDSNetworkUtil.ReachabilityStatus.WiFi) {
	        JDSWiFiSelectManager.getInstance().start(this, false);
	    }
	}

	/**
	 * Refreshes codes, then checks the login session in the background once per
	 * mLoginSessionChecked cycle. If the check is skipped, loginSession keeps its default of true
	 * and no login screen opens.
	 */
	private void DataLoad() {
		CodeManager.getInstance().update(JDSApplicationManager.getInstance().getApplicationContext());
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            JDSProgressDialog dialog;
            boolean loginSession = true;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if (!mLoginSessionChecked) {
                    loginSession = LoginSessionDataLoad();
                }
                // Set even after a failed check, so the server is not asked again until onStart or
                // LoadImages clear the flag.
                mLoginSessionChecked = true;
                return true;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);
                if (!loginSession) {
                    LoginActivityStart();
                }
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.execute();
	}

    /**
     * Appends uuid= and the app UUID directly to the resource URL, so that URL must already end
     * where a query parameter can follow.
     */
    private boolean LoginSessionDataLoad() {
        boolean res = true;
        final String URL = getString(R.string.url_active_login_session);
        String response = JDSNetworkUtil.getStringFromURL(URL + "uuid=" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID());
        // A reply of "false" in any letter case, or no reply (null), means no session. For
        // example, "FALSE" gives false, while "true" or "" gives true.
        if (StringUtil.isEqualIgnoreCase(response, "false")) {
            res = false;
        }
        if (response == null) {
            res = false;
        }

        return res;
    }

    /**
     * Marks the login screen visible before starting it, so onStart on return leaves
     * mLoginSessionChecked alone while that flag is set.
     */
    private void LoginActivityStart() {
        APPCommonUtil.APPLoginActivityIsVisible = true;
        final Intent intent = new Intent(this, APPWebViewActivity.class);
        // Extras for the web view: base and built login URL, GPS and progress bar on, a close
        // control, and the login flag.
        intent.putExtra("URL_BASE", this.getString(R.string.url_login));
        intent.putExtra("URL", APPWebUtil.URL(this.getString(R.string.url_login), APPWebUtil.ActionType.None, null, null, null, null));
        intent.putExtra("ENABLE_GPS", "1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
        intent.putExtra("CLOSE", true);
        intent.putExtra("LOGIN", true);
        startIntentOnTop(new Intent(MainActivity3.this, MainActivity3.class), intent);
    }

	// MARK : Treasure Implementation

	private void StartTreasure() {
		// Started only for Akita builds (see onCreate). The sensor and the marker table are set up
		// from the background thread before the treasure list is fetched.
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			JDSProgressDialog dialog;
			ArrayList<JDSTreasureData> dataArray;
			ArrayList<Bitmap> imageArray;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// The compass sensor and a fresh marker table are set up before the list is
				// fetched, because MarkerSet and onScan need mMarkerMap.
				SensorInit();
				MarkerInit();
				{
					JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
					dataArray = loader.load(JDSApplicationManager.getInstance().getApplicationContext(),JDSTreasureDataLoader.Type.Hant, null);
					imageArray = new ArrayList<Bitmap>();
					if (dataArray != null) {
						for (JDSTreasureData data : dataArray) {
							Bitmap bitmap = null;
							if (!StringUtil.isEmpty(data.LogoImageUrl)) {
								String imageURL = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, JDSImageManager.SIZE_ICON);
								bitmap = JDSImageManager.getInstance().LoadSync(imageURL);
							}
							// A null is added when there is no icon, so imageArray stays
							// index-aligned with dataArray.
							imageArray.add(bitmap);
						}
					}
				}
				
				GPSLogSend();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
				// Runs on the UI thread, where DataLoadComplete reports the result and starts
				// scanning.
				DataLoadComplete(dataArray, imageArray);
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}
	
	/**
	 * Reloads the treasure list and starts a new scan without creating a new sensor. Callers run
	 * MarkerInit first so the table starts empty.
	 */
	private void BLEDataLoad() {
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			JDSProgressDialog dialog;
			ArrayList<JDSTreasureData> dataArray;
			ArrayList<Bitmap> imageArray;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Class.forName("android.os.AsyncTask");
				}
				catch (ClassNotFoundException ex) {
				}
				{
					JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
					dataArray = loader.load(JDSApplicationManager.getInstance().getApplicationContext(),JDSTreasureDataLoader.Type.Hant, null);
					
					imageArray = new ArrayList<Bitmap>();
					if (dataArray != null) {
						for (JDSTreasureData data : dataArray) {
							Bitmap bitmap = null;
							if (!StringUtil.isEmpty(data.LogoImageUrl)) {
								String imageURL = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, JDSImageManager.SIZE_ICON);
								bitmap = JDSImageManager.getInstance().LoadSync(imageURL);
							}
							
							// Null entries keep the icon list aligned with the treasure list, as
							// in StartTreasure.
							imageArray.add(bitmap);
						}
					}
				}
				GPSLogSend();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result){
				super.onPostExecute(result);
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
				DataLoadComplete(dataArray, imageArray);
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}

	/**
	 * A null list means the load failed and an empty list means nothing is left to find; each
	 * shows its own toast, and scanning starts only for a non-empty list.
	 */
	private void DataLoadComplete(ArrayList<JDSTreasureData> dataArray, ArrayList<Bitmap> imageArray) {

		// Set on every outcome, so onResume retries the load even after a failure.
		mYetLoadData = true;
		if (dataArray == null) {
			Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
		}
		else if (CommonUtil.isListEmpty(dataArray)) {
			Toast.makeText(this, R.string.treasure_message_no_item, Toast.LENGTH_SHORT).show();
		}
		else {
			MarkerSet(dataArray, imageArray);
			// 見つけるお宝のビーコンをスキャン
			JDSBLEManager.getInstance().setProximityUUID(dataArray.get(0).mBLEProximityUUID);
			JDSBLEManager.getInstance().prepare();
			// This activity receives the results through onScan; the state is then ScanRun.
			JDSBLEManager.getInstance().start(this);
			StateSet(State.ScanRun);
		}
	}

	//	**************************************************
	//	GPSログ
	//	**************************************************
	private void GPSLogSend() {

		//  計測された位置情報を取得する
		Location location = null;
		WGSLatLon latLng =  getLatestWGS();
		
		if(latLng != null) {
			// Location needs a provider name; an empty one is given because only the coordinates
			// are used.
			location = new Location("");
			latLng = getLatestWGS();
			location.setLatitude(latLng.Lat);
			location.setLongitude(latLng.Lon);
		}
		
		JDSGPSRequestParam param = new JDSGPSRequestParam();
		param.mType = JDSGPSLogManager.TYPE.SCREEN;
		param.mScreenName = "スタンプをさがす";
		param.mScreenItemID = "";
		param.mScreenItemName = "";
		JDSGPSLogManager.doAPI(location, param);
	}

	//	**************************************************
	//	BLEScanDelegate
	//	**************************************************

	@Override
	public void onScan(JDSBLEPeripheral peripheral) {
		LogManager.d(peripheral.toString());

		if (mMarkerMap == null) {
			return;
		}
		
		JDSTreasureData targetData = null;
		for (JDSTreasureData data : mMarkerMap.values()) {
			if (StringUtil.isEqual(data.mBLEMajor, peripheral.mMajor) && StringUtil.isEqual(data.mBLEMinor, peripheral.mMinor)) {
				targetData = data;
				break;
			}
		}

		if (targetData != null) {
			// The beacon must be at least as strong as the treasure's minimum. For example, with a
			// minimum of -70, an RSSI of -65 counts as found and -80 is ignored.
			if (peripheral.mRSSI >= targetData.mBLERSSIMin) {
				mTargetData = targetData;

				// Scanning stops before the API call so the same beacon cannot trigger repeated
				// registrations.
				ScanStop();
				
				// APIコール
				SetHantItem();
			}
		}

	}

	//******************************************************************************
	//	状態管理
	//******************************************************************************

	protected void ScanStop() {
		JDSBLEManager.getInstance().stop();
		StateSet(State.ScanStop);
	}

	//	**************************************************
	//	API叩く
	//	**************************************************
	private void SetHantItem() {
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
				loader.set(MainActivity3.this, mTargetData.mItemID);
				ArrayList<JDSTreasureData> array = loader.load(MainActivity3.this, JDSTreasureDataLoader.Type.Get, mTargetData.mItemID);
				return CommonUtil.isListEmpty(array) == true ? false : true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
				SetHantItemComplete(result);
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}

	/**
	 * On failure a long error toast is shown and this screen closes. On success the detail screen
	 * opens with ITEM_ID set to the found item.
	 */
	private void SetHantItemComplete(boolean flag) {

		if (!flag) {
			Toast.makeText(this, getString(R.string.err_msg_network_error2), Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			Toast.makeText(this, getString(R.string.treasure_message_get_item), Toast.LENGTH_LONG).show();

			Intent intent = new Intent(this, JDSTreasureDetailActivity.class);
			intent.putExtra("ITEM_ID", mTargetData.mItemID);
			startIntent(intent, true);
		}
	}

	//  ***********************************************
	//  State
	//  ***********************************************
	protected State State() {
		return mState;
	}

	private void StateSet(State state) {
		mState = state;
	}
	
    //  ***********************************************
    //  マップ処理Marker
    //  ***********************************************

	private void MarkerInit() {
		
		// Each load starts a new table. This screen shows no map, so no marker is placed.
		mMarkerMap = new HashMap<Integer, JDSTreasureData>();
		
	}

	private void MarkerSet(ArrayList<JDSTreasureData> dataArray, ArrayList<Bitmap> imageArray){
		// mMarkerMap must already exist; StartTreasure and both BLEDataLoad callers run MarkerInit
		// first.
		for(int i = 0 ; i < dataArray.size(); i++) {
			JDSTreasureData data = dataArray.get(i);
			
			// Keyed by position, as in JDSTreasureService, so every treasure stays in the table.
			mMarkerMap.put(i, data);

		}
	}

	//　*****************************
	// LocationService チェック
	//  *****************************

	private boolean mLocationServiceCheckOSProcessing;


	/**
	 * A dialog that cannot be cancelled; its only button closes the activity.
	 */
	private void LocationServiceCheckShowAlertAppSetting() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setTitle("");
		alertDialog.setMessage(getString(R.string.treasure_use_location_service_message));

		alertDialog.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alertDialog.show();

	}

	/**
	 * Asks Play services whether the device's location settings meet a high-accuracy, one-second
	 * request, with the enable prompt always shown.
	 */
	private void LocationServiceCheckOSSetting() {

		if (mLocationServiceCheckOSProcessing) {
			return;
		}
		mLocationServiceCheckOSProcessing = true;

		LocationRequest request = new LocationRequest();
		request.setInterval(1000);
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(request);
		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(GoogleAPIClient(), builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult locationSettingsResult) {
				final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
				switch (status.getStatusCode()) {

				// Settings are satisfied: the table is rebuilt and the treasure list loaded and
				// scanned again.
				case LocationSettingsStatusCodes.SUCCESS:
					MarkerInit();
					BLEDataLoad();
					mLocationServiceCheckOSProcessing = false;
					break;
				default:
					break;
				}
			}
		});
	}

	//	**************************************************
	//	コンパス
	//	**************************************************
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
	 * Resumes and pauses the sensor only once SensorInit has created it.
	 */
	private void SensorOnResume() {
		if (mSensor != null) {
			mSensor.Resume();
		}
	}

	private void SensorOnPause() {
		if (mSensor != null) {
			mSensor.Pause();
		}
	}

	/**
	 * Does nothing until mCurLocation is set. An existing marker is moved to it and rotated once a
	 * direction of 0 or more is known.
	 */
	private void SensorUpdate(boolean moveCamera) {

		if (mCurLocation != null) {
			LatLng location = new LatLng(mCurLocation.Lat, mCurLocation.Lon);

			if (mGpsMarker == null) {
				MarkerOptions options = new MarkerOptions();
				options.position(location);
				if (mCurrentDirection >= 0) {
					options.rotation(mCurrentDirection);
				}
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
				options.anchor(0.5f, 0.5f);

			} else {
				mGpsMarker.setPosition(location);
				if (mCurrentDirection >= 0) {
					mGpsMarker.setRotation(mCurrentDirection);
				}
			}
			
			// Compass updates pass false, so the area clipping runs only for callers that ask for
			// a camera move.
			if (moveCamera) {
				clipLimitedArea(mCurLocation);
				if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
					WGSLatLon WGS = mCurLocation;
				}
			}
		}
	}

    /**
     * Snapshot of the top banner slot. isSP starts true, so banners show until a disaster check
     * reports entries.
     */
    public class SPStore {

        public Class<?> lastActivity 	= null;
        public Bitmap lastBitmap 		= null;
        public String lastItemID  		= null;
        public boolean isSP				= true;
    }
}
