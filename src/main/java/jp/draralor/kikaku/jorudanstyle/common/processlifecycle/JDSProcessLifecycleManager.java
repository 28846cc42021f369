/*
 * An eagerly created singleton which, once added as an observer of a lifecycle, passes its ON_STOP
 * event on to every object registered through ObserverAdd. The other lifecycle events arrive but
 * do nothing. Observers are kept in a plain ArrayList in the order they were added, and duplicates
 * are allowed.
 */
package jp.draralor.kikaku.jorudanstyle.common.processlifecycle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;

public class JDSProcessLifecycleManager implements LifecycleObserver {

    //Instance
    private static final JDSProcessLifecycleManager ourInstance = new JDSProcessLifecycleManager();

    //Observer
    private ArrayList<JDSProcessLifecycleManagerInterface> mObserverArray;

    public static JDSProcessLifecycleManager getInstance() {
        return ourInstance;
    }

    private JDSProcessLifecycleManager() {
        // Init
        ObserverInit();
    }

    private void ObserverInit() {
        mObserverArray = new ArrayList<JDSProcessLifecycleManagerInterface>();
    }

    public void ObserverAdd(JDSProcessLifecycleManagerInterface observer) {
        // Adding the same observer twice makes it receive ON_STOP twice; each ObserverRemove call
        // takes out only one occurrence.
        mObserverArray.add(observer);
    }

    public void ObserverRemove(JDSProcessLifecycleManagerInterface observer) {
        mObserverArray.remove(observer);
    }

    /*
    アプリのライフサイクルを管理する為、Observeして、アプリの状態を取得する
    */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void ProcessLifecycleOnCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void ProcessLifecycleOnStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void ProcessLifecycleOnResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void ProcessLifecycleOnPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void ProcessLifecycleOnStop() {
        //こちらはバックグランドへ時発生し、PauseとStopの間も発生している
        for (JDSProcessLifecycleManagerInterface observer: mObserverArray) {
            // Observers must not add or remove themselves inside this callback, because changing
            // the list during the for-each loop throws ConcurrentModificationException.
            observer.JDSProcessLifecycleManagerOnStop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void ProcessLifecycleOnDestroy() {
    }
}
