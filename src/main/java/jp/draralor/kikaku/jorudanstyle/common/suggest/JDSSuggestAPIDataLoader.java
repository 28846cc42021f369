/*
 * Calls the suggest service over HTTP and turns its JSON replies into app objects. These include
 * suggestions grouped by category key for a keyword or coordinate, landmark lists, a Japanese
 * id-to-title map, translation strings, node lists, and hash strings for the landmark, translation
 * and node data. Each method builds its URL from a string resource plus query parameters, waits
 * for the body returned by JDSNetworkUtil.getStringFromURL, and then parses it. The class has no
 * fields. Empty replies and JSON errors are logged and give empty results, except in the suggest
 * lookups, which return null.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSSuggestAPIDataLoader {
    ///// static /////////////////////////////////////////////////////////////////////////////////////
    public static final String KEY_TEL = "Tel";
    public static final String KEY_LANDMARK = "Landmarks";
    public static final String KEY_STATION = "Station";
    public static final String KEY_AIRPORT = "Airport";
    public static final String KEY_BUS = "Bus";
    public static final String KEY_SBA = "SBA";

    //---------------------------------------------------------------------------------------------------
    /**
     * サジェストキーワード検索API実行
     *
     * @param context コンテキスト
     * @param keys 検索種別キー
     * @param keyword キーワード
     * @return HashMap<String, ArrayList<JDSSuggestAPIData>>
     */
    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword) {
        // Keyword-only lookup: latLng is null, so no latlng parameter is added to the URL.
        HashMap<String, ArrayList<JDSSuggestAPIData>> res = SuggestLoad(context, keys, keyword, null);
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * サジェスト緯度経度検索API実行
     *
     * @param context コンテキスト
     * @param keys 検索種別キー
     * @param latLng WGS緯度経度
     * @return HashMap<String, ArrayList<JDSSuggestAPIData>>
     */
    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, WGSLatLon latLng) {
        // Coordinate-only lookup: keyword is null, so no keyword parameter is added to the URL.
        HashMap<String, ArrayList<JDSSuggestAPIData>> res = SuggestLoad(context, keys, null, latLng);
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * サジェスト時刻表情報API実行
     *
     * @param context コンテキスト
     * @param keys 検索種別キー
     * @param keyword キーワード
     * @param isTimetable 時刻表で使う場合はtrue
     * @return HashMap<String, ArrayList<JDSSuggestAPIData>>
     */
    public HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword, boolean isTimetable) {
        // Keyword lookup through the five-argument variant, which adds rmjrd=true to the URL when
        // isTimetable is set.
        HashMap<String, ArrayList<JDSSuggestAPIData>> res = SuggestLoad(context, keys, keyword, null, isTimetable);
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * サジェストAPI実行
     *　
     * @param context コンテキスト
     * @param keys 検索種別キー
     * @param keyword キーワード
     * @param latLng WGS緯度経度
     * @return HashMap<String, ArrayList<JDSSuggestAPIData>>
     */
    private HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword, WGSLatLon latLng) {
        // The result stays null when the context is null, the response is empty or the JSON cannot
        // be parsed. Callers therefore have to tell null (failure) apart from a map of empty lists
        // (no hits).
        HashMap<String, ArrayList<JDSSuggestAPIData>> res = null;
        String results;
        if (context != null) {
            String URL = context.getString(R.string.url_suggest_service);
            // Each parameter is appended with a leading &, which assumes the resource URL already
            // has a query part. The keyword is URL-encoded and the coordinate is sent as
            // WGSLatLon.toString text. For example, keyword A with no coordinate gives
            // base&lang=id&keyword=A.
            URL = URL + "&lang=" + CommonUtil.getRequestLanguageId();
            if (latLng != null) {
                URL = URL + "&latlng=" + latLng.toString();
            }
            if (!StringUtil.isEmpty(keyword)) {
                URL = URL + "&keyword=" + JDSNetworkUtil.encodeURL(keyword);
            }
            LogManager.d("URL[" + URL + "]");
            // The fetch runs on the calling thread. A null or empty body, judged by
            // StringUtil.isEmpty, is logged and leaves the result null.
            results = JDSNetworkUtil.getStringFromURL(URL);
            if (StringUtil.isEmpty(results)) {
                LogManager.e("response is empty.");
            }
            else {
                LogManager.d("load end.");
                try {
                    JSONObject json = new JSONObject(results);
                    if (json != null) {
                        res = new HashMap<>();
                        // Every requested key first gets an empty list. That list is replaced by a
                        // filled one only when the response has a non-empty array under the key.
                        // Keys missing from the response therefore map to empty lists, and
                        // response arrays under keys that were not requested are ignored.
                        for (int i=0;i<keys.length;i++) {
                            JSONArray jsonArray = JSONUtil.getArray(json, keys[i]);
                            res.put(keys[i], new ArrayList<JDSSuggestAPIData>());
                            if (jsonArray != null) {
                                int max = jsonArray.length();
                                if (max != 0) {
                                    ArrayList<JDSSuggestAPIData> list = new ArrayList<>(max);
                                    for (int j=0; j<max; j++) {
                                        // Each element takes its coordinate from separate lat and
                                        // lng strings and its type from type, unlike the flat JSON
                                        // form of JDSSuggestAPIData.
                                        JSONObject jsonObj = jsonArray.getJSONObject(j);
                                        JDSSuggestAPIData elm = new JDSSuggestAPIData();
                                        // 緯度経度
                                        elm.mLatLng = new WGSLatLon(JSONUtil.getString(jsonObj, "lat"), JSONUtil.getString(jsonObj, "lng"));
                                        // 種別
                                        elm.mType = JSONUtil.getString(jsonObj, "type");
                                        // 名称
                                        //  日本語、ふりがな取得
                                        HashMap<String, String> nameMap = JSONUtil.getMap(JSONUtil.getJSONObject(jsonObj, "name"));
                                        //  リクエスト言語の表示用名称を取得
                                        String name = CommonUtil.localizedStringFromMap(nameMap, CommonUtil.getRequestLanguageId());
                                        // The display name is chosen from the per-language name
                                        // object for the request language by
                                        // CommonUtil.localizedStringFromMap. The Japanese and
                                        // reading entries of the same object are stored separately
                                        // in mNameRouteSearch and mYomi.
                                        elm.mName = name;
                                        //  日本語名、ふりがなを保存
                                        elm.mNameRouteSearch = nameMap.get(CommonUtil.LANGID_JP);
                                        elm.mYomi = nameMap.get(CommonUtil.LANGID_YOMI);
                                        // リストに追加
                                        list.add(elm);
                                    }
                                    res.put(keys[i], list);
                                }
                            }
                        }
                        LogManager.d("create array end.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // One malformed element drops the whole result, including lists already built
                    // for earlier keys.
                    res = null;
                }
            }
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * サジェストAPI実行
     * @param context コンテキスト
     * @param keys 検索種別キー
     * @param keyword キーワード
     * @param latLng WGS緯度経度
     * @param isTimetable 時刻表で使う場合はtrue
     * @return HashMap<String, ArrayList<JDSSuggestAPIData>>
     */
    private HashMap<String, ArrayList<JDSSuggestAPIData>> SuggestLoad(Context context, String[] keys, String keyword, WGSLatLon latLng, boolean isTimetable) {
        // Uses the same request and parsing as the four-argument variant, with rmjrd=true appended
        // to the URL when isTimetable is true.
        HashMap<String, ArrayList<JDSSuggestAPIData>> res = null;
        String results;
        if (context != null) {
            String URL = context.getString(R.string.url_suggest_service);
            URL = URL + "&lang=" + CommonUtil.getRequestLanguageId();
            if (latLng != null) {
                URL = URL + "&latlng=" + latLng.toString();
            }
            if (!StringUtil.isEmpty(keyword)) {
                URL = URL + "&keyword=" + JDSNetworkUtil.encodeURL(keyword);
            }
            if (isTimetable) {
                URL = URL + "&rmjrd=true";
            }
            LogManager.d("URL[" + URL + "]");
            results = JDSNetworkUtil.getStringFromURL(URL);
            if (StringUtil.isEmpty(results)) {
                LogManager.e("response is empty.");
            }
            else {
                LogManager.d("load end.");
                try {
                    JSONObject json = new JSONObject(results);
                    if (json != null) {
                        res = new HashMap<>();
                        for (int i=0;i<keys.length;i++) {
                            JSONArray jsonArray = JSONUtil.getArray(json, keys[i]);
                            res.put(keys[i], new ArrayList<JDSSuggestAPIData>());
                            if (jsonArray != null) {
                                int max = jsonArray.length();
                                if (max != 0) {
                                    ArrayList<JDSSuggestAPIData> list = new ArrayList<>(max);
                                    for (int j=0; j<max; j++) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(j);
                                        JDSSuggestAPIData elm = new JDSSuggestAPIData();
                                        // 緯度経度
                                        elm.mLatLng = new WGSLatLon(JSONUtil.getString(jsonObj, "lat"), JSONUtil.getString(jsonObj, "lng"));
                                        // 種別
                                        elm.mType = JSONUtil.getString(jsonObj, "type");
                                        // 名称
                                        //  日本語、ふりがな取得
                                        HashMap<String, String> nameMap = JSONUtil.getMap(JSONUtil.getJSONObject(jsonObj, "name"));
                                        //  リクエスト言語の表示用名称を取得
                                        String name = CommonUtil.localizedStringFromMap(nameMap, CommonUtil.getRequestLanguageId());
                                        elm.mName = name;
                                        //  日本語名、ふりがなを保存
                                        elm.mNameRouteSearch = nameMap.get(CommonUtil.LANGID_JP);
                                        elm.mYomi = nameMap.get(CommonUtil.LANGID_YOMI);
                                        // リストに追加
                                        list.add(elm);
                                    }
                                    res.put(keys[i], list);
                                }
                            }
                        }
                        LogManager.d("create array end.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    res = null;
                }
            }
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * ランドマークHASH取得
     *
     * @param context コンテキスト
     * @return HASH文字列
     */
    public String LandmarkLoadHash(Context context) {
        // The response body is returned unchanged as the hash, or an empty string when the
        // response is empty. TranslateLoadHash and NodeLoadHash follow the same pattern with their
        // own resource URLs.
        String  res = "";
        String  results;
        String  URL = context.getString(R.string.url_suggest_service_landmark_hash);
        LogManager.d("URL[" + URL + "]");
        results = JDSNetworkUtil.getStringFromURL(URL);
        if (StringUtil.isEmpty(results)) {
            LogManager.e("response is empty.");
        }
        else {
            res = results;
            LogManager.d("hash[" + res + "]");
            LogManager.d("load end.");
        }
        return  res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * ランドマーク取得
     *
     * @param context コンテキスト
     * @return ランドマーク配列
     */
    public ArrayList<LandmarkData>  LandmarkLoad(Context context, String category) {
        // The result is an empty list, never null, when the response is empty or not a JSON array.
        // A parse error at a later element keeps the list of valid entries built before it.
        ArrayList<LandmarkData>     res = new ArrayList<>();
        String                      results;

        String URL = context.getString(R.string.url_suggest_service_landmark);
        URL = URL + "&lang=" + CommonUtil.getRequestLanguageId();
        // A non-empty category is URL-encoded and sent under the parameter name categoryFillter.
        if (!StringUtil.isEmpty(category)) {
            URL = URL + "&categoryFillter=" + JDSNetworkUtil.encodeURL(category);
        }

        LogManager.d("URL[" + URL + "]");
        results = JDSNetworkUtil.getStringFromURL(URL);
        if (StringUtil.isEmpty(results)) {
            LogManager.e("response is empty.");
        }
        else {
            LogManager.d("load end.");
            try {
                JSONArray   jsonArray = new JSONArray(results);
                int         max = jsonArray.length();
                res = new ArrayList<>(max);
                for (int i = 0; i < max; i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    LandmarkData data = new LandmarkData();
                    // The response keys are single letters: i is the item id, t the title, la and
                    // ln the coordinate, and c a comma-separated list of category ids. For
                    // example, c = 12,34 gives CategoryIds {12, 34}, and a missing c leaves an
                    // empty array.
                    data.ItemId = JSONUtil.getString(jsonObj, "i");
                    data.Title = JSONUtil.getString(jsonObj, "t");
                    data.LatLon = new WGSLatLon(JSONUtil.getDouble(jsonObj, "la"), JSONUtil.getDouble(jsonObj, "ln"));
                    data.CategoryIds = new String[0];
                    String catString = JSONUtil.getString(jsonObj, "c");
                    if (!StringUtil.isEmpty(catString)) {
                        data.CategoryIds = catString.split(",");
                    }
                    // Entries whose coordinate fails WGSLatLon.isValid are dropped, so the result
                    // can be shorter than the response array.
                    if (WGSLatLon.isValid(data.LatLon)) {
                        res.add(data);
                    }
                }
                LogManager.d("num[" + res.size() + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * ランドマークMAP(日本語)取得
     *
     * @return HashMap<String, String>
     */
    public HashMap<String, String>  LandmarkLoadMapJP() {
        HashMap<String, String> res = new HashMap<>();
        // The map is fetched only when the request language is not Japanese, and then always with
        // lang set to the Japanese id; in Japanese mode an empty map is returned without a
        // request. The URL comes from the application context because no context is passed in.
        if (!CommonUtil.isRequestLanguageIDJP()) {
            String      results;
            String      URL = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_suggest_service_landmark);
            URL = URL + "&lang=" + CommonUtil.LANGID_JP;
            LogManager.d("URL[" + URL + "]");
            results = JDSNetworkUtil.getStringFromURL(URL);
            if (StringUtil.isEmpty(results)) {
                LogManager.e("response is empty.");
            }
            else {
                LogManager.d("load end.");
                try {
                    JSONArray   jsonArray = new JSONArray(results);
                    int         max = jsonArray.length();
                    for (int i = 0; i < max; i++) {
                        JSONObject  jsonObj   = jsonArray.getJSONObject(i);
                        String      itemID    = JSONUtil.getString(jsonObj, "i");
                        String      title     = JSONUtil.getString(jsonObj, "t");
                        // Entries with an empty id or title are skipped, and a later entry with
                        // the same id overwrites an earlier one.
                        if (!StringUtil.isEmpty(itemID) && !StringUtil.isEmpty(title)) {
                            res.put(itemID, title);
                        }
                    }
                    LogManager.d("num[" + res.size() + "]");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return  res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * 翻訳データHASH取得
     *
     * @param context コンテキスト
     * @return HASH文字列
     */
    public String  TranslateLoadHash(Context context) {
        String  res = "";
        String  results;

        // Unlike TranslateLoad, no lang parameter is sent, so the hash request is the same for
        // every language.
        String  URL = context.getString(R.string.url_suggest_service_translate_hash);
        LogManager.d("URL[" + URL + "]");
        results = JDSNetworkUtil.getStringFromURL(URL);
        if (StringUtil.isEmpty(results)) {
            LogManager.e("response is empty.");
        }
        else {
            res = results;
            LogManager.d("hash[" + res + "]");
            LogManager.d("load end.");
        }
        return  res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * 翻訳データ取得
     *
     * @param context コンテキスト
     * @return String,String
     */
    public HashMap<String, String>  TranslateLoad(Context context) {
        // The body is parsed as a flat JSON object into a string map by JSONUtil.getMap. If new
        // JSONObject fails, the initial empty map is returned.
        HashMap<String, String> res = new HashMap<>();
        String                  results;
        String                  URL = context.getString(R.string.url_suggest_service_translate);
        URL = URL + "&lang=" + CommonUtil.getRequestLanguageId();
        LogManager.d("URL[" + URL + "]");
        results = JDSNetworkUtil.getStringFromURL(URL);
        if (StringUtil.isEmpty(results)) {
            LogManager.e("response is empty.");
        }
        else {
            LogManager.d("load end.");
            try {
                JSONObject  jsonObject  = new JSONObject(results);
                res = JSONUtil.getMap(jsonObject);
                LogManager.d("num[" + res.keySet().size() + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * ノードデータHASH取得
     *
     * @param context コンテキスト
     * @return HASH文字列
     */
    public String NodeLoadHash(Context context) {
        String  res = "";
        String  results;
        // As in NodeLoad, no lang parameter is sent.
        String  URL = context.getString(R.string.url_suggest_service_node_hash);
        LogManager.d("URL[" + URL + "]");
        results = JDSNetworkUtil.getStringFromURL(URL);
        if (StringUtil.isEmpty(results)) {
            LogManager.e("response is empty.");
        }
        else {
            res = results;
            LogManager.d("hash[" + res + "]");
            LogManager.d("load end.");
        }
        return  res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * ノードデータ取得
     *
     * @param context コンテキスト
     * @return RMNode配列
     */
    public ArrayList<RMNode> NodeLoad(Context context)
    {
        // An empty list is returned on an empty response. If a later element fails to parse, the
        // nodes already parsed are kept.
        ArrayList<RMNode>   res = new ArrayList<>();
        String              results;
        String  URL = context.getString(R.string.url_suggest_service_node);
        LogManager.d("URL[" + URL + "]");
        results = JDSNetworkUtil.getStringFromURL(URL);
        if (StringUtil.isEmpty(results)) {
            LogManager.e("response is empty.");
        }
        else {
            LogManager.d("load end.");
            try {
                JSONArray   jsonArray = new JSONArray(results);
                int         max = jsonArray.length();
                res = new ArrayList<>(max);
                for (int i=0; i<max; i++) {
                    JSONObject  jsonObject  = jsonArray.getJSONObject(i);
                    RMNode      elm         = new RMNode();
                    // name joins the nr and p strings, while nameForRouteSearch holds nr alone and
                    // nameView is blank. For example, nr = A and p = B give name AB and
                    // nameForRouteSearch A.
                    elm.name = JSONUtil.getString(jsonObject, "nr") + JSONUtil.getString(jsonObject, "p");
                    elm.nameView = "";
                    // Unlike LandmarkLoad, nodes are added without a coordinate validity check.
                    elm.coord = new WGSLatLon(JSONUtil.getDouble(jsonObject, "la"), JSONUtil.getDouble(jsonObject,"ln"));
                    elm.nameForRouteSearch = JSONUtil.getString(jsonObject, "nr");
                    elm.setTypeName(JSONUtil.getString(jsonObject, "t"));
                    res.add(elm);
                }
                LogManager.d("num[" + res.size() + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
}
