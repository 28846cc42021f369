package jp.draralor.kikaku.jorudanstyle.common.treasure.radar;

/**
 * Radar level by signal strength. The order is used: the app-config radar colours are mapped to
 * values() by index.
 */
public enum JDSTreasureRadarLevel {
    Low,
    Middle,
    High,
}
