package jp.draralor.kikaku.jorudanstyle.common.filter;

/**
 * Observer of JDSFilterStateLayout.
 */
public interface JDSFilterStateLayoutInterface {
	/**
	 * The clear button was tapped; the selections are already cleared.
	 */
	void onClear(JDSFilterStateLayout layout);
}
