/*
 * Gives per-level wave settings: color, lifetime in ms, and creation interval in ms, which the
 * wave view reads on every update and draw. Unknown levels fall through to the Low values.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave;

import jp.draralor.kikaku.jorudanstyle.common.JDSRGBA;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

public class JDSTreasureRadarWaveParam
{
    // レベル別の色取得
    public static JDSRGBA color(JDSTreasureRadarLevel level)
    {
        // AppConfigに制定があったならそちらを使う
        if (JDSAppConfigManager.getInstance().Data().mTreaureRadarColorMap.isEmpty() == false)
        {
            // Once the configured map has any entries, it alone answers for every level. A level
            // missing from the map does not fall back to the built-in colors below.
            return JDSAppConfigManager.getInstance().Data().mTreaureRadarColorMap.get(level);
        }

        // 無ければデフォルトの色で
        if (level == JDSTreasureRadarLevel.Middle) {
            return new JDSRGBA(255, 129, 25, 255);
        }
        else if (level == JDSTreasureRadarLevel.High) {
            return new JDSRGBA(255,  40,  25, 255);
        }
        // Lowの色
        return new JDSRGBA(30,  141, 255, 255);
    }

    // レベル別の波の表示時間(ms)
    public static int timeLimit(JDSTreasureRadarLevel level)
    {
        // Middleの表示時間
        if (level == JDSTreasureRadarLevel.Middle) {
            // The lifetime-to-interval ratio sets how many waves overlap. Low 4000/1200, Middle
            // 2000/600 and High 1000/300 each keep about four waves alive at once.
            return 2000;
        }
        // Highの表示時間
        else if (level == JDSTreasureRadarLevel.High) {
            return 1000;
        }
        // Low の表示時間
        return 4000;
    }

    // レベル別の波の生成インターバル
    public static int createInterval(JDSTreasureRadarLevel level)
    {
        // Middleの生成インターバル
        if (level == JDSTreasureRadarLevel.Middle) {
            return 600;
        }
        // Highの生成インターバル
        else if (level == JDSTreasureRadarLevel.High) {
            return 300;
        }
        // Low の生成インターバル
        return 1200;
    }
}
