/*
 * Turns a route search result into the text and rows of the transfer detail screen, and decides
 * what each row lets the user do. fareInfo and timeString build the summary text.
 * getNorikaeDetailDataArray builds the row list that the adapter-based methods later index by
 * position. Timetable requests go out through TimetableOpen, which hands a DiagramDataLoader the
 * context as its listener; onLoadCompleteDiagram then picks the matching timetable and shows it in
 * a dialog. The TimeViewType and link-parameter methods read neighbouring rows to decide which
 * times are shown and to build a web search URL.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData.NorikaeDetailItemPointType;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData.NorikaeDetailItemRideType;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.localize.JDSLocalizeManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * 乗換詳細ユーティリティ
 */
public class NorikaeDetailUtil {

    /**
     * Builds the fare and transfer-count text for the summary area. It returns null when result or
     * context is null, and otherwise always returns an object, even if no field in it gets set.
     */
    public static NorikaeDetailFareInfo fareInfo(final Context context, final JDSNorikaeRouteResult result) {
        NorikaeDetailFareInfo fareInfo = null;
        if (result == null) {
            return fareInfo;
        }
        if (context == null) {
            return fareInfo;
        }
        fareInfo = new NorikaeDetailFareInfo();
        // Walk-only results, which also cover car and bicycle, take the distance and taxi fare
        // from the first GpSetList, so that list must hold at least one entry.
        if (result.IsWalkOnly) {
            GpSetList gpset = result.GpSetLists.get(0);
            if (result.IsUseCar) {
                // A taxi fare shows as fare plus distance, with the rough-fare prefix when the
                // result is OSM-based. A car result with no fare shows only the distance.
                if (gpset.TaxiFare > 0) {
                    String strApprox = "";
                    if (result.IsOSM) {
                        strApprox = context.getString(R.string.rough_fare) + " ";
                    }
                    fareInfo.mFare = (strApprox + StringUtil.formattedNumber(gpset.TaxiFare) + context.getString(R.string.common_yen) + " "
                            + StringUtil.formattedNumber(gpset.DistanceMeter) + "m");
                } else {
                    fareInfo.mFare = StringUtil.formattedNumber(gpset.DistanceMeter) + "m";
                }
            } else if (result.IsBicycle) {
                fareInfo.mFare = context.getString(R.string.common_bicycle_route) + " " + StringUtil.formattedNumber(gpset.DistanceMeter) + "m";
            } else {
                fareInfo.mFare = context.getString(R.string.common_walking_route) + " " + StringUtil.formattedNumber(gpset.DistanceMeter) + "m";
            }
        } else {
            // With a zero fare mFare stays unset, but the transfer count below is still filled in.
            if (result.NorikaePath.getFare() > 0) {
                // The discount is a negative delta added to the fare. For example, a fare of 500
                // with a delta of -50 shows 450 plus the yen suffix.
                if (result.preFareDeltaDiscount() < 0) {
                    fareInfo.mDiscountFare = StringUtil.formattedNumber(result
                            .NorikaePath.getFare() + result.preFareDeltaDiscount())
                            + context.getString(R.string.common_yen);
                }
                // For the Hakodate and Nanae build targets, a negative post-fare delta replaces
                // any discount set from the pre-fare delta, because it is written second.
                if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Hakodate
                        || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae) {
                    if (result.postFareDeltaDiscount() < 0) {
                        fareInfo.mDiscountFare = StringUtil.formattedNumber(result
                                .NorikaePath.getFare() + result.postFareDeltaDiscount())
                                + context.getString(R.string.common_yen);
                    }
                }
                fareInfo.mFare = StringUtil.formattedNumber(result
                        .NorikaePath.getFare())
                        + context.getString(R.string.common_yen);
            }
            // norikaeCountUseSplit counts legs, so transfers are one fewer. A value of 3 shows 2
            // transfers, and a value of 1 or less shows no transfer text.
            if (result.norikaeCountUseSplit() > 1) {
                fareInfo.mNorikaeStr = context
                        .getString(R.string.common_norikae)
                        + (result.norikaeCountUseSplit() - 1)
                        + context.getString(R.string.common_norikae_step);

            }
        }
        return fareInfo;
    }


    /**
     * 時間文字列取得
     *
     * @param context context
     * @param loader  NorikaeRouteFinder
     * @param result  JDSNorikaeRouteResult
     * @return 時間文字列
     */
    public static String timeString(final Context context, final NorikaeRouteFinder loader, final JDSNorikaeRouteResult result) {
        if (context == null) {
            return "";
        }
        if (loader == null) {
            return "";
        }
        if (result == null) {
            return "";
        }
        Date fromTime;
        Date toTime;
        // Walk-only times come from the finder's walk departure and arrival. Otherwise the start
        // is the first route's departure and the end is the result's arrival time, so a non-walk
        // result needs at least one route.
        if (result.IsWalkOnly) {
            fromTime = loader.timeOnlyWalkDeparting;
            toTime = loader.timeOnlyWalkArriving;
        } else {
            Route firstRoute = result.NorikaePath.getRoutes().get(0);
            fromTime = firstRoute.getFromDateTime();
            toTime = result.ArrTime;
        }
        // A new formatter per call keeps this method free of shared SimpleDateFormat state.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        StringBuilder text = new StringBuilder();
        boolean hideJR = context.getResources().getBoolean(R.bool.hide_jr_timetable);
        // When the route uses a JR line and the hide_jr_timetable resource is true, only the
        // duration is shown. Otherwise the text reads like "08:05 -> 09:10 (65" followed by the
        // minute suffix and ")".
        if (result.hasJRLine() && hideJR) {
            text.append(context.getString(R.string.common_duration)
                    + StringUtil.formattedNumber(result.DurationMin)
                    + context.getString(R.string.common_min));
        } else {
            text.append(timeFormat.format(fromTime) + " -> "
                    + timeFormat.format(toTime) + " ("
                    + StringUtil.formattedNumber(result.DurationMin)
                    + context.getString(R.string.common_min) + ")");
        }
        return text.toString();
    }

    /**
     * 乗換詳細情報取得
     *
     * @param context context
     * @param loader  NorikaeRouteFinder
     * @param result  JDSNorikaeRouteResult
     * @return 乗換詳細情報リスト
     */
    public static ArrayList<NorikaeDetailData> getNorikaeDetailDataArray(final Context context,
                                                                         final NorikaeRouteFinder loader,
                                                                         final JDSNorikaeRouteResult result) {
        if (context == null) {
            return null;
        }
        if (loader == null) {
            return null;
        }
        if (result == null) {
            return null;
        }
        ArrayList<NorikaeDetailData> norikaeDetailDataArray = new ArrayList<>();
        // Walk-only results always produce three rows: an origin point, a PassPoint for the whole
        // trip and a destination point. The ride type is taxi when the taxi fare is positive, car
        // for other car trips, then bicycle, then walk.
        if (result.IsWalkOnly) {
            NorikaeDetailData norikaeDetail;
            norikaeDetail = new NorikaeDetailData();
            norikaeDetail.rideTypeArr = NorikaeDetailItemRideType.none;
            if (result.IsUseCar) {
                norikaeDetail.rideTypeDep = NorikaeDetailItemRideType.car;
                if (result.TaxiFare > 0) {
                    norikaeDetail.rideTypeDep = NorikaeDetailItemRideType.taxi;
                    norikaeDetail.isOSMTaxi = result.IsOSM;
                }
            } else if (result.IsBicycle) {
                norikaeDetail.rideTypeDep = NorikaeDetailItemRideType.bicycle;
            } else {
                norikaeDetail.rideTypeDep = NorikaeDetailItemRideType.walk;
            }
            norikaeDetail.pointType = NorikaeDetailItemPointType.NorikaePoint;
            norikaeDetail.depTime = loader.timeOnlyWalkDeparting;
            norikaeDetail.ekiDep = loader.mParamNameFrom;
            norikaeDetail.ekiDepNoLocalize = loader.mParamNameFromNoLocalize;
            norikaeDetailDataArray.add(norikaeDetail);

            norikaeDetail = new NorikaeDetailData();
            if (result.IsUseCar) {
                norikaeDetail.rideTypeArr = NorikaeDetailItemRideType.car;
                norikaeDetail.rideTypeDep = NorikaeDetailItemRideType.car;
                if (result.TaxiFare > 0) {
                    norikaeDetail.rideTypeArr = NorikaeDetailItemRideType.taxi;
                    norikaeDetail.rideTypeDep = NorikaeDetailItemRideType.taxi;
                    norikaeDetail.isOSMTaxi = result.IsOSM;
                }
                // For car and taxi the middle row has an empty line name and carries the taxi fare
                // in yen.
                norikaeDetail.lineName = "";
                norikaeDetail.yen = result.TaxiFare;
            } else if (result.IsBicycle) {
                norikaeDetail.rideTypeArr = NorikaeDetailItemRideType.bicycle;
                norikaeDetail.rideTypeDep = NorikaeDetailItemRideType.bicycle;
                norikaeDetail.lineName = context.getString(R.string.common_bicycle_route);
                // lineNameNoLocalize always holds the Japanese resource text, whatever the current
                // locale, while lineName uses the context's locale.
                JDSLocalizeManager localizeManager = JDSLocalizeManager.getInstance();
                Resources japaneseResources = localizeManager.ResourcesJapan();
                norikaeDetail.lineNameNoLocalize = japaneseResources.getString(R.string.common_bicycle_route);
            } else {
                norikaeDetail.rideTypeArr = NorikaeDetailItemRideType.walk;
                norikaeDetail.rideTypeDep = NorikaeDetailItemRideType.walk;
                norikaeDetail.lineName = CommonUtil.getWalkString(context, loader.timeOnlyWalkDeparting, loader.timeOnlyWalkArriving, result.DurationMinDrive);
                JDSLocalizeManager localizeManager = JDSLocalizeManager.getInstance();
                Resources japaneseResources = localizeManager.ResourcesJapan();
                norikaeDetail.lineNameNoLocalize = japaneseResources.getString(R.string.common_walking_route);
            }
            norikaeDetail.pointType = NorikaeDetailItemPointType.PassPoint;
            norikaeDetail.durationMin = result.DurationMin;
            norikaeDetailDataArray.add(norikaeDetail);

            norikaeDetail = new NorikaeDetailData();
            if (result.IsUseCar) {
                norikaeDetail.rideTypeArr = NorikaeDetailItemRideType.car;
                if (result.TaxiFare > 0) {
                    norikaeDetail.rideTypeArr = NorikaeDetailItemRideType.taxi;
                    norikaeDetail.isOSMTaxi = result.IsOSM;
                }
            } else if (result.IsBicycle) {
                norikaeDetail.rideTypeArr = NorikaeDetailItemRideType.bicycle;
            } else {
                norikaeDetail.rideTypeArr = NorikaeDetailItemRideType.walk;
            }
            norikaeDetail.rideTypeDep = NorikaeDetailItemRideType.none;
            norikaeDetail.pointType = NorikaeDetailItemPointType.NorikaePoint;
            norikaeDetail.arrTime = loader.timeOnlyWalkArriving;
            norikaeDetail.ekiArr = loader.mParamNameTo;
            norikaeDetail.ekiArrNoLocalize = loader.mParamNameToNoLocalize;
            norikaeDetailDataArray.add(norikaeDetail);
        } else {
            // prevNd carries each route's arrival row into the next iteration, so that a transfer
            // station is one row holding both the arrival of one leg and the departure of the
            // next. With N routes the list has 2N+1 rows: row 0 is the first departure, row 2i+1
            // is route i's ride and row 2i+2 is its arrival.
            NorikaeDetailData prevNd = null;
            Route prevRoute = null;
            boolean hasJR = result.hasJRLine();
            boolean hideJrTimeTable = context.getResources().getBoolean(R.bool.hide_jr_timetable);
            int routeCount = 0;
            if (result.NorikaePath.getRoutes() != null) {
                routeCount = result.NorikaePath.getRoutes().size();
            }
            for (int i = 0; i < routeCount; i++) {
                Route route = result.NorikaePath.getRoutes().get(i);
                NorikaeDetailItemRideType rideType;
                // Icon codes 0 to 3 map to rail, 4 to walk, 5 to bus, 7 to ferry and 100 to taxi.
                // Any other code falls back to bus.
                switch (route.getIconCode()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        rideType = NorikaeDetailItemRideType.rail;
                        break;
                    case 4:
                        rideType = NorikaeDetailItemRideType.walk;
                        break;
                    case 5:
                        rideType = NorikaeDetailItemRideType.bus;
                        break;
                    case 7:
                        rideType = NorikaeDetailItemRideType.ferry;
                        break;
                    case 100:
                        rideType = NorikaeDetailItemRideType.taxi;
                        break;
                    default:
                        rideType = NorikaeDetailItemRideType.bus;
                }

                NorikaeDetailData ndArr;
                // Only the first iteration creates and adds a departure row. Later iterations fill
                // in departure fields on the arrival row the previous leg already added.
                if (prevNd != null) {
                    ndArr = prevNd;
                } else {
                    ndArr = new NorikaeDetailData();
                    ndArr.rideTypeArr = NorikaeDetailItemRideType.none;
                    norikaeDetailDataArray.add(ndArr);
                }
                ndArr.iconFlag = route.getIconCode();
                ndArr.fromPlatform = route.getFromPlatform();
                ndArr.rideTypeDep = rideType;

                ndArr.pointType = NorikaeDetailItemPointType.NorikaePoint;
                ndArr.splitCount = route.getSplitCount();
                // Departure and arrival times are left null when the route has a JR line and the
                // JR timetable is hidden. This matches the duration-only text in timeString.
                if (!hasJR || !hideJrTimeTable) {
                    ndArr.depTime = route.getFromDateTime();
                }
                ndArr.machiJikan = route.getMachiJikan();
                ndArr.ekiDep = JDSTranslateDataManager.getInstance().localizedString(route.getFromEkiName());
                ndArr.ekiDepNoLocalize = route.getFromEkiName();
                if (JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
                    // With sub-Japanese route search enabled, a walking first leg is labelled with
                    // the searched origin name instead of the route's station name. The same is
                    // done for the destination on a walking last leg further down.
                    if (i == 0) {
                        if (route.getIconCode() == 4) {
                            ndArr.ekiDep = loader.mParamNameFrom;
                            ndArr.ekiDepNoLocalize = loader.mParamNameFromNoLocalize;
                        }
                    }
                }
                ndArr.lineNameNoLocalize = route.getLineName();
                ndArr.lineTypeNoLocalize = route.getLineType();
                if (prevRoute != null) {
                    // A leg counts as through service when it has the same selected line as the
                    // previous leg and a split count above zero.
                    if (StringUtil.isEqual(prevRoute.getSelectLine(), route.getSelectLine())) {
                        if (route.getSplitCount() > 0) {
                            ndArr.isThrough = true;
                        }
                    }
                }
                ndArr.rosenName = route.getRosenName();
                ndArr.directionName = route.getDirectionName();

                NorikaeDetailData nd;

                nd = new NorikaeDetailData();
                nd.rideTypeArr = rideType;
                nd.rideTypeDep = rideType;
                nd.pointType = NorikaeDetailItemPointType.PassPoint;
                nd.metaStr = route.getMetaStr();
                // A free-pass marker in the route's meta string adds a second line to the
                // displayed line name.
                if (nd.metaStr != null && nd.metaStr.indexOf("is_free_pass_available_area=1") != -1) {
                    nd.lineName = JDSTranslateDataManager.getInstance().localizedLine(route.getLineName(), route.getRosenName()) + "\n" + context.getString(R.string.is_free_pass_available_area);
                } else {
                    nd.lineName = JDSTranslateDataManager.getInstance().localizedLine(route.getLineName(), route.getRosenName());
                }
                nd.lineNameNoLocalize = route.getLineName();
                if (JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
                    if (route.getIconCode() == 4) {
                        JDSLocalizeManager localizeManager = JDSLocalizeManager.getInstance();
                        Resources japaneseResources = localizeManager.ResourcesJapan();
                        nd.lineNameNoLocalize = japaneseResources.getString(R.string.common_walking_route);
                    }
                }
                nd.lineType = JDSTranslateDataManager.getInstance().localizedString(route.getLineType());
                nd.lineTypeNoLocalize = route.getLineType();
                // The ride row carries the per-leg fare, fare deltas, duration and the immutable
                // IDs used by later lookups. The point rows carry only names, platforms and times.
                nd.yen = route.getRyoukin();
                nd.preFareDelta = route.getPreFareDelta();
                nd.postFareDelta = route.getPostFareDelta();
                nd.fareExceptTagRyoukin = route.getFareExceptTagRyoukin();
                nd.durationMin = route.getJikan();
                nd.keiroDiv = route.getKeiroDiv();
                nd.estimateTimeFromDuration = route.getEstimateTimeFromDuration();
                nd.fromPlatformImmutableID = route.getFromPlatformImmutableID();
                nd.toPlatformImmutableID = route.getToPlatformImmutableID();
                nd.rosenImmutableID = route.getRosenImmutableID();
                nd.rosenName = route.getRosenName();
                nd.directionName = route.getDirectionName();
                norikaeDetailDataArray.add(nd);

                nd = new NorikaeDetailData();
                nd.toPlatform = route.getToPlatform();
                nd.rideTypeArr = rideType;
                nd.rideTypeDep = NorikaeDetailItemRideType.none;
                nd.pointType = NorikaeDetailItemPointType.NorikaePoint;
                if (!hasJR || !hideJrTimeTable) {
                    nd.arrTime = route.getToDateTime();
                }
                nd.ekiArr = JDSTranslateDataManager.getInstance().localizedString(route.getToEkiName());
                nd.ekiArrNoLocalize = route.getToEkiName();
                if (JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
                    if (i == routeCount - 1) {
                        if (route.getIconCode() == 4) {
                            nd.ekiArr = loader.mParamNameTo;
                            nd.ekiArrNoLocalize = loader.mParamNameToNoLocalize;
                        }
                    }
                }
                nd.lineNameNoLocalize = route.getLineName();
                nd.lineTypeNoLocalize = route.getLineType();
                nd.rosenName = route.getRosenName();
                nd.directionName = route.getDirectionName();
                norikaeDetailDataArray.add(nd);
                // Remembering this arrival row lets the next leg reuse it as its departure row.
                prevNd = nd;
                prevRoute = route;
            }
        }
        return norikaeDetailDataArray;
    }


    /**
     * 時刻表ボタンのタップ可否取得
     *
     * @param position 選択位置
     * @param context  コンテキスト
     * @param result   JDSNorikaeRouteResult
     * @param adapter  アダプター
     * @return タップ可能ならtrue
     */
    public static boolean TimetableIsEnable(final int position, final Context context,
                                            final JDSNorikaeRouteResult result,
                                            final NorikaeDetailAdapter adapter) {
        if (context == null) {
            return false;
        }
        if (result == null) {
            return false;
        }
        if (result.NorikaePath == null) {
            return false;
        }
        if (result.NorikaePath.getRoutes() == null) {
            return false;
        }
        if (result.NorikaePath.getRoutes().size() == 0) {
            return false;
        }
        // Position 0 and the last row are point rows and have no neighbour on one side, and
        // TimetableOpen reads both neighbours.
        if (0 >= position) {
            return false;
        }
        if (position + 1 >= adapter.getCount()) {
            return false;
        }
        boolean isEnable = false;
        List<Route> Routes = result.NorikaePath.getRoutes();
        NorikaeDetailData norikaeDetailData = adapter.getItem(position);
        if (NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(norikaeDetailData)) {
            return false;
        }
        Route route = null;
        // 奇数位置が路線区間の行
        if (position % 2 != 0) {
            if ((position / 2) >= 0 && (position / 2) < Routes.size()) {
                route = Routes.get(position / 2);
            }
        }
        if (route != null) {
            isEnable = CommonUtil.isTimetableEnableWithLine(context, route);
        }
        return isEnable;
    }

    /**
     * 時刻表ウィンドウ表示
     *
     * @param position 選択位置
     * @param loader   NorikaeRouteFinder
     * @param result   JDSNorikaeRouteResult
     * @return 路線名
     */
    public static String TimetableOpen(final int position, Context context, NorikaeRouteFinder loader,
                                       JDSNorikaeRouteResult result,
                                       NorikaeDetailAdapter adapter
    ) {
        if (TimetableIsEnable(position, context, result, adapter) == false) {
            return "";
        }
        final NorikaeDetailData norikaeDetailData = adapter.getItem(position);
        // The rows around a ride row give its stations: the previous row's departure name and the
        // next row's arrival name, both in the Japanese form.
        NorikaeDetailData pNorikaeDetailData = adapter.getItem(position - 1);
        NorikaeDetailData nNorikaeDetailData = adapter.getItem(position + 1);
        LogManager.i("lineName:" + norikaeDetailData.lineNameNoLocalize
                + ",Dep:" + pNorikaeDetailData.ekiDepNoLocalize
                + ",Arr:" + nNorikaeDetailData.ekiArrNoLocalize
                + ",rideTypeDep:" + norikaeDetailData.rideTypeDep.toString());
        // Cloning keeps the finder's own search time from being changed through the loader's key
        // time.
        Calendar targetTime = (Calendar) loader.mParamTargetTime.clone();
        String lineName = norikaeDetailData.lineNameNoLocalize;
        DiagramDataLoader diagramDataLoader = new DiagramDataLoader();
        diagramDataLoader.mKeyTime = targetTime;
        diagramDataLoader.mFromEkiName = pNorikaeDetailData.ekiDepNoLocalize;
        diagramDataLoader.mToEkiName = nNorikaeDetailData.ekiArrNoLocalize;
        diagramDataLoader.listener = (DiagramDataLoader.OnLoadCompleteListener) context;
        LogManager.d("targetTime[" + CalendarUtil.string(context, targetTime) + "]");
        DiagramDataLoader.APIType apiType = DiagramDataLoader.APIType.GetDiagramForStation;
        // A non-empty select-lines URL resource switches to the select-lines API.
        // onLoadCompleteDiagram makes the same choice, so the two stay consistent only while they
        // read the same resource.
        String selectLinesURL = context.getString(R.string.url_diagram_select_lines);
        if (!StringUtil.isEmpty(selectLinesURL)) {
            apiType = DiagramDataLoader.APIType.GetDiagramSelectLines;
        }
        diagramDataLoader.loadAsync(context, apiType);
        return lineName;

    }

    /**
     * 時刻表読み込み完了時の処理。
     *
     * @param result
     * @param fromEki
     * @param startTime
     * @param activity
     * @param apiname
     */
    public static void onLoadCompleteDiagram(List<DiagramDataTotal> result, String fromEki, Calendar startTime, FragmentActivity activity, String apiname) {
        if (result == null) {
            return;
        }
        DiagramDataLoader.APIType apiType = DiagramDataLoader.APIType.GetDiagramForStation;
        String selectLinesURL = activity.getString(R.string.url_diagram_select_lines);
        if (!StringUtil.isEmpty(selectLinesURL)) {
            apiType = DiagramDataLoader.APIType.GetDiagramSelectLines;
        }

        DiagramDataTotal timetableTotal = null;
        for (DiagramDataTotal diagramDataTotal : result) {
            // An entry matches when "lineName(rosenAdd)" equals apiname or ends with it. For
            // example, line "A" with rosenAdd "B" gives "A(B)", which matches "A(B)" or "(B)". An
            // empty apiname matches the first entry.
            String s = diagramDataTotal.lineName + "(" + diagramDataTotal.rosenAdd + ")";
            boolean flg = false;

            if (s.equals(apiname)) {

                flg = true;
            }

            if (s.endsWith(apiname)) {
                flg = true;
            }


            // With the select-lines API the first entry is taken whatever its name.
            if (apiType == DiagramDataLoader.APIType.GetDiagramSelectLines) {
                flg = true;
            }

            if (flg) {
                timetableTotal = diagramDataTotal;
                break;
            }
        }
        if (timetableTotal == null) {
            LogManager.e("timetableTotal is null");

            Toast.makeText(activity, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }
        NorikaeTimetableDialogFragment.show(activity, apiType, timetableTotal);
    }

    /**
     * Which times a row may show: both, only arrival, only departure, or none.
     */
    public enum TimeViewType {
        Allow,
        AllowArrive,
        AllowDeparture,
        Deny
    }

    /**
     * 時間表示種別取得
     *
     * @param position   位置
     * @param routeLoader NorikaeRouteFinder
     * @param adapter    アダプター
     * @return TimeViewType
     */
    public static TimeViewType TimeViewType(int position, NorikaeRouteFinder routeLoader, ArrayAdapter adapter) {
        TimeViewType resKeiroDIV = TimeViewType.Allow;
        TimeViewType resEstimateDurationFromTime = TimeViewType.Allow;
        if (NorikaeUtil.isNorikaeAnnaiKeiroDIVAdapter(adapter)) {
            resKeiroDIV = TimeViewTypeKeiroDIV(position, routeLoader, adapter);
        }
        if (NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDurationAdapter(adapter)) {
            resEstimateDurationFromTime = TimeViewTypeEstimateTimeFromDuration(position, routeLoader, adapter);
        }
        TimeViewType res = TimeViewType.Allow;
        if (resKeiroDIV == TimeViewType.Allow
                && resEstimateDurationFromTime == TimeViewType.Allow) {
            res = TimeViewType.Allow;
        } else if (resKeiroDIV == TimeViewType.Deny
                || resEstimateDurationFromTime == TimeViewType.Deny) {
            res = TimeViewType.Deny;
        } else if (resKeiroDIV == resEstimateDurationFromTime) {
            res = resKeiroDIV;
        } else if (resKeiroDIV == TimeViewType.Allow) {
            res = resEstimateDurationFromTime;
        } else if (resEstimateDurationFromTime == TimeViewType.Allow) {
            res = resKeiroDIV;
        } else if (resKeiroDIV != resEstimateDurationFromTime) {
            res = TimeViewType.Deny;
        }
        return res;
    }

    /**
     * A row just before a transfer-guide row may show only its arrival. For an arrival-time
     * search, a row just after one may also show only its arrival. For any other time type, every
     * row after a transfer-guide row is denied, because times there cannot be known from the
     * search time.
     */
    private static TimeViewType TimeViewTypeKeiroDIV(int position, NorikaeRouteFinder routeLoader, ArrayAdapter adapter) {
        NorikaeDetailData nd;
        TimeViewType res = TimeViewType.Allow;
        // The next-row check runs before the position-0 case, so even the first row becomes
        // AllowArrive if a transfer-guide row follows it.
        if (position + 1 < adapter.getCount()) {
            nd = (NorikaeDetailData) adapter.getItem(position + 1);
            if (NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(nd)) {
                return TimeViewType.AllowArrive;
            }
        }
        if (position == 0) {
            res = TimeViewType.Allow;
        } else {
            if (routeLoader.mParamTimeType == TimeType.ARRIVING) {
                if (position - 1 >= 0) {
                    nd = (NorikaeDetailData) adapter.getItem(position - 1);
                    if (NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(nd)) {
                        return TimeViewType.AllowArrive;
                    }
                }
            } else {
                for (int i = position - 1; i >= 0; i--) {
                    nd = (NorikaeDetailData) adapter.getItem(i);
                    if (NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(nd)) {
                        res = TimeViewType.Deny;
                        break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * A PassPoint row is denied only if it is itself a transfer-guide row. A point row is judged
     * by its neighbours: after a guide row it may show departure, before one it may show arrival,
     * and between two it shows nothing.
     */
    private static TimeViewType TimeViewTypeEstimateTimeFromDuration(int position, NorikaeRouteFinder routeLoader, ArrayAdapter adapter) {
        NorikaeDetailData nd;
        TimeViewType res = TimeViewType.Allow;
        nd = (NorikaeDetailData) adapter.getItem(position);
        boolean isRosen = false;
        if (nd.pointType == NorikaeDetailData.NorikaeDetailItemPointType.PassPoint) {
            isRosen = true;
        }
        if (isRosen) {
            if (NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(nd)) {
                res = TimeViewType.Deny;
            } else {
                res = TimeViewType.Allow;
            }
        } else {
            boolean isLinePrevLink = false;
            boolean isLineNextLink = false;
            if (position - 1 >= 0) {
                nd = (NorikaeDetailData) adapter.getItem(position - 1);
                if (NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(nd)) {
                    isLinePrevLink = true;
                }
            }
            if (position + 1 < adapter.getCount()) {
                nd = (NorikaeDetailData) adapter.getItem(position + 1);
                if (NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(nd)) {
                    isLineNextLink = true;
                }
            }
            if (isLinePrevLink == true && isLineNextLink == true) {
                res = TimeViewType.Deny;
            } else if (isLinePrevLink == true) {
                res = TimeViewType.AllowDeparture;
            } else if (isLineNextLink == true) {
                res = TimeViewType.AllowArrive;
            } else {
                res = TimeViewType.Allow;
            }
        }
        return res;
    }

    /**
     * Builds the web search URL for a transfer-guide segment. Returns an empty string for a null
     * param. A nonzero waiting time is subtracted from param.mTime in place, so the caller's
     * Calendar is shifted. For example, a 10:00 departure with machiJikan 5 becomes 09:55.
     */
    public static String NorikaeAnnaiLinkParam2URL(NorikaeAnnaiLinkParam param) {
        if (param == null) return "";
        Calendar time = param.mTime;
        if (param.mMachiJikan != 0) {
            LogManager.d(String.format("time[%s] machiJikan[%d]", time.toString(), param.mMachiJikan));
            time.add(Calendar.MINUTE, -param.mMachiJikan);
            LogManager.d(String.format("-> time[%s]", time.toString()));
        }
        String URL = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_draralor_norikae_website);
        // TY=SP is appended with no separator, so the base URL resource must itself end with
        // whatever comes before the first parameter.
        URL += "TY=SP";
        // 出力言語
        URL += "&LANG=" + CommonUtil.getRequestLanguageId();
        // 出発駅
        URL += "&ST1=" + JDSNetworkUtil.encodeURL(param.mDep);
        // 到着駅
        URL += "&ST2=" + JDSNetworkUtil.encodeURL(param.mArv);
        // 年
        URL += "&YY=" + CalendarUtil.stringYear(time);
        // 月
        URL += "&MM=" + CalendarUtil.stringMonth(time);
        // 日
        URL += "&DD=" + CalendarUtil.stringDay(time);
        // 時
        URL += "&HH=" + CalendarUtil.stringHour(time);
        // 分
        URL += "&MI=" + CalendarUtil.stringMinute(time);
        // 時刻種別
        URL += "&DEP=" + param.mTimeType.ordinal();
        return URL;
    }

    /**
     * 乗換案内リンクパラメータ取得
     *
     * @param position   位置
     * @param routeLoader NorikaeRouteFinder
     * @param adapter    アダプター
     * @return NorikaeAnnaiLinkParam
     */
    public static NorikaeAnnaiLinkParam NorikaeAnnaiLinkParam(int position, NorikaeRouteFinder routeLoader, ArrayAdapter adapter) {
        NorikaeAnnaiLinkParam res = null;
        NorikaeDetailData nd = (NorikaeDetailData) adapter.getItem(position);
        NorikaeDetailData ndPrev = null;
        if (position - 1 >= 0) {
            ndPrev = (NorikaeDetailData) adapter.getItem(position - 1);
        }
        NorikaeDetailData ndNext = null;
        if (position + 1 < adapter.getCount()) {
            ndNext = (NorikaeDetailData) adapter.getItem(position + 1);
        }
        if (!NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(nd)) return res;
        if (ndPrev == null || ndNext == null) return res;
        res = new NorikaeAnnaiLinkParam();
        res.mDep = ndPrev.ekiDep;
        res.mArv = ndNext.ekiArr;
        res.mTimeType = routeLoader.mParamTimeType;
        // An arrival-time search uses the next row's arrival time. Any other type uses the
        // previous row's departure time and its waiting time, which NorikaeAnnaiLinkParam2URL
        // later subtracts.
        if (res.mTimeType == TimeType.ARRIVING) {
            res.mTime = CalendarUtil.Calendar(ndNext.arrTime);
        } else {
            res.mTime = CalendarUtil.Calendar(ndPrev.depTime);
            res.mMachiJikan = ndPrev.machiJikan;
        }
        return res;
    }
}
