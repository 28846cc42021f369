/*
 * Holds one map point for route search: its display name, search name, reading, id and kind, along
 * with two Google Maps marker and options pairs. Only the full-size options are set in the
 * constructor, and position() reads its coordinates from them. iconSize maps the kind to a
 * drawable and asks ImageUtil for that image's size.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;

public class NorikaeMarker implements Serializable {
    private static final LatLng ZERO_LATLNG = new LatLng(0, 0);
    /**
     * The constructor leaves marker, markerMin and markerOptionsMin null, so callers must fill
     * them before use.
     */
    public Marker marker, markerMin;
    public MarkerOptions markerOptions, markerOptionsMin;
    public String name;
    public String nameForRouteSearch;
    public String yomi;
    public String itemID;
    public ITEM_TYPE itemType;
    public enum ITEM_TYPE {
        ITEM_TYPE_UNKNOWN,
        ITEM_TYPE_STATION,
        ITEM_TYPE_BUSSTOP,
        ITEM_TYPE_LANDMARK,
        ITEM_TYPE_FERRY,
    }

    public NorikaeMarker(String name, String nameForRouteSearch, String yomi, String itemID, ITEM_TYPE itemType, MarkerOptions markerOptions) {
        this.name = name;
        this.nameForRouteSearch = nameForRouteSearch;
        this.itemType = itemType;
        this.markerOptions = markerOptions;
        this.yomi = yomi;
        this.itemID = itemID;
    }

    /**
     * Stations, bus stops and ferries each get their own icon, while landmarks and unknown kinds
     * share the generic marker icon.
     */
    public static Point iconSize(Context context, ITEM_TYPE itemType) {
        Point pt;
        if (itemType == ITEM_TYPE.ITEM_TYPE_STATION) {
            pt = ImageUtil.ImageGetSize(context, R.drawable.ico_map_station);
        } else if (itemType == ITEM_TYPE.ITEM_TYPE_BUSSTOP) {
            pt = ImageUtil.ImageGetSize(context, R.drawable.ico_busstop);
        } else if (itemType == ITEM_TYPE.ITEM_TYPE_FERRY) {
            pt = ImageUtil.ImageGetSize(context, R.drawable.ico_ferry);
        } else {
            pt = ImageUtil.ImageGetSize(context, R.drawable.ico_marker);
        }
        return pt;
    }

    public Point iconSize(Context context) {
        return iconSize(context, itemType);
    }

    /**
     * Returns (0,0) when no options were given, so callers can tell an unplaced point only by
     * comparing against that value.
     */
    public LatLng position() {
        return markerOptions == null ? ZERO_LATLNG : markerOptions.getPosition();
    }
}
