package jp.draralor.kikaku.jorudanstyle.common;

/**
 * Action run when a CustomData menu item, or a data item carrying its own action, is selected.
 */
public interface CustomDataAction {
    void OnSelectedItem();
}
