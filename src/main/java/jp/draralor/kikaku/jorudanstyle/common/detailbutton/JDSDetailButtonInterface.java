package jp.draralor.kikaku.jorudanstyle.common.detailbutton;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * App-specific handling of the map and route buttons on the detail screens. The implementation
 * is named by R.string.class_detailbutton_observer and built with its public no-arg constructor.
 * Callers pass either an item id or a title with a position; the other arguments are null.
 */
public interface JDSDetailButtonInterface {
    void onClickMap(CommonActivity activity, String title, WGSLatLon latLon, String itemId);
    void onClickRoute(CommonActivity activity, String title, WGSLatLon latLon, String itemId);
}
