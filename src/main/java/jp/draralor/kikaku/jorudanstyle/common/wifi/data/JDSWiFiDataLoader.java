/*
 * Downloads the spot list from a URL kept in a string resource and turns the returned JSON array
 * into JDSWiFiData objects. The result is null when the download gives null or any element fails
 * to parse, and an empty list when the array is empty. JDSWiFiDataManager.update treats null as
 * "keep the stored data".
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.data;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSWiFiDataLoader {
    public JDSWiFiDataLoader() {

    }
    public ArrayList<JDSWiFiData> load() {
        final String URL;
        {
            {
                String res = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_wifi_spots);
                // The resource value is used as a prefix and appid is appended directly, so the
                // resource must end where a query parameter can follow.
                res += String.format("appid=%s", JDSBuildConfig.getBuildTargetName(JDSApplicationManager.getInstance().getApplicationContext()));
                String lang = CommonUtil.getRequestLanguageId();
                // language_id is sent only when the request language differs from
                // CommonUtil.LANGID_JP.
                if (false == CommonUtil.LANGID_JP.equals(lang)) {
                    res += String.format("&language_id=%s", lang);
                }
                URL = res;
            }
        }
        LogManager.d("load URL[" + URL + "]");
        final String results = JDSNetworkUtil.getStringFromURL(URL);
        LogManager.d("load end");
        ArrayList<JDSWiFiData> ret;
        if (null==results) {
            LogManager.e("results is null.");
            ret = null;
        } else {
            final JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(results);
                final int max = jsonArray.length();
                ret = new ArrayList<>(max);
                for (int index = 0;index < max;index++) {
                    final JSONObject jsonObj = jsonArray.getJSONObject(index);
                    final JDSWiFiData elm = new JDSWiFiData();
                    // Each element is serialized back to text because JDSWiFiData only accepts a
                    // JSON string. A JSONException on any element discards the whole list.
                    elm.JSONStringSet(jsonObj.toString());
                    ret.add(elm);
                }
                LogManager.d("num[" + ret.size() + "]");
            } catch (JSONException exp) {
                exp.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }
}
