/*
 * Static helpers for the route-search screens. The Intent builders compose web page URLs from
 * string resources and the request language id, then open them in a WebView activity with string
 * flag extras. The mapping helpers turn ride types into the app's transportation categories and
 * supply colour, label, drawable and id lookup maps keyed by the enums below. The map builders
 * create a new HashMap on each call and read resources through the application context from
 * JDSApplicationManager, which must already exist. The history helpers convert between suggest
 * results and saved history entries, using the type strings "Station", "Busstop" and "Landmark" in
 * both directions.
 */
package jp.lg.nagano.pref.naganonavi.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.common.web.APPWebViewActivity;

public class APPCommonUtil {
    /**
     * Ordered so that, used as z-indices, my-position markers (0.6) sit above the default (0.5),
     * points (0.4) and the two overlay levels (0.1, then 0.05).
     */
    public static final float MAP_Z_INDEX_DEFAULT = 0.5f;
    public static final float MAP_Z_INDEX_MYPOS = 0.6f;
    public static final float MAP_Z_INDEX_POINT = 0.4f;
    public static final float MAP_Z_INDEX_OVERLAY = 0.1f;
    public static final float MAP_Z_INDEX_OVERLAY_LOW = 0.05f;

    public static final float POLYLINE_WIDTH = 15f;
    /**
     * Exceeds POLYLINE_WIDTH by 10, which leaves 5 on each side when both are drawn centred on the
     * same path.
     */
    public static final float POLYLINE_WIDTH_STROKE = 25f;
    public static final int MARKER_SIZE_MYPOS = 64;

    public enum PointInformationType {
        StationTimetable,
        BusTimetable,
    };

    /**
     * The language query is appended only for non-Japanese ids: with langid "en" the URL becomes
     * the resource value plus "?language_id=en". The resource URL must therefore carry no query of
     * its own. The extras are string flags set to "1", not booleans.
     */
    public static Intent KankoRouteIntent(Activity activity) {
        String URL = activity.getString(R.string.url_kanko);
        String langid = CommonUtil.getRequestLanguageId();
        if (!CommonUtil.LANGID_JP.equals(langid)) {
            URL += "?language_id=" + langid;
        }
        LogManager.d("URL:" + URL);
        Intent pickupIntent = new Intent(activity, WebViewActivity.class);
        pickupIntent.putExtra("URL", URL);
        pickupIntent.putExtra("ENABLE_GPS", "1");
        pickupIntent.putExtra("ENABLE_CLOSE", "1");
        pickupIntent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
        return pickupIntent;
    }

    public static Intent TimetableViewIntent(Activity activity, String name, String type) {
        // "lang=" follows the resource URL directly, so that URL must already end in "?" or "&".
        // Only the name is URL-encoded; the language id is inserted as is.
        String URL = String.format("%slang=%s&name=%s", activity.getString(R.string.url_timetable_and_floor), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(name));
        Intent pickupIntent = new Intent(activity, WebViewActivity.class);
        pickupIntent.putExtra("URL", URL);
        pickupIntent.putExtra("ENABLE_GPS", "1");
        pickupIntent.putExtra("ENABLE_CLOSE", "1");
        pickupIntent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
        // The type is looked up in TimetableAndFloorNameMap, so any type other than "Station" or
        // "Busstop" gives a null TITLE.
        pickupIntent.putExtra("TITLE",TimetableAndFloorNameMap().get(type));
        return pickupIntent;
    }

    /**
     * Like the timetable URL, url_pic must end in "?" or "&" because "lang=" is appended directly.
     * The device UUID from AppSetting follows, so the page receives both values. This Intent
     * targets APPWebViewActivity rather than WebViewActivity and sets no progress-bar extra.
     */
    public static Intent PicIntent(Activity activity) {
        String URL = activity.getString(R.string.url_pic);
        String langid = CommonUtil.getRequestLanguageId();
        URL+= "lang="+langid;
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        URL +="&uuid="+appSetting.UUID();
        LogManager.d("URL:" + URL);
        Intent pickupIntent = new Intent(activity, APPWebViewActivity.class);
        pickupIntent.putExtra("URL", URL);
        pickupIntent.putExtra("ENABLE_GPS", "1");
        pickupIntent.putExtra("ENABLE_CLOSE", "1");
        return pickupIntent;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Norikae
    ////////////////////////////////////////////////////////////////////////////////
    public enum TransportationType {
        Unknown,
        Station,
        Bus,
        Walk,
        Taxi,
    };

    /**
     * Any ride type not listed, including null, falls through every == test and yields Unknown.
     */
    public static TransportationType NorikaeRideType2TransportationType(NorikaeDetailData.NorikaeDetailItemRideType norikaeRideType) {
        TransportationType res = TransportationType.Unknown;
        if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.rail) {
            //JR, 鉄道は 電車扱い
            res = TransportationType.Station;
        } else if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.bus) {
            res = TransportationType.Bus;
        } else if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.taxi) {
            res = TransportationType.Taxi;
        } else if (norikaeRideType == NorikaeDetailData.NorikaeDetailItemRideType.walk){
            res = TransportationType.Walk;
        }
        return res;
    }

    public static HashMap<TransportationType, Integer> TransportationTypeColorMap(){
        // Double-brace initialisation creates an anonymous HashMap subclass whose instance
        // initialisers do the puts. Walk, Taxi and Unknown share the gray colour, so only rail and
        // bus stand out.
        HashMap<TransportationType, Integer> res = new HashMap<TransportationType, Integer>() {
            { put(TransportationType.Station, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_blue)); }
            { put(TransportationType.Bus, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_green)); }
            { put(TransportationType.Walk, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray)); }
            { put(TransportationType.Taxi, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray)); }
            { put(TransportationType.Unknown, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray)); }
        };
        return res;
    }

    public static HashMap<TransportationType, String> TransportationTypeInformationNameMap(){
        // Only Station and Bus have entries, so get() for Walk, Taxi or Unknown returns null.
        HashMap<TransportationType, String> res = new HashMap<TransportationType, String>() {
            { put(TransportationType.Station, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.information_station));}
            { put(TransportationType.Bus, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.information_bus));}
        };
        return res;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Point for Menu
    ////////////////////////////////////////////////////////////////////////////////
    public enum PointType {
        Start,
        Pass,
        Goal,
    };

    public static HashMap<PointType, String> PointNameMap() {
        HashMap<PointType, String> res = new HashMap<PointType, String>() {
            { put(PointType.Start, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_start)); }
            { put(PointType.Pass, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.pass)); }
            { put(PointType.Goal, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_goal)); }
        };
        return res;
    }

    public static HashMap<PointType, String> PointPlaceholderMap(){
        // Unlike PointNameMap, Start shows the my-position text and Goal shows the station
        // category text; Pass uses the same text in both maps.
        HashMap<PointType, String> res = new HashMap<PointType, String>() {
            { put(PointType.Start, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_mypos)); }
            { put(PointType.Pass, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.pass)); }
            { put(PointType.Goal, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_station)); }
        };
        return res;
    }

    public static HashMap<PointType, Integer> PointTypeResourceIDMap(){
        // Pass has no drawable, so get(PointType.Pass) returns null and throws if unboxed to int.
        HashMap<PointType, Integer> res = new HashMap<PointType, Integer>() {
            { put(PointType.Start, R.drawable.marker_start); }
            { put(PointType.Goal, R.drawable.marker_goal); }
        };
        return res;
    }

    /**
     * Fixed ids that do not depend on the display language, unlike the label maps above.
     */
    public static HashMap<PointType, String> PointTypeIDMap() {
        HashMap<PointType, String> res = new HashMap<PointType, String>() {
            { put(PointType.Start, "START"); }
            { put(PointType.Pass, "PASS"); }
            { put(PointType.Goal, "GOAL"); }
        };
        return res;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Data
    ////////////////////////////////////////////////////////////////////////////////
    public static void HistoryAdd(JDSSuggestAPIData data) {
        // Copies the suggest fields into a new history entry stamped with the current time.
        JDSNorikaeHistoryData historyData = new JDSNorikaeHistoryData();
        historyData.mName = data.mName;
        historyData.mNameForRouteSearch = data.mNameRouteSearch;
        historyData.mYomi = data.mYomi;
        historyData.mLatLng = data.mLatLng;
        historyData.mDate = Calendar.getInstance();

        // The landmark default is overwritten or abandoned by the chain below. Matching ignores
        // case, so "busstop" becomes ITEM_TYPE_BUSSTOP, while a type such as "Airport" (or one
        // StringUtil does not match) returns without saving anything.
        historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        if (StringUtil.isEqualIgnoreCase(data.mType, "Station")) {
            historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
        } else if (StringUtil.isEqualIgnoreCase(data.mType, "Busstop")) {
            historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
        }   else if (StringUtil.isEqualIgnoreCase(data.mType, "Landmark")) {
            historyData.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        } else {
            return;
        }
        // History is saved under the current request language id, so entries are kept per
        // language.
        JDSNorikaeHistoryDataManager.getInstance().DataAdd(JDSApplicationManager.getInstance().getApplicationContext(), CommonUtil.getRequestLanguageId(), historyData);
    }

    /**
     * Reverses HistoryAdd, but writes the canonical capitalised strings: a suggestion typed
     * "BUSSTOP" is stored as ITEM_TYPE_BUSSTOP and comes back as "Busstop". Any other item type
     * leaves mType as the new object's default.
     */
    public static JDSSuggestAPIData History2SuggestAPIData(JDSNorikaeHistoryData data) {
        JDSSuggestAPIData res = new JDSSuggestAPIData();
        res.mName = data.mName;
        res.mNameRouteSearch = data.mNameForRouteSearch;
        res.mYomi = data.mYomi;
        res.mLatLng = data.mLatLng;
        if (data.mItemType== NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {
            res.mType = "Station";
        } else if (data.mItemType==  NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP) {
            res.mType = "Busstop";
        } else if (data.mItemType== NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
            res.mType =  "Landmark";
        }
        return res;
    }

    /**
     * Keys are the same type strings used by the history helpers; both currently map to the
     * timetable label, and TimetableViewIntent reads this map for its TITLE.
     */
    public static HashMap<String, String> TimetableAndFloorNameMap() {
        HashMap<String, String> retMap = new HashMap<String, String>() {
            {put("Station", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));}
            {put("Busstop", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));}
        };
        return retMap;
    }


}
