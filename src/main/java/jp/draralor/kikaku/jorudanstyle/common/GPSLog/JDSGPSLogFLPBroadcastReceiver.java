package jp.draralor.kikaku.jorudanstyle.common.GPSLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * Receives the fused-location updates that JDSGPSLogFLPManager registers through its
 * PendingIntent.
 */
public class JDSGPSLogFLPBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PROCESS_UPDATES =
            "jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogFLPBroadcastReceiver.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Only the action set in JDSGPSLogFLPManager.start is handled; any other intent is
        // ignored.
        if(StringUtil.isEqual(action, JDSGPSLogFLPBroadcastReceiver.ACTION_PROCESS_UPDATES))
        {
            if (LocationResult.hasResult(intent))
            {
                LocationResult locationResult = LocationResult.extractResult(intent);
                // Only the newest fix in a batch is forwarded; earlier fixes are dropped.
                final Location location = locationResult.getLastLocation();
                if(null != location)
                {
                    JDSGPSLogManager.getInstance().RequestAddGPS(location);
                }
            }
        }
    }
};
