/*
 * One history entry for route or timetable search, with display name, route-search name, reading,
 * position, item type and date. An entry converts to and from a HashMap<String,String> using the
 * KEY_ constants, and JDSNorikaeHistoryDataManager stores entries in that form through AppSetting.
 * The item type is stored as a text label through Type2String and read back through String2Type.
 * equals compares only the display name, and the manager relies on this when it looks for
 * duplicates with indexOf.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae_history;

import java.util.Calendar;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * 乗り換え履歴データ
 */
public class JDSNorikaeHistoryData {

        public static final String KEY_NAME = "name";
        public static final String KEY_NAME_FOR_ROUTESEARCH = "nr";
        public static final String KEY_YOMI = "yomi";
        public static final String KEY_LATLNG = "latlng";
        public static final String KEY_TYPE = "type";
        public static final String KEY_DATE = "date";

        public String mName;
        public String mNameForRouteSearch;
        public String mYomi;
        public WGSLatLon mLatLng;
        public NorikaeMarker.ITEM_TYPE mItemType;
        public Calendar mDate;

        public JDSNorikaeHistoryData() {

        }

        /**
         * Rebuilds an entry from a map of the form map() produces; latlng is parsed by WGSLatLon
         * from its string form, and the date goes through CalendarUtil.string2CalendarYMD.
         */
        public JDSNorikaeHistoryData(HashMap<String, String> map) {
                this.mName = map.get(KEY_NAME);
                this.mNameForRouteSearch = map.get(KEY_NAME_FOR_ROUTESEARCH);
                this.mYomi = map.get(KEY_YOMI);
                this.mLatLng = new WGSLatLon(map.get(KEY_LATLNG));
                this.mItemType = String2Type(map.get(KEY_TYPE));
                this.mDate = CalendarUtil.string2CalendarYMD(map.get(KEY_DATE));
        }

        /**
         * Two entries are equal when their mName values match, whatever their other fields; for
         * example, the same station saved on two dates counts as one entry.
         */
        @Override
        public boolean equals(Object obj) {
                boolean res = false;

                if (obj == null) {
                        res = false;
                } else {
                        JDSNorikaeHistoryData other = (JDSNorikaeHistoryData)obj;
                        res = StringUtil.isEqual(this.mName, other.mName);
                }

                return res;
        }

        /**
         * デバッグ用に出力
         */
        @Override
        public String toString() {

                HashMap<String, String> map = map();

                String res = String.format("name[%s] nr[%s] yomi[%s] latlng[%s] itemtype[%s], date[%s]"
                        , map.get(KEY_NAME)
                        , map.get(KEY_NAME_FOR_ROUTESEARCH)
                        , map.get(KEY_YOMI)
                        , map.get(KEY_LATLNG)
                        , map.get(KEY_TYPE)
                        , map.get(KEY_DATE));

                return res;
        }

        /**
         * Inverse of the map constructor; mLatLng must not be null because its toString is called,
         * and the item type is written as an upper-case label.
         */
        public HashMap<String, String> map() {

                HashMap<String, String> res = new HashMap<String, String>();

                res.put(KEY_NAME, this.mName);
                res.put(KEY_NAME_FOR_ROUTESEARCH, this.mNameForRouteSearch);
                res.put(KEY_YOMI, this.mYomi);
                res.put(KEY_LATLNG, this.mLatLng.toString());
                res.put(KEY_TYPE, Type2String(this.mItemType));
                res.put(KEY_DATE, CalendarUtil.stringNoLocalize(this.mDate));

                return res;
        }

        /**
         * A null or unlisted type falls through to the LANDMARK default, so the result is never
         * null.
         */
        private String Type2String(NorikaeMarker.ITEM_TYPE type) {
                String res = "LANDMARK";
                res = type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION ? "STATION" : res;
                res = type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP ? "BUSSTOP" : res;
                res = type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK ? "LANDMARK" : res;
                res = type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY ? "FERRY" : res;

                return res;
        }

        /**
         * Compares the label without regard to case against the labels of the four known types, so
         * "station" gives ITEM_TYPE_STATION; an unmatched label gives ITEM_TYPE_LANDMARK.
         */
        private NorikaeMarker.ITEM_TYPE String2Type(String typeName) {
                NorikaeMarker.ITEM_TYPE res = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;

                NorikaeMarker.ITEM_TYPE[] types = {
                        NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION,
                        NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP,
                        NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK,
                        NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY
                };

                String typeStr;
                for(int i = 0; i < types.length; i++) {
                        typeStr = Type2String(types[i]);
                        if (StringUtil.isEqualIgnoreCase(typeName, typeStr)) {
                                res = types[i];
                                break;
                        }
                }
                return res;
        }

}
