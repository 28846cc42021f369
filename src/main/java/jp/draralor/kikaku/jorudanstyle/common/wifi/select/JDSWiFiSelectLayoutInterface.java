package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

/**
 * Observer of JDSWiFiSelectLayout.
 */
public interface JDSWiFiSelectLayoutInterface {
    /**
     * @param no position of the tapped row
     */
    void onSelect(int no);
}
