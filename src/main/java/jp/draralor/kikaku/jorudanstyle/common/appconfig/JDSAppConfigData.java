/*
 * Holds one set of app settings as public fields, filled by the loader from remote JSON and then
 * corrected by the manager. clone lets the manager hand out copies, so callers can change the
 * numbers without touching the stored data.
 */
package jp.draralor.kikaku.jorudanstyle.common.appconfig;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.JDSRGBA;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

/**
 * アプリcontrol data
 */
public class JDSAppConfigData implements Cloneable {
    /** 乗換え経路検索Timeout duration */
    public int mNorikaeTimeoutDuration;

    /** 乗換え経路検索Try Max */
    public int mNorikaeTryMax;

    /** Original地図tile server(key:language code value:URL) */
    public HashMap<String, String> mOriginalOnlineMapTileServerMap;

    /** Original地図tile size */
    public int mOriginalOnlineMapTileSize;

    /** タクシーを検索するWalk分数 */
    public int mTaxiByLongDistanceWalkMinute;

    /** お宝Radar色 key:level value:色 */
    public HashMap<JDSTreasureRadarLevel, JDSRGBA> mTreaureRadarColorMap;

    @Override
    public JDSAppConfigData clone() {
        JDSAppConfigData res = null;
        try {
            // super.clone copies fields one by one, so the copy shares both maps with the
            // original; only the int fields are independent.
            res = (JDSAppConfigData) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return res;
    }

    @Override
    public String toString() {
        String res = "";
        String originalTileServer = "";
        if (mOriginalOnlineMapTileServerMap != null) {
            originalTileServer = mOriginalOnlineMapTileServerMap.toString();
        }

        // The radar color map is left out of this text.
        res = String.format("NORIKAE TIMEOUT DURATION[%d] NORIKAE TRY MAX[%d]ORIGINAL TILE SERVER[%s] ORIGINAL TILE SIZE[%d] TAXI BY LONG WALK DISTANCE MINUTE[%d]"
                , mNorikaeTimeoutDuration, mNorikaeTryMax, originalTileServer, mOriginalOnlineMapTileSize, mTaxiByLongDistanceWalkMinute);

        return res;
    }
}
