/*
 * Holds one suggestion entry (display name, route-search name, reading, coordinate and type
 * string) and converts it to and from other forms. An entry can be built from a LandmarkData or an
 * RMNode, or read from and written to a flat JSONObject with fixed keys. JSONObject and
 * JSONObjectSet use the same five keys; the coordinate is written as its toString text and read
 * back with the WGSLatLon string constructor. Equality compares only name, route-search name and
 * type, not the reading or the coordinate.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSSuggestAPIData {
    ///// static /////////////////////////////////////////////////////////////////////////////////////
    public enum Type {
        Tel,
        Landmark,
        Station,
        Airport,
        Bus,
        SBA
    }
    /**
     * These are the values that LandmarkData2SuggestAPIData and Node2SuggestAPIData write into
     * mType.
     */
    public static final String TYPE_STR_LANDMARK = "Landmark";
    public static final String TYPE_STR_STATION = "Station";
    public static final String TYPE_STR_BUSSTOP = "Busstop";
    /**
     * These keys belong to the flat JSON form used by JSONObject and JSONObjectSet. They differ
     * from the lat, lng, type and name-object keys that JDSSuggestAPIDataLoader parses from the
     * service response.
     */
    private final static String JSON_KEY_NAME = "name";
    private final static String JSON_KEY_NAME_ROUTESEARCH = "nameroutesearch";
    private final static String JSON_KEY_YOMI = "yomi";
    private final static String JSON_KEY_TYPE = "type";
    private final static String JSON_KEY_LATLNG = "latlng";

    ///// property ///////////////////////////////////////////////////////////////////////////////////
    public String mName;
    public String mNameRouteSearch;
    public String mYomi;
    public WGSLatLon mLatLng;
    public String mType;

    //---------------------------------------------------------------------------------------------------
    /**
     * コンストラクタ
     */
    public JDSSuggestAPIData() { }

    //---------------------------------------------------------------------------------------------------
    /**
     * コンストラクタ
     *
     * @param obj JSONObject
     */
    public JDSSuggestAPIData(JSONObject obj) { JSONObjectSet(obj); }

    //---------------------------------------------------------------------------------------------------
    /**
     * equals
     *
     * @param obj JDSSuggestAPIData
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
        // Two entries are equal only when name, route-search name and type all match by
        // StringUtil.isEqual, checked in that order and stopping at the first mismatch. The
        // reading and coordinate are ignored, and a null argument gives false.
        boolean res = false;
        if (null != obj) {
            JDSSuggestAPIData arg = (JDSSuggestAPIData)obj;
            res =  StringUtil.isEqual(mName, arg.mName);
            if (res) {
                res =  StringUtil.isEqual(mNameRouteSearch, arg.mNameRouteSearch);
            }
            if (res) {
                res = StringUtil.isEqual(mType, arg.mType);
            }
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * LandmarkData→JDSSuggestAPIData変換
     *
     * @param landmark LandmarkData
     * @return JDSSuggestAPIData
     */
    public static JDSSuggestAPIData LandmarkData2SuggestAPIData(LandmarkData landmark) {
        JDSSuggestAPIData res = new JDSSuggestAPIData();
        // A landmark carries no route-search name, so mNameRouteSearch stays null, and the type is
        // always the Landmark string.
        res.mName = landmark.Title;
        res.mYomi = landmark.Yomi;
        res.mLatLng = landmark.LatLon;
        res.mType = JDSSuggestAPIData.TYPE_STR_LANDMARK;
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * RMNode→JDSSuggestAPIData変換
     *
     * @param node RMNode
     * @return JDSSuggestAPIData
     */
    public static JDSSuggestAPIData Node2SuggestAPIData(RMNode node) {
        JDSSuggestAPIData res = new JDSSuggestAPIData();
        // Both name fields take nameForRouteSearch, not the node's name field. The type is the
        // Busstop string unless the node type is Station.
        res.mName = node.nameForRouteSearch;
        res.mNameRouteSearch = node.nameForRouteSearch;
        res.mLatLng = node.coord;
        res.mType = JDSSuggestAPIData.TYPE_STR_BUSSTOP;
        if (node.type == RMNode.Type.Station) {
            res.mType = JDSSuggestAPIData.TYPE_STR_STATION;
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * 空判定
     *
     * @return boolean
     */
    public boolean isEmpty() {
        // An entry counts as empty when its type or name is empty or its coordinate is missing;
        // the route-search name and reading are not checked.
        return StringUtil.isEmpty(mType) || StringUtil.isEmpty(mName) || mLatLng == null;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * JSONObject取得
     *
     * @return JSONObject
     */
    public JSONObject JSONObject() {
        JSONObject res = new JSONObject();
        try {
            res.put(JSON_KEY_NAME, mName);
            res.put(JSON_KEY_NAME_ROUTESEARCH, mNameRouteSearch);
            res.put(JSON_KEY_YOMI, mYomi);
            res.put(JSON_KEY_TYPE, mType);
            // A missing coordinate is written as an empty string. JSONObjectSet treats that as no
            // coordinate and leaves mLatLng as it was.
            String latlngStr = "";
            if (mLatLng != null) {
                latlngStr = mLatLng.toString();
            }
            res.put(JSON_KEY_LATLNG, latlngStr);
        }
        catch (JSONException exp) {
            // A JSONException is only printed, so the returned object may hold only the keys that
            // were put before the failure.
            exp.printStackTrace();
        }
        return  res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * JSONObjectセット
     *
     * @param obj JSONObject
     */
    public void JSONObjectSet(JSONObject obj) {
        // A null object leaves every field unchanged. Otherwise the four string fields are
        // overwritten with whatever JSONUtil.getString returns for their keys, and mLatLng is set
        // only when the coordinate text is non-empty.
        if (obj != null) {
            mName = JSONUtil.getString(obj, JSON_KEY_NAME);
            mNameRouteSearch = JSONUtil.getString(obj, JSON_KEY_NAME_ROUTESEARCH);
            mYomi = JSONUtil.getString(obj, JSON_KEY_YOMI);
            mType = JSONUtil.getString(obj, JSON_KEY_TYPE);
            String latlngStr = JSONUtil.getString(obj, JSON_KEY_LATLNG);
            if (!StringUtil.isEmpty(latlngStr)) {
                mLatLng = new WGSLatLon(latlngStr);
            }
        }
    }
}
