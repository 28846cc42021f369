/*
 * Holds one saved spot's name, detail text, route-search name, coordinates, area IDs, thumbnail
 * URL and type, plus text names for the type. List lookups such as indexOf find stored spots
 * through equals, so a spot is identified by its item ID, or by name and type when it has no ID.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker.ITEM_TYPE;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class JDSMySpotData {

    // アイテムID
    public String mItemID;

    // 表示名
    public String mName;

    // 詳細テキスト
    public String mDetailText;

    // 経路探索対応名
    public String mNameForRouteSearch;

    // 緯度・経度
    public WGSLatLon mLatLng;

    // エリアID
    public String[] mAreaIDs;

    // サムネイルURL
    public String mThumbnailURL;

    // タイプ
    public ITEM_TYPE mItemType;

    /**
     * コンストラクタ
     */
    public JDSMySpotData() {
    }

    /**
     * アイテムIDがあればアイテムIDで、なければ表示名とタイプで比較する
     */
    @Override
    public boolean equals(Object object) {

        boolean isEqual = false;

        if (object == null) {
            return isEqual;
        }

        JDSMySpotData comparativeItem = (JDSMySpotData) object;

        // Only this object's ID decides the branch, so a lookup object that carries just an ID
        // matches any stored entry with that ID, whatever its name or type.
        if (!StringUtil.isEmpty(this.mItemID)) {
            isEqual = StringUtil.isEqual(this.mItemID, comparativeItem.mItemID);
        } else {
            // With no ID, both the name and the type must match; the enum values are compared by
            // identity.
            isEqual = (StringUtil.isEqual(this.mName, comparativeItem.mName))
                    && (this.mItemType == comparativeItem.mItemType);
        }

        return isEqual;

    }

    /**
     * 種別を文字列に変換する
     */
    public static String Type2String(ITEM_TYPE type) {
        if (type == ITEM_TYPE.ITEM_TYPE_STATION) {
            return "STATION";
        } else if (type == ITEM_TYPE.ITEM_TYPE_BUSSTOP) {
            return "BUSSTOP";
        } else if (type == ITEM_TYPE.ITEM_TYPE_LANDMARK) {
            return "LANDMARK";
        } else if (type == ITEM_TYPE.ITEM_TYPE_FERRY) {
            return "FERRY";
        }

        // Every other value, including null and ITEM_TYPE_UNKNOWN, maps to "UNKNOWN".
        return "UNKNOWN";
    }

    /**
     * 文字列を種別に変換する
     */
    public static ITEM_TYPE String2Type(String str) {

        // UNKNOWN is left out of the table, so "UNKNOWN" and any unmatched string fall through to
        // the default set below.
        ITEM_TYPE[] types = {
                ITEM_TYPE.ITEM_TYPE_STATION,
                ITEM_TYPE.ITEM_TYPE_BUSSTOP,
                ITEM_TYPE.ITEM_TYPE_LANDMARK,
                ITEM_TYPE.ITEM_TYPE_FERRY
        };

        ITEM_TYPE res = ITEM_TYPE.ITEM_TYPE_UNKNOWN;
        for (int i = 0; i < types.length; ++i) {
            String typeStr = Type2String(types[i]);
            // Case is ignored, so "busstop" gives ITEM_TYPE_BUSSTOP, and the loop stops at the
            // first match.
            if (StringUtil.isEqualIgnoreCase(str, typeStr)) {
                res = types[i];
                break;
            }
        }
        return res;
    }

}
