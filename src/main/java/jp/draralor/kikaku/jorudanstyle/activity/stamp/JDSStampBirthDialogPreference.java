/*
 * A preference dialog for the user's birth year and month, kept in shared preferences as a string.
 * JDSStampUtil converts that string to and from a year and month list. onCreateDialogView inflates
 * the layout, and onBindDialogView fills the fields from the stored value and limits the month
 * input. showDialog then replaces the positive button's handler, so the dialog closes only after
 * the input passes validation and has been saved, with the summary updated.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSInputFilterMinMax;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * モバイルスタンプ
 * 「生年月日の登録」Preference
 */
public class JDSStampBirthDialogPreference extends DialogPreference{

	// Widget
	private EditText mEditTexYear;
	private EditText mEditTextMonth;

	/**
	 * The dialog is kept so the replaced positive-button handler can dismiss it itself.
	 */
	private AlertDialog mDialog;

	public JDSStampBirthDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * レイアウトを生成します。
	 */
	// highlight :：UI ダイアログのレイアウト生成
	@Override
	protected View onCreateDialogView() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View view = layoutInflater.inflate(R.layout.layout_preference_birth, null);

		return view;
	}
	
	/**
	 * レイアウトに変数を登録のみを行います。
	 * レイアウトはこの前のメソッドで生成しています。
	 */
	// highlight :：UI レイアウトに変数を登録
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		mEditTexYear = (EditText) view.findViewById(R.id.edittext_year);
		mEditTextMonth = (EditText) view.findViewById(R.id.edittext_month);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		String birthString = sharedPref.getString(getContext().getString(R.string.pref_key_stamp_birth), "");
		// The fields are filled only when the stored value converts to exactly two parts, year
		// then month. Any other size leaves both fields blank.
		ArrayList<String> list = JDSStampUtil.registBirthString2BirthArray(birthString);

		// 入力値チェック
		if (list.size() == 2) {
			mEditTexYear.setText(list.get(0));
			mEditTextMonth.setText(list.get(1));
		}

		// 月は1～12範囲指定
		JDSInputFilterMinMax filter = new JDSInputFilterMinMax("1", "12");
		mEditTextMonth.setFilters(new InputFilter[]{filter});
	}


	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		// The button exists only once super.showDialog has shown the dialog. Replacing its
		// listener stops the default behaviour of closing on every positive click.
		mDialog = (AlertDialog)getDialog();
		Button positiveBtn = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Positiveボタンがクリックされた時の処理
				if (onClickPositiveButton()){
					// The dialog is dismissed only when validation succeeds, so invalid input
					// keeps it open with a toast.
					mDialog.dismiss();
				}

			}
		});
		
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		LogManager.d("res:" + positiveResult);
		if (!positiveResult) {
			super.onDialogClosed(positiveResult);
		} else {
			super.onDialogClosed(positiveResult);
		}
	}

	private boolean onClickPositiveButton(){
		boolean result = false;
		String yearStr = mEditTexYear.getText().toString();
		String monthStr = mEditTextMonth.getText().toString();

		// The year must be exactly four characters; for example, "85" is rejected.
		if (StringUtil.length(yearStr) != 4) {
			Toast.makeText(getContext(),
					getContext().getString(R.string.input_birth_error_year_digit),
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.length(monthStr) == 0) {
			Toast.makeText(getContext(), getContext().getString(R.string.input_birth_error_month),
					Toast.LENGTH_SHORT).show();
		} else {
			// The month is clamped to the range 1 to 12 and re-serialised, so "0" becomes "1",
			// "13" becomes "12", and "05" becomes "5".
			int num = Integer.parseInt(monthStr);
			if (num < 1) {
				num = 1;
			} else if (num > 12) {
				num = 12;
			}
			monthStr = Integer.toString(num);

			ArrayList<String> array = new ArrayList<>();
			array.add(yearStr);
			array.add(monthStr);
			// The list order, year then month, matches what registBirthString2BirthArray returns
			// in onBindDialogView.
			String regStr = JDSStampUtil.birthArray2RegistBirthString(array);

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
			// The value is written synchronously before the summary is updated.
			sharedPref.edit().putString(getContext().getString(R.string.pref_key_stamp_birth), regStr).commit();

			// preferenceの表示更新
			String showBirth = JDSStampUtil.registBirthString2ShowBirthString(regStr);
			setSummary(showBirth);

			result = true;
		}

		return result;
	}
	
}
