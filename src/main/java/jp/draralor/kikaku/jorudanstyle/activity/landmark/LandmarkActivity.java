/*
 * Shows a searchable list of landmarks. The area and category pickers, the keyword field and the
 * two sort buttons each set a filter or a sort order on one shared LandmarkDataLoader, then call
 * UpdateList. UpdateList loads on a background thread and hands the result to applayLandmarkList,
 * which fills the ListView. Keyword and picker filters exclude each other: typing clears both
 * pickers, and picking an area or category clears the keyword and, unless the build allows
 * combining them, the other picker. A serial number lets only the newest load reach the screen,
 * and tapping a row opens LandmarkDetailActivity.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader.SORTTYPE;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;

public class LandmarkActivity extends CommonActivity
		implements TextView.OnEditorActionListener, TextWatcher {
	private DrawerLayout mainLayout;
	private EditText editText;
	private InputMethodManager inputMethodManager;
	private CategoryManager mCategoryManager;
	/**
	 * Rows behind the current list: an empty list while a load runs, and null when the loader
	 * returned null; the row click handler maps list positions straight onto it.
	 */
	private List<LandmarkData> mLandmarkItems;
	private LandmarkDataLoader dataLoader;

	/**
	 * Default area code last applied by onStart; a reload happens only when the saved setting
	 * differs from this.
	 */
	private String lastDefaultAreaCode;

	/**
	 * True until the first onStart, which forces the initial load even when no default area is
	 * set.
	 */
	private boolean yetLoad = true;

	/**
	 * Incremented by every UpdateList call; a finished load whose serial no longer matches is
	 * discarded.
	 */
	private int loadSerial;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {

		// Calls CommonActivity's two-argument onCreate, which takes the layout, hence the
		// MissingSuperCall suppression.
		super.onCreate(savedInstanceState, R.layout.activity_landmark);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mainLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		editText = (EditText) findViewById(R.id.editText);
		// The activity itself handles the IME action, to close the keyboard, and every text
		// change, to rerun the search.
		editText.setOnEditorActionListener(this);
		editText.addTextChangedListener(this);

		// キーボードをコントロールするサービスを取得
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// The loader must exist before CategoryInit and updateSort, which write filters and the
		// sort order into it.
		dataLoader = new LandmarkDataLoader();
		CategoryInit();

		ImageButton sortByWgsButton = (ImageButton) findViewById(R.id.landmark_image_button_sort_01);
		sortByWgsButton
				.setOnClickListener(new ImageButton.OnClickListener() {
					public void onClick(View v) {
						updateSort(SORTTYPE.WGS_SORT);
						UpdateList(true);
					}
				});
		ImageButton sortByJpButton = (ImageButton) findViewById(R.id.landmark_image_button_sort_02);
		sortByJpButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				updateSort(SORTTYPE.JP_SORT);
				UpdateList(true);
			}
		});

		findViewById(R.id.editTextClearButton).setOnClickListener(
				new ImageButton.OnClickListener() {
					public void onClick(View v) {
						// Clearing fires afterTextChanged with an empty string, which resets the
						// keyword and reloads.
						editText.getEditableText().clear();
					};
				});

		initLocationService();
		// Distance sort is the initial order; the first load itself waits for onStart.
		updateSort(SORTTYPE.WGS_SORT);

		// タイ語の場合はフォントサイズを直接調整
		if (CommonUtil.getRequestLanguageId()
				.equals(CommonUtil.LANGID_TH)) {
			((TextView) findViewById(R.id.TextView20)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 11);
			((TextView) findViewById(R.id.TextView21)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 11);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		JDSTrackingManager.getInstance().sendScreenName("施設一覧");

		boolean isNeedLoad = false;

		// 画面表示時のエリアを設定
		AppSetting appSetting = new AppSetting(this);
		// A changed, non-empty default area replaces the area filter and forces a reload: changing
		// the setting from area A to B and returning reloads, while returning with B unchanged
		// does not.
		String defaultAreaCode = appSetting.DefaultAreaCode();
		if (!(StringUtil.isEmpty(defaultAreaCode))
				&& !StringUtil.isEqual(defaultAreaCode, lastDefaultAreaCode)) {
			lastDefaultAreaCode = defaultAreaCode;
			isNeedLoad = true;
			setArea(defaultAreaCode);
		}

		if (yetLoad) {
			yetLoad = false;
			isNeedLoad = true;
		}

		if (isNeedLoad) {
			UpdateList(true);
		}

	}

	private void CategoryInit() {
		mCategoryManager = new CategoryManager(this);
		// Single selection by default; builds that enable multi-category switch to Multi, and the
		// joined selection then carries several comma-separated codes.
		mCategoryManager.SelectedMapSetMode(CategoryManager.SelectMode.Single);

		if (  JDSBuildConfig.isEnableLandmarkMultiCategory() ) {
			mCategoryManager.SelectedMapSetMode(CategoryManager.SelectMode.Multi);	 
		}

		mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect() {
			public void OnSelect(int category, CategoryManager.CodeAndName an) {
				// 1 is the area picker and 2 the category picker, the same numbers passed to
				// ShowCategory and SelectedMapClear.
				switch (category) {

				// エリア
				case 1:
					if (!JDSBuildConfig
							.isEnableLandmarkSpecifiedCategoryAndArea()) {
						setCategory(null);
						mCategoryManager
								.SelectedMapClear(2);
					}
					// Clearing the keyword keeps keyword and picker filters from applying at once.
					KeywordClear();
					setAreaFromCategoryManager();
					UpdateList(true);
					break;
				// カテゴリ
				case 2:
					if (!JDSBuildConfig
							.isEnableLandmarkSpecifiedCategoryAndArea()) {
						setArea(null);
						mCategoryManager
								.SelectedMapClear(1);
					}
					KeywordClear();
					setCategoryFromCategoryManager();
					UpdateList(true);
					break;

				default:
					break;

				}

			}
		});

		ImageButton areaSelectButton = (ImageButton) findViewById(R.id.landmark_area_select_imagebutton);
		areaSelectButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				mCategoryManager.ShowCategory(1,
						LandmarkActivity.this, false);
			}
		});

		ImageButton categorySelectButton = (ImageButton) findViewById(R.id.landmark_category_select_imagebutton);
		categorySelectButton
				.setOnClickListener(new ImageButton.OnClickListener() {
					public void onClick(View v) {
						mCategoryManager.ShowCategory(
								2,
								LandmarkActivity.this, false);
					}
				});

		mCategoryManager.ShowCategory(0,
				LandmarkActivity.this, false);

		CategoryUpdate();
	}

	/**
	 * Dynamic Code update 開始
	 */
	private void CategoryUpdate() {
		// Dynamic Code on の場合、更新完了までカテゴリボタンを無効にする
		if (JDSBuildConfig.isEnableDynamicCode()) {
			// The category button stays disabled until CategoryUpdateOnBackground finishes waiting
			// for the code update.
			findViewById(R.id.landmark_category_select_imagebutton).setEnabled(false);
			CategoryUpdateOnBackground();
		}
	}

	/**
	 * ボタンdisable状態で更新完了まで待ってenableにする
	 */
	@SuppressLint("NewApi")
	private void CategoryUpdateOnBackground() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Blocks only this pool thread; the list load waits on the same call in parallel.
				CodeManager.getInstance().waitUpdateProcess();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean bError) {
				// Back on the UI thread, refreshes the category data before re-enabling the
				// button.
				mCategoryManager.updateLandmarks(LandmarkActivity.this);
				findViewById(R.id.landmark_category_select_imagebutton)
						.setEnabled(true);
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	public void setArea(String code) {
		String name = "";
		TextView tv = (TextView) findViewById(R.id.textview_area);
		if (StringUtil.isEmpty(name)) {
			tv.setText(getString(R.string.landmark_by_area));
		} else {
			tv.setText(name);
		}

		// Null clears the area filter; this is how KeywordSet and the category picker drop it.
		dataLoader.setAreaFilter(code);
	}

	private void setAreaFromCategoryManager() {
		// Example: selected areas a and b become the filter "a,b".
		String filter = mCategoryManager.SelectedMapJoinedString(
				1, ",");
		dataLoader.setAreaFilter(filter);

	}

	public void setCategory(String code) {
		String name = "";
		TextView tv = (TextView) findViewById(R.id.textview_category);
		if (StringUtil.isEmpty(name)) {
			tv.setText(getString(R.string.landmark_by_category));
		} else {
			tv.setText(name);
		}

		dataLoader.setCategoryFilter(code);

	}

	private void setCategoryFromCategoryManager() {
		String filter = mCategoryManager.SelectedMapJoinedString(
				2, ",");
		dataLoader.setCategoryFilter(filter);
	}

	/**
	 * Applies a typed keyword and clears area and category both in the loader and in the pickers,
	 * so the keyword is the only filter left.
	 */
	private void KeywordSet(String keyword) {
		dataLoader.keyword = keyword;
		this.setArea(null);
		mCategoryManager.SelectedMapClear(1);
		this.setCategory(null);
		mCategoryManager.SelectedMapClear(2);

	}

	private void KeywordClear() {
		// The listener is removed around setText, so emptying the field does not reach
		// afterTextChanged and call KeywordSet, which would wipe the selection just made.
		editText.removeTextChangedListener(this);
		dataLoader.keyword = null;
		editText.setText("");
		editText.addTextChangedListener(this);
	}

	public void updateSort(SORTTYPE sortType) {

		View buttonWGS = findViewById(R.id.landmark_image_button_sort_01);
		View buttonJP = findViewById(R.id.landmark_image_button_sort_02);

		// Distance sort clips the latest location into the allowed range before handing it to the
		// loader; JP_SORT only switches the sort type.
		if (sortType == SORTTYPE.WGS_SORT) {
			buttonJP.setSelected(false);
			buttonWGS.setSelected(true);
			// 座標を範囲内に収める
			WGSLatLon target = clipLimitedArea(getLatestWGS());

			dataLoader.setWgsSort(target);

		} else if (sortType == SORTTYPE.JP_SORT) {
			buttonWGS.setSelected(false);
			buttonJP.setSelected(true);

			dataLoader.setSortType(SORTTYPE.JP_SORT);
		}

	}

	@SuppressLint("NewApi")
	void UpdateList(final boolean isWaitDialog) {

		// 最初に空のリストにしておく
		mLandmarkItems = new ArrayList<LandmarkData>();
		// Example: two quick edits get serials 1 and 2; if load 1 finishes last, 1 no longer
		// equals loadSerial and its result is dropped.
		final int serial = ++loadSerial;

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;
			List<LandmarkData> loaded;

			@Override
			protected void onPreExecute() {

				// Progress表示
				if (isWaitDialog) {
					dialog = new JDSProgressDialog(LandmarkActivity.this, true);
					dialog.show();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				// コード更新完了待ち
				CodeManager.getInstance().waitUpdateProcess();
				loaded = dataLoader
						.doLoadLandmark(getApplicationContext());

				return true;
			}

			@Override
			protected void onPostExecute(Boolean bError) {
				// doInBackground always returns true, so this branch always runs.
				if (bError) {
					try {

						// The dialog is closed even for a stale load, since only the load that
						// opened it holds it.
						if ((dialog != null) && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (serial != loadSerial) {
							return;
						}
						mLandmarkItems = loaded;
						// isWaitDialog doubles as the toast flag, so keyword searches never report
						// a failed load.
						applayLandmarkList(isWaitDialog);
					} catch (Exception e) {

					}
				}
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	void applayLandmarkList(boolean isShowToast) {

		List<LandmarkData> items = this.mLandmarkItems;
		// Null means the load failed; the previous adapter stays in place.
		if (mLandmarkItems == null) {
			if (isShowToast) {
				CharSequence errorMsg = getText(R.string.err_msg_network_error);
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} else {
			// An empty result becomes one blank LandmarkData whose empty ItemId makes
			// LandmarkAdapter draw the no-contents row; the click handler ignores it because
			// mLandmarkItems itself stays empty.
			if (mLandmarkItems.size() == 0) {
				items = new ArrayList<LandmarkData>();
				items.add(new LandmarkData());
			}
			LandmarkAdapter la = new LandmarkAdapter(this, 0, items);
			ListView lv = (ListView) findViewById(R.id.landmark_list_view);

			lv.setAdapter(la);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (LandmarkActivity.this.mLandmarkItems != null
							&& LandmarkActivity.this.mLandmarkItems.size() != 0) {
						LandmarkData ld = LandmarkActivity.this.mLandmarkItems
								.get(position);
						Intent intent = new Intent(LandmarkActivity.this,
								LandmarkDetailActivity.class);
						intent.putExtra("ITEM_ID", ld.ItemId);

						// An area id for the detail image is passed only when the landmark has
						// exactly one area.
						if (CommonUtil.lengthStringArray(ld.AreaIds) == 1) {
							LogManager.d("AREAID:" + ld.AreaIds[0]);
							intent.putExtra("AREA_FOR_IMAGE", ld.AreaIds[0]);
						} else {
							LogManager.d("NO AREA");
						}
						LandmarkActivity.this.startActivityOneshotIfNeed(intent);
						LandmarkActivity.this.overridePendingTransition(
								R.animator.slide_in_right,
								R.animator.slide_out_left);

					}

				}
			});
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		// Done, Next and no action close the keyboard by moving focus to the drawer, and returning
		// true consumes the action; the search itself runs from afterTextChanged.
		if ((actionId == EditorInfo.IME_ACTION_DONE)
				|| (actionId == EditorInfo.IME_ACTION_NONE
						|| actionId == EditorInfo.IME_ACTION_NEXT)) {
			mainLayout.requestFocus();
			inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			handled = true;
		}
		return handled;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void afterTextChanged(Editable s) {
		SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
		String str = sb.toString();
		LogManager.d(str);

		// Runs only when the text differs from the keyword; the first change while the keyword is
		// null always runs, even for empty text.
		if (dataLoader.keyword == null || !dataLoader.keyword.equals(str)) {
			KeywordSet(str);
			UpdateList(false);
		}
	}

}
