/*
 * A scheduled job that starts the Wi‑Fi state broadcast receive manager when it is not already
 * running.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.state.JDSWiFiStateChangeBroadcastReceiveManager;

@TargetApi(21)
public class JDSWiFiJobService extends JobService {
    public JDSWiFiJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (JDSWiFiStateChangeBroadcastReceiveManager.getInstance().isStarted()) {
            LogManager.i("already broadcast receive manager start.");
        } else {
            LogManager.i("");
            JDSWiFiStateChangeBroadcastReceiveManager.getInstance().start();
        }
        // Returning false tells JobScheduler the work is finished within this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogManager.i("");
        // Returning true asks JobScheduler to reschedule the job if it is stopped early.
        return true;
    }
}
