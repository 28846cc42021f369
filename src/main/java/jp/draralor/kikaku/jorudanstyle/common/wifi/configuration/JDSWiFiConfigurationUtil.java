/*
 * Keeps the device's saved Wi-Fi networks in step with the app's JDSWiFiData records through the
 * system WifiManager, which every method fetches from the application context held by
 * JDSApplicationManager. A private lookup finds the saved configuration that matches a record, and
 * add, remove, update and enable each use it to decide whether to act. Builders turn a record into
 * a WifiConfiguration for open, WEP or WPA-PSK networks, and reverse converters turn a saved
 * configuration back into a record with its quotes stripped. Below API 26, each public change ends
 * with saveConfiguration so that the change is written to storage.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.configuration;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

public class JDSWiFiConfigurationUtil {

    /**
     * Returns the first saved network whose SSID matches by JDSWiFiCommonUtil.SSIDIsEqual and
     * whose BSSID also matches, where an empty BSSID on either side counts as matching any BSSID.
     * For example, a record with no BSSID matches a saved network with the same SSID whatever
     * BSSID that network holds. It returns null when nothing matches or when getConfiguredNetworks
     * returns null.
     */
    private static WifiConfiguration configuration(JDSWiFiData data) {

        WifiConfiguration res = null;
        final WifiManager wifiManager = (WifiManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> array = wifiManager.getConfiguredNetworks();
        if (array != null) {
            for (WifiConfiguration elm : array) {
                if (((StringUtil.isEmpty(data.mBSSID)) || (StringUtil.isEmpty(elm.BSSID)) || (StringUtil.isEqual(data.mBSSID, elm.BSSID)))
                        && (JDSWiFiCommonUtil.SSIDIsEqual(data.mSSID, elm.SSID))) {
                    res = elm;
                    break;
                }
            }
        } else {
            return null;
        }

        return res;
    }

    /**
     * Only records with no saved match are built and added; a record that is already saved is
     * skipped without being rewritten, so a changed password given here does not reach the device
     * (update handles that case). When the list is empty by CommonUtil.isListEmpty, nothing is
     * added and nothing is saved.
     */
    public static void add(ArrayList<JDSWiFiData> array) {

        if (CommonUtil.isListEmpty(array) == false) {

            final WifiManager wifiManager = (WifiManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            for (JDSWiFiData elm : array) {

                WifiConfiguration config = JDSWiFiConfigurationUtil.configuration(elm);
                if (config == null) {
                    config = JDSWiFiConfigurationUtil.Data2Configuration(elm);
                    final int addID = wifiManager.addNetwork(config);
                    final int updateID = wifiManager.updateNetwork(config);
                    LogManager.d(elm.toString());
                }
            }
            // saveConfiguration is deprecated from API 26, so it is called only on older releases.
            if (Build.VERSION.SDK_INT < 26) {
                wifiManager.saveConfiguration();
            }
        }
    }

    /**
     * For each record, removes the saved network it matches; records with no match are ignored,
     * and only successful removals are logged.
     */
    public static void remove(ArrayList<JDSWiFiData> array) {

        if (CommonUtil.isListEmpty(array) == false) {

            final WifiManager wifiManager = (WifiManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            for (JDSWiFiData elm : array) {

                final WifiConfiguration config = JDSWiFiConfigurationUtil.configuration(elm);
                if (config != null) {
                    final boolean removeRes = wifiManager.removeNetwork(config.networkId);
                    final int updateID = wifiManager.updateNetwork(config);
                    if (removeRes) {
                        LogManager.d(elm.toString());
                    }
                }
            }
            if (Build.VERSION.SDK_INT < 26) {
                wifiManager.saveConfiguration();
            }
        }
    }

    /**
     * Compares the previous list with the new one. An entry that is in both and has the same
     * password is left untouched, an entry that was dropped or whose password changed is removed
     * from the device, and then every remaining new entry that is not already saved is added. For
     * example, with prev [A/pw1, B/pw2] and new [A/pw1, B/pw3, C/pw4], and assuming
     * JDSWiFiData.equals matches A and B across the lists, A is kept, B is removed, and then B/pw3
     * and C/pw4 are added.
     */
    public static void update(ArrayList<JDSWiFiData> prevArray, ArrayList<JDSWiFiData> addArray) {
        final WifiManager wifiManager = (WifiManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Works on copies so that removing matched entries below does not change the caller's
        // lists.
        ArrayList<JDSWiFiData> prevArray2 = new ArrayList<>();
        for (JDSWiFiData elm : prevArray) {
            prevArray2.add(elm);
        }
        ArrayList<JDSWiFiData> addArray2 = new ArrayList<>();
        for (JDSWiFiData elm : addArray) {
            addArray2.add(elm);
        }
        for (JDSWiFiData elm : prevArray2) {
            // indexOf finds the counterpart through JDSWiFiData.equals.
            int index = addArray2.indexOf(elm);
            if (0 <= index) {
                JDSWiFiData elm2 = addArray2.get(index);
                // unchanged entry: keep the existing network and skip adding it again
                if (StringUtil.isEqual(elm.mPW, elm2.mPW)) {
                    addArray2.remove(index);
                    continue;
                }
            }
            // Every previous entry that reaches this point is removed if the device has it; with
            // no match there is nothing to remove.
            final WifiConfiguration config = JDSWiFiConfigurationUtil.configuration(elm);
            if (config != null) {
                final boolean removeRes = wifiManager.removeNetwork(config.networkId);
                LogManager.d(String.format("remove[%s] res[%s]", elm.toString(), String.valueOf(removeRes)));
                if (Build.VERSION.SDK_INT < 26) {
                    wifiManager.saveConfiguration();
                }
            }
        }
        // This runs only after all removals, so a network whose password changed no longer has a
        // saved match, the lookup returns null, and it is added again with the new key.
        for (JDSWiFiData elm : addArray2) {
            final WifiConfiguration config = JDSWiFiConfigurationUtil.configuration(elm);
            if (config == null) {
                final WifiConfiguration config2 = JDSWiFiConfigurationUtil.Data2Configuration(elm);
                final int addID = wifiManager.addNetwork(config2);
                // The id returned by addNetwork (-1 on failure) is copied into the configuration
                // so that the following updateNetwork targets the record just created.
                config2.networkId = addID;
                LogManager.d(String.format("add[%s] res[%d]", elm.toString(), addID));
                final int updateID = wifiManager.updateNetwork(config2);
                LogManager.d(String.format("update[%s] res[%d]", elm.toString(), updateID));
            }
        }
        if (Build.VERSION.SDK_INT < 26) {
            wifiManager.saveConfiguration();
        }
    }

    /**
     * Does nothing unless the record has a saved match. Otherwise, every saved network with the
     * same SSID as that match is updated and enabled with disableOthers set, and every other saved
     * network is disabled explicitly, before a reconnect is requested. Because the loop compares
     * SSID alone, several saved entries that share the SSID but differ in BSSID are all enabled.
     */
    public static void enable(JDSWiFiData data) {
        final WifiConfiguration config = configuration(data);
        if (config != null) {

            final WifiManager wifiManager = (WifiManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final List<WifiConfiguration> array = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration elm : array) {

                // The converted record is used only to make readable log text.
                JDSWiFiData data2 = JDSWiFiConfigurationUtil.Configuration2Data(elm);
                if ((JDSWiFiCommonUtil.SSIDIsEqual(config.SSID, elm.SSID))) {
                    final int updateID = wifiManager.updateNetwork(elm);
                    LogManager.d(String.format("update[%s] res[%d]", data2.toString(), updateID));
                    final boolean enableRes = wifiManager.enableNetwork(elm.networkId, true);
                    LogManager.d(String.format("enable[%s] res[%s]", data2.toString(), String.valueOf(enableRes)));
                } else {
                    final boolean disableRes = wifiManager.disableNetwork(elm.networkId);
                    LogManager.d(String.format("disable[%s] res[%s]", data2.toString(), String.valueOf(disableRes)));
                }
            }
            final boolean reconnectRes = wifiManager.reconnect();
            LogManager.d(String.format("reconnect[%s]", String.valueOf(reconnectRes)));

            if (Build.VERSION.SDK_INT < 26) {
                wifiManager.saveConfiguration();
            }
        }
    }

    /**
     * Picks the builder by auth type; any other auth type gets a blank WifiConfiguration with no
     * SSID or key set.
     */
    private static WifiConfiguration Data2Configuration(JDSWiFiData data) {
        WifiConfiguration res = new WifiConfiguration();
        if (data.mAuthType == JDSWiFiCommonUtil.AuthType.None) {
            res = Data2ConfigurationNone(data);
        } else if (data.mAuthType == JDSWiFiCommonUtil.AuthType.WEP) {
            res = Data2ConfigurationWEP(data);
        } else if (data.mAuthType == JDSWiFiCommonUtil.AuthType.WPA) {
            res = Data2ConfigurationWPA(data);
        }
        return res;
    }

    private static WifiConfiguration Data2ConfigurationNone(JDSWiFiData data) {
        WifiConfiguration res = new WifiConfiguration();
        // WifiConfiguration expects a text SSID wrapped in double quotes, so Cafe is stored as
        // "Cafe".
        res.SSID = "\"" + data.mSSID + "\"";
        if (StringUtil.isEmpty(data.mBSSID) == false) {
            res.BSSID = data.mBSSID;
        }
        // An open network uses KeyMgmt NONE with no authentication algorithm allowed.
        res.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        res.allowedAuthAlgorithms.clear();
        res.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        res.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        return res;
    }

    private static WifiConfiguration Data2ConfigurationWEP(JDSWiFiData data) {
        WifiConfiguration res = new WifiConfiguration();
        res.SSID = "\"" + data.mSSID + "\"";
        if (StringUtil.isEmpty(data.mBSSID) == false) {
            res.BSSID = data.mBSSID;
        }
        // WEP also uses KeyMgmt NONE; what makes it WEP is the key in wepKeys[0], and both open
        // and shared-key authentication are allowed.
        res.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        res.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        res.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        res.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        res.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        // The quotes mark the key as an ASCII passphrase rather than hex digits, and slot 0 is the
        // key used for transmitting.
        res.wepKeys[0] = "\"" + data.mPW + "\"";
        res.wepTxKeyIndex = 0;
        return res;
    }

    private static WifiConfiguration Data2ConfigurationWPA(JDSWiFiData data) {
        WifiConfiguration res = new WifiConfiguration();
        res.SSID = "\"" + data.mSSID + "\"";
        if (StringUtil.isEmpty(data.mBSSID) == false) {
            res.BSSID = data.mBSSID;
        }
        // WPA_PSK with the RSN and WPA protocols allowed covers both WPA and WPA2 personal
        // networks.
        res.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        res.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        res.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        res.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        res.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        res.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        // A quoted pre-shared key is read as an ASCII passphrase rather than a raw hex key.
        res.preSharedKey = "\"" + data.mPW + "\"";
        return res;
    }

    /**
     * Classifies a saved configuration: the WPA_PSK bit takes priority, then a non-null wepKeys[0]
     * means WEP, and anything else is treated as open.
     */
    private static JDSWiFiData Configuration2Data(WifiConfiguration configuration) {
        JDSWiFiData res;
        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            res = Configuration2DataWPA(configuration);
        } else if (configuration.wepKeys[0] != null) {
            res = Configuration2DataWEP(configuration);
        } else {
            res = Configuration2DataNone(configuration);
        }
        return res;
    }

    private static JDSWiFiData Configuration2DataNone(WifiConfiguration configuration) {
        JDSWiFiData res = new JDSWiFiData();
        res.mAuthType = JDSWiFiCommonUtil.AuthType.None;
        if (StringUtil.isEmpty(configuration.SSID) == false) {
            // replace removes every double quote, not only the outer pair, so "Cafe" becomes Cafe,
            // and a quote inside the SSID is lost as well.
            res.mSSID = configuration.SSID.replace("\"", "");
        }
        if (StringUtil.isEmpty(configuration.BSSID) == false) {
            res.mBSSID = configuration.BSSID;
        }
        return res;
    }

    private static JDSWiFiData Configuration2DataWEP(WifiConfiguration configuration) {
        JDSWiFiData res = new JDSWiFiData();
        res.mAuthType = JDSWiFiCommonUtil.AuthType.WEP;
        if (StringUtil.isEmpty(configuration.SSID) == false) {
            res.mSSID = configuration.SSID.replace("\"", "");
        }
        if (StringUtil.isEmpty(configuration.BSSID) == false) {
            res.mBSSID = configuration.BSSID;
        }
        if (StringUtil.isEmpty(configuration.wepKeys[0]) == false) {
            // The WEP key is unquoted the same way as the SSID, so any quote inside the key is
            // also removed.
            res.mPW = configuration.wepKeys[0].replace("\"", "");
        }
        return res;
    }

    private static JDSWiFiData Configuration2DataWPA(WifiConfiguration configuration) {
        JDSWiFiData res = new JDSWiFiData();
        res.mAuthType = JDSWiFiCommonUtil.AuthType.WPA;
        if (StringUtil.isEmpty(configuration.SSID) == false) {
            res.mSSID = configuration.SSID.replace("\"", "");
        }
        if (StringUtil.isEmpty(configuration.BSSID) == false) {
            res.mBSSID = configuration.BSSID;
        }
        if (StringUtil.isEmpty(configuration.preSharedKey) == false) {
            // The pre-shared key loses all of its double quotes, in the same way as the SSID.
            res.mPW = configuration.preSharedKey.replace("\"", "");
        }
        return res;
    }

}
