/*
 * Forwards each of the three TextWatcher callbacks to a JDSTextWatcherListener and adds the View
 * given at construction, so one listener can tell which field changed. A null listener turns every
 * callback into a no-op.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * TextWatcher
 */
public class JDSTextWatcher implements TextWatcher {

    /**
     * Passed unchanged as the first argument of every listener call.
     */
    private View view;
    private JDSTextWatcherListener mListener;

    public JDSTextWatcher(View view, JDSTextWatcherListener listener) {
        this.view = view;
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        if (mListener != null) {
            mListener.beforeTextChanged(view, text, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (mListener != null) {
            mListener.onTextChanged(view, text, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (mListener != null) {
            mListener.afterTextChanged(view, editable);
        }
    }
}
