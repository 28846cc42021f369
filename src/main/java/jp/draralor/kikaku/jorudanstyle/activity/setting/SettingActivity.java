/*
 * Builds the settings screen from up to three toggle sections: push notification, GPS log sending
 * and Google Fit. A section is made visible only when its resource flag or JDSBuildConfig flag is
 * on. Each toggle starts from the value in AppSetting and writes changes back through a new
 * AppSetting. The GPS toggle keeps its state as 1 for on and 2 for off, and asks for confirmation
 * before turning on. The GPS and Google Fit toggles also stop or start the matching background
 * manager.
 */
package jp.draralor.kikaku.jorudanstyle.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogFLPManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorServiceManager;

public class SettingActivity extends CommonActivity {

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {

        // UIInit runs after this call because it looks up views that belong to activity_setting.
        super.onCreate(savedInstanceState, R.layout.activity_setting);

        UIInit();
    }

    @Override
    protected void onStart(){
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("設定");
    }

    private void UIInit() {

        // This instance is read only for the initial toggle states; each listener creates its own
        // AppSetting when the user changes a toggle.
        AppSetting setting = new AppSetting(this);

        //プッシュ通知
        if( getResources().getBoolean(R.bool.enable_push_notification) ){
            findViewById(R.id.layout_push).setVisibility(View.VISIBLE);
            ToggleButton tb = (ToggleButton) findViewById(R.id.PushToggleButton);
            // The checked state is set before the listener is attached, so showing the saved value
            // does not fire the listener and rewrite the setting.
            tb.setChecked(setting.IsPush());
            tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    AppSetting setting = new AppSetting(SettingActivity.this);
                    setting.SetPush(isChecked);
                }
            });
        }

        //GPS送信
        if( JDSBuildConfig.isEnableGPSLog()){
            findViewById(R.id.layout_sendgps).setVisibility(View.VISIBLE);
            ToggleButton tb = (ToggleButton) findViewById(R.id.button_sendgps);
            // 1: 送信許可
            boolean flag = (setting.sendGPSState() == 1 ? true : false );
            tb.setChecked(flag);
            tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    processSendGPS(isChecked);
                }
            });
        }

        //GoogleFit
        if( JDSBuildConfig.isEnableStepSensor()){
            findViewById(R.id.layout_googlefit).setVisibility(View.VISIBLE);
            ToggleButton tb = (ToggleButton) findViewById(R.id.button_googlefit);
            boolean flag = setting.GoogleFitAlways();
            tb.setChecked(flag);
            tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSetting setting = new AppSetting(SettingActivity.this);
                    setting.GoogleFitAlwaysSet(isChecked);
                    // Checking the box stops the step sensor service and unchecking it starts it
                    // again. The setting is saved before either call.
                    if(isChecked){
                        JDSStepSensorServiceManager.getInstance().stop();
                    }
                    else{
                        JDSStepSensorServiceManager.getInstance().start();
                    }
                }
            });

        }
    }

    /**
     * Turning the toggle off takes effect at once. Turning it on only shows a dialog, and the
     * state changes when the user presses a button.
     */
    private void processSendGPS( boolean isChecked ){
        if( isChecked == false ){
            //OFFなら停止
            JDSGPSLogFLPManager.getInstance().stop();
            AppSetting setting = new AppSetting(this);
            setting.setSendGPSState(2);
        }
        else{
            //ONならダイアログ
            final AlertDialog.Builder dialog = CommonUtil.AlertDialogBuilder(SettingActivity.this, false, getString(R.string.title_gps_confirm), getString(R.string.gps_log_mes));
            dialog.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppSetting setting = new AppSetting(SettingActivity.this);
                    // State 1 is saved before the GPS log manager is started.
                    setting.setSendGPSState(1);
                    JDSGPSLogFLPManager.getInstance().start();
                }
            });
            dialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppSetting setting = new AppSetting(SettingActivity.this);
                    setting.setSendGPSState(2);
                    JDSGPSLogFLPManager.getInstance().stop();
                    // Unchecking here fires the toggle listener once more, which runs the off
                    // branch of processSendGPS and stops the manager and stores 2 a second time.
                    ToggleButton tb = (ToggleButton) findViewById(R.id.button_sendgps);
                    tb.setChecked(false);
                }
            });
            dialog.show();
        }

    }
}
