/*
 * Serves node data as RMNode lists by forwarding each call either to JDSSuggestAPIDataManager or
 * to the static NodeListDataLoader, depending on whether the suggest service API is enabled in
 * JDSBuildConfig. The flag is checked again on every call, so initialisation, loading, state and
 * cache reads all use one source only while the flag stays the same. Setup is needed only for the
 * local path: init prepares NodeListDataLoader and DataVersionManager and does nothing when the
 * service is enabled.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.DataVersionManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NodeListDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;

public class JDSNodeDataManager {
    ///// static /////////////////////////////////////////////////////////////////////////////////////
    // インスタンス
    private static JDSNodeDataManager ourInstance = new JDSNodeDataManager();

    //---------------------------------------------------------------------------------------------------
    /**
     * インスタンス取得
     *
     * @return JDSNodeDataManager
     */
    public static JDSNodeDataManager getInstance() {
        return ourInstance;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * コンストラクタ
     * 許可しない
     */
    private JDSNodeDataManager() { }

    //---------------------------------------------------------------------------------------------------
    /**
     * 初期化
     *
     * @param context コンテキスト
     */
    public void init(Context context) {
        // Only the local path needs setup; neither branch uses the context argument.
        if (!JDSBuildConfig.isEnableSuggestServiceAPI()) {
            NodeListDataLoader.init();
            DataVersionManager.init();
        }
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * データ読み込み
     *
     * @param context コンテキスト
     * @return データ
     */
    public ArrayList<RMNode> load(Context context) {
        LogManager.d("");
        // On the local path the list starts empty, so a null or empty result from
        // NodeListDataLoader still gives an empty list rather than null. A non-empty local result
        // is copied into a new ArrayList.
        ArrayList<RMNode> res = new ArrayList<>();
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            res = JDSSuggestAPIDataManager.getInstance().NodeLoad(context);
        }
        else {
            List<RMNode> tmp = NodeListDataLoader.load(context);
            if (!CommonUtil.isListEmpty(tmp)) {
                res = new ArrayList<>(tmp);
            }
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * 非同期でデータ読み込み
     *
     * @param context コンテキスト
     */
    public void loadAsync(Context context) {
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            JDSSuggestAPIDataManager.getInstance().NodeLoadAsync(context);
        }
        else {
            NodeListDataLoader.loadAsync(context);
        }
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * ステータス取得
     *
     * @return ステータス
     */
    public CommonUtil.State state() {
        CommonUtil.State res;
        // The state comes from the same source that load and loadAsync use under the current flag,
        // so it matches the loading started there only while the flag is unchanged.
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            res = JDSSuggestAPIDataManager.getInstance().NodeState();
        }
        else {
            res = NodeListDataLoader.getState();
        }
        return res;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * キャッシュデータ取得
     *
     * @return キャッシュデータ
     */
    public ArrayList<RMNode> NodeCache()
    {
        ArrayList<RMNode> res;
        // With the service disabled, a new empty list is returned on every call, so a caller sees
        // the same result as for an empty cache.
        if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
            res = JDSSuggestAPIDataManager.getInstance().NodeCache();
        }
        else {
            // キャッシュがないため空で返す
            res = new ArrayList<>();
        }
        return res;
    }
}
