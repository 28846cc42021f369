/*
 * Starts and stops JDSStepSensorService with the application context held by
 * JDSApplicationManager. start() first asks a running instance to stop, then starts the service
 * with startForegroundService on API 26 and later or startService before that. stop() does nothing
 * unless CommonUtil reports the service as running. SecurityException and IllegalStateException
 * from the platform calls are caught and printed, so callers get no failure signal.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSStepSensorServiceManager {

    /** ourInstance */
    private static JDSStepSensorServiceManager ourInstance = new JDSStepSensorServiceManager();

    /**
     * getInstance
     * @return JDSStepSensorServiceManager
     */
    public static JDSStepSensorServiceManager getInstance() {
        return ourInstance;
    }

    /**
     * コンストラクタ.
     * new不可、シングルトン
     */
    private JDSStepSensorServiceManager() {
    }

    /**
     * サービス開始.
     */
    public void start() {

        // Calling stop() first makes start() restart a running service; if the running check still
        // reports it alive afterwards, start() returns without starting another.
        stop();

        if (isStartedService()) {
            LogManager.i("already started.");
            return;
        }

        LogManager.i("");

        // service
        Intent service;
        service = new Intent(JDSApplicationManager.getInstance().getApplicationContext(), JDSStepSensorService.class);

        // start
        try {
            // On API 26 and later, startForegroundService obliges the service to call
            // startForeground soon after; JDSStepSensorService does this in onStartCommand.
            if (Build.VERSION.SDK_INT >= 26/*android.os.Build.VERSION_CODES.O*/) {
               startGraterThanAPI26(service);
            } else {
               startLessThanAPI26(service);
            }
        } catch (SecurityException exp) {
            exp.printStackTrace();
        } catch (IllegalStateException exp) {
            exp.printStackTrace();
        }
    }

    /**
     *
     * startGraterThanAPI26
     *
     */
    @TargetApi(26)
    private void startGraterThanAPI26(Intent service) {
        LogManager.i("");
        // startForegroundService
        try {
            // Uses the application context, so starting does not depend on any activity being
            // alive.
            JDSApplicationManager.getInstance().getApplicationContext().startForegroundService(service);
        } catch (SecurityException exp) {
            exp.printStackTrace();
        } catch (IllegalStateException exp) {
            exp.printStackTrace();
        }
    }

    /**
     *
     * startLessThanAPI26
     *
     */
    private void startLessThanAPI26(Intent service) {
        LogManager.i("");
        // startService
        try {
            JDSApplicationManager.getInstance().getApplicationContext().startService(service);
        } catch (SecurityException exp) {
            exp.printStackTrace();
        } catch (IllegalStateException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * サービス停止.
     */
    public void stop() {

        // When the service is not running, no stop intent is sent.
        if (!isStartedService()) {
            LogManager.i("not started.");
            return;
        }

        Intent service;
        service = new Intent(JDSApplicationManager.getInstance().getApplicationContext(), JDSStepSensorService.class);

        // stop
        try {
            JDSApplicationManager.getInstance().getApplicationContext().stopService(service);
        } catch (SecurityException exp) {
            exp.printStackTrace();
        } catch (IllegalStateException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * サービスが起動済みかどうかを返す.
     * @return true 起動済み
     */
    public boolean isStartedService() {
        // Looks the service up by its fully qualified class name.
        return CommonUtil.isStartedService(JDSApplicationManager.getInstance().getApplicationContext(), JDSStepSensorService.class.getName());
    }


}
