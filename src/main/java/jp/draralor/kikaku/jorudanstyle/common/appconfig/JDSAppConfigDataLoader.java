/*
 * Fetches the app configuration from the URL in the url_appconfig string resource and turns the
 * JSON reply into a JDSAppConfigData. Each top-level key fills one field through JSONUtil, and the
 * nested treasure object is converted separately into one color per radar level. This code only
 * reads and converts values; range checks and replacements for missing values are left to the
 * manager that receives the result.
 */
package jp.draralor.kikaku.jorudanstyle.common.appconfig;

import android.content.Context;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSRGBA;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリケーション config data loader
 */
public class JDSAppConfigDataLoader {
    /**
     * JSON keys of the config reply; each one names the field that is filled from it.
     */
    private static final String KEY_NORIKAE_TIMEOUT_DURATION = "norikae_timeout_duration";
    private static final String KEY_NORIKAE_TRY_MAX = "norikae_try_max";
    private static final String KEY_ORIGINAL_TILE_SERVER = "original_tile_server_multi_lang";
    private static final String KEY_ORIGINAL_TILE_SIZE = "original_tile_size";
    private static final String KEY_TAXI_BY_LONG_DISTANCE_WALK_MINUTE = "taxi_by_long_distance_walk_minute";
    private static final String KEY_TREASURE = "treasure";
    private static final String KEY_TREASURE_RADAR_COLORS = "radar_colors";

    /**
     * コンストラクタ
     */
    public JDSAppConfigDataLoader() {
    }

    /**
     * Never returns null. With an empty URL, no response or unparsable JSON, the fields stay 0 or
     * null. The manager later corrects the int fields and replaces null maps with empty ones.
     */
    public JDSAppConfigData load(Context context) {
        JDSAppConfigData res = new JDSAppConfigData();

        String URL = context.getString(R.string.url_appconfig);

        if (!StringUtil.isEmpty(URL)) {
            String resp = JDSNetworkUtil.getStringFromURL(URL);
            if (resp != null) {
                JSONObject json = null;
                try {
                    json = new JSONObject(resp);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // On a parse error the fresh object is returned with its zero and null fields,
                    // and the manager then replaces the current settings with it after correcting
                    // those values.
                    return res;
                }
                res.mNorikaeTimeoutDuration = JSONUtil.getInt(json, KEY_NORIKAE_TIMEOUT_DURATION);
                res.mNorikaeTryMax = JSONUtil.getInt(json, KEY_NORIKAE_TRY_MAX);
                // The tile server object is read as a map from language code to URL.
                res.mOriginalOnlineMapTileServerMap = JSONUtil.getMap(JSONUtil.getJSONObject(json, KEY_ORIGINAL_TILE_SERVER));
                res.mOriginalOnlineMapTileSize = JSONUtil.getInt(json, KEY_ORIGINAL_TILE_SIZE);
                res.mTaxiByLongDistanceWalkMinute = JSONUtil.getInt(json, KEY_TAXI_BY_LONG_DISTANCE_WALK_MINUTE);
                res.mTreaureRadarColorMap = JSON2DataTreasure(json);
            }
        }
        return res;
    }

    /**
     * Treasureの設定(JSON=>Data)
     *
     * @param src JSON
     * @return Treasure設定
     */
    private HashMap<JDSTreasureRadarLevel, JDSRGBA> JSON2DataTreasure(JSONObject src) {
        HashMap<JDSTreasureRadarLevel, JDSRGBA> res = new HashMap<JDSTreasureRadarLevel, JDSRGBA>();
        JSONObject treasureObj = JSONUtil.getJSONObject(src, KEY_TREASURE);
        if (treasureObj != null) {
            String[] radarColors = JSONUtil.getStringArray(treasureObj, KEY_TREASURE_RADAR_COLORS);
            int radarColorsLength = CommonUtil.lengthStringArray(radarColors);
            // レーダー範囲数となる色が設定されている場合のみ色を設定
            if (radarColorsLength >= JDSTreasureRadarLevel.values().length) {
                for (int iInd = 0; iInd < JDSTreasureRadarLevel.values().length; iInd++) {
                    JDSTreasureRadarLevel level = JDSTreasureRadarLevel.values()[iInd];
                    // 設定色をJDSRGBAに変換
                    res.put(level, new JDSRGBA(radarColors[iInd]));
                }
            }
        }

        return res;
    }

}
