/*
 * Decides where landmark lists and Japanese landmark titles come from: the suggest service through
 * JDSSuggestAPIDataManager, or a local LandmarkDataLoader. The single instance is created eagerly
 * and reached through getInstance. The class keeps no state of its own, so each call reads
 * JDSBuildConfig and the request language again to choose its path.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSLandmarkDataManager {

    // インスタンス
    private static JDSLandmarkDataManager ourInstance = new JDSLandmarkDataManager();

    //---------------------------------------------------------------------------------------------------
    /**
     * インスタンス取得
     *
     * @return JDSLandmarkDataManager
     */
    public static JDSLandmarkDataManager getInstance() {
        return ourInstance;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * コンストラクタ
     * 許可しない
     */
    private JDSLandmarkDataManager() { }

    //---------------------------------------------------------------------------------------------------
    /**
     * データ読み込み
     *
     * @param context コンテキスト
     * @return ランドマークデータ
     */
    public ArrayList<LandmarkData> loadMap(Context context, String itemID, String category) {
        LogManager.d("");

        ArrayList<LandmarkData> res = new ArrayList<>();
        // The suggest service is used only when its API is enabled and no itemID is given. A
        // non-empty itemID always sends the request to the local loader, because the service call
        // takes only a category.
        boolean isUseSuggestService = true;
        if (!JDSBuildConfig.isEnableSuggestServiceAPI()) {
            // サジェストサービスが利用できない場合
            isUseSuggestService = false;
        }
        else if (!StringUtil.isEmpty(itemID)) {
            // itemIDで検索する場合
            isUseSuggestService = false;
        }

        if (isUseSuggestService) {
            res = JDSSuggestAPIDataManager.getInstance().LandmarkLoad(context, category);
        }
        else {
            LandmarkDataLoader loader = new LandmarkDataLoader();
            loader.setLimit(-1);
            // The loader gets a limit of -1 before loading. With both category and itemID empty,
            // the Transport API type is chosen; otherwise Default is used with the category as
            // filter. For example, an empty itemID with category set gives Default filtered by
            // that category.
            if (StringUtil.isEmpty(category) && StringUtil.isEmpty(itemID)) {
                loader.setApiType(LandmarkDataLoader.APIType.Transport);
            }
            else {
                loader.setApiType(LandmarkDataLoader.APIType.Default);
                loader.setCategoryFilter(category);
            }
            loader.setItemId(itemID);
            res = (ArrayList<LandmarkData>)loader.doLoadLandmark(context);
            // The loader's result is returned as it is, so a null from doLoadLandmark reaches the
            // caller; here it is only logged.
            if (res == null) {
                LogManager.e("res is null.");
            }
            loader.setLimit(100);
        }

        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * 日本語のタイトルを取得
     * 日本語環境においては、取得できない
     *
     * @param itemID
     * @param name
     * @return String
     */
    public String nameJP(String itemID, String name) {
        String res = name;
        // The name argument comes back unchanged when the request language is Japanese or either
        // build flag is off. Otherwise the result is the Japanese map's value for itemID, which is
        // null when that id is not a key of the map.
        if (!CommonUtil.isRequestLanguageIDJP()) {
            if (JDSBuildConfig.isEnableRouteSearchSubJapanese() && JDSBuildConfig.isEnableSuggestServiceAPI()) {
                // サジェストAPI経由でLandmarkデータを取得している場合
                HashMap<String, String> map = JDSSuggestAPIDataManager.getInstance().LandmarkMapJP();
                res = map.get(itemID);
            }
        }
        return res;
    }

}
