package jp.draralor.kikaku.jorudanstyle.common.processlifecycle;

/**
 * Observer of JDSProcessLifecycleManager.
 */
public interface JDSProcessLifecycleManagerInterface {
    /**
     * The app process went to the background.
     */
    void JDSProcessLifecycleManagerOnStop();
}
