/*
 * A keyword entry bar that inflates its own layout, stays hidden until start, and reports each
 * change of the entered text to an observer. start shows it and keeps the keyboard hidden when the
 * window opens. It also stores the observer and the view used to close the keyboard, clears the
 * text and attaches the editor and text listeners; stop undoes these steps. Text edits flow
 * through afterTextChanged into EditTextSetString, which updates mKeyword and notifies only when
 * the value differs. Keyword returns the last stored text.
 */
package jp.draralor.kikaku.jorudanstyle.common.keyword;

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

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

public class JDSKeywordLayout extends LinearLayout implements EditText.OnEditorActionListener, TextWatcher {

	private InputMethodManager mInputMethodManager;
	/**
	 * View whose window token is used to hide the keyboard; while null, closing the keyboard does
	 * nothing.
	 */
	private View mViewDoneFocus;

	/**
	 * Last text read from the edit field; null until the first clear or edit.
	 */
	private String mKeyword;
	private JDSKeywordLayoutInterface mObserver;

    public JDSKeywordLayout(Context context) {
        super(context);
        init(context);
    }

    public JDSKeywordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JDSKeywordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_keyword, this, true);
        // Hidden from creation, and isStarting treats visibility as the started flag.
        setVisibility(View.GONE);
        findViewById(R.id.textview_keyword_clear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JDSKeywordLayout.this.clear();
			}
		});
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.edittext_keyword), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), UIUtil.CournerRadiusLarge(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_keyword_clear), getResources().getColor(R.color.color_lightgray), getResources().getColor(R.color.color_gray), UIUtil.CournerRadiusLarge(), 0, 0);
    }

    public void start(JDSKeywordLayoutInterface observer, View viewDoneFocus) {
		// The view must have been created with an Activity context, or this cast fails.
		Activity activity = ((Activity)getContext());
    	activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mInputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		mObserver = observer;
		mViewDoneFocus = viewDoneFocus;
		setVisibility(View.VISIBLE);
		// Runs after mObserver is set, so the new observer hears of the reset if the stored
		// keyword differed.
		clear();
		UIUtil.EditTextSetListener((EditText)findViewById(R.id.edittext_keyword), this, this);
    }

    public void stop() {
    	// Closes the keyboard before mViewDoneFocus is cleared, because closing needs that view.
    	EditTextKeyboardClose();
    	mObserver = null;
    	mViewDoneFocus = null;
		setVisibility(View.GONE);
		// Runs after mObserver is null, so the reset to empty text notifies nobody.
		clear();
		UIUtil.EditTextRemoveListener((EditText)findViewById(R.id.edittext_keyword), this);
    }

    public boolean isStarting() {
    	return getVisibility() == View.VISIBLE;
    }
    
	private void clear() {
        UIUtil.EditTextSetText((EditText)findViewById(R.id.edittext_keyword), this, this, "");
        // Reads the text back after setting it, so mKeyword holds exactly what the field reports.
        String s = UIUtil.EditText2String((EditText)findViewById(R.id.edittext_keyword));
        EditTextSetString(s);
	}
	
	public String Keyword() {
		return mKeyword;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		// Done, None and Next all close the keyboard and return true, which marks the action as
		// handled.
		if( (actionId==EditorInfo.IME_ACTION_DONE) || (actionId==EditorInfo.IME_ACTION_NONE) || (actionId==EditorInfo.IME_ACTION_NEXT) ) {
			EditTextKeyboardClose();
			ret = true;
		}
		return ret;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = UIUtil.EditText2String((EditText)findViewById(R.id.edittext_keyword));
		EditTextSetString(str);
	}

	private void EditTextSetString(String s) {
		// Identical text, such as a repeated clear, triggers no onChange.
		if( StringUtil.isEqual(mKeyword, s) == false ) {
			mKeyword = s;
			if( mObserver != null )	mObserver.onChange();
		}
	}

	private void EditTextKeyboardClose() {
		// mInputMethodManager is set in start; the view check keeps this a no-op before start and
		// after stop.
		if( mViewDoneFocus != null )
			mInputMethodManager.hideSoftInputFromWindow(mViewDoneFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
