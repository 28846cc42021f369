/*
 * Requests the check URL for a question Type from JDSQuestionUtil.URLMapCheck, adding the language
 * when it is not CommonUtil.LANGID_JP and the stored UUID. It reports whether the response body is
 * the text null.
 */
package jp.draralor.kikaku.jorudanstyle.activity.question;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class QuestionDataLoader2 {

    public boolean load(JDSQuestionUtil.Type type) {
        boolean res = false;

        HashMap<JDSQuestionUtil.Type, String> URLMap = JDSQuestionUtil.URLMapCheck();
        String URL = URLMap.get(type);
        String lang = CommonUtil.getRequestLanguageId();
        if (!CommonUtil.LANGID_JP.equals(lang)) {
            URL += "&language_id=" + lang;
        }

        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String UUID = appSetting.UUID();
        // With no UUID, no request is made and the result is false.
        if (StringUtil.isEmpty(UUID)) {
            LogManager.e("UUID is empty.");
            return res;

        } else {
            URL += "&uuid=" + UUID;
            LogManager.d("[URL]" + URL);

            String results = JDSNetworkUtil.getStringFromURL(URL);

            // Only a body equal to "null", ignoring case, gives true; any other body, such as
            // {"status":true}, gives false.
            if (StringUtil.isEqualIgnoreCase(results, "null")) {
                res = true;
            }
        }

        return res;
    }
}
