/*
 * Static Wi-Fi helpers, with no state of their own. They convert between AuthType and its string
 * form, compare SSIDs ignoring quotes, and list the signal level icons. They also store and read
 * the Free Wi-Fi on/off flag as a string in AppSetting, check the system Wi-Fi state, and show the
 * Wi-Fi disabled alert. Maps and lists are built fresh on each call, and settings are read again
 * each time.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSWiFiCommonUtil {

    /** Free Wi-Fiのオン/オフの保存キー */
    public static final String SETTING_KEY_WIFI_ENABLED = "JDSWiFiEnabled";

    /***********************************************************************/
    public enum AuthType {
        None,   // 暗号化なし/オープンネットワーク
        WEP,    // WEP
        WPA,    // WPA/WPA2 PSK/EAP
    }

    private static HashMap<AuthType, String> AuthTypeMap() {
        // Each call builds a new map through an anonymous HashMap subclass that fills itself in
        // its initializer.
        HashMap<AuthType, String> res = new HashMap<AuthType, String>() {{
            put(AuthType.None, "NONE");
            put(AuthType.WEP,  "WEP");
            put(AuthType.WPA,  "WPA");
        }};
        return res;
    }

    /**
     * 文字列型 -> AuthType型に変換します
     * @param str 文字列型
     * @return AuthType型
     */
    public static AuthType AuthTypeString2Type(final String str) {
        // Starts from None, so null or unrecognised strings give None. Matching ignores case, so
        // "wpa" gives WPA. Because the three strings are distinct, HashMap iteration order cannot
        // change the result.
        AuthType res = AuthType.None;

        HashMap<AuthType, String> map = AuthTypeMap();
        for(AuthType key: map.keySet()) {
            if(StringUtil.isEqualIgnoreCase(str, map.get(key))) {
                res = key;
                break;
            }
        }

        return res;
    }

    /**
     * AuthType型 -> 文字列型に変換します
     * @param type AuthType型
     * @return 文字列型
     */
    public static String AuthTypeType2String(final AuthType type) {
        HashMap<AuthType, String> map = AuthTypeMap();
        // Every constant has an entry, so a non-null type always maps to its string, and a null
        // type gives null.
        String res = map.get(type);
        return res;
    }

    /**
     * SSIDが同じかチェックします。
     * @param SSID1 SSID1
     * @param SSID2 SSID2
     * @return true: SSIDが同じ, false: SSIDが異なる
     */
    public static boolean SSIDIsEqual(final String SSID1, final String SSID2) {
        // 引用符の有無を無視して比較する
        final String SSID1_2 = StringUtil.replace(SSID1, "\"", "");
        // Every double quote is stripped from both sides, so "\"Cafe\"" and "Cafe" compare as
        // equal.
        final String SSID2_2 = StringUtil.replace(SSID2, "\"", "");
        return StringUtil.isEqual(SSID1_2, SSID2_2);
    }

    /**
     * 電波強度アイコンリストを取得します。
     * @return 電波強度アイコンリスト
     */
    public static ArrayList<Integer> SignalLevelImages() {
        // Holds exactly three icons, in the order level 1, 2, 3, so callers must index within 0 to
        // 2.
        ArrayList<Integer> res = new ArrayList<Integer>() {{
            add(R.drawable.ico_wifi_level_1);
            add(R.drawable.ico_wifi_level_2);
            add(R.drawable.ico_wifi_level_3);
        }};
        return res;
    }

    /**
     * Free Wi-Fiのオン/オフを設定します。
     * @param flag true: オン, false: オフ
     */
    public static void FreeWiFiSetEnabled(final boolean flag) {
        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        // Saved as the text "true" or "false", which FreeWiFiIsEnabled parses back.
        setting.SetString(SETTING_KEY_WIFI_ENABLED, String.valueOf(flag));
    }

    /**
     * Free Wi-Fiのオン/オフを取得します。
     * @return true: オン, false: オフ
     */
    public static boolean FreeWiFiIsEnabled() {

        String str = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).GetString(SETTING_KEY_WIFI_ENABLED);
        if(StringUtil.isEmpty(str)) {
            // A missing or empty value means off, which is the state before the switch is ever
            // used.
            return false;
        }

        // Boolean.valueOf returns true only for "true" in any letter case. Any other stored text
        // reads as off.
        boolean res = Boolean.valueOf(str);
        return res;
    }

    /**
     * Wi-Fiが有効かどうか確認します
     * @return true: 有効, false: 無効
     */
    public static boolean WiFiStateIsEnable() {
        final WifiManager wifiManager = (WifiManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager counts as disabled, and so do the enabling and disabling states,
        // because only WIFI_STATE_ENABLED passes.
        return ((wifiManager != null) && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED));
    }

    /**
     * Wi-Fiが無効な場合にアラートを表示する
     * @param activity アラート表示するactivity
     * @param isFinish true: OKボタン押下時にactivityを終了する
     */
    public static void AlertWiFiDisabledShow(final FragmentActivity activity, final boolean isFinish) {
        // Wi-Fi無効のアラートを表示し、OKボタンを押すと、isFinishの場合は終了する
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        // Sets an empty title so that only the message appears.
        alertBuilder.setTitle(""); // タイトルを表示させない
        alertBuilder.setMessage("端末の Wi-Fi 設定を有効にしてください。");
        alertBuilder.setPositiveButton(
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_comfirm_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When isFinish is false, OK only closes the dialog and leaves the
                        // activity open.
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                });
        alertBuilder.show();

    }
}
