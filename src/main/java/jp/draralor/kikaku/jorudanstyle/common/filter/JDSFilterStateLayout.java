/*
 * A strip that summarises the current filter selection in at most two labels, plus a clear button.
 * The owner must call setCategoryManager and setCategorys before update or clear runs, including
 * before the clear button can be tapped; both methods dereference these fields. update reads the
 * selected codes for categories 1, 2 and 3 from the CategoryManager, turns them into display text,
 * and shows or hides the strip. clear empties the selection for every listed category and then
 * refreshes.
 */
package jp.draralor.kikaku.jorudanstyle.common.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeData;

public class JDSFilterStateLayout extends LinearLayout {

	/**
	 * Category ids this strip covers; update only looks for 1, 2 and 3.
	 */
	private ArrayList<Integer> mCategorys;
	private CategoryManager mCategoryManager;

	private JDSFilterStateLayoutInterface mObserver;

	public JDSFilterStateLayout( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		init(context);
	}
	public JDSFilterStateLayout( Context context, AttributeSet attrs ) {
		super(context, attrs);
		init(context);
	}
	public JDSFilterStateLayout( Context context ) {
		super(context);
		init(context);
	}
	public void setObserver( JDSFilterStateLayoutInterface observer ) {
		mObserver = observer;
	}
	public void setCategoryManager( CategoryManager categoryManager ) {
		mCategoryManager = categoryManager;
	}
	public void setCategorys( ArrayList<Integer> categorys ) {
		mCategorys = categorys;
	}

	private void init( Context context ) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_filter_state, this, true);

		// The strip starts hidden and only appears once update finds a non-empty state.
		setVisibility(View.GONE);
		findViewById(R.id.textview_filter_state_1).setVisibility(View.INVISIBLE);
		findViewById(R.id.textview_filter_state_2).setVisibility(View.INVISIBLE);
		// Clearing happens before the observer is notified, so onClear sees the emptied selection
		// and the refreshed layout.
		findViewById(R.id.textview_filter_state_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				clear();
				if( mObserver != null ) {
					mObserver.onClear(JDSFilterStateLayout.this);
				}
			}
		});
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
			findViewById(R.id.textview_filter_state_1),
			getResources().getColor(R.color.color_white),
			getResources().getColor(R.color.color_white), UIUtil.CournerRadius(), 0, 0
		);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
			findViewById(R.id.textview_filter_state_2),
			getResources().getColor(R.color.color_white),
			getResources().getColor(R.color.color_white), UIUtil.CournerRadius(), 0, 0
		);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
			findViewById(R.id.textview_filter_state_clear),
			getResources().getColor(R.color.color_button),
			getResources().getColor(R.color.color_select), UIUtil.CournerRadius(), 3, getResources().getColor(R.color.color_white)
		);
	}
	public void update() {
		// 状態文字列
		String area = "";
		String landmark = "";
		String hazard = "";
		// indexOf compares with equals, so this matches any Integer holding 1.
		if( mCategorys.indexOf(new Integer(1)) >= 0 ) {
			String selectStatus = mCategoryManager.SelectedMapJoinedString(1, ",");
			if( !StringUtil.isEmpty(selectStatus) ) {
				// The whole comma-joined selection is passed as the area key.
				area = mCategoryManager.getArea(selectStatus).Name;
			}
		}
		if( mCategorys.indexOf(new Integer(2)) >= 0 ) {

			String statusLandmark = mCategoryManager.SelectedMapJoinedString(2, ",");
			if( !StringUtil.isEmpty(statusLandmark) ) {
				// The landmark name is found only when one code equals the entire joined string,
				// e.g. a selection "12" matching code "12"; with no match, landmark stays empty
				// and is left out.
				for( CodeData elm : CategoryManager.LandmarksMapFromNetworkGet(CommonUtil.getRequestLanguageId()) ) {
					if( StringUtil.isEqual(elm.mCode, statusLandmark) ) {
						landmark = elm.mName;
						break;
					}
				}
			}
		}
		if( mCategorys.indexOf(new Integer(3)) >= 0 ) {
			// Hazard selections are shown as the raw joined codes, e.g. "a,b".
			hazard = mCategoryManager.SelectedMapJoinedString(3, ",");
		}

		// Order decides which labels appear: area, then landmark, then hazard.
		ArrayList<String> stateArray = new ArrayList<String>();
		if( !StringUtil.isEmpty(area)     ) stateArray.add(area    );
		if( !StringUtil.isEmpty(landmark) ) stateArray.add(landmark);
		if( !StringUtil.isEmpty(hazard)   ) stateArray.add(hazard  );

		if( stateArray.size() == 0 ) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			// Both labels are reset first so text from an earlier update with more entries does
			// not remain visible.
			findViewById(R.id.textview_filter_state_1).setVisibility(View.INVISIBLE);
			findViewById(R.id.textview_filter_state_2).setVisibility(View.INVISIBLE);

			if( stateArray.size() == 1 ) {
				findViewById(R.id.textview_filter_state_1).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_filter_state_1)).setText(stateArray.get(0));
			} else if( stateArray.size() >= 2 ) {
				findViewById(R.id.textview_filter_state_1).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_filter_state_1)).setText(stateArray.get(0));

				findViewById(R.id.textview_filter_state_2).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textview_filter_state_2)).setText(stateArray.get(1));
			}
		}
	}
	public void clear() {

		// Every listed category is cleared, not only 1 to 3.
		for( Integer category : mCategorys ) {
			mCategoryManager.SelectedMapClear(category);
		}
		update();
	}
}
