/*
 * Holds one station record as filled in by JDSNorikaeStationDataLoader and converts it into the
 * JDSSuggestAPIData form used elsewhere.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.station;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;

public class JDSNorikaeStationData {

        public String mType;
        public String mTypeSub;
        public WGSLatLon mLatLng;
        public HashMap<String, String> mNameMap;

        public JDSNorikaeStationData() {

        }

        /**
         * Copies position and type, picks the name for the current request language from mNameMap,
         * and takes the Japanese and reading entries directly; mNameMap must not be null here.
         */
        public static JDSSuggestAPIData SuggestAPIData(JDSNorikaeStationData data) {
                JDSSuggestAPIData res = new JDSSuggestAPIData();

                res.mLatLng = data.mLatLng;
                res.mType = data.mType;
                res.mName = CommonUtil.localizedStringFromMap(data.mNameMap, CommonUtil.getRequestLanguageId());
                res.mNameRouteSearch = data.mNameMap.get(CommonUtil.LANGID_JP);
                res.mYomi = data.mNameMap.get(CommonUtil.LANGID_YOMI);

                return res;
        }
}
