/*
 * Fetches a JSON array of traffic information and returns true when any entry's "icon_cd" differs,
 * ignoring case, from "N_T_ICO". Returns false on an empty array, a null network result or a parse
 * error.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class NorikaeTrafficDataLoader {

    public boolean load() {
        boolean resultFlag = false;
        String result = null;
        // The current Unix time is appended after an underscore to the URL resource string, so
        // each request URL is distinct.
        String URL = String.format("%s_%s",
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_traffic_info),
                String.valueOf(CommonUtil.UnixTime()));
        LogManager.d("[URL]" + URL);

        result = JDSNetworkUtil.getStringFromURL(URL);
        if (result != null) {
            try {
                JSONArray json = new JSONArray(result);

                //正常アイコン(N_T_ICO)以外が1件でもあればtrueとする
                for (int i = 0, max = json.length(); i < max; i++) {
                    String iconID = JSONUtil.getString(json.getJSONObject(i), "icon_cd");
                    if (StringUtil.isEqualIgnoreCase(iconID, "N_T_ICO") == false) {
                        resultFlag = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                // A parse failure after earlier entries were checked still returns whatever
                // resultFlag holds; the loop breaks as soon as it is set, so the value is false
                // here.
                e.printStackTrace();
            }
        }

        return resultFlag;
    }

}
