package jp.draralor.kikaku.jorudanstyle.common.GPSLog;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * Singleton that registers background fused-location updates, delivered as broadcasts to
 * JDSGPSLogFLPBroadcastReceiver.
 */
public class JDSGPSLogFLPManager {
    /**
     * 15 * 60 * 1000 = 900000 ms. The fastest interval uses the same value, so updates come at
     * most once every 15 minutes.
     */
    final static int INTERVAL = 15 * 60 * 1000;

    private static final JDSGPSLogFLPManager ourInstance = new JDSGPSLogFLPManager();
    private FusedLocationProviderClient mFLP;
    private PendingIntent mPendingIntent;

    public static JDSGPSLogFLPManager getInstance()
    {
        return ourInstance;
    }

    private JDSGPSLogFLPManager() {
    }

    public void start()
    {
        // Removing any earlier registration first means repeated calls leave at most one active
        // registration.
        stop();

        LogManager.i("");

        int permission = ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location permission nothing is registered, and a later stop() does nothing.
        if(PackageManager.PERMISSION_GRANTED == permission)
        {
            mFLP = new FusedLocationProviderClient(JDSApplicationManager.getInstance().getApplicationContext());
            final LocationRequest request = new LocationRequest();
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            request.setInterval(INTERVAL);
            request.setFastestInterval(INTERVAL);

            Intent intent = new Intent(JDSApplicationManager.getInstance().getApplicationContext(), JDSGPSLogFLPBroadcastReceiver.class);
            intent.setAction(JDSGPSLogFLPBroadcastReceiver.ACTION_PROCESS_UPDATES);
            // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every
            // start, so stop() removes the matching registration.
            mPendingIntent = PendingIntent.getBroadcast(JDSApplicationManager.getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mFLP.requestLocationUpdates(request, mPendingIntent);
        }
    }

    public void stop()
    {
        LogManager.i("");

        // Both fields are set together in start and cleared together here.
        if(null != mFLP && null != mPendingIntent)
        {
            mFLP.removeLocationUpdates(mPendingIntent);
            mFLP = null;
            mPendingIntent = null;
        }
    }
}
