/*
 * Fetches the map list for one station by name and wraps it in a JDSNorikaeStationMapData. load
 * appends the encoded station name to a URL from string resources and reads the reply as text. It
 * parses that text as a JSON object and looks only at its Maps array.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.station_map;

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

public class JDSNorikaeStationMapDataLoader {

        private static final String KEY_MAPS = "Maps";

        public JDSNorikaeStationMapData load(String stationName) {
                // Null is returned for an empty reply, a JSONException or an empty Maps array;
                // otherwise a data object with a filled mMaps list.
                JDSNorikaeStationMapData res = null;

                String URL = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_station_map);
                URL += "station_name=" + JDSNetworkUtil.encodeURL(stationName);

                LogManager.d("URL[" + URL + "]");
                String results = JDSNetworkUtil.getStringFromURL(URL);
                if(StringUtil.isEmpty(results)) {
                        LogManager.e("response is empty.");
                } else {

                        LogManager.d("load end.");

                        JSONObject jsonObject = null;
                        try {
                                // The reply must be a JSON object at the top level; a top-level
                                // array raises JSONException and yields null.
                                jsonObject = new JSONObject(results);
                                if(jsonObject == null) {
                                        res = null;
                                } else {
                                        // Only the length of the Maps array is used below; the
                                        // contents of its elements are not read.
                                        JSONArray jsonMaps = JSONUtil.getArray(jsonObject, KEY_MAPS);
                                        if (JSONUtil.getArrayLength(jsonMaps) == 0) {
                                                res = null;
                                        } else {
                                                res = new JDSNorikaeStationMapData();
                                                res.mMaps = new ArrayList<>();
                                                // mMaps receives one new Object per Maps element, so
                                                // its size equals the array length; for example,
                                                // three maps in the reply give a list of size three.
                                                for(int i = 0; i < JSONUtil.getArrayLength(jsonMaps); i++) {
                                                        res.mMaps.add(new Object());
                                                }

                                                LogManager.d("create array end.");
                                        }

                                }
                        } catch (JSONException e) {
                                e.printStackTrace();
                                res = null;
                        }
                }

                return res;
        }
}
