/*
 * Fetches a translation for one Japanese term over HTTP: the term is URL-encoded into a query on a
 * service address taken from string resources. The body is returned with one surrounding pair of
 * quotes removed, or null when it is empty.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * 単一用語の翻訳
 */
public class JDSTranslateSingleDataLoader {

    public String load(String jpword, String langID) {
        String URL = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_suggest_service_translate_single);
        // langID is appended without encoding, and the resource address must already end where
        // query parameters can follow.
        URL += String.format("jpword=%s&lang=%s", JDSNetworkUtil.encodeURL(jpword), langID);
        LogManager.d("URL[" + URL + "]");
        String res = JDSNetworkUtil.getStringFromURL(URL);
        if (StringUtil.isEmpty(res)) {
            LogManager.e("response is empty.");
            res = null;
        } else {
            LogManager.d("load end.");
            // Removes at most one leading and one trailing quote, so "abc" with its quotes becomes
            // abc.
            res = res.replaceAll("^\"|\"$", ""); // 先頭と末尾の"
        }
        return res;
    }
}
