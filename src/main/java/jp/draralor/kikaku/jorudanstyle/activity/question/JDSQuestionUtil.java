/*
 * Builds lookup tables from each question Type to a URL string read from the app's string
 * resources through the application context. One table holds the check URLs and the other the view
 * URLs, and every value passes through StringUtil.StringNoNull.
 */
package jp.draralor.kikaku.jorudanstyle.activity.question;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSQuestionUtil {

    public static enum Type {
        Default,
        WiFi,
    };


    /**
     * Returns a new map on each call, keyed Default and WiFi, so a caller changing it affects no
     * other caller; QuestionDataLoader2 looks up its request URL here.
     */
    public static HashMap<Type, String> URLMapCheck() {
        HashMap<Type, String> res = new HashMap<Type, String>() {{
            put(Type.Default,
                    StringUtil.StringNoNull(
                            JDSApplicationManager.getInstance().getApplicationContext().getString(
                                    R.string.url_question_check)));

            put(Type.WiFi,
                    StringUtil.StringNoNull(
                            JDSApplicationManager.getInstance().getApplicationContext().getString(
                                    R.string.url_question_check_wifi)));
        }};

        return res;
    }

    /**
     * Same shape as URLMapCheck but holds the view URLs, which QuestionActivity loads into its
     * WebView.
     */
    public static HashMap<Type, String> URLMapView() {
        HashMap<Type, String> res = new HashMap<Type, String>() {{
            put(Type.Default,
                    StringUtil.StringNoNull(
                            JDSApplicationManager.getInstance().getApplicationContext().getString(
                                    R.string.url_question_view)));

            put(Type.WiFi,
                    StringUtil.StringNoNull(
                            JDSApplicationManager.getInstance().getApplicationContext().getString(
                                    R.string.url_question_view_wifi)));
        }};

        return res;
    }
}
