/*
 * Carries one point's coordinates, kind, id and the names shown in the from and to text fields,
 * the info window and route search.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

class NorikaeMarkerInfo {
    public WGSLatLon latlon;
    public String nameForTextViewFrom;
    public String nameForTextViewTo;
    public String nameForInfoWindow;
    public String nameForRouteSearch;
    public String name;
    public NorikaeMarker.ITEM_TYPE itemType;
    public String itemID;

    //バス停/降車は方向別に表記する
    NorikaeMarkerInfo(WGSLatLon latlon, String nameForTextViewFrom, String nameForTextViewTo, String nameForInfoWindow, NorikaeMarker.ITEM_TYPE itemType) {
        // This form is for direction-specific labels, so name and nameForRouteSearch stay null and
        // itemID is an empty string.
        this.latlon = latlon;
        this.nameForTextViewFrom = nameForTextViewFrom;
        this.nameForTextViewTo = nameForTextViewTo;
        this.nameForInfoWindow = nameForInfoWindow;
        this.itemType = itemType;
        this.itemID = "";
    }

    NorikaeMarkerInfo(WGSLatLon latlon, String name, String nameForRouteSearch, NorikaeMarker.ITEM_TYPE itemType, String itemID) {
        this.latlon = latlon;
        // This form shows the search name in every display slot, and keeps the plain name only in
        // name.
        this.nameForTextViewFrom = nameForRouteSearch;
        this.nameForTextViewTo = nameForRouteSearch;
        this.nameForInfoWindow = nameForRouteSearch;
        this.name = name;
        this.nameForRouteSearch = nameForRouteSearch;
        this.itemType = itemType;
        this.itemID = itemID;
    }
}
