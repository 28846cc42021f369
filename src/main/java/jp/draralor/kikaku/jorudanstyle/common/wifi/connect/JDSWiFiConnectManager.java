/*
 * Acts as the single shared entry point for joining a network: connect logs the given JDSWiFiData
 * and passes it to JDSWiFiConfigurationUtil.enable, which enables the record's saved match and
 * disables the others; null input is ignored.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.connect;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.configuration.JDSWiFiConfigurationUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

public class JDSWiFiConnectManager {

    private static final JDSWiFiConnectManager ourInstance = new JDSWiFiConnectManager();

    public static JDSWiFiConnectManager getInstance() {
        return ourInstance;
    }

    private JDSWiFiConnectManager() {
    }

    public void connect(JDSWiFiData data) {
        if (data != null) {

            LogManager.d(data.toString());

            JDSWiFiConfigurationUtil.enable(data);
        }
    }
}
