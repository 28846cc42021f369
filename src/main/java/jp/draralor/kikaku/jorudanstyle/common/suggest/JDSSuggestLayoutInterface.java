package jp.draralor.kikaku.jorudanstyle.common.suggest;

/**
 * Implemented by the host of JDSSuggestLayout.
 */
public interface JDSSuggestLayoutInterface {
    /**
     * A suggestion was tapped.
     */
    void onSelect(JDSSuggestAPIData suggest);

    /**
     * A history entry was tapped.
     */
    void onSelectHistory(JDSSuggestAPIData history);
}
