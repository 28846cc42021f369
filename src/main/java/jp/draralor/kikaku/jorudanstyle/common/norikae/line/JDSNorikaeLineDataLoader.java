/*
 * Fetches the railway lines of one operator from a web endpoint and turns the JSON reply into
 * JDSNorikaeLineData objects. load builds the request URL from a string resource plus an encoded
 * agency parameter, then reads the reply as text through JDSNetworkUtil. It parses that text as a
 * JSON array, and each element becomes one line record with an id, an agency name and a name map.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.line;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSNorikaeLineDataLoader {

        // <鉄道会社データ JSON KEY>
        private static final String KEY_ID = "id";
        private static final String KEY_AGENCY_NAME = "agency_name";
        private static final String KEY_NAME = "name";
        // </鉄道会社データ JSON KEY>

        /**
         * 指定された鉄道会社の路線データを返す
         */
        public ArrayList<JDSNorikaeLineData> load(String agency) {
                // Stays null on an empty reply, a JSONException or a zero-length array, so callers
                // get either null or a list with at least one element, never an empty list.
                ArrayList<JDSNorikaeLineData> res = null;

                // A null or empty agency returns null before any network request is made.
                if(StringUtil.isEmpty(agency)) {
                        return null;
                }

                String URL = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_lines);
                // The resource URL is concatenated directly with the query pair, so the stored
                // base must already end with a query separator such as ? or &.
                URL += "agency=" + JDSNetworkUtil.encodeURL(agency);

                LogManager.d("URL[" + URL + "]");
                String results = JDSNetworkUtil.getStringFromURL(URL);
                if(StringUtil.isEmpty(results)) {
                        LogManager.e("response is empty.");
                } else {
                        LogManager.d("load end.");

                        JSONArray jsonArray = null;
                        try {
                                jsonArray = new JSONArray(results);
                                if(JSONUtil.getArrayLength(jsonArray) == 0) {
                                        res = null;
                                } else {
                                        res = new ArrayList<JDSNorikaeLineData>();
                                        for(int i = 0; i < JSONUtil.getArrayLength(jsonArray); i++) {
                                                JSONObject jsonObject = JSONUtil.getArrayElement(jsonArray, i);
                                                JDSNorikaeLineData elm = new JDSNorikaeLineData();

                                                // <路線データのJSONをクラスに展開>
                                                elm.mID = JSONUtil.getString(jsonObject, KEY_ID);
                                                elm.mAgencyName = JSONUtil.getString(jsonObject, KEY_AGENCY_NAME);
                                                // The name field is a nested JSON object, turned
                                                // into a HashMap of its keys and string values
                                                // through JSONUtil.getMap.
                                                elm.mNameMap = JSONUtil.getMap(JSONUtil.getJSONObject(jsonObject, KEY_NAME));
                                                // </路線データのJSONをクラスに展開>

                                                res.add(elm);
                                        }
                                        LogManager.d("create array end.");
                                }
                        } catch (JSONException e) {
                                e.printStackTrace();
                                res = null;
                        }
                }

                return res;
        }
}
