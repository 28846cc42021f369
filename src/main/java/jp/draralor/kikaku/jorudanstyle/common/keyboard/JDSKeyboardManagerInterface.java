package jp.draralor.kikaku.jorudanstyle.common.keyboard;

/**
 * Implemented by the activity whose soft keyboard JDSKeyboardManager watches.
 */
public interface JDSKeyboardManagerInterface {
    void onShow();
    void onHide();
}
