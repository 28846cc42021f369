package jp.draralor.kikaku.jorudanstyle.common.overlay_menu;

/**
 * Observer of APPOverlayChangeLanguage.
 */
public interface APPOverlayMenuInterface {
	/**
	 * @param type the language chosen
	 */
	void onSelect(APPOverlayChangeLanguage.Type type);
}
