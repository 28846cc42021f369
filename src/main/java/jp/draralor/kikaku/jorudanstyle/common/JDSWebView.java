/*
 * WebView that drives a SwipeRefreshLayout pull-to-refresh. SwipeInit hands in the layout. After
 * that, reaching a scroll edge turns the swipe gesture on and lifting the finger turns it off, so
 * the pull only works once the page cannot scroll further. A refresh clears the cache and reloads,
 * and SwipeSetRefreshing lets callers show or hide the spinner.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import jp.draralor.kikaku.jorudanstyle.R;

public class JDSWebView extends WebView {

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // constructor

    public JDSWebView(Context context) {
        super(context);
    }

    public JDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JDSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // methods

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Clamped means the scroll hit a content edge on that axis; either axis enables the
        // layout.
        if((clampedX == true || clampedY == true) && mSwipe != null) {
            mSwipe.setEnabled(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if(mSwipe != null) {
                    // Disabled again at the end of each gesture, so the next touch scrolls the
                    // page until an edge is reached.
                    mSwipe.setEnabled(false);
                }
                break;
        }

        // Every event is still passed on to WebView.
        return super.onTouchEvent(event);
    }


    private SwipeRefreshLayout mSwipe;

    public void SwipeInit(SwipeRefreshLayout swipe) {
        // The layout must be non-null, since it is used right away.
        mSwipe = swipe;
        mSwipe.setColorSchemeResources(R.color.color_blue3);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true also removes the disk cache files, so the reload fetches fresh
                // content.
                clearCache(true);
                reload();
            }
        });
    }

    public void SwipeSetRefreshing(boolean enable) {
        // Does nothing before SwipeInit.
        if(mSwipe == null) {
            return;
        }

        // Only changes the layout when its refreshing state differs from the request.
        if(enable == false) {
            if(mSwipe.isRefreshing() == true) {
                mSwipe.setRefreshing(enable);
            }
        }
        else {
            if(mSwipe.isRefreshing() == false) {
                mSwipe.setRefreshing(enable);
            }
        }
    }
}
