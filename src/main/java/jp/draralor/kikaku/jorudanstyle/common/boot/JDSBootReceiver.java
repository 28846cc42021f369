/*
 * On any broadcast it receives, this receiver first re-initialises the build configuration, then
 * restarts two background features. GPS logging starts through the fused-location manager only if
 * the build enables it and the stored send-GPS state is exactly 1. The step sensor service starts
 * only if the build enables it and the always-use-Google-Fit setting is off.
 */
package jp.draralor.kikaku.jorudanstyle.common.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogFLPManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorServiceManager;

public class JDSBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogManager.i("");
        // This must run first because both helpers below read the isEnable flags from this
        // configuration.
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(context));

        GPSLogInit(context);
        StepSensorInit(context);
    }

    private void GPSLogInit(Context context)
    {
        if(!JDSBuildConfig.isEnableGPSLog())
        {
            LogManager.i("JDSBuildConfig.isEnableGPSLog() is false");
            return;
        }

        // The GPS log manager is initialised whenever the build enables GPS logging, even if the
        // user setting below then stops collection from starting.
        JDSGPSLogManager.getInstance().init();
        AppSetting settings = new AppSetting(context);
        // Only a stored value of exactly 1 starts collection; any other value leaves the manager
        // initialised but idle.
        if(settings.sendGPSState() != 1)
        {
            LogManager.i("settings.sendGPSState() != AppSetting.SENDGPS_STATE_ENABLE");
            return;
        }

        LogManager.i("start");

        JDSGPSLogFLPManager.getInstance().start();
    }

    private void StepSensorInit(Context context)
    {
        if(!JDSBuildConfig.isEnableStepSensor())
        {
            return;
        }

        //”常にGoogleFit利用”を選んでいない場合のみ歩数センサーを開始する。
        AppSetting settings = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        // The settings here are read through the application-wide context from
        // JDSApplicationManager, not through the context passed to the receiver.
        boolean useGoogleFit = settings.GoogleFitAlways();
        if(useGoogleFit == false)
        {
            JDSStepSensorServiceManager.getInstance().start();
        }
    }
}
