package jp.draralor.kikaku.jorudanstyle.common.GPSLog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayDeque;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSGoogleLocationServiceUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * Singleton that sends log requests to the server. Screen and Wi-Fi register requests wait in a
 * queue drained by a polling thread. GPS and Wi-Fi connect requests are sent at once on the thread
 * pool.
 */
public class JDSGPSLogManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * At most 64 requests wait; pushing a 65th drops the oldest.
     */
    private final static int _QUEUE_MAX = 64;

    /**
     * IDs run 0 through 512 and then wrap to 0, giving 513 values. doAPI does not send them.
     */
    private final static int _QUEUE_ID_MAX = 512;

    private GoogleApiClient mGoogleApiClient;

    // TYPE
    public enum TYPE {
        GPS,
        SCREEN,
        WIFI_REGIST,
        WIFI_CONNECT
    };

    // STATE
    public enum STATE {
        UNINITIALIZE,
        READY,
        SENDING
    };

    /**
     * UNINITIALIZE goes to READY in init. READY goes to SENDING in PollingMethod. SENDING goes
     * back to READY at the end of RequestSend.
     */
    private STATE mState;

    private JDSGPSRequestParam mCurrentRequest;

    private ArrayDeque<JDSGPSRequestParam> mQueue;

    private int mQueueID;

    private Location mLatestLocation;

    private volatile BackgroundTaskSend mBackgroundTask = null;

    private Object mLockForState = new Object();
    private Object mLockForQueue = new Object();
    private Object mLockForLocation = new Object();

    private static JDSGPSLogManager ourInstance = new JDSGPSLogManager();

    public static JDSGPSLogManager getInstance() { return ourInstance; }


    /**
     * コンストラク
     */
    private JDSGPSLogManager()
    {
        // 状態設定
        setState(STATE.UNINITIALIZE);
    }

    /**
     * 初期化
     */
    public void init()
    {
        // The guard makes repeat calls do nothing, so no second queue, client or polling thread is
        // created.
        if(state() == STATE.UNINITIALIZE)
        {
            LogManager.d("");

            mQueue = new ArrayDeque<JDSGPSRequestParam>();

            mGoogleApiClient = JDSGoogleLocationServiceUtil.build(this, this);

            setState(STATE.READY);

            // Started last so the first poll already finds the queue and the client in place.
            PollingInit();
        }
    }

    /**
     * 状態を設定します。
     * @param _state
     */
    private void setState(STATE _state)
    {
        mState = _state;
    }

    /**
     * 状態を取得
     * @return 状態
     */
    public STATE state()
    {
        STATE res = mState;
        return res;
    }

    /**
     * リクエストをいれる
     * @param _request
     */
    private void RequestQueuePush(JDSGPSRequestParam _request)
    {
        synchronized (mLockForQueue)
        {
            // A push before init() only logs an error, and the request is lost.
            if(null == mQueue)
            {
                LogManager.e("queue is null.");
            }
            else
            {
                // 排除
                if(mQueue.size() >= _QUEUE_MAX)
                {
                    // The oldest entry is dropped so the newest request is always kept.
                    mQueue.removeFirst();
                    LogManager.i("mQueue.size() >= _QUEUE_MAX");
                }

                // ID
                if(mQueueID > _QUEUE_ID_MAX)
                {
                    mQueueID = 0;
                }
                _request.mID = mQueueID++;

                // プッシュ
                mQueue.addLast(_request);

                LogManager.i("[ID]" + _request.mID + " " + "[SIZE]" + mQueue.size() + "/" + _QUEUE_MAX);
                LogManager.d("[PUSH]" + _request.description());
            }
        }
    }

    private JDSGPSRequestParam RequestQueuePop()
    {
        synchronized (mLockForQueue)
        {
            // Returns null when the queue is empty or init() has not run.
            JDSGPSRequestParam res = null;
            if(null != mQueue)
            {
                if(mQueue.size() != 0)
                {
                    res = mQueue.getFirst();
                    mQueue.removeFirst();
                }
            }

            return res;
        }
    }

    private void PollingInit()
    {
        // The loop never exits. An interrupt only cuts the current sleep short, and polling
        // continues.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                while(true)
                {
                    try {
                        PollingMethod();
                        // At most one request is taken per 3000 ms poll, so draining a full queue
                        // of 64 takes at least 64 × 3 s = 192 s.
                        Thread.sleep(_POLLING_DURATION);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    private final static int _POLLING_DURATION = 3000;
    private void PollingMethod()
    {
        JDSGPSRequestParam _req;
        // The state check and the switch to SENDING share one lock, so only one queued request is
        // in flight at a time.
        synchronized (mLockForState)
        {
            if (state() != STATE.READY) return;
            if(null == mGoogleApiClient) return;

            _req = RequestQueuePop();
            if(null == _req) return;

            // The request is already off the queue here. Returning for a missing context or no
            // network discards it without requeueing.
            Context context = JDSApplicationManager.getInstance().getApplicationContext();
            if(null == context)
            {
                LogManager.e("ApplicationContext() is null.");
                return;
            }

            // ネットワーク使用不可
            if (JDSNetworkUtil.status(context) == JDSNetworkUtil.ReachabilityStatus.Not) return;

            // 状態をSENDINGをする
            setState(STATE.SENDING);
        }

        // GPS取得中
        mCurrentRequest = _req;
        // When connected, the send runs on this polling thread. Otherwise it runs from onConnected
        // or onConnectionFailed after connect.
        if(mGoogleApiClient.isConnected())
        {
            RequestSend(mCurrentRequest);
        }
        else
        {
            // State stays SENDING until RequestSend finishes, so polls return early meanwhile.
            JDSGoogleLocationServiceUtil.connect(mGoogleApiClient);
        }
    }


    /**
     * GPSリクエスト作成
     * @param location
     */
    public void RequestAddGPS(Location location)
    {
        // GPS fixes bypass the queue and the state machine. Each fix is sent right away on the
        // thread pool, and only when sendGPSState() is 1.
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if(null == context)
        {
            LogManager.e("context is null.");
            return;
        }

        AppSetting setting = new AppSetting(context);
        final int state = setting.sendGPSState();
        if(state == 1)
        {
            final JDSGPSRequestParam param = new JDSGPSRequestParam();
            param.mType = TYPE.GPS;
            // 0 because this request never receives a queue ID.
            param.mID = 0;

            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected void onPreExecute() {}

                @Override
                protected Boolean doInBackground(Void... params)
                {
                    LogManager.i("start");

                    JDSGPSLogManager.doAPI(location, param);

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {}
            };

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * スクリーン送信リクエスト作成
     * @param _screenName
     * @param _screenItemID
     * @param _screenItemName
     */
    public void RequestAddScreen(String _screenName, String _screenItemID, String _screenItemName)
    {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if(null == context)
        {
            LogManager.e("context is null.");
            return;
        }

        AppSetting setting = new AppSetting(context);
        final int state = setting.sendGPSState();
        if(state == 1)
        {
            JDSGPSRequestParam param = new JDSGPSRequestParam();
            param.mType = TYPE.SCREEN;
            param.mScreenName = _screenName;
            param.mScreenItemID = _screenItemID;
            param.mScreenItemName = _screenItemName;

            // Sent later by the polling thread. When 64 entries are already waiting, this push
            // drops the oldest one.
            RequestQueuePush(param);
        }
    }

    /**
     * 無線アクセスポイント（Wi-Fi）登録
     */
    public void RequestAddWiFiRegist()
    {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if(null == context)
        {
            LogManager.e("context is null.");
            return;
        }

        AppSetting setting = new AppSetting(context);
        final int state = setting.sendGPSState();
        if(state == 1)
        {
            JDSGPSRequestParam param = new JDSGPSRequestParam();
            param.mType = TYPE.WIFI_REGIST;
            RequestQueuePush(param);
        }
    }

    /**
     * 無線アクセスポイント（Wi-Fi）接続
     * @param SSID
     */
    public void RequestAddWiFiConnect(final String SSID)
    {
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if(null == context)
        {
            LogManager.e("context is null.");
            return;
        }

        AppSetting setting = new AppSetting(context);
        final int state = setting.sendGPSState();
        if(state == 1)
        {
            Location location = null;
            // Copy of the fix saved by the last queued send. It stays null until a send has stored
            // one, and doAPI then sends pos=0,0.
            synchronized (mLockForLocation)
            {
                if(null != mLatestLocation)
                    location = new Location(mLatestLocation);
            }

            final Location location2 = location;
            final JDSGPSRequestParam param = new JDSGPSRequestParam();
            param.mType = TYPE.WIFI_CONNECT;
            // An empty SSID leaves mWiFiSSID null, so doAPI omits cd5.
            if(!StringUtil.isEmpty(SSID))
                param.mWiFiSSID = SSID;
            param.mID = 0;

            final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
            {
                //----------------------------------------------------------------------------------------------------
                // メインスレッド
                //----------------------------------------------------------------------------------------------------
                @Override
                protected void onPreExecute() {}

                //----------------------------------------------------------------------------------------------------
                // バックグラウンドスレッド
                //----------------------------------------------------------------------------------------------------
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    LogManager.i("start");

                    JDSGPSLogManager.doAPI(location2, param);

                    return true;
                }

                //----------------------------------------------------------------------------------------------------
                // メインスレッド
                //----------------------------------------------------------------------------------------------------
                @Override
                protected void onPostExecute(Boolean result) {}
            };

            task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Synchronized so sends from the polling thread and from BackgroundTaskSend cannot overlap.
     */
    private synchronized void RequestSend(JDSGPSRequestParam requestParam)
    {
        boolean isSend = true;

        if (requestParam == null)
        {
            LogManager.e("requestParam == null");
            isSend = false;
        }

        Location location = null;
        // Without fine location permission the location stays null. A GPS request is then dropped,
        // but other types are still sent with pos=0,0.
        int permission = ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if(PackageManager.PERMISSION_GRANTED == permission && mGoogleApiClient.isConnected())
        {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        // Only GPS requests need a fix; other types are sent with or without one.
        if(null == location && null != requestParam && requestParam.mType == TYPE.GPS)
        {
            LogManager.w("location is null.");
            isSend = false;
        }

        if(isSend)
        {
            if(null != location)
            {
                // This stored copy is what RequestAddWiFiConnect later reports.
                synchronized (mLockForLocation)
                {
                    mLatestLocation = new Location(location);
                }
            }

            doAPI(location, requestParam);
            LogManager.i("[ID]" + requestParam.mID);
        }

        // Disconnects after every attempt, sent or not, so the next queued send connects again.
        JDSGoogleLocationServiceUtil.disconnect(mGoogleApiClient);

        // 状態設定
        synchronized (mLockForState)
        {
            // Returns to READY even when nothing was sent, so polling resumes.
            setState(STATE.READY);
        }

        mCurrentRequest = null;
    }

    /**
     * APIアクセス
     * @param location
     * @param requestParam
     */
    public static void doAPI(Location location, JDSGPSRequestParam requestParam)
    {
        // Context
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        if(null == context)
        {
            LogManager.e("context == null.");
            return;
        }

        // Param
        if(null == requestParam)
        {
            LogManager.e("requestParam == null.");
            return;
        }

        // URL
        String URL = context.getString(R.string.url_gps_log);
        if(StringUtil.isEmpty(URL))
        {
            LogManager.e("URL is Empty.");
            return;
        }

        // With no location, the server receives pos=0,0.
        String pos = "0,0";
        if (null != location)
            pos = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());

        // AID
        String AID = JDSBuildConfig.getBuildTargetName(context);

        // UUID
        AppSetting setting = new AppSetting(context);
        String UUID = setting.UUID();
        // Nothing is sent without a UUID.
        if(StringUtil.isEmpty(UUID))
        {
            LogManager.e("UUID is empty.");
            return;
        }

        // Locale form such as "ja_JP".
        String cd2 = Locale.getDefault().toString();
        String cd3 = CommonUtil.getVersionName(context);

        // Parameters are appended straight onto the resource string. The resource must therefore
        // already end where a query parameter can follow, for example with "?".
        URL += "pos=" + pos;
        URL += "&aid=" + AID;
        URL += "&uid=" + UUID;
        URL += "&cd1=Android";
        URL += "&cd2=" + cd2;
        URL += "&cd3=" + cd3;

        // GPS requests add no cd4 to cd7; only pos carries their data.
        if (requestParam.mType == TYPE.SCREEN)
        {
            URL += "&cd4=SCREEN";
            URL += "&cd5=" + JDSNetworkUtil.encodeURL(requestParam.mScreenName);
            if(!StringUtil.isEmpty(requestParam.mScreenItemID)) URL += "&cd6=" + requestParam.mScreenItemID;
            if(!StringUtil.isEmpty(requestParam.mScreenItemName)) URL += "&cd7=" + JDSNetworkUtil.encodeURL(requestParam.mScreenItemName);
        }
        else if(requestParam.mType == TYPE.WIFI_REGIST)
        {
            URL += "&cd4=WIFI_REGIST";
        }
        else if(requestParam.mType == TYPE.WIFI_CONNECT)
        {
            URL += "&cd4=WIFI_CONNECT";
            if(!StringUtil.isEmpty(requestParam.mWiFiSSID))
            {
                URL += "&cd5=" + JDSNetworkUtil.encodeURL(requestParam.mWiFiSSID);
            }
        }

        // The response is ignored. A failed request is neither reported nor retried.
        JDSNetworkUtil.getStringFromURL(URL);
    }


    //**********************************************************************************************************************************************************************
    // バックグラウンドタスク
    //**********************************************************************************************************************************************************************

    /**
     * バックグラウンドタスクスタート
     */
    private void BackgroundTaskSendStart()
    {
        // Allows at most one BackgroundTaskSend at a time; onPostExecute clears the field on the
        // main thread.
        if(null == mBackgroundTask)
        {
            mBackgroundTask = new BackgroundTaskSend();
            mBackgroundTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class BackgroundTaskSend extends AsyncTask<Void, Void, Boolean>
    {
        //----------------------------------------------------------------------------------------------------
        // メインスレッド
        //----------------------------------------------------------------------------------------------------
        public BackgroundTaskSend() {
            super();
        }

        //----------------------------------------------------------------------------------------------------
        // メインスレッド
        //----------------------------------------------------------------------------------------------------
        @Override
        protected void onPreExecute() {}

        //----------------------------------------------------------------------------------------------------
        // バックグラウンドスレッド
        //----------------------------------------------------------------------------------------------------
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            // Sends the request that PollingMethod saved before it called connect.
            JDSGPSLogManager.this.RequestSend(mCurrentRequest);
            return true;
        }

        //----------------------------------------------------------------------------------------------------
        // メインスレッド
        //----------------------------------------------------------------------------------------------------
        @Override
        protected void onPostExecute(Boolean result)
        {
            mBackgroundTask = null;
        }
    }


    //**********************************************************************************************************************************************************************
    // onConnected/onConnectionSuspended
    //**********************************************************************************************************************************************************************

    @Override
    public void onConnected(Bundle bundle)
    {
        synchronized (mLockForState)
        {
            // Connection events that arrive while no queued send is pending are ignored.
            if (state() != STATE.SENDING) return;
        }

        BackgroundTaskSendStart();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        LogManager.w("GoogleApiClient connection has been suspend");
    }

    //**********************************************************************************************************************************************************************
    // onConnectionFailed
    //**********************************************************************************************************************************************************************

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        LogManager.e("GoogleApiClient connection has failed");

        synchronized (mLockForState)
        {
            // A failed connection still runs RequestSend, so the pending request is finished and
            // the state returns to READY.
            if (state() != STATE.SENDING) return;
        }

        BackgroundTaskSendStart();
    }
}
