package jp.draralor.kikaku.jorudanstyle.common.wifi.state;

/**
 * Observer of JDSWiFiStateChangeBroadcastReceiveManager.
 */
public interface JDSWiFiStateChangeBroadcastReceiveManagerInterface {
    /**
     * @param SSID the SSID now connected, without quotes
     */
    void onConnected(String SSID);
}
