package jp.draralor.kikaku.jorudanstyle.common.menu;

/**
 * Menu2 manager, built by name in Menu2Manager.setupFromClassName.
 */
public interface Menu2ManagerInterface {
    void setup();
}
