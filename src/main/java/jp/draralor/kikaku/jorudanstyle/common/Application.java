/*
 * Runs process-wide setup when the app starts. It initializes the application manager, then the
 * build configuration for this build target, then tracking and, when enabled, area change data.
 * For the KOBEKankyo target it also registers a process lifecycle observer.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.arch.lifecycle.ProcessLifecycleOwner;

import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.processlifecycle.JDSProcessLifecycleManager;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.d("");
        JDSApplicationManager.getInstance().init(this);
        // BuildConfig初期化
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(getApplicationContext()));
        // TrackingManager初期化
        JDSTrackingManager.getInstance().init();
        // AreaChange 初期化
        AreaChangeInit();
        // KobeKankyo 初期化
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBEKankyo) {
            // KobeKankyo ProcessLifecycleManager
            ProcessLifecycleOwner.get().getLifecycle().addObserver(JDSProcessLifecycleManager.getInstance());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogManager.d("");
    }

    /**
     * Runs after JDSBuildConfig.init in onCreate. The data manager is initialized before it loads,
     * and load gets the application context.
     */
    private void AreaChangeInit() {
        if (JDSBuildConfig.isEnableGeneralAreaChange()) {
            LogManager.i("");
            JDSAreaChangeDataManager.getInstance().init();
            JDSAreaChangeDataManager.getInstance().load(getApplicationContext());
        }
    }

}
