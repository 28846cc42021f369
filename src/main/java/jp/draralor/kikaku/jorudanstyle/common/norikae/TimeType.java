package jp.draralor.kikaku.jorudanstyle.common.norikae;

/**
 * 時刻種別
 * The ordinal is used as a code (intent/bundle TIME_TYPE, the DEP URL parameter), so the order
 * DEPARTING=0, ARRIVING=1, FIRST=2, LAST=3 must not change.
 */
public enum TimeType {
    DEPARTING,  // 出発
    ARRIVING,   // 到着
    FIRST,      // 始発
    LAST,       // 終電
    UNKNOWN
}
