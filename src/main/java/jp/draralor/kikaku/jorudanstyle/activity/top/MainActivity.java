/*
 * Top screen of the app. A background load fetches the special banners, the top images and the
 * weather, and a repeating Timer then rotates the banners and images on the UI thread. startTimer
 * connects the two: when more than five minutes have passed since the last load it starts
 * LoadImages, and LoadImages calls startTimer again when it finishes so that the rotation begins.
 * The load needs the measured view sizes, which onWindowFocusChanged records under
 * mLockForViewSize, so nothing loads until layout has happened. The activity also runs the
 * build-target-specific features: login session checks, Wi-Fi setup, beacon and geofence services,
 * the character link and URL schemes.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.mainbutton.MainButtonManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.push.JDSFirebaseInstanceIdService;
import jp.draralor.kikaku.jorudanstyle.common.scheme.JDSSchemeManager;
import jp.draralor.kikaku.jorudanstyle.common.topcharalink.TopCharaLinkManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.service.BeaconIntentService;
import jp.draralor.kikaku.jorudanstyle.common.treasure.service.GeofenceTransitionsIntentService;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.configuration.JDSWiFiConfigurationUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiDataManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.job.JDSWiFiJobServiceManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.select.JDSWiFiSelectManager;

public class MainActivity extends InitialActivity implements ConnectionReceiverInterface {

    /**
     * Holds what the special/disaster banner last showed. The rotation tick writes it, and
     * updateSpecialButton reads it to decide which layout to show and which bitmap to draw.
     */
    public SPStore spStore;
    /**
     * isSP selects the special layout (true) or the disaster layout (false). lastBitmap is the
     * logo drawn on the special button. lastActivity and lastItemID are set on each rotation tick.
     */
    public class SPStore {
        public Class<?> lastActivity = null;
        public Bitmap lastBitmap = null;
        public String lastItemID = null;
        /**
         * Starts as true, so the special layout is chosen until a disaster check returns at least
         * one entry.
         */
        public boolean isSP = true;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. It calls back into onConnect and
     * onDisconnect when connectivity broadcasts arrive.
     */
    private ConnectionReceiver connectionReceiver;

    /**
     * A new Timer is created each time startTimer reaches its scheduling branch. onPause and
     * onDestroy cancel it.
     */
    private Timer mTimerForSpecial = null;
    /**
     * Created when the activity is constructed, which happens on the main thread, so the Runnables
     * posted from the Timer thread run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * 1000 * 60 * 5 = 300000 ms, which is the minimum gap between two full data loads.
     */
    private static final long UpdateTimeSpan = 1000 * 60 * 5;
    /**
     * Time of the last load start. A value of 0 means a reload is due, so the first startTimer
     * always loads; WeatherUpdate and onConnect also set it back to 0 to force a reload.
     */
    private long prevUpdateTimer = 0;
    /**
     * Has two modes. Example: with prevUpdateTimer 0, the gap is larger than 300000, so LoadImages
     * starts. When the load finishes it calls startTimer again, the gap is now only a few seconds,
     * and the method falls through to restart the rotation from the first item.
     */
    void startTimer() {
        if(UpdateTimeSpan < (System.currentTimeMillis() - prevUpdateTimer)) {
            // Image widths for the load come from the view sizes. prevUpdateTimer stays unchanged
            // here, so a later call (from onWindowFocusChanged) retries the load.
            if(!ViewSizeIsValid()) {
                LogManager.i("view size is invalid.");
                return;
            }

            // Stamped before the load starts, so calls made within the next five minutes,
            // including the one from LoadImages' completion, only restart the rotation.
            prevUpdateTimer = System.currentTimeMillis();
            LoadImages();
            return;
        }
        // Both rotation indices restart at zero on every (re)schedule, so resuming the screen
        // shows the first banner again.
        mCurSpecialItem = 0;
        mCurTopImageItem = 0;
        // When there are no special items, no Timer is created, so the top images are not rotated
        // by this method either.
        if(mSpecialItems == null || mSpecialItems.size() == 0) {
            return;
        }

        // Only one rotation timer may run at a time. A cancelled Timer cannot be scheduled again,
        // which is why a new instance is created.
        if(mTimerForSpecial != null) {
            mTimerForSpecial.cancel();
            mTimerForSpecial = null;
        }
        mTimerForSpecial = new Timer();

        // TimerTask.run executes on the Timer's own thread. Every view access is therefore wrapped
        // in mHandler.post so that it happens on the UI thread.
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSpecialItems != null && mSpecialItems.size() > 0) {
                            // Wraps the index around. Example: with 3 items and mCurSpecialItem at
                            // 3, the index resets to 0. This also covers a reload that replaced
                            // the list with a shorter one.
                            if(mSpecialItems.size() <= mCurSpecialItem) {
                                mCurSpecialItem = 0;
                            }
                            SpecialData sd = mSpecialItems.get(mCurSpecialItem);
                            ImageButton button = (ImageButton)findViewById(R.id.top_special_button);

                            ProgressBar p = (ProgressBar) findViewById(R.id.top_special_progress);
                            // Hides the progress spinner that LoadImages made visible, once a
                            // banner is about to be shown.
                            p.setVisibility(View.GONE);

                            SpecialData targetSd = sd;
                            // Runs the disaster check on every tick. Its asynchronous result can
                            // flip spStore.isSP and switch the banner to the disaster layout.
                            if (getResources().getBoolean(R.bool.enable_disasterinfo))
                            {
                                DisasterUpdate();
                            }
                            spStore.lastActivity = SpecialListActivity.class;
                            spStore.lastItemID = targetSd.ItemId;
                            // Locked because the LoadImages background thread writes to
                            // mImageDatas. The map key is the original LogoImageUrl, not the URL
                            // with the size parameter added.
                            synchronized (mImageDatas) {
                                spStore.lastBitmap = mImageDatas.get(sd.LogoImageUrl);
                            }
                            updateSpecialButton(spStore);

                            mCurSpecialItem++;
                        }
                        if (mTopImageItems != null && mTopImageItems.size() > 0) {
                            if(mTopImageItems.size() <= mCurTopImageItem) {
                                mCurTopImageItem = 0;
                            }

                            // Top image bitmaps are already loaded inside each item by
                            // TopImageDataLoader, so no cache lookup is needed here.
                            ImageView iv = (ImageView)findViewById(R.id.top_image_view);
                            iv.setImageBitmap(mTopImageItems.get(mCurTopImageItem).LogoImageBitmap);
                            // The title must go into the title view that TopImageTitleTextViewInit
                            // left visible.
                            TextView tv = TopImageTitleTextViewGetCurrent();
                            tv.setText(mTopImageItems.get(mCurTopImageItem).Title);

                            mCurTopImageItem++;
                        }
                    }
                });
            }
        };
        // Rotation period: every 5 s for the Tsugaru and HyogoEKenmin targets, every 15 s for the
        // others. The delay of 0 shows the first item right away.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Tsugaru) {
            mTimerForSpecial.schedule(tt, 0, 1000 * 5);
        } else if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin) {
            mTimerForSpecial.schedule(tt, 0, 1000 * 5);
        } else {
            mTimerForSpecial.schedule(tt, 0, 1000 * 15);
        }
    }

    /**
     * Shows either layout_special or layout_disaster and sets the other to INVISIBLE. The swap
     * happens only when the wanted layout is currently INVISIBLE. In special mode the bitmap is
     * refreshed on every call, even when no swap is needed.
     */
    void updateSpecialButton(SPStore spStore) {
        if(spStore.isSP) {
            ImageButton ib = (ImageButton) findViewById(R.id.top_special_button);
            ib.setImageBitmap(spStore.lastBitmap);
            FrameLayout layout = (FrameLayout) findViewById(R.id.layout_special);
            if (layout.getVisibility() == View.INVISIBLE) {
                layout.setVisibility(View.VISIBLE);
                FrameLayout layout1 = (FrameLayout) findViewById(R.id.layout_disaster);
                layout1.setVisibility(View.INVISIBLE);
            }
        } else {
            FrameLayout layout = (FrameLayout) findViewById(R.id.layout_disaster);
            if (layout.getVisibility() == View.INVISIBLE) {
                layout.setVisibility(View.VISIBLE);
                FrameLayout layout1 = (FrameLayout) findViewById(R.id.layout_special);
                layout1.setVisibility(View.INVISIBLE);
            }
        }

    }

    @SuppressLint("NewApi")
    private void DisasterUpdate() {
        AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
            List<DisasterInfoData> disasterInfoDataList = null;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                DisasterInfoDataLoader loader = new DisasterInfoDataLoader();
                if (loader.URL(MainActivity.this) == null) return true;

                disasterInfoDataList = loader.doLoad(MainActivity.this);
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                try {
                    if(!result) {
                        LogManager.e("failed.");
                        return;
                    }

                    // The special layout is used when the list is null or empty. Example: 2
                    // entries give isSP false, so the disaster layout is shown.
                    spStore.isSP = disasterInfoDataList == null || disasterInfoDataList.size() <= 0;
                    updateSpecialButton(spStore);

                } catch(Exception e) {

                }
            }
        };
        asynctask.execute();
    }

    /**
     * Makes the login session request run at most once until onStart or LoadImages clears this
     * flag. They clear it only while the login web view is not showing.
     */
    private boolean mLoginSessionChecked;

    /**
     * Guards both size Points, which are written on the UI thread and copied by the LoadImages
     * background thread.
     */
    private Object mLockForViewSize;
    /**
     * Measured pixel sizes of the top image view and the special button. Both start at (-1, -1),
     * meaning not yet measured.
     */
    private Point mTopImageViewSizePX, mSpecialImageViewSizePX;
    /**
     * Current rotation positions. They are read and advanced only inside the Runnable posted to
     * the UI thread.
     */
    private int mCurSpecialItem = 0, mCurTopImageItem = 0;
    /**
     * Replaced as a whole list by the LoadImages background thread and read by the rotation tick,
     * which checks it for null and emptiness.
     */
    private List<SpecialData> mSpecialItems;
    private List<TopImageData> mTopImageItems;
    /**
     * Special logo bitmaps keyed by LogoImageUrl. Entries are added in LoadImages and read by the
     * rotation tick, always under this map's lock.
     */
    private HashMap<String, Bitmap> mImageDatas = new HashMap<String, Bitmap>();
    /**
     * Set while a LoadImages task is running, so that overlapping calls return early. It is
     * cleared in that task's onPostExecute.
     */
    boolean isLoadImages = false;

    private WeatherData mWeatherItem;

    /**
     * Both loaders are created only when week weather is enabled. Code that uses them is reached
     * only under the same isEnableWeekWeather check.
     */
    private JDSWeatherDataLoader mWeatherHourDataLoader;
    private JDSWeatherDataLoader mWeatherWeekDataLoader;
    /**
     * Written on background threads and read by WeatherApplyNew (hourly) and WeekWeatherFragment
     * (weekly) after each task completes.
     */
    private ArrayList<JDSWeatherData> mWeatherDataHourResp;
    private ArrayList<JDSWeatherData> mWeatherDataWeekResp;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // アプリの種類を判定
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));
        // The last argument is true only when the class named in R.string.class_launcher is this
        // class.
        super.onCreate(savedInstanceState, R.layout.activity_main, true, CommonUtil.getClassFromName(getString(R.string.class_launcher)) == getClass());

        // Must run before anything that can reach ViewSizeIsValid, such as startTimer from
        // onResume or onConnect, because the lock object and the Points are created here.
        ViewSizeInit();

        // Created before the rotation tick or a disaster update can dereference it.
        spStore = new SPStore();
        ButtonsSetup();
        // WeatherInit sets the default title. WeatherUpdate may then replace it with the saved
        // point name and set prevUpdateTimer to 0.
        WeatherInit();

        WeatherUpdate();

        WiFiInit();

        // For English the disaster texts are shrunk. The current pixel size is converted to dp and
        // 5 dp or 3 dp is taken off; for example, 14 dp becomes 9 dp and 11 dp respectively.
        if(getResources().getBoolean(R.bool.enable_disasterinfo)
                && StringUtil.isEqual(CommonUtil.getRequestLanguageId(), CommonUtil.LANGID_EN)) {
            ((TextView) findViewById(R.id.disaster_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    CommonUtil.PXToDP(this, ((TextView) findViewById(R.id.disaster_text)).getTextSize())-5);
            ((TextView) findViewById(R.id.disaster_text2)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    CommonUtil.PXToDP(this, ((TextView) findViewById(R.id.disaster_text2)).getTextSize())-3);
        }

        // With week weather enabled, tapping the weather area (full or mini, depending on the
        // config) loads and shows the weekly forecast. The hourly loader's station is set later,
        // on each load in LoadImages.
        if(JDSBuildConfig.isEnableWeekWeather()) {
            View view = findViewById(R.id.layout_weather);
            if(JDSBuildConfig.isEnableWeatherMini()) {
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
            mWeatherHourDataLoader.mType = JDSWeatherDataLoader.TYPE.HOUR;
        }

        TopImageTitleTextViewInit();
        CharaInit();
        CharaLinkInit();
        // Connectivity changes reach onConnect through ConnectionReceiver, and onConnect forces a
        // data reload.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new ConnectionReceiver(this);
        registerReceiver(connectionReceiver, filter);

        // Sends the launch intent through the same path as later intents, so a scheme link that
        // starts the app is also handled.
        onNewIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();

        JDSTrackingManager.getInstance().sendScreenName("TOP");

        ButtonsSetup();

        WeatherUpdate();

        CodeManager.getInstance().update(getApplicationContext());

        WiFiUpdate();
        // On HyogoEKenmin the login check is re-armed on each start, unless the login web view
        // opened by LoginActivityStart is showing.
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin) {
            if (!APPCommonUtil.APPLoginActivityIsVisible) {
                mLoginSessionChecked = false;
            }
            DataLoad();
        }

        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nagano) {
            JDSFirebaseInstanceIdService instanceIdService = new JDSFirebaseInstanceIdService();
            instanceIdService.onTokenRefresh();
        }
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin) {
            ((ImageView) findViewById(R.id.chara_image)).setImageResource(R.drawable.habatanroulette);
            ((ImageView) findViewById(R.id.chara_image2)).setImageResource(R.drawable.habatanroulette);
        }

        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN},
                                0);
            } else {
                startService(new Intent(this, GeofenceTransitionsIntentService.class));
                startService(new Intent(this, BeaconIntentService.class));
            }
        }


    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectionReceiver);
        if(mTimerForSpecial != null) {
            mTimerForSpecial.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        LogManager.i("");

        if(mTimerForSpecial != null) {
            mTimerForSpecial.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.i("");

        startTimer();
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogManager.i("");

        boolean valid = ViewSizeIsValid();
        if(!valid) {
            ViewSizeUpdate();
            if(ViewSizeIsValid()) {
                startTimer();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita) {
            if (grantResults.length > 0) {
                if (requestCode == 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(this, GeofenceTransitionsIntentService.class));
                    startService(new Intent(this, BeaconIntentService.class));
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        SchemeInit();
    }

    /**
     * When scheme routing is enabled and JDSSchemeManager turns the current intent into a target
     * intent, that screen is opened.
     */
    private void SchemeInit() {
        if(JDSBuildConfig.isEnableSchemeNorikae()) {
            Intent intent = JDSSchemeManager.getIntent(this, getIntent());
            if (intent != null) {
                startIntent(intent, false);
            }
        }
    }


    private void ViewSizeInit() {
        mLockForViewSize = new Object();
        mTopImageViewSizePX = new Point(-1, -1);
        mSpecialImageViewSizePX = new Point(-1, -1);
    }

    /**
     * Reads the current view sizes on the UI thread. A pair overwrites the stored one only when
     * both values are positive, so a later zero measurement never undoes a good one.
     */
    private void ViewSizeUpdate() {
        int topWidth = findViewById(R.id.top_image_view).getWidth();
        int topHeight = findViewById(R.id.top_image_view).getHeight();
        int specialWidth = findViewById(R.id.top_special_button).getWidth();
        int specialHeight = findViewById(R.id.top_special_button).getHeight();
        synchronized(mLockForViewSize) {
            if(topWidth > 0 && topHeight > 0) {
                mTopImageViewSizePX.x = topWidth;
                mTopImageViewSizePX.y = topHeight;
            }
            if(specialWidth > 0 && specialHeight > 0) {
                mSpecialImageViewSizePX.x = specialWidth;
                mSpecialImageViewSizePX.y = specialHeight;
            }
            LogManager.i(String.format("top[%d,%d] special[%d,%d]", mTopImageViewSizePX.x, mTopImageViewSizePX.y, mSpecialImageViewSizePX.x, mSpecialImageViewSizePX.y));
        }
    }
    /**
     * Valid only when all four stored values are greater than zero. Any value still at the initial
     * -1 makes the result false.
     */
    private boolean ViewSizeIsValid() {
        boolean res = true;
        synchronized(mLockForViewSize) {
            if(mTopImageViewSizePX.x <= 0) {
                res = false;
            } else if(mTopImageViewSizePX.y <= 0) {
                res = false;
            } else if (mSpecialImageViewSizePX.x <= 0) {
                res = false;
            } else if (mSpecialImageViewSizePX.y <= 0) {
                res = false;
            }
        }
        return res;
    }


    /**
     * has_top_chara_image decides which of the two title views is visible. Both character views
     * are hidden first; when a character is used, the one picked by CharaImageView is made visible
     * again.
     */
    public void TopImageTitleTextViewInit()
    {
        if (getResources().getBoolean(R.bool.has_top_chara_image) == true)
        {
            findViewById(R.id.top_image_title).setVisibility(View.VISIBLE);
            findViewById(R.id.top_image_title_no_chara).setVisibility(View.INVISIBLE);
            findViewById(R.id.chara_image).setVisibility(View.GONE);
            findViewById(R.id.chara_image2).setVisibility(View.GONE);

            CharaImageView().setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.top_image_title).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_image_title_no_chara).setVisibility(View.VISIBLE);
            findViewById(R.id.chara_image).setVisibility(View.GONE);
            findViewById(R.id.chara_image2).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same has_top_chara_image check as TopImageTitleTextViewInit, so the rotation writes
     * into the title view that is actually visible.
     */
    public TextView TopImageTitleTextViewGetCurrent()
    {
        TextView current = getResources().getBoolean(R.bool.has_top_chara_image) ?
                (TextView)findViewById(R.id.top_image_title) :
                (TextView)findViewById(R.id.top_image_title_no_chara) ;
        return current;
    }

    // //////
    //  天気予報関連

    public String lastPointNameStr = "";

    /**
     * Picks the mini or the full weather layout. The title uses the configured area name when one
     * exists, otherwise the generic weather label.
     */
    private void WeatherInit()
    {
        findViewById(R.id.layout_weather).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_weather_mini).setVisibility(View.GONE);
        if(JDSBuildConfig.isEnableWeatherMini()) {
            findViewById(R.id.layout_weather).setVisibility(View.GONE);
            findViewById(R.id.layout_weather_mini).setVisibility(View.VISIBLE);
        }

        TextView textview = (TextView) findViewById(R.id.tenki_title);
        if(JDSBuildConfig.isEnableWeatherMini()) {
            textview = (TextView) findViewById(R.id.textview_weather_mini2_tenki_title);
        }
        if (StringUtil.isEmpty(getString(R.string.top_tag_tenki2_name)) == false) {
            textview.setText(WeatherTitle(getString(R.string.top_tag_tenki2_name), !JDSBuildConfig.isEnableWeatherMini()));
        }
        else {
            textview.setText(getString(R.string.top_tag_tenki));
        }
    }

    /**
     * Reads the saved weather point; with general area change enabled, a name for the request
     * language is used. When the name changes, the title is rewritten and prevUpdateTimer is set
     * to 0, so the startTimer call from onResume reloads the weather. An empty name leaves
     * everything unchanged.
     */
    public void WeatherUpdate() {
        String pointNameStr;
        AppSetting setting = new AppSetting(this);
        if(JDSBuildConfig.isEnableGeneralAreaChange()) {
            pointNameStr = setting.PriorityWeatherPointName2(CommonUtil.getRequestLanguageId());
        } else {
            pointNameStr = setting.PriorityWeatherPointName();
        }

        if(StringUtil.isEmpty(pointNameStr) == false) {
            if(StringUtil.isEqual(lastPointNameStr, pointNameStr) == false) {
                lastPointNameStr = pointNameStr;
                TextView textview = (TextView) findViewById(R.id.tenki_title);
                if(JDSBuildConfig.isEnableWeatherMini()) {
                    textview = (TextView) findViewById(R.id.textview_weather_mini2_tenki_title);
                }
                textview.setText(WeatherTitle(pointNameStr, !JDSBuildConfig.isEnableWeatherMini()));

                prevUpdateTimer = 0;
            }
        }
    }
    /**
     * Example: point "A" with isNewLine true and a non-empty top_tag_tenki2 "B" gives "A\nB".
     * Otherwise the suffix is the second line of top_tag_tenki, which therefore must contain a
     * line break followed by non-empty text. split with limit 0 drops trailing empty strings, and
     * a missing element at index 1 would throw.
     */
    private String WeatherTitle(String pointNameStr, boolean isNewLine) {
        String titleStr = "";
        if(StringUtil.isEmpty(pointNameStr)) {
            return titleStr;
        }

        if(StringUtil.isEmpty(getString(R.string.top_tag_tenki2)) == false) {
            titleStr = pointNameStr;
            if(isNewLine) {
                titleStr += "\n";
            }
            titleStr += getString(R.string.top_tag_tenki2);

            return titleStr;
        }

        String[] tenkiTagStrs = getString(R.string.top_tag_tenki).split("\n", 0);
        titleStr = pointNameStr;
        if(isNewLine) {
            titleStr += "\n";
        }
        titleStr += tenkiTagStrs[1];
        return titleStr;
    }

    /**
     * Date label without zero padding, with the weekday in the default locale; for example, March
     * 5 gives "3/5(" followed by the weekday name and ")".
     */
    void WeatherApply()
    {
        TextView tv = (TextView) findViewById(R.id.tenki_date);
        if(JDSBuildConfig.isEnableWeatherMini()) {
            tv = (TextView) findViewById(R.id.textview_weather_mini2_tenki_date);
        }
        SimpleDateFormat sd = new SimpleDateFormat("M/d(E)");
        tv.setText(sd.format(new Date()));

        if(JDSBuildConfig.isEnableWeekWeather()) {
            WeatherApplyNew();
        } else {
            WeatherApplyLegacy();
        }
    }

    /**
     * Looks for the hourly entry whose day-of-month and hour match the current ones. Example: at
     * 14:20 on the 5th, the entry with date 5 and mHour 14 is shown. Entries with a null date are
     * skipped. If nothing matches, the icon, text and temperature are hidden. The mini layout has
     * no text view, so tenkiTv is null there and is skipped.
     */
    void WeatherApplyNew()
    {
        ImageView tenkiIv = (ImageView)findViewById(R.id.top_tenki_icon);
        TextView tenkiTv = (TextView)findViewById(R.id.top_tenki_txt);
        TextView tempTv = (TextView)findViewById(R.id.top_tenki_temp);
        if(JDSBuildConfig.isEnableWeatherMini()) {
            tenkiIv = (ImageView)findViewById(R.id.imageview_weather_mini2_tenki_icon);
            tenkiTv = null;
            tempTv = (TextView)findViewById(R.id.textview_weather_mini2_tenki_temp);
        }

        JDSWeatherData targetElm = null;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int day = Calendar.getInstance().get(Calendar.DATE);
        if(CommonUtil.isListEmpty(mWeatherDataHourResp) == false) {
            for (JDSWeatherData elm : mWeatherDataHourResp) {
                Calendar cal = elm.mDate;
                if(cal == null) continue;
                int elmDay = cal.get(Calendar.DATE);
                int elmHour = elm.mHour;

                if(hour == elmHour && day == elmDay) {
                    targetElm = elm;
                    break;
                }
            }
        }
        if(targetElm == null) {
            tenkiIv.setVisibility(View.INVISIBLE);
            if(tenkiTv != null) {
                tenkiTv.setVisibility(View.INVISIBLE);
            }
            tempTv.setVisibility(View.INVISIBLE);
            return;
        }

        tempTv.setText(targetElm.mTemp + "℃");
        int iconResID = JDSWeatherData.code2ImageResourceTop(targetElm.mCode);
        // A resource id of 0 means the code has no top icon, and the previously set image stays.
        if(iconResID != 0) {
            tenkiIv.setImageResource(iconResID);
        }
        String weatherName = JDSWeatherData.stringWithCode(this, targetElm.mCode);
        if(tenkiTv != null) {
            tenkiTv.setText(weatherName);
            tenkiTv.setVisibility(View.VISIBLE);
        }
        tenkiIv.setVisibility(View.VISIBLE);
        tempTv.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the single legacy WeatherData item. Values other than the four listed weather kinds
     * leave the icon and text as they were, and only the temperature is updated.
     */
    void WeatherApplyLegacy()
    {
        if(mWeatherItem == null)
        {
            findViewById(R.id.top_tenki_icon).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_tenki_txt).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_tenki_temp).setVisibility(View.INVISIBLE);
            return;
        }

        findViewById(R.id.top_tenki_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.top_tenki_txt).setVisibility(View.VISIBLE);
        findViewById(R.id.top_tenki_temp).setVisibility(View.VISIBLE);
        ImageView tenkiIv = (ImageView)findViewById(R.id.top_tenki_icon);
        TextView tenkiTv = (TextView)findViewById(R.id.top_tenki_txt);
        TextView tempTv = (TextView)findViewById(R.id.top_tenki_temp);

        switch(mWeatherItem.Weather)
        {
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
        tempTv.setText(mWeatherItem.Temperature + "℃");
    }

    private void WeatherViewOnClick(){
        WeatherWeekLoadOnBackground();
    }

    @SuppressLint("NewApi")
    private void WeatherWeekLoadOnBackground() {
        AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(MainActivity.this, true);
                dialog.show();

                mWeatherDataWeekResp = null;

                if (JDSBuildConfig.isEnableWeekWeatherStation()) {
                    AppSetting setting = new AppSetting(MainActivity.this);
                    mWeatherWeekDataLoader.mEki = setting.PriorityHourWeatherEki();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                mWeatherDataWeekResp = mWeatherWeekDataLoader.doLoad(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (CommonUtil.isListEmpty(mWeatherDataWeekResp) == false) {
                        WeekWeatherFragment.show(MainActivity.this, mWeatherDataWeekResp);
                    } else {
                        Toast.makeText(MainActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * When MainButtonManager sets up the buttons from the configured class, only the cover
     * handling at the end runs. Otherwise the transfer button either shows a single main label or
     * main2 plus a subtitle; without transfer touch it becomes the my-spot button. Runs from both
     * onCreate and onStart.
     */
    public void ButtonsSetup() {
        boolean isSetupedMainButton = MainButtonManager.setupFromClassName(getString(R.string.class_mainbutton_manager), this);
        if(isSetupedMainButton == false) {
            if (getResources().getBoolean(R.bool.enable_noriake_touch)) {
                if(hasNorikaeSubTitle() == false) {
                    TextView textView = (TextView) findViewById(R.id.TextViewNorikaeMain);
                    textView.setVisibility(View.VISIBLE);

                    TextView textView1 = (TextView) findViewById(R.id.TextViewNorikaeMain2);
                    textView1.setVisibility(View.GONE);

                    TextView textView2 = (TextView) findViewById(R.id.TextViewNorikaeSub);
                    textView2.setVisibility(View.GONE);
                }
                else {
                    TextView textView = (TextView) findViewById(R.id.TextViewNorikaeMain);
                    textView.setVisibility(View.GONE);

                    TextView textView1 = (TextView) findViewById(R.id.TextViewNorikaeMain2);
                    textView1.setVisibility(View.VISIBLE);

                    TextView textView2 = (TextView) findViewById(R.id.TextViewNorikaeSub);
                    textView2.setVisibility(View.VISIBLE);
                }

                // English labels get the smaller size 11. setTextSize(float) interprets the value
                // in sp.
                if(CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
                    TextView textView = (TextView) findViewById(R.id.TextViewNorikaeMain);
                    textView.setTextSize(11);

                    TextView textView1 = (TextView) findViewById(R.id.TextViewNorikaeMain2);
                    textView1.setTextSize(11);
                }

            } else {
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

        // Reset to GONE on every call, so only Yamaman shows the cover.
        findViewById(R.id.img_button_cover6).setVisibility(View.GONE);
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            findViewById(R.id.img_button_cover6).setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    void LoadImages() {

        if(isLoadImages) {
            return;
        }
        isLoadImages = true;

        // Re-arms the login check before DataLoad, unless the login web view is already showing.
        if(!APPCommonUtil.APPLoginActivityIsVisible) {
            mLoginSessionChecked = false;
        }
        DataLoad();

        ProgressBar p = (ProgressBar) findViewById(R.id.top_special_progress);
        p.setVisibility(View.VISIBLE);

        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Void... params) {
                Point topImageViewSizePX, specialImageViewSizePX;
                // The sizes are copied under the lock, so the rest of the load uses one consistent
                // snapshot.
                synchronized(mLockForViewSize) {
                    topImageViewSizePX = new Point(mTopImageViewSizePX);
                    specialImageViewSizePX = new Point(mSpecialImageViewSizePX);
                }

                SpecialDataLoader spLoader = new SpecialDataLoader();
                spLoader.setContentsType(SpecialDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);
                List<SpecialData> si = spLoader.doLoadSpecial(MainActivity.this);
                // If the loader returns null, mSpecialItems keeps its previous list.
                if (si != null) {
                    List<SpecialData> hasImageSpecialList = new ArrayList<SpecialData>();
                    int specialImageSize = 640;
                    if(specialImageViewSizePX.x < specialImageSize) {
                        specialImageSize = specialImageViewSizePX.x;
                    }
                    for (final SpecialData sd : si) {
                        if (sd.LogoImageUrl != null &&
                                sd.LogoImageUrl.isEmpty() == false) {
                            String imageURL = JDSImageManager.URLAddSizeParam(sd.LogoImageUrl, specialImageSize);
                            Bitmap b = JDSImageManager.getInstance().LoadSync(imageURL);
                            // Only specials whose logo actually loaded are kept, so the rotation
                            // never selects an item without a cached bitmap.
                            if (b != null) {
                                synchronized (mImageDatas) {
                                    mImageDatas.put(sd.LogoImageUrl, b);
                                }
                                hasImageSpecialList.add(sd);
                            }

                        }
                    }
                    mSpecialItems = hasImageSpecialList;
                }

                int topImageSize = 1024;
                if(topImageViewSizePX.x < topImageSize) {
                    topImageSize = topImageViewSizePX.x;
                }
                TopImageDataLoader topLoader = new TopImageDataLoader();
                mTopImageItems = topLoader.load(MainActivity.this, true, topImageSize);

                // With week weather, the hourly data is requested for the current station;
                // otherwise the single legacy weather item is loaded.
                if(JDSBuildConfig.isEnableWeekWeather()) {
                    mWeatherHourDataLoader.mEki = CommonUtil.currentHourWeatherEki(MainActivity.this);
                    mWeatherDataHourResp = mWeatherHourDataLoader.doLoad(getApplicationContext());
                } else {
                    WeatherDataLoader weatherLoader = new WeatherDataLoader();
                    mWeatherItem = weatherLoader.doLoad(MainActivity.this);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final String result) {
                try {
                    isLoadImages = false;
                    startTimer();
                    WeatherApply();
                } catch(Exception e) {

                }
            }
        };
        asynctask.execute();
    }

    /**
     * Sets the character image. Wide images get wrap_content height with adjusted bounds so that
     * they keep their aspect ratio. When no character name is configured, the title is hidden and
     * a fixed bottom margin of 13 is set; setMargins takes pixels.
     */
    private void CharaInit() {
        int imageResourceID = CharaImage();
        CharaImageView().setImageResource(imageResourceID);

        String topCharName = getString(R.string.top_char_name);
        boolean isWide = getResources().getBoolean(R.bool.is_top_chara_wide);
        if (isWide) {
            ViewGroup.LayoutParams layoutParams = CharaImageView().getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            CharaImageView().setLayoutParams(layoutParams);
            CharaImageView().setAdjustViewBounds(true);
        }

        if (topCharName.length() <= 0) {
            ((TextView) findViewById(R.id.CharctorTitle)).setVisibility(View.GONE);
            // CharctorTitleを非表示にし、キャラ画像に下マージンをつける
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)CharaImageView().getLayoutParams();
            mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 13); // 決め打ち値
            CharaImageView().setLayoutParams(mlp);
        }

    }

    /**
     * With per-language character links, the image is chosen by the request language. That id must
     * be one of the six keys: for any other, get returns null, and unboxing it into the int return
     * throws.
     */
    private int CharaImage() {
        if(JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang() == false) {
            return R.drawable.ico_top_chara;
        }

        HashMap<String, Integer> map = new HashMap<String, Integer>() {{
            put(CommonUtil.LANGID_JP,R.drawable.ico_top_chara_external_link_ja);
            put(CommonUtil.LANGID_EN,R.drawable.ico_top_chara_external_link_en);
            put(CommonUtil.LANGID_KO,R.drawable.ico_top_chara_external_link_ko);
            put(CommonUtil.LANGID_ZN_CN,R.drawable.ico_top_chara_external_link_hans);
            put(CommonUtil.LANGID_ZN_HK,R.drawable.ico_top_chara_external_link_hant);
            put(CommonUtil.LANGID_TH,R.drawable.ico_top_chara_external_link_th);
        }};

        Integer res = map.get(CommonUtil.getRequestLanguageId());
        return res;
    }
    /**
     * Ikube in Japanese uses chara_image2, every other case uses chara_image. CharaInit and
     * TopImageTitleTextViewInit both go through this method, so they configure the same view.
     */
    public ImageView CharaImageView() {
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Ikube && CommonUtil.isRequestLanguageIDJP())
            return (ImageView)findViewById(R.id.chara_image2);

        return (ImageView)findViewById(R.id.chara_image);
    }

    /**
     * The link manager is set up only when a link URL exists for the current configuration and
     * language.
     */
    private void CharaLinkInit() {
        boolean isEnableCharaLink = CharaLinkIsEnable();
        if(isEnableCharaLink) {
            TopCharaLinkManager.setupFromClassName(getString(R.string.class_top_charalink_manager), this);
        }
    }

    private boolean CharaLinkIsEnable() {
        String URL = CharaLinkURL();
        return StringUtil.isEmpty(URL) == false;
    }
    /**
     * Returns the single configured URL, or, with per-language links, the one that
     * localizedStringFromMap picks for the request language.
     */
    private String CharaLinkURL() {
        String res;
        if(JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang() == false) {
            res = getResources().getString(R.string.url_top_chara_external_link);
            return res;
        }

        HashMap<String, String> map = new HashMap<String, String>() {{
            put(CommonUtil.LANGID_JP,getString(R.string.url_top_chara_external_link_ja));
            put(CommonUtil.LANGID_EN,getString(R.string.url_top_chara_external_link_en));
            put(CommonUtil.LANGID_KO,getString(R.string.url_top_chara_external_link_ko));
            put(CommonUtil.LANGID_ZN_CN,getString(R.string.url_top_chara_external_link_hans));
            put(CommonUtil.LANGID_ZN_HK,getString(R.string.url_top_chara_external_link_hant));
            put(CommonUtil.LANGID_TH,getString(R.string.url_top_chara_external_link_th));
        }};

        res = CommonUtil.localizedStringFromMap(map, CommonUtil.getRequestLanguageId());
        return res;
    }

    /**
     * Confirms before leaving the app. The dialog cannot be dismissed without choosing a button.
     * The URL is resolved when OK is pressed; Cancel only closes the dialog.
     */
    public void CharaLinkDo() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.title_external_link);
        alertDialog.setMessage(getString(R.string.msg_external_link));
        alertDialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String URL = CharaLinkURL();
                launchWebBrowser(URL);
            }
        });

        alertDialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // キャンセルの場合の処理
            }
        });
        alertDialog.show();
    }

    private void WiFiInit() {
        if(JDSBuildConfig.isEnableWiFi()) {
            // The job keeps the Wi-Fi connection receiver running in the background.
            JDSWiFiJobServiceManager.getInstance().schedule();
        }
    }

    /**
     * Loads Wi-Fi data only when the feature is enabled, Wi-Fi is on and free Wi-Fi is enabled.
     */
    private void WiFiUpdate() {
        if(!JDSBuildConfig.isEnableWiFi()) {
            return;
        }

        if(JDSWiFiCommonUtil.WiFiStateIsEnable() == false) {
            return;
        }

        if(JDSWiFiCommonUtil.FreeWiFiIsEnabled() == false) {
            return;
        }

        WiFiDataLoad();
    }

    /**
     * The task is registered with JDSAsyncTaskManager under this screen's ID, and its progress
     * dialog comes from the manager for the same ID. When it finishes, the dialog is dismissed and
     * WiFiDataLoadComplete runs.
     */
    private void WiFiDataLoad() {
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(MainActivity.this, ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Wi-Fi state is checked again here because it can change between WiFiUpdate and
                // the moment this runs.
                if(JDSWiFiCommonUtil.WiFiStateIsEnable() == false) {
                    return true;
                }

                // The list is read before and after update(), and both are passed on, so the
                // configuration step gets the state from before and after the refresh.
                ArrayList<JDSWiFiData> prevArray = JDSWiFiDataManager.getInstance().array();
                JDSWiFiDataManager.getInstance().update();
                ArrayList<JDSWiFiData> addArray = JDSWiFiDataManager.getInstance().array();

                JDSWiFiConfigurationUtil.update(prevArray, addArray);

                return true;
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
    /**
     * If the device is not currently reachable over Wi-Fi after the refresh, the Wi-Fi selection
     * flow starts.
     */
    private void WiFiDataLoadComplete() {
        JDSNetworkUtil.ReachabilityStatus s = JDSNetworkUtil.status(JDSApplicationManager.getInstance().getApplicationContext());
        if(s != JDSNetworkUtil.ReachabilityStatus.WiFi) {
            JDSWiFiSelectManager.getInstance().start(this, false);
        }
    }

    /**
     * Updates codes, then checks the login session in the background at most once per arming of
     * mLoginSessionChecked. loginSession starts as true, so a skipped check never opens the login
     * screen. The flag becomes true even when the check reports no session, and it is re-armed
     * only by onStart or LoadImages.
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
                if(mLoginSessionChecked == false) {
                    loginSession = LoginSessionDataLoad();
                }
                mLoginSessionChecked = true;

                return true;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);

                if(loginSession == false) {
                    LoginActivityStart();
                }
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.execute();
    }

    /**
     * The UUID is appended straight after the configured URL as "uuid=<id>", so that URL must
     * already end with a query separator. Only a response equal to "true", ignoring case, counts
     * as an active session; any other response returns false.
     */
    private boolean LoginSessionDataLoad() {
        boolean res = false;
        String URL = getString(R.string.url_active_login_session);
        String URL2 = URL + "uuid=" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID();
        String s = JDSNetworkUtil.getStringFromURL(URL2);

        if(StringUtil.isEqualIgnoreCase(s, "true")) {
            res = true;
        }
        return res;
    }

    /**
     * The visibility flag is set first, so that onStart and LoadImages do not re-arm the login
     * check while the login web view is open. The web view gets the login URL plus flags for GPS,
     * a horizontal progress bar, close and login mode.
     */
    private void LoginActivityStart() {
        APPCommonUtil.APPLoginActivityIsVisible = true;
        String loginURL = getString(R.string.url_login);
        Intent intent = new Intent(this, APPWebViewActivity.class);
        intent.putExtra("URL_BASE", loginURL);
        intent.putExtra("URL", APPWebUtil.URL(loginURL, APPWebUtil.ActionType.None, null, null, null, null));
        intent.putExtra("ENABLE_GPS", "1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
        intent.putExtra("CLOSE", true);
        intent.putExtra("LOGIN", true);

        startIntentOnTop(new Intent(this, MainActivity.class), intent);
    }
}
