/*
 * Holds the process's Application in an eagerly created singleton, so code without a Context, such
 * as FileUtil and the location helper, can reach the application context. init must run before
 * getApplicationContext returns anything but null.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.app.Application;
import android.content.Context;

public class JDSApplicationManager {

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Singleton
    private static final JDSApplicationManager ourInstance = new JDSApplicationManager();

    public static JDSApplicationManager getInstance() {
        return ourInstance;
    }

    private JDSApplicationManager() {
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // member
    private Application mApplication;


    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // methods
    public void init(Application application) {
        LogManager.i("");

        mApplication = application;
    }

    public Context getApplicationContext() {
        // Returns null until init has stored an Application.
        return mApplication == null ? null : mApplication.getApplicationContext();
    }

}
