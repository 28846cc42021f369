/*
 * Holds one Wi‑Fi spot (BSSID, SSID, password, auth type, signal level) and converts it to and
 * from a JSON object string. Instances are built in one of two ways: from a scan result, which
 * fills in the BSSID, SSID and a coarse signal level, or empty and then filled by JSONStringSet.
 * Equality prefers the BSSID and falls back to the SSID, while ordering uses only the signal
 * level.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.data;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSWiFiData implements Comparable {
    private static final String JSON_KEY_BSSID = "BSSID";
    private static final String JSON_KEY_SSID = "SSID";
    private static final String JSON_KEY_PW = "PW";
    private static final String JSON_KEY_AUTHTYPE= "AUTH_TYPE";
    public String mBSSID = "";
    public String mSSID = "";
    public String mPW = "";
    public JDSWiFiCommonUtil.AuthType mAuthType = JDSWiFiCommonUtil.AuthType.None;
    /**
     * Coarse strength from 0 to SIGNAL_LEVEL_MAX. Only the ScanResult constructor sets it and
     * JSONString does not write it, so entries restored from JSON stay at 0.
     */
    public int mSignalLevel = 0;
    private static final int SIGNAL_LEVEL_MAX = 2;
    public JDSWiFiData() {
    }
    /**
     * The password and auth type are reset because a scan result carries neither. Only the BSSID,
     * SSID and level come from the scan.
     */
    public JDSWiFiData(ScanResult scanResult) {
        mBSSID = scanResult.BSSID;
        mSSID = scanResult.SSID;
        mPW = "";
        mAuthType = JDSWiFiCommonUtil.AuthType.None;
        WifiManager wifiManager = (WifiManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // levels 0..SIGNAL_LEVEL_MAX
        mSignalLevel = WifiManager.calculateSignalLevel(scanResult.level, SIGNAL_LEVEL_MAX + 1);
    }
    @Override
    public String toString() {
        String res = String.format("BSSID[%s] SSID[%s]", mBSSID, mSSID);
        return res;
    }
    /**
     * The BSSID decides only when both sides have a non-empty one. Otherwise the SSIDs are
     * compared through JDSWiFiCommonUtil.SSIDIsEqual, so an entry without a BSSID can still match
     * a scanned one by name. A null or non-JDSWiFiData argument gives false.
     */
    @Override
    public boolean equals(Object obj) {
        final boolean ret;
        if (obj instanceof JDSWiFiData == false) {
            ret = false;
        } else if (!StringUtil.isEmpty(mBSSID) && !StringUtil.isEmpty(((JDSWiFiData)obj).mBSSID)) {
            ret = StringUtil.isEqual(mBSSID, ((JDSWiFiData)obj).mBSSID);
        } else {
            ret = JDSWiFiCommonUtil.SSIDIsEqual(mSSID, ((JDSWiFiData)obj).mSSID);
        }
        return ret;
    }
    /**
     * Returns the level difference. For example, this=2 and other=0 gives 2, so stronger entries
     * sort after weaker ones. A non-JDSWiFiData argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        // 電波強度の小さい順にする
        return mSignalLevel - ((JDSWiFiData)o).mSignalLevel;
    }
    /**
     * The auth type is written in its string form. A JSONException is only printed, and the keys
     * put before it are still returned.
     */
    public String JSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY_BSSID, mBSSID);
            json.put(JSON_KEY_SSID, mSSID);
            json.put(JSON_KEY_PW, mPW);
            json.put(JSON_KEY_AUTHTYPE, JDSWiFiCommonUtil.AuthTypeType2String(mAuthType));
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return json.toString();
    }
    /**
     * Empty input leaves every field unchanged. The JSONObject is parsed before any assignment, so
     * input that fails to parse also leaves the fields unchanged.
     */
    public void JSONStringSet(final String jsonStr) {
        if (!StringUtil.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                mBSSID = JSONUtil.getString(json, JSON_KEY_BSSID);
                mSSID = JSONUtil.getString(json, JSON_KEY_SSID);
                mPW = JSONUtil.getString(json, JSON_KEY_PW);
                final String authType = JSONUtil.getString(json, JSON_KEY_AUTHTYPE);
                mAuthType = JDSWiFiCommonUtil.AuthTypeString2Type(authType);
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
        }
    }
}
