package jp.draralor.kikaku.jorudanstyle.common.menu;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CustomData;

/**
 * Drawer-menu manager, built by name in MenuManager.listMenuFromClassName.
 */
public interface MenuManagerInterface {
    /**
     * @return the drawer items in display order
     */
    ArrayList<CustomData> menuList();
}
