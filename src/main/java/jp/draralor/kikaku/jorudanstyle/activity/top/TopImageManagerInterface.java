package jp.draralor.kikaku.jorudanstyle.activity.top;

/**
 * Observer of TopImageManager, told when a load of the top images has finished.
 */
public interface TopImageManagerInterface {
    void onTopImageManagerComplete();
}
