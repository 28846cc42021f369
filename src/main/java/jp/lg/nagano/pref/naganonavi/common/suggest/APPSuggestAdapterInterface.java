/*
 * Callback fired when the timetable/floor accessory label of a suggestion row is tapped.
 */
package jp.lg.nagano.pref.naganonavi.common.suggest;

import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;

public interface APPSuggestAdapterInterface {

    void onClickAccessory(JDSSuggestAPIData data);

}
