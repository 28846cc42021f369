/*
 * Callbacks for a suggestion picker: a chosen point with its point type, a choice of the current
 * location, and an accessory tap on a row.
 */
package jp.lg.nagano.pref.naganonavi.common.suggest;

import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;

public interface APPSuggestLayoutInterface {

    void onSelect(APPCommonUtil.PointType type, JDSSuggestAPIData data);

    void onSelectCurrentLocation(APPCommonUtil.PointType type);

    void onClickAccessory(JDSSuggestAPIData data);
}
