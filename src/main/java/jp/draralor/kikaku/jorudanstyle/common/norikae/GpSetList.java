/*
 * Describes one leg of a route as a map line: its travel type, its points in order, and the
 * distance, duration, optional drive time and taxi fare shown with it.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.util.ArrayList;

/**
 * 経路の1区間（地図上の1本の線）
 */
public class GpSetList {
    public NorikaeRouteFinder.GpType Type;              // 移動手段
    public ArrayList<GpSet> GpSets = new ArrayList<GpSet>(); // 点列
    public int DistanceMeter;                          // 距離(m)
    public int DurationMin;                            // 所要時間(分)
    public int DurationMinDrive = -1;                  // 車での所要時間(分) -1 = なし
    public int TaxiFare;                               // タクシー料金
}
