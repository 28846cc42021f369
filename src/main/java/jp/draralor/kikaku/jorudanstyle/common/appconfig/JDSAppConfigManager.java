/*
 * Keeps the current app settings behind a lock. The constructor installs built-in defaults. When
 * dynamic config is enabled in the build, load fetches new settings and replaces the whole set.
 * Every set goes through DataSet, which fixes non-positive counts and null maps, and readers get a
 * clone through Data.
 */
package jp.draralor.kikaku.jorudanstyle.common.appconfig;

import android.content.Context;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * アプリ設定値 manager
 */
public class JDSAppConfigManager {

    /** taxi by long distance walk minute default */
    private static final int TAXI_BY_LONG_DISTANCE_WALK_MINUTE_DEFAULT = 20;

    private static JDSAppConfigManager ourInstance = new JDSAppConfigManager();

    public static JDSAppConfigManager getInstance() {
        return ourInstance;
    }

    /**
     * Guards mData both while DataSet replaces it and while Data copies it.
     */
    private Object mLockForData;
    private JDSAppConfigData mData;

    private JDSAppConfigManager() {
        mLockForData = new Object();
        // 初期値
        JDSAppConfigData defaultData = new JDSAppConfigData();
        // 15000 and 3 are the same fallbacks that DataSet applies, so the defaults and corrected
        // loaded values agree.
        defaultData.mNorikaeTimeoutDuration = 15000;
        defaultData.mNorikaeTryMax = 3;
        defaultData.mOriginalOnlineMapTileServerMap = new HashMap<String, String>();
        defaultData.mOriginalOnlineMapTileSize = 0;
        defaultData.mTaxiByLongDistanceWalkMinute = TAXI_BY_LONG_DISTANCE_WALK_MINUTE_DEFAULT;
        defaultData.mTreaureRadarColorMap = new HashMap<>();

        DataSet(defaultData);
    }

    /**
     * 設定取得
     *
     * @return 設定
     */
    public JDSAppConfigData Data() {
        synchronized (mLockForData) {
            // Callers get a copy, so changing its int fields does not change the stored settings;
            // the maps inside are still the stored ones.
            JDSAppConfigData res = mData.clone();
            return res;
        }
    }

    /**
     * 設定set
     *
     * @param src 設定
     */
    private void DataSet(JDSAppConfigData src) {
        if (src != null) {
            synchronized (mLockForData) {
                // The object passed in becomes the stored one and is corrected in place, so the
                // caller's instance changes too.
                mData = src;

                // 補正
                if (mData.mNorikaeTimeoutDuration <= 0) {
                    mData.mNorikaeTimeoutDuration = 15000;
                }
                if (mData.mNorikaeTryMax <= 0) {
                    mData.mNorikaeTryMax = 3;
                }
                if (mData.mTaxiByLongDistanceWalkMinute <= 0) {
                    mData.mTaxiByLongDistanceWalkMinute = TAXI_BY_LONG_DISTANCE_WALK_MINUTE_DEFAULT;
                }
                if (mData.mOriginalOnlineMapTileServerMap == null) {
                    mData.mOriginalOnlineMapTileServerMap = new HashMap<>();
                }
                if (mData.mTreaureRadarColorMap == null) {
                    mData.mTreaureRadarColorMap = new HashMap<>();
                }

                LogManager.d(mData.toString());
            }
        }
    }

    /**
     * 読み込み
     */
    public void load(Context context) {
        // ビルド設定確認
        if (JDSBuildConfig.isEnableDynamicAppConfig()) {
            LogManager.d("");
            JDSAppConfigDataLoader dataLoader = new JDSAppConfigDataLoader();

            JDSAppConfigData res = dataLoader.load(context);

            DataSet(res);
        }

    }
}
