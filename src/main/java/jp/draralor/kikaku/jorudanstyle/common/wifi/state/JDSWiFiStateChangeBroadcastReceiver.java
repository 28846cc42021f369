/*
 * Receives Wi-Fi state broadcasts and passes each one, with its context, to the
 * JDSWiFiStateChangeBroadcastReceiveManager singleton, keeping no state of its own.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//----------------------------------------------------------------
//WiFiの接続状態を監視するブロードキャストレシーバー
//----------------------------------------------------------------
public class JDSWiFiStateChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Hands every broadcast to JDSWiFiStateChangeBroadcastReceiveManager, which filters it and
     * notifies the observers.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread by default, so slow work inside the manager's
        // onReceive would hold up that thread.
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().onReceive(context, intent);
    }
}
