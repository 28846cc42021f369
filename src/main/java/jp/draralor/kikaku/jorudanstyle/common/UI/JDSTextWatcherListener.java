package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.text.Editable;
import android.view.View;

/**
 * Listener of JDSTextWatcher: the TextWatcher callbacks with the watched view in front.
 */
public interface JDSTextWatcherListener {
    void beforeTextChanged(View view, CharSequence text, int start, int count, int after);
    void onTextChanged(View view, CharSequence text, int start, int before, int count);
    void afterTextChanged(View view, Editable editable);
}
