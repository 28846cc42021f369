package jp.draralor.kikaku.jorudanstyle.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * EditText filter that accepts an edit only when the resulting text is an integer within
 * [min, max]. Deleting is always allowed.
 */
public class JDSInputFilterMinMax implements InputFilter {

    private int mMin;
    private int mMax;

    public JDSInputFilterMinMax(String min, String max) {
        mMin = Integer.parseInt(min);
        mMax = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // An emptied field is left to the caller's own check.
        if (result.length() == 0) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (mMin <= value && value <= mMax) {
                // null keeps the edit as typed.
                return null;
            }
        } catch (NumberFormatException e) {
        }
        // "" drops the typed text.
        return "";
    }
}
