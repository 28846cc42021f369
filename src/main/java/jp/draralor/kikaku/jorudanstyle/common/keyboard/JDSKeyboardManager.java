/*
 * Tracks whether the soft keyboard is shown for one activity at a time by watching global layout
 * changes of its content view. It passes each result to the activity when that activity implements
 * JDSKeyboardManagerInterface. start stores the activity and registers a listener on the content
 * view's tree observer, and stop removes that listener. stop must run before the activity is
 * cleared, because removal finds the view through it. The single shared instance keeps the current
 * activity and listener between these calls.
 */
package jp.draralor.kikaku.jorudanstyle.common.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSKeyboardManager {
    public static JDSKeyboardManager getInstance() { return ourInstance; }
    private static final JDSKeyboardManager ourInstance = new JDSKeyboardManager();

    private Activity mActivity;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    private JDSKeyboardManager() {
    }

    public void start(Activity activity) {
        mActivity = activity;
        ViewTreeObserverStart();
    }

    public void stop() {
        ViewTreeObserverStop();
        mActivity = null;
    }

    private View ActivityRootView() {
        return mActivity == null ? null : mActivity.findViewById(android.R.id.content);
    }

    private void ViewTreeObserverStart() {
        // Removes a listener left from an earlier start before a new one is added.
        ViewTreeObserverStop();
        View v = ActivityRootView();
        if( v != null ) {
            mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View v = ActivityRootView();
                    if( v != null ) {
                        // diff is how much taller the root view is than the content view; it grows
                        // when the keyboard shrinks the content. For example, root 1920, content
                        // 1100 and top 0 give diff 820, which is reported as shown.
                        int diff = v.getRootView().getHeight() - v.getHeight();
                        int top = mActivity.getWindow().findViewById(android.R.id.content).getTop();
                        LogManager.d(String.format("diff[%d] top[%d]", diff, top));
                        // A diff no larger than the content view's top offset counts as no
                        // keyboard.
                        if( diff <= top ) {
                            LogManager.d("hide");
                            if( mActivity instanceof JDSKeyboardManagerInterface )
                                ((JDSKeyboardManagerInterface)mActivity).onHide();
                        }
                        else {
                            LogManager.d("show");
                            if( mActivity instanceof JDSKeyboardManagerInterface )
                                ((JDSKeyboardManagerInterface)mActivity).onShow();
                        }
                    }
                }
            };
            v.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    private void ViewTreeObserverStop() {
        View v = ActivityRootView();
        // Needs both the view and a stored listener; clearing mLayoutListener makes a second stop
        // do nothing.
        if( (v != null) && (mLayoutListener != null) ) {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
    }
}
