package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;

/**
 * 経路検索
 * Fill the mParam* fields, call load (off the UI thread), then read ResultCount() and
 * Result(context, no, ...). The route candidates from the transit API come first; the walk-only
 * candidate from the OSM route API, when there is one, is the last.
 */
public class NorikaeRouteFinder {
    /**
     * 地図上の線の移動手段
     */
    public enum GpType {
        Walk,
        Car,
        Bicycle,
        Bus,
        Rail,
        Ferry,
        Taxi
    }

    // APIライセンス証ビルダーを使用しない場合 (DiagramDataLoader と同じ)
    private static final String _LICENSE_CODE = "";  // ｼｽﾃﾑｺｰﾄﾞ
    private static final String _PASSWORD = "";      // お客様ﾊﾟｽﾜｰﾄﾞ
    private static final String _USER_ID = "";       // ﾕｰｻﾞID

    /**
     * The route detail screen has four candidate buttons, so at most four results are kept,
     * the walk-only one included.
     */
    private static final int _RESULT_MAX = 4;

    // ---- リクエスト ----
    public String mParamNameFrom;               // 出発地名 (表示用)
    public String mParamNameFromNoLocalize;     // 出発地名 (ローカライズしない)
    public WGSLatLon mParamLatLngFrom;          // 出発地
    public String mParamEkiFrom;                // 出発駅名 (経路検索用, 空 = 位置から)
    public String mParamNameTo;                 // 目的地名 (表示用)
    public String mParamNameToNoLocalize;       // 目的地名 (ローカライズしない)
    public WGSLatLon mParamLatLngTo;            // 目的地
    public String mParamEkiTo;                  // 到着駅名 (経路検索用, 空 = 位置から)
    public String mParamEkiPass1;               // 経由駅
    public Calendar mParamTargetTime;           // 指定時刻 (null = 現在時刻)
    public TimeType mParamTimeType = TimeType.DEPARTING; // 時刻種別
    public boolean mParamWithWalk;              // 徒歩のみの経路も探す
    /**
     * GET only: true leaves out the default strRailMode, and mParamMap adds extra query
     * parameters (see Gateway.GetSearchRouteDiagramMultiIOGET).
     */
    public boolean mParamRailModeDefaultNoSet;
    public HashMap<String, String> mParamMap;

    // ---- 徒歩のみの経路の出発・到着時刻 ----
    public Date timeOnlyWalkDeparting;
    public Date timeOnlyWalkArriving;

    // 経路検索結果
    private List<Path> mPaths = new ArrayList<Path>();
    // 徒歩のみの経路 (null = なし)
    private GpSetList mWalkGpSets;
    // 作成済みの結果 (経路No. → 結果)
    private final HashMap<Integer, JDSNorikaeRouteResult> mResults = new HashMap<Integer, JDSNorikaeRouteResult>();
    // 駅の位置を引くためのノード
    private List<RMNode> mNodes;

    /**
     * Runs the route search and, when mParamWithWalk is set, the walk-only search. Blocks on the
     * network. Returns true when there is at least one result.
     */
    public Boolean load(Context context) {
        if (mParamTargetTime == null) {
            mParamTargetTime = Calendar.getInstance();
        }
        if (mParamLatLngFrom == null || mParamLatLngTo == null) {
            LogManager.e("from or to is null.");
            return false;
        }

        // 経路検索
        List<Path> paths = new ArrayList<Path>();
        List<Path> resPaths = RouteSearch(context);
        if (resPaths != null) {
            for (Path path : resPaths) {
                // A candidate without legs cannot be shown.
                if (!CommonUtil.isListEmpty(path.getRoutes())) {
                    paths.add(path);
                }
            }
        }

        // 徒歩のみの経路
        GpSetList walkGpSets = null;
        if (mParamWithWalk && JDSBuildConfig.isEnableOSMRoute()) {
            walkGpSets = WalkSearch(context);
        }

        int pathMax = _RESULT_MAX - (walkGpSets == null ? 0 : 1);
        while (paths.size() > pathMax) {
            paths.remove(paths.size() - 1);
        }
        LogManager.d("paths[" + paths.size() + "] walk[" + (walkGpSets != null) + "]");

        synchronized (this) {
            mPaths = paths;
            mWalkGpSets = walkGpSets;
            mResults.clear();
        }
        return ResultCount() > 0;
    }

    /**
     * 経路数
     */
    public synchronized int ResultCount() {
        return mPaths.size() + (mWalkGpSets == null ? 0 : 1);
    }

    /**
     * 経路No.の結果を返す (範囲外は null)
     * With bWithGpSets the map lines (GpSetLists) of a transit result are built too, which may
     * read the node list; such a result is kept and returned by later calls. Without it, a result
     * not built yet comes back with an empty GpSetLists and is not kept.
     */
    public synchronized JDSNorikaeRouteResult Result(Context context, int no, boolean bWithGpSets) {
        if (no < 0 || no >= ResultCount()) {
            LogManager.w("no[" + no + "] out of range.");
            return null;
        }
        JDSNorikaeRouteResult res = mResults.get(no);
        if (res != null) {
            return res;
        }
        if (no < mPaths.size()) {
            res = PathResult(context, mPaths.get(no), bWithGpSets);
            if (bWithGpSets) {
                mResults.put(no, res);
            }
        } else {
            res = WalkResult();
            mResults.put(no, res);
        }
        return res;
    }

    // 経路検索 (失敗時は null)
    private List<Path> RouteSearch(Context context) {
        Gateway gw = new Gateway();

        String token = gw.norikaeOpen(context, context.getString(R.string.url_norikae_open), _LICENSE_CODE, _PASSWORD, _USER_ID);
        if (StringUtil.isEmpty(token)) {
            LogManager.e("norikaeOpen() failed.");
            return null;
        }

        String URL = context.getString(R.string.url_search_route_diagram);
        Date keyTime = mParamTargetTime.getTime();

        List<Path> res;
        // The multi-IO form takes the station names (empty = search from the position) and, for
        // GET, the rail-mode switch and the extra parameters.
        if (JDSBuildConfig.isEnableRouteSearchHTTPMethodGet()) {
            res = gw.GetSearchRouteDiagramMultiIOGET(context, URL, _LICENSE_CODE, token,
                    (float) mParamLatLngFrom.Lat, (float) mParamLatLngFrom.Lon,
                    (float) mParamLatLngTo.Lat, (float) mParamLatLngTo.Lon,
                    mParamEkiFrom, mParamEkiTo,
                    mParamEkiPass1, null, null, null,
                    keyTime, mParamTimeType,
                    mParamRailModeDefaultNoSet, mParamMap);
        } else {
            res = gw.GetSearchRouteDiagramMultiIO(context, URL, _LICENSE_CODE, token,
                    (float) mParamLatLngFrom.Lat, (float) mParamLatLngFrom.Lon,
                    (float) mParamLatLngTo.Lat, (float) mParamLatLngTo.Lon,
                    mParamEkiFrom, mParamEkiTo,
                    mParamEkiPass1, null, null, null,
                    keyTime, mParamTimeType);
        }
        if (res == null) {
            LogManager.e("route search failed.");
        }
        return res;
    }

    // 徒歩のみの経路 (失敗時は null)。出発・到着時刻もここで決める
    private GpSetList WalkSearch(Context context) {
        JDSOSMRouteLoader loader = new JDSOSMRouteLoader();
        // With the taxi note for long walks, the walk is always a walk (the loader adds the drive
        // time). Otherwise the OSM API may answer a long walk with a car/taxi route.
        GpSetList res = loader.loadWalk(context, mParamLatLngFrom, mParamLatLngTo, JDSBuildConfig.isEnableTaxiByLongDistanceWalk());
        if (res == null) {
            LogManager.w("walk route is null.");
            return null;
        }

        Calendar time = (Calendar) mParamTargetTime.clone();
        if (mParamTimeType == TimeType.ARRIVING) {
            // 到着時刻指定: 指定時刻に着くように出発
            timeOnlyWalkArriving = time.getTime();
            time.add(Calendar.MINUTE, -res.DurationMin);
            timeOnlyWalkDeparting = time.getTime();
        } else {
            timeOnlyWalkDeparting = time.getTime();
            time.add(Calendar.MINUTE, res.DurationMin);
            timeOnlyWalkArriving = time.getTime();
        }
        return res;
    }

    // 徒歩のみの経路の結果
    private JDSNorikaeRouteResult WalkResult() {
        JDSNorikaeRouteResult res = new JDSNorikaeRouteResult();
        res.IsWalkOnly = true;
        res.IsOSM = true;
        res.IsUseCar = (mWalkGpSets.Type == GpType.Car || mWalkGpSets.Type == GpType.Taxi);
        res.IsBicycle = (mWalkGpSets.Type == GpType.Bicycle);
        res.DurationMin = mWalkGpSets.DurationMin;
        res.DurationMinDrive = mWalkGpSets.DurationMinDrive;
        res.TaxiFare = mWalkGpSets.TaxiFare;
        res.ArrTime = timeOnlyWalkArriving;
        res.GpSetLists = new ArrayList<GpSetList>();
        res.GpSetLists.add(mWalkGpSets);
        return res;
    }

    // 経路検索の結果
    private JDSNorikaeRouteResult PathResult(Context context, Path path, boolean bWithGpSets) {
        JDSNorikaeRouteResult res = new JDSNorikaeRouteResult();
        List<Route> routes = path.getRoutes();
        res.NorikaePath = path;
        res.DurationMin = path.getMinute();
        // 目的地着時刻 (無ければ最後の区間の到着時刻)
        res.ArrTime = path.getTimeAfterLastWalk();
        if (res.ArrTime == null) {
            res.ArrTime = routes.get(routes.size() - 1).getToDateTime();
        }
        res.GpSetLists = new ArrayList<GpSetList>();
        if (bWithGpSets) {
            res.GpSetLists = RouteGpSetLists(context, routes);
        }
        return res;
    }

    /**
     * One line per leg, through the stations of the leg as found in the node list (stations not
     * found are skipped). A walk at the start begins at the search origin and a walk at the end
     * ends at the destination.
     */
    private List<GpSetList> RouteGpSetLists(Context context, List<Route> routes) {
        List<RMNode> nodes = Nodes(context);
        List<GpSetList> res = new ArrayList<GpSetList>();
        for (int i = 0; i < routes.size(); i++) {
            Route route = routes.get(i);
            GpSetList gpsets = new GpSetList();
            gpsets.Type = IconCode2GpType(route.getIconCode());

            if (i == 0 && gpsets.Type == GpType.Walk) {
                GpSetAdd(gpsets, mParamLatLngFrom, null);
            }
            for (String name : StationNames(route)) {
                GpSetAdd(gpsets, NodeCoord(nodes, name), name);
            }
            if (i == routes.size() - 1 && gpsets.Type == GpType.Walk) {
                GpSetAdd(gpsets, mParamLatLngTo, null);
            }
            res.add(gpsets);
        }
        return res;
    }

    private void GpSetAdd(GpSetList gpsets, WGSLatLon latLon, String station) {
        if (latLon == null) return;
        GpSet g = new GpSet();
        g.LatLon = latLon;
        g.Station = station;
        gpsets.GpSets.add(g);
    }

    // 区間の駅名 (駅名列が無ければ乗車駅と降車駅)
    private List<String> StationNames(Route route) {
        List<String> res = new ArrayList<String>();
        if (!StringUtil.isEmpty(route.getStationSequence())) {
            for (String name : route.getStationSequence().split(",")) {
                if (!StringUtil.isEmpty(name.trim())) {
                    res.add(name.trim());
                }
            }
        } else {
            if (!StringUtil.isEmpty(route.getFromEkiName())) res.add(route.getFromEkiName());
            if (!StringUtil.isEmpty(route.getToEkiName())) res.add(route.getToEkiName());
        }
        return res;
    }

    // ノード (キャッシュが無ければ読み込む)
    private List<RMNode> Nodes(Context context) {
        if (mNodes == null) {
            List<RMNode> nodes = JDSNodeDataManager.getInstance().NodeCache();
            if (CommonUtil.isListEmpty(nodes)) {
                nodes = JDSNodeDataManager.getInstance().load(context);
            }
            mNodes = (nodes == null) ? new ArrayList<RMNode>() : nodes;
        }
        return mNodes;
    }

    private WGSLatLon NodeCoord(List<RMNode> nodes, String name) {
        for (RMNode node : nodes) {
            if (StringUtil.isEqualIgnoreCase(name, node.nameForRouteSearch)) {
                return node.coord;
            }
        }
        return null;
    }

    /**
     * Same icon codes as the route detail list: 0-3 rail, 4 walk, 5 bus, 7 ferry, 100 taxi, any
     * other code bus.
     */
    private GpType IconCode2GpType(int iconCode) {
        GpType res;
        switch (iconCode) {
            case 0:
            case 1:
            case 2:
            case 3:
                res = GpType.Rail;
                break;
            case 4:
                res = GpType.Walk;
                break;
            case 7:
                res = GpType.Ferry;
                break;
            case 100:
                res = GpType.Taxi;
                break;
            case 5:
            default:
                res = GpType.Bus;
                break;
        }
        return res;
    }
}
