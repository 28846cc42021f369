package jp.draralor.kikaku.jorudanstyle.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * Receiver for ConnectivityManager.CONNECTIVITY_ACTION, registered at runtime by the top screens.
 * Each change is reported to the observer as onConnect or onDisconnect.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    private ConnectionReceiverInterface mObserver;

    public ConnectionReceiver(ConnectionReceiverInterface observer) {
        mObserver = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration only repeats the current state, so it is
        // not reported as a change.
        if (isInitialStickyBroadcast() || mObserver == null) {
            return;
        }
        if (JDSNetworkUtil.status(context) != JDSNetworkUtil.ReachabilityStatus.Not) {
            mObserver.onConnect();
        } else {
            mObserver.onDisconnect();
        }
    }
}
