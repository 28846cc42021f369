/*
 * Registers, detects and cancels one periodic JobScheduler job, id 3000, which runs
 * JDSWiFiJobService. schedule calls cancel first, and cancel acts only when isScheduled finds id
 * 3000 among the pending jobs, so repeated schedule calls leave a single registration. Below API
 * 21 every branch does nothing: no job is scheduled and isScheduled reports false.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSWiFiJobServiceManager {
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, passed to setPeriodic as the repeat interval.
     */
    public static final int PERIOD = 30 * 60 * 1000; //ms
    private static final JDSWiFiJobServiceManager ourInstance = new JDSWiFiJobServiceManager();

    public static JDSWiFiJobServiceManager getInstance() {
        return ourInstance;
    }

    private JDSWiFiJobServiceManager() {}

    public void schedule() {
        // Dropping any existing registration first makes a changed PERIOD or constraint take
        // effect.
        cancel();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            scheduleGraterThanAPI21();
        } else {

            scheduleLessThanAPI21();
        }
    }

    @TargetApi(21)
    private void scheduleGraterThanAPI21() {
        LogManager.d("");
        ComponentName componentName = new ComponentName(JDSApplicationManager.getInstance().getApplicationContext(), JDSWiFiJobService.class);
        // 3000 is the job id. cancelGraterThanAPI21 and isScheduledGraterThanAPI21 match on the
        // same literal, so all three must change together.
        JobInfo.Builder builder = new JobInfo.Builder(3000, componentName);
        builder.setPeriodic(PERIOD);
        // No network is required; the job only starts the receiver manager and downloads nothing.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The battery constraint exists only from API 26, hence the nested version check.
            builder.setRequiresBatteryNotLow(true);
        }
        JobInfo jobInfo = builder.build();
        JobScheduler scheduler = (JobScheduler) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }
    private void scheduleLessThanAPI21() {
    }
    public void cancel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cancelGraterThanAPI21();
        } else {
            cancelLessThanAPI21();
        }
    }
    @TargetApi(21)
    private void cancelGraterThanAPI21() {
        if (isScheduled()) {
            LogManager.d("");
            ((JobScheduler)JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(3000);
        }
    }
    private void cancelLessThanAPI21() {
    }
    /**
     * Dispatches on API level like schedule and cancel; the pre-21 path returns a fixed false.
     */
    private boolean isScheduled() {
        final boolean res;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            res = isScheduledGraterThanAPI21();
        } else {
            res = isScheduledLessThanAPI21();
        }
        return res;
    }
    @TargetApi(21)
    private boolean isScheduledGraterThanAPI21() {
        final JobScheduler scheduler = (JobScheduler)JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final List<JobInfo> array = scheduler.getAllPendingJobs();
        boolean res = false;
        if (!CommonUtil.isListEmpty(array)) {
            for (JobInfo elm: array) {
                // The pending list holds every job this app has scheduled, and the id alone
                // identifies this one.
                if (3000 == elm.getId()) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    private boolean isScheduledLessThanAPI21() {
        return false;
    }
}
