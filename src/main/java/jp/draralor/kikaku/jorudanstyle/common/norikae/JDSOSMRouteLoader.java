/*
 * Fetches a walk, car or bicycle route between two WGS coordinates from the OSM route web API and
 * turns the JSON reply into a GpSetList of points with distance, duration and, for cars, a
 * possible taxi fare. OSMRouteAPILoad builds the GET query and returns the parsed JSON object. The
 * private load checks the required keys and fills the list, and the public load and loadWalk are
 * the entry points. loadWalk makes a second, car request after a successful walk request so the
 * walk result can also carry the driving time. Every failure path returns null rather than a
 * partly filled list.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSOSMRouteLoader {
    /**
     * Auto, Walk, Car and Bicycle map to the API's vi values through Type2String; UnSpecified maps
     * to an empty string, which leaves vi out of the query.
     */
    public enum Type {
        UnSpecified,
        Auto,
        Walk,
        Car,
        Bicycle
    }

    private static final String _OSMROUTE_KEY_TYPE = "Type";
    private static final String _OSMROUTE_KEY_TIME = "TotalTime";
    private static final String _OSMROUTE_KEY_DISTANCE = "TotalDistanceMeter";
    private static final String _OSMROUTE_KEY_STRAIGHT_LINE = "StraightLine";
    private static final String _OSMROUTE_KEY_ROUTE = "RoutePath";
    private static final String _OSMROUTE_KEY_TAXIFARE = "TaxiFare";

    /**
     * Sent as walkLimit when a travel type is set, the limit build switch is on and walk-only is
     * requested.
     */
    private static final int _OSM_WALKLIMIT_ONLY_WALK = 9999999;
    /**
     * Negative, so the query leaves walkLimit out when walk-only is not requested.
     */
    private static final int _OSM_WALKLIMIT_AUTO  = -1;

    // load
    public GpSetList load(Context context, Type type, WGSLatLon wgsFrom, WGSLatLon wgsTo) {
        // Always passes true for the walk-limit flag, so with the switch on and a non-empty type
        // the query carries walkLimit=9999999.
        GpSetList res = load(context, type, wgsFrom, wgsTo, true);
        return res;
    }

    private GpSetList load(Context context, Type type, WGSLatLon wgsFrom, WGSLatLon wgsTo, boolean bParamWalkLimit) {
        LogManager.d("");
        GpSetList gpsets = new GpSetList();
        // Defaults to Walk; only a reply type of car or bicycle, compared without case, changes
        // it, so auto or unknown types stay Walk.
        gpsets.Type = NorikaeRouteFinder.GpType.Walk;
        // The loop runs once: each break exits with gpsets already set to null on failure, or left
        // filled on success.
        while(true){
            try {
                // Load
                JSONObject walkroute = OSMRouteAPILoad(context, type, wgsFrom, wgsTo, bParamWalkLimit);
                // res
                if (walkroute == null) {
                    LogManager.e("walkoute == null."); // <- are you online?
                    gpsets = null;
                    break;
                }
                // type
                if (!walkroute.has(_OSMROUTE_KEY_TYPE)) {
                    LogManager.e("type error.");
                    gpsets = null;
                    break;
                }
                String routeType = JSONUtil.getString(walkroute, _OSMROUTE_KEY_TYPE);
                if (StringUtil.isEqualIgnoreCase(routeType, Type2String(Type.Car))) {
                    gpsets.Type = NorikaeRouteFinder.GpType.Car;
                    LogManager.d("car");
                    // With this build switch on, a car reply is relabelled Taxi and TaxiFare is
                    // read, so callers looking for Car must also accept Taxi, as loadWalk does.
                    if (JDSBuildConfig.isEnableOSMRouteCar2Taxi()) { // Car to Taxi
                        gpsets.Type = NorikaeRouteFinder.GpType.Taxi;
                        // タクシー料金取得
                        gpsets.TaxiFare = JSONUtil.getInt(walkroute, _OSMROUTE_KEY_TAXIFARE);
                        LogManager.d("car fare[" + gpsets.TaxiFare + "]");
                    }
                }
                else if (StringUtil.isEqualIgnoreCase(routeType, Type2String(Type.Bicycle))) {
                    gpsets.Type = NorikaeRouteFinder.GpType.Bicycle;
                }
                // distance
                if (!walkroute.has(_OSMROUTE_KEY_DISTANCE)) {
                    LogManager.e("distance error.");
                    gpsets = null;
                    break;
                }
                // The int cast truncates fractions; for example, 1523.7 meters becomes 1523.
                gpsets.DistanceMeter = (int)JSONUtil.getDouble(walkroute, _OSMROUTE_KEY_DISTANCE);
                // time
                if (!walkroute.has(_OSMROUTE_KEY_TIME)) {
                    LogManager.e("time error.");
                    gpsets = null;
                    break;
                }
                // The total time is truncated the same way before being stored as DurationMin, so
                // 12.9 becomes 12.
                gpsets.DurationMin = (int)JSONUtil.getDouble(walkroute, _OSMROUTE_KEY_TIME);

                // route
                if (!walkroute.has(_OSMROUTE_KEY_ROUTE)) {
                    LogManager.e("route error.");
                    gpsets = null;
                    break;
                }
                JSONArray routes = JSONUtil.getArray(walkroute, _OSMROUTE_KEY_ROUTE);
                // Each element must be an array whose first two numbers are passed in order to
                // WGSLatLon. A malformed element throws JSONException and discards the whole list,
                // not just that point.
                for (int i = 0; i < routes.length(); i++) {
                    JSONArray point = routes.getJSONArray(i);
                    WGSLatLon wgs = new WGSLatLon(point.getDouble(0), point.getDouble(1));
                    GpSet g = new GpSet();
                    g.LatLon = wgs;
                    gpsets.GpSets.add(g);
                }
                break;
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON error anywhere above also ends in a null result.
                gpsets = null;
            }
            break;
        }
        return gpsets;
    }

    // get walk route
    public GpSetList loadWalk(Context context, WGSLatLon wgsFrom, WGSLatLon wgsTo, boolean bParamWalkOnly) {

        // Here the caller's walk-only flag controls the walk limit, unlike the four-argument load,
        // which always passes true.
        GpSetList res = load(context, Type.Walk, wgsFrom, wgsTo, bParamWalkOnly);

        if (res != null) {
            // The car request runs only after the walk request succeeds and the switch is on. If
            // the car request fails, DurationMinDrive is left untouched and the walk list is still
            // returned.
            if (JDSBuildConfig.isEnableTaxiByLongDistanceWalk()) {
                GpSetList resCar = load(context, Type.Car, wgsFrom, wgsTo);
                if (resCar != null
                        && (   resCar.Type == NorikaeRouteFinder.GpType.Car
                            || resCar.Type == NorikaeRouteFinder.GpType.Taxi))
                {
                    res.DurationMinDrive = resCar.DurationMin;
                }
            }
        }

        return res;
    }

    // Loadtask
    private JSONObject OSMRouteAPILoad(Context context, Type type, WGSLatLon wgsFrom, WGSLatLon wgsTo, boolean bParamWalkOnly) {
        JSONObject resJSON = null;

        while(true) {
            // cnt is only written to the log.
            int cnt = 0;

            String typeStr = Type2String(type);

            // walkLimit(歩き経路上限)
            int walkLimit = 0;

            // 生成
            String URL = context.getString(R.string.url_osm_route);

            String query = "";
            // function
            query += "function=AppRouteSearch";
            // from
            query += "&origin=" + wgsFrom.toString();
            // to
            query += "&destination=" + wgsTo.toString();
            // type
            if (!StringUtil.isEmpty(typeStr)) {
                query += "&vi=" + typeStr;
                // walkLimit is still 0 here, so any non-empty type sets it to the walk-only limit.
                if (walkLimit <= 0) {
                    walkLimit = _OSM_WALKLIMIT_ONLY_WALK;
                }
            }
            // WalkLimit
            if (!JDSBuildConfig.isEnableOSMRouteWalkLimit()) {
                walkLimit = 0;
            } else {
                if (bParamWalkOnly == false) { // 歩き距離の制限をかけない
                    walkLimit = _OSM_WALKLIMIT_AUTO;
                }
            }
            // Worked cases: type walk, switch on and walk-only true give walkLimit=9999999.
            // Walk-only false, switch off or an empty type give no walkLimit.
            if (walkLimit > 0) {
                query += "&walkLimit=" + walkLimit;
            }

            // The query is appended straight after the URL resource string, with no separator or
            // encoding added here.
            URL += query;

            LogManager.d("URL[" + URL + "] CNT[" + cnt + "]");
            // 取得
            String resStr = JDSNetworkUtil.getStringFromURL(URL);
            LogManager.d("load end.");

            try {
                // 変換
                if (StringUtil.isEmpty(resStr) == false) {
                    resJSON = new JSONObject(resStr);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        return resJSON;
    }

    private String Type2String(Type type) {
        String res = "";
        if (type == Type.Auto)          res = "auto";
        else if (type == Type.Walk)     res = "walk";
        else if (type == Type.Car)      res = "car";
        else if (type == Type.Bicycle)  res = "bicycle";

        return res;
    }
}
