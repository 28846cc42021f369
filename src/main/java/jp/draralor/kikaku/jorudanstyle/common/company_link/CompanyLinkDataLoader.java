/*
 * Downloads one JSON document from the R.string.url_route_company_link resource and turns its
 * "links" array into CompanyLinkData records. Each record holds a station name, a line name and a
 * map from language id to URL. The loader returns null when the download fails or the JSON is
 * malformed, so callers can tell failure apart from an empty list.
 */
package jp.draralor.kikaku.jorudanstyle.common.company_link;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyLinkDataLoader {

    private static final String KEY_LINKS = "links";
    private static final String KEY_NAME = "name";
    private static final String KEY_LINENAME = "line_name";
    private static final String KEY_URL = "url";

    /**
     * Returns null on a failed fetch or on any JSONException. A valid document with an empty
     * "links" array returns an empty list.
     */
    public List<CompanyLinkData> load(Context context) {

        String url = context.getString(R.string.url_route_company_link);
        LogManager.d("URL:" + url);

        String results = JDSNetworkUtil.getStringFromURL(url);
        if (results == null) {
            return null;
        }

        List<String> langs = CommonUtil.LangIDs();

        List<CompanyLinkData> list;
        try {
            list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(results);
            // getJSONArray throws when "links" is missing or is not an array, so the whole load
            // returns null rather than a partial list.
            JSONArray jsonArray = jsonObject.getJSONArray(KEY_LINKS);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonElm = JSONUtil.getArrayElement(jsonArray, i);

                CompanyLinkData data = new CompanyLinkData();
                data.mStationName = JSONUtil.getString(jsonElm, KEY_NAME);
                data.mLineName = JSONUtil.getString(jsonElm, KEY_LINENAME);
                // The shared "url" value is the fallback for every language without its own entry.
                String URL = JSONUtil.getString(jsonElm, KEY_URL);
                data.mURLMap = new HashMap<>();
                // For each language id, a key like "url_en" overrides the shared URL. An empty or
                // absent override falls back to the shared one, so the map always has an entry for
                // every id, possibly all with the same value.
                for(String lang : langs) {
                    String URL2 = JSONUtil.getString(jsonElm, "url" + "_" + lang);
                    if(StringUtil.isEmpty(URL2) == true) {
                        URL2 = URL;
                    }
                    data.mURLMap.put(lang, URL2);
                }
                list.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return list;

    }

}
