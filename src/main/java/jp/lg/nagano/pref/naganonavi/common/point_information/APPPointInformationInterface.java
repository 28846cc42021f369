/*
 * Callback that receives the information item the user picked, together with the transportation
 * type and the point data it applies to.
 */
package jp.lg.nagano.pref.naganonavi.common.point_information;

import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;

public interface APPPointInformationInterface {

    void onSelect(APPCommonUtil.PointInformationType type, APPCommonUtil.TransportationType transportationType, JDSSuggestAPIData data);

}
