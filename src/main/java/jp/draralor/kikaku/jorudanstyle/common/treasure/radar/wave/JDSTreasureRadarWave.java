package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave;

import java.util.Date;

/**
 * One wave animated by JDSTreasureRadarWaveView.
 */
public class JDSTreasureRadarWave {
    public Date mCreateDate;
    public Date mUpdateDate;
    /**
     * Progress from 0 (created) to 1 (time limit reached).
     */
    public float mCnt;
}
