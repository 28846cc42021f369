/*
 * Fetches the stations of one line from a web endpoint and turns the JSON reply into
 * JDSNorikaeStationData objects. load appends the encoded line name to a URL from string resources
 * and reads the reply text through JDSNetworkUtil. It parses that text as a JSON array, one
 * station per element, each with a type, a sub-type, coordinates and a name map.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.station;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSNorikaeStationDataLoader {

        // <駅データ JSONキー>
        private static final String KEY_TYPE = "type";
        private static final String KEY_TYPE_SUB = "type_sub";
        private static final String KEY_LAT = "lat";
        private static final String KEY_LNG = "lng";
        private static final String KEY_NAME = "name";
        // </駅データ JSONキー>

        public JDSNorikaeStationDataLoader() {

        }

        public ArrayList<JDSNorikaeStationData> load(String lineName) {
                // Stays null on an empty reply, a JSONException or a zero-length array; otherwise
                // the list holds one entry per array element, in reply order.
                ArrayList<JDSNorikaeStationData> res = null;

                String URL = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_stations);
                // lineName is not checked for empty before the request is built, and the resource
                // base must end with a query separator because the pair is appended directly.
                URL += "line_name=" + JDSNetworkUtil.encodeURL(lineName);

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
                                        res = new ArrayList<JDSNorikaeStationData>();
                                        for(int i = 0; i < JSONUtil.getArrayLength(jsonArray); i++) {
                                                JSONObject jsonObject = JSONUtil.getArrayElement(jsonArray, i);
                                                JDSNorikaeStationData elm = new JDSNorikaeStationData();

                                                // 駅データのJSONをクラスに展開
                                                elm.mType = JSONUtil.getString(jsonObject, KEY_TYPE);
                                                elm.mTypeSub = JSONUtil.getString(jsonObject, KEY_TYPE_SUB);
                                                // The name field is a nested JSON object turned into
                                                // a map; SuggestAPIData later reads the Japanese and
                                                // reading entries from this map.
                                                elm.mNameMap = JSONUtil.getMap(JSONUtil.getJSONObject(jsonObject, KEY_NAME));
                                                // Latitude and longitude are read as strings and
                                                // passed as strings to WGSLatLon, not as numbers.
                                                elm.mLatLng = new WGSLatLon(JSONUtil.getString(jsonObject, KEY_LAT), JSONUtil.getString(jsonObject, KEY_LNG));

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
