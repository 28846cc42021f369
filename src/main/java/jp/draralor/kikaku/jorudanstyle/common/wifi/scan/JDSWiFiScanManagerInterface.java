package jp.draralor.kikaku.jorudanstyle.common.wifi.scan;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

/**
 * Observer of JDSWiFiScanManager.
 */
public interface JDSWiFiScanManagerInterface {
    /**
     * @param array the scan results
     */
    void onScan(ArrayList<JDSWiFiData> array);
}
