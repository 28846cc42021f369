/*
 * A service that listens to the device step detector sensor and adds one to today's stored count
 * through JDSStepDataManager for each event. onCreate sets the state to Created; onStartCommand
 * promotes the service to the foreground on API 26 and later, then calls start, which registers
 * the listener and moves to Started. onDestroy calls stop, which unregisters only from the Started
 * state. The foreground notification carries an action that broadcasts ACTION_GOOGLEFIT to
 * JDSStepSensorServiceNotificationActionBroadcastReceiver.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 *
 * 歩数センサーで歩数を数えるサービス<br>
 */
public class JDSStepSensorService extends Service implements SensorEventListener {

    /** State */
    enum State {
        /**
         * Created is set in onCreate, Started once the listener is registered, Stopped once it is
         * unregistered; a failed start leaves the state at Created.
         */
        Created,
        Started,
        Stopped
    }

    /** CHANNEL_ID */
    private static final String CHANNEL_ID = "JDSStepSensorServiceManagerNotificationChannel"; // 適当な値

    /** CHANNEL_NAME */
    private static final String CHANNEL_NAME = "歩数計"; // 適当な値

    /** NOTIFY_TEXT */
    private static final String NOTIFY_TEXT = "歩数計が動作中";

    /** ACTION_TEXT */
    private static final String ACTION_TEXT = "タップして常に GoogleFit を利用するようにします。";

    /** mSensorManager */
    private SensorManager mSensorManager;

    /** mDetectorSensor */
    private Sensor mDetectorSensor;

    /** mState */
    private State mState;

    /** onStartCommand */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        LogManager.i("");

        // Promotion happens before start(), so the service is already in the foreground whether or
        // not start() then succeeds.
        if (Build.VERSION.SDK_INT >= 26/*android.os.Build.VERSION_CODES.O*/) {
            // foregroundに出さないと落とされる
            // startForegroundService() did not then call Service.startForeground() within 5s
            startForegroundGraterThanAPI26();
        }

        boolean res;
        res = start();
        // A failed start stops the service and asks the system not to recreate it; on success
        // START_STICKY lets the system restart it after it is killed.
        if (!res) {
            LogManager.e("start is failed.");
            stopSelf();
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    /** onCreate */
    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.i("");
        StateSet(State.Created);
    }

    /** onDestroy */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogManager.i("");
        // Unregisters the listener when the service is torn down, whether it was stopped by the
        // manager or by stopSelf.
        stop();
    }

    /** onBind */
    @Override
    public IBinder onBind(Intent intent) {
        LogManager.i("");
        // Binding is not offered; the service is only ever started.
        return null;
    }

    /**
     *
     * start
     *
     * @return boolean
     */
    public boolean start() {

        boolean res;
        res = false;

        // Repeated onStartCommand calls reach here; the Started check keeps the listener from
        // being registered twice.
        if (State() == State.Started) {
            res = true;
            LogManager.i("already started.");
            return res;
        }

        LogManager.i("");

        // センサーマネージャーを取得する
        // 端末すべてというわけでもない
        mSensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);
        // A missing sensor service, a missing step detector or a refused registration each return
        // false with the state unchanged.
        if (mSensorManager == null) {
            LogManager.e("not supported, getSystemService is null.");
            return res;
        }

        // 歩数計
        mDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (mDetectorSensor == null) {
            LogManager.e("not supported, getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) is null.");
            return res;
        }

        boolean listenerRes;
        // Each step detector event marks one detected step, which onSensorChanged turns into one
        // increment.
        listenerRes = mSensorManager.registerListener(this, mDetectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (listenerRes == false) {
            LogManager.e("not supported, registerListener is false.");
            return res;
        }

        LogManager.i("success.");
        StateSet(State.Started);

        res = true;
        return res;
    }

    /**
     *
     * startForegroundGraterThanAPI26
     *
     */
    @TargetApi(26)
    private void startForegroundGraterThanAPI26() {

        LogManager.i("");

        // Intent
        Intent intentContent;
        // Tapping the notification body opens the activity whose class name is read from the
        // class_launcher string resource, in a new cleared task.
        intentContent = new Intent(this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
        intentContent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntentContent;
        pendingIntentContent = PendingIntent.getActivity(this, 0, intentContent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 通知のアクション実行
        Intent intentAction;
        // The action button sends an explicit ACTION_GOOGLEFIT broadcast to the receiver in this
        // package, which saves the Google Fit setting and stops this service.
        intentAction = new Intent(JDSApplicationManager.getInstance().getApplicationContext(), JDSStepSensorServiceNotificationActionBroadcastReceiver.class);
        intentAction.setAction(JDSStepSensorServiceNotificationActionBroadcastReceiver.ACTION_GOOGLEFIT);
        PendingIntent pendingIntentAction;
        pendingIntentAction = PendingIntent.getBroadcast(JDSApplicationManager.getInstance().getApplicationContext(), 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);

        // つうち
        NotificationManager notifyMan;
        notifyMan = (NotificationManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // チャネル
        NotificationChannel channel;
        int importance;
        importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Android keeps one channel per id, so creating it again on each start does not add
        // channels.
        channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notifyMan.createNotificationChannel(channel);

        // ビルダ
        Notification.Builder builder;
        builder = new Notification.Builder(JDSApplicationManager.getInstance().getApplicationContext());

        // アクション
        Notification.Action action;
        action = new Notification.Action(R.drawable.ico_appinfo, ACTION_TEXT, pendingIntentAction);

        // 設定
        builder.setSmallIcon(R.drawable.ico_notify);
        builder.setContentTitle(NOTIFY_TEXT);
        builder.setContentText("");
        // The channel id must match the channel created above for the notification to show on API
        // 26 and later.
        builder.setChannelId(CHANNEL_ID);
        builder.setContentIntent(pendingIntentContent);
        builder.addAction(action);

        // 通知生成
        Notification notification;
        // The built notification is passed to startForeground with the fixed id 1, so a restart
        // replaces the same notification rather than adding another.
        notification = builder.build();

        // start
        startForeground(1, notification);
    }

    /**
     * 動作終了処理<br>
     *
     */
    public void stop() {

        // Acts only in the Started state, so calling stop after a failed start, or twice, does
        // nothing.
        if (State() == State.Started) {
            LogManager.i("");
            mSensorManager.unregisterListener(this, mDetectorSensor);
            StateSet(State.Stopped);
        }
    }

    /** 状態を設定する */
    private void StateSet(State _state) {
        mState = _state;
    }

    /** 状態を取得する */
    public State State() {
        return mState;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        Sensor sensor;
        sensor = event.sensor;
        float[] values;
        values = event.values;

        // 歩数検出
        if (sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // An event with no values is logged and ignored; otherwise each event adds exactly
            // one, whatever value it carries.
            if (values.length == 0) {
                LogManager.e("values.length == 0");
                return;
            }

            // Persists through AppSetting on every step; any day rollover is handled inside
            // increment before the count changes.
            JDSStepDataManager.getInstance().increment(getApplicationContext());
            return;
        }

        return;
    }
}
