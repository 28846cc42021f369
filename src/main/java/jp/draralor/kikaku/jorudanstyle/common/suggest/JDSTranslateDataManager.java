/*
 * Translates names and line names through one of two backends, chosen by the build flag
 * isEnableSuggestServiceAPI: the suggest service via JDSSuggestAPIDataManager, or a local
 * LangDictLoader. One eagerly created singleton serves all callers. With the flag off, load() must
 * run before any localized call, because only load() creates mLangDictLoader.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.norikae.LangDictLoader;

public class JDSTranslateDataManager {
    private static JDSTranslateDataManager ourInstance = new JDSTranslateDataManager();
    /**
     * Set only in the non-API branch of load(); null before that.
     */
    private LangDictLoader mLangDictLoader;

    public static JDSTranslateDataManager getInstance() {
        return ourInstance;
    }

    private JDSTranslateDataManager() {
    }

    public void load(Context context) {
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            JDSSuggestAPIDataManager.getInstance().TranslateLoad(context);
        } else {
            mLangDictLoader = new LangDictLoader();
            mLangDictLoader.doLoad(context);
        }
    }

    public String localizedString(String inName) {
        // Each lookup reads the flag again and forwards its arguments unchanged to the chosen
        // backend.
        return JDSBuildConfig.isEnableSuggestServiceAPI() ?
                JDSSuggestAPIDataManager.getInstance().TranslateLocalizedString(inName) : mLangDictLoader.getLocalizeStr(inName);
    }

    public String localizedString(String inName, String prefix) {
        return JDSBuildConfig.isEnableSuggestServiceAPI() ?
                JDSSuggestAPIDataManager.getInstance().TranslateLocalizedString(inName, prefix) : mLangDictLoader.getLocalizeStr(inName, prefix);
    }

    public String localizedLine(String lineName, String linePre) {
        return JDSBuildConfig.isEnableSuggestServiceAPI() ?
                JDSSuggestAPIDataManager.getInstance().TranslateLocalizedLine(lineName, linePre) : mLangDictLoader.getLocalizeStrForLine(lineName, linePre);
    }

    public String localizedLine2(String lineName, String linePre) {
        return JDSBuildConfig.isEnableSuggestServiceAPI() ?
                JDSSuggestAPIDataManager.getInstance().TranslateLocalizedLine2(lineName, linePre) : mLangDictLoader.getLocalizeStrForLine2(lineName, linePre);
    }
}
