package jp.draralor.kikaku.jorudanstyle.common.category;

/**
 * Implemented by the activity or fragment that opens JDSCategoryManager.
 */
public interface JDSCategoryManagerInterface {
	/**
	 * The selection was decided.
	 * @param category category shown in the panel
	 * @param isChange true when the selection differs from the one before opening
	 */
	void onDecide(int category, boolean isChange);

	/**
	 * The panel was cancelled and the earlier selection restored.
	 */
	void onCancel(int category);
}
