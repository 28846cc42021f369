/*
 * Builds, connects and disconnects a Play services client set up for the location API. build uses
 * the application context from JDSApplicationManager, so its init must have run first; connect and
 * disconnect accept a null client.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class JDSGoogleLocationServiceUtil {

    public static GoogleApiClient build(GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        GoogleApiClient res = new GoogleApiClient.Builder(JDSApplicationManager.getInstance().getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(failedListener)
                .build();
        return res;
    }

    public static void connect(GoogleApiClient client) {
        // Skips connect while a connection is in progress or already made, so repeated calls do
        // not start a second attempt.
        if (client != null && !client.isConnecting() && !client.isConnected()) {
            client.connect();
        }
    }

    public static void disconnect(GoogleApiClient client) {
        if (client != null) {
            client.disconnect();
        }
    }
}
