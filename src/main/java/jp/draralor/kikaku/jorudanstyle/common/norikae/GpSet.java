package jp.draralor.kikaku.jorudanstyle.common.norikae;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * 経路上の1点
 */
public class GpSet {
    public WGSLatLon LatLon;   // 位置
    public String Station;     // 駅・停留所名 (null = 駅以外の点)
}
