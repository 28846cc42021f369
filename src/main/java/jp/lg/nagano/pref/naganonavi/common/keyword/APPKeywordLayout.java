/*
 * A keyword entry bar that stays hidden until start() shows it and hooks the EditText listeners to
 * this view. Each edit passes through afterTextChanged to EditTextSetString, which stores the text
 * and calls the observer's onChange only when it differs from the last stored value; clear() goes
 * down the same path. stop() closes the keyboard, drops the observer and focus view, hides the bar
 * and removes the listeners, so start() must be called again before reuse. setEnabled changes
 * focusability, colours and icon visibility only while the bar is visible.
 */
package jp.lg.nagano.pref.naganonavi.common.keyword;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayoutInterface;
import jp.lg.nagano.pref.naganonavi.R;

public class APPKeywordLayout extends LinearLayout implements TextView.OnEditorActionListener, TextWatcher {
    /**
     * Set only in start(), so it is null until the first start.
     */
    private InputMethodManager mInputMethodManager;
    private JDSKeywordLayoutInterface mObserver;
    /**
     * Supplies the window token used to hide the soft keyboard.
     */
    private View mViewDoneFocus;
    /**
     * Last text reported to the observer; compared against each new value to suppress repeat
     * notifications.
     */
    private String mKeyword;

    public APPKeywordLayout(Context context) {
        super(context);
        init(context);
    }

    public APPKeywordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APPKeywordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_layout_keyword, this, true);
        setVisibility(View.GONE);
        // Applies the same rounded colours that setEnabled(true) uses, so a started bar looks
        // unchanged until it is disabled.
        UIUtil.ViewSetBackgroundDrawableCornerRadius(this, getResources().getColor(R.color.app_color_sub2), getResources().getColor(R.color.app_color_sub2), UIUtil.CournerRadiusLarge(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_title), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), UIUtil.CournerRadiusLarge(), 0, 0);
        findViewById(R.id.imageview_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    public void start(JDSKeywordLayoutInterface observer, View viewDoneFocus, String title) {
        // Requires the view's context to be an Activity; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) this.getContext();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        mObserver = observer;
        mViewDoneFocus = viewDoneFocus;
        this.setVisibility(View.VISIBLE);
        ((JDSTextView) findViewById(R.id.textview_title)).setText(title);
        // An empty title hides the title view entirely (GONE), and setEnabled later leaves it that
        // way.
        if (StringUtil.isEmpty(((JDSTextView) findViewById(R.id.textview_title)).getText().toString())) {
            findViewById(R.id.textview_title).setVisibility(View.GONE);
        }
        // Runs after mObserver is assigned, so if the previous keyword differs from the cleared
        // text, the new observer receives onChange.
        clear();
        UIUtil.EditTextSetListener((EditText) findViewById(R.id.edittext_keyword), this, this);
        setEnabled(true);
    }

    public void stop() {
        EditTextKeyboardClose();
        mObserver = null;
        mViewDoneFocus = null;
        this.setVisibility(View.GONE);
        // Clearing after mObserver is nulled means emptying the field on stop notifies nobody.
        clear();
        UIUtil.EditTextRemoveListener((EditText) findViewById(R.id.edittext_keyword), this);
    }

    public boolean isStarting() {
        // Visibility doubles as the started flag: start() sets VISIBLE and stop() sets GONE.
        return (this.getVisibility() == View.VISIBLE);
    }

    private void clear() {
        UIUtil.EditTextSetText((EditText) findViewById(R.id.edittext_keyword), this, this, "");
        // Reads the field back after setting it, so mKeyword matches what the EditText actually
        // holds.
        String str = UIUtil.EditText2String((EditText) findViewById(R.id.edittext_keyword));
        EditTextSetString(str);
    }


    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // Before start() the child views are left alone, since mInputMethodManager and
        // mViewDoneFocus are still unset.
        if (isStarting()) {
            findViewById(R.id.edittext_keyword).setFocusable(isEnabled);
            findViewById(R.id.edittext_keyword).setFocusableInTouchMode(isEnabled);
            findViewById(R.id.imageview_clear).setEnabled(isEnabled);

            if (isEnabled) {
                //Color
                UIUtil.ViewSetBackgroundDrawableCornerRadius(this, getResources().getColor(R.color.app_color_sub2), getResources().getColor(R.color.app_color_sub2), UIUtil.CournerRadiusLarge(), 0, 0);
                ((EditText) findViewById(R.id.edittext_keyword)).setTextColor(getResources().getColor(R.color.color_white));
                if (!StringUtil.isEmpty(((JDSTextView) findViewById(R.id.textview_title)).getText().toString())) {
                    findViewById(R.id.textview_title).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.imageview_clear).setVisibility(View.VISIBLE);
            } else {
                // Uses mViewDoneFocus directly, so disabling requires start() to have been given a
                // non-null focus view.
                mInputMethodManager.hideSoftInputFromWindow(mViewDoneFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //Color
                UIUtil.ViewSetBackgroundDrawableCornerRadius(this, getResources().getColor(R.color.app_color_gray_light), getResources().getColor(R.color.app_color_gray_light), UIUtil.CournerRadiusLarge(), 0, 0);
                ((EditText) findViewById(R.id.edittext_keyword)).setTextColor(getResources().getColor(R.color.app_color_gray_light));
                // Only a non-empty title is toggled, which keeps a GONE empty title from taking
                // space.
                if (!StringUtil.isEmpty(((JDSTextView) findViewById(R.id.textview_title)).getText().toString())) {
                    findViewById(R.id.textview_title).setVisibility(View.INVISIBLE);
                }
                findViewById(R.id.imageview_clear).setVisibility(View.INVISIBLE);
            }
        }
    }


    public String Keyword() {
        return mKeyword;
    }


    ///////////////////////////////////////////////////////// Event
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isEdittextKeyboardEndEvent = false;
        // Returning true for DONE, NONE or NEXT consumes the action after closing the keyboard;
        // other actions return false and get default handling.
        if ((actionId == EditorInfo.IME_ACTION_DONE)
                || (actionId == EditorInfo.IME_ACTION_NONE)
                || (actionId == EditorInfo.IME_ACTION_NEXT)) {
            EditTextKeyboardClose();
            isEdittextKeyboardEndEvent = true;
        }
        return isEdittextKeyboardEndEvent;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the whole field rather than using s, the same way clear() does.
        String str = UIUtil.EditText2String((EditText) findViewById(R.id.edittext_keyword));
        EditTextSetString(str);
    }

    private void EditTextSetString(String str) {
        // Only a real change notifies, so setting the same text again does not trigger onChange
        // twice.
        if (StringUtil.isEqual(mKeyword, str) == false) {
            mKeyword = str;
            if (mObserver != null) {
                mObserver.onChange();
            }
        }
    }

    private void EditTextKeyboardClose() {
        // Makes closing a no-op before start() and after stop(); because both fields are set
        // together in start(), mInputMethodManager is non-null whenever this passes.
        if (mViewDoneFocus != null) {
            mInputMethodManager.hideSoftInputFromWindow(mViewDoneFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
