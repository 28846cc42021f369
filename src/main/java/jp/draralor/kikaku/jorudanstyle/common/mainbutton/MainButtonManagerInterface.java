package jp.draralor.kikaku.jorudanstyle.common.mainbutton;

/**
 * Main-button manager, built by name in MainButtonManager.setupFromClassName.
 */
public interface MainButtonManagerInterface {
    void setup();
}
