/*
 * Shows a two-field entry dialog for the FP value kept in default shared preferences, filling only
 * the first field with the saved value so the second must be typed again. After the dialog is
 * shown, the positive button's listener is replaced. OK then runs the checks in
 * onClickPositiveButton and closes the dialog only when they pass. A failed check shows a toast
 * and keeps the dialog open with its input. A passing value is written to the preferences and
 * shown in the summary with "FP" in front.
 */
package jp.draralor.kikaku.jorudanstyle.common.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * FP入力ダイアログ(カスタムダイアログ)
 */

public class JDSFPDialogPreference extends DialogPreference {
    private EditText mEditText, mEditText2;
    private AlertDialog mDialog;

    public JDSFPDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ダイアログ生成
     * @return dialog
     */
    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; DialogPreference puts the returned view into the dialog and
        // then hands it to onBindDialogView.
        View view = inflater.inflate(R.layout.layout_preference_fp, null);
        return view;
    }

    /**
     * ダイアログを開く
     * @param view dialog
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mEditText = (EditText) view.findViewById(R.id.edittext);
        mEditText2 = (EditText) view.findViewById(R.id.edittext2);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // An unsaved key gives an empty first field; mEditText2 is never filled here, so it always
        // starts empty.
        String savedText = sharedPref.getString(getContext().getString(R.string.pref_key_stamp_fp), "");
        mEditText.setText(savedText);
    }

    @Override
    protected void showDialog(Bundle state) {
        // AlertDialog.getButton returns the button only once the dialog has been shown, so the
        // listener can be replaced only after super.showDialog.
        super.showDialog(state);
        mDialog = (AlertDialog) getDialog();

        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickPositiveButton()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) {
            super.onDialogClosed(positiveResult);
            return;
        }
        super.onDialogClosed(positiveResult);
    }

    /**
     * OKボタンの判定
     * @return 正常ならtrue
     */
    private boolean onClickPositiveButton() {
        boolean result = false;
        String text = mEditText.getText().toString();
        String text2 = mEditText2.getText().toString();
        // Checks run in order and the first failure picks the toast: both empty, then a mismatch
        // (one empty and one filled lands here), then length. The length counts characters, e.g. a
        // matching "12345" fails while any matching ten-character string passes.
        if (StringUtil.isEmpty(text) && StringUtil.isEmpty(text2)) {
            Toast.makeText(getContext(), getContext().getString(R.string.input_error_empty), Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!StringUtil.isEqual(text, text2)) {
            Toast.makeText(getContext(), getContext().getString(R.string.input_error_nomatch_again), Toast.LENGTH_SHORT).show();
            result = false;
        } else if (text.length() != 10) {
            Toast.makeText(getContext(), getContext().getString(R.string.input_fp_error_digit), Toast.LENGTH_SHORT).show();
            result = false;
        }else{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            // commit writes synchronously, so the value is stored before the summary changes and
            // true lets the listener dismiss the dialog.
            sharedPref.edit().putString(getContext().getString(R.string.pref_key_stamp_fp), text).commit();
            setSummary("FP" + text);
            result = true;
        }
        return result;
    }
}
