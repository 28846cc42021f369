/*
 * Handles the action button of the step service notification: for ACTION_GOOGLEFIT it stores the
 * "always use Google Fit" setting through AppSetting and stops the step sensor service through
 * JDSStepSensorServiceManager. Any other action is ignored.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSStepSensorServiceNotificationActionBroadcastReceiver extends BroadcastReceiver {

    /** ACTION_GOOGLEFIT */
    public static final String ACTION_GOOGLEFIT = "jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorServiceNotificationActionBroadcastReceiver.action.ACTION_GOOGLEFIT";

    /**
     * onReceive
     * @param context context
     * @param intent intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // 常にGoogleFit
        if (StringUtil.isEqual(intent.getAction(), ACTION_GOOGLEFIT)) {
            AppSetting mSetting;
            mSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
            // The setting is saved before the service is stopped, and the application context is
            // used rather than the receiver's context.
            mSetting.GoogleFitAlwaysSet(true);

            // サービス止める
            JDSStepSensorServiceManager.getInstance().stop();
        }
    }
}
