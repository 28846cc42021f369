/*
 * Holds one app-wide detail-button observer, built when the class is first loaded by reading a
 * class name from a string resource and creating that class through its no-argument constructor.
 * Because the constructor reads the application context, JDSApplicationManager must already hold a
 * context the first time getInstance is called. Callers reach the observer through
 * getInstance().observer().
 */
package jp.draralor.kikaku.jorudanstyle.common.detailbutton;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSDetailButtonObserverManager {

    private static final JDSDetailButtonObserverManager ourInstance = new JDSDetailButtonObserverManager();

    public static JDSDetailButtonObserverManager getInstance() {
        return ourInstance;
    }

    private JDSDetailButtonInterface mDetailButtonObserver;

    private JDSDetailButtonObserverManager() {
        init();
    }
    private void init()  {
        String observerClassName = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.class_detailbutton_observer);
        // An empty resource string skips creation, so the observer stays null.
        if(!StringUtil.isEmpty(observerClassName)){
            Class clazz = CommonUtil.getClassFromName(observerClassName);
            try {
                mDetailButtonObserver = (JDSDetailButtonInterface)clazz.newInstance();
            }
            catch( IllegalAccessException exp ) {
                exp.printStackTrace();
            }
            catch( InstantiationException exp ) {
                exp.printStackTrace();

            }
            catch( NullPointerException exp ) {
                exp.getLocalizedMessage();
            }
        }
    }

    /**
     * May return null, so callers must check before use.
     */
    public JDSDetailButtonInterface observer(){
        return mDetailButtonObserver;
    }
}
