/*
 * Shows a filter-detail overlay of up to eighteen toggle buttons, two per row across nine rows,
 * filled from one category's code/name list, and keeps the selection in the inherited selected-map
 * methods. Either open overload records its host and then runs the shared private open. That step
 * snapshots the current selection, resets every row and button, and wires each visible button to
 * toggle its entry. The decide button calls close, which compares the selection with the snapshot
 * and reports the result through onDecide. cancel writes the snapshot back instead. The button,
 * text view and row ID lists are index-aligned, so entry i always uses button i, text view i and
 * row i/2.
 */
package jp.draralor.kikaku.jorudanstyle.common.category;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

public class JDSCategoryManager extends CategoryManager {
    /**
     * Set only by the activity overload of open; it is passed with mFragment to every view lookup
     * and is checked for the callback interface in close and cancel.
     */
    private CommonActivity mActivity;
    /**
     * Category most recently opened; Category2Array knows only 1 (areas), 2 (landmarks) and 3
     * (hazard codes).
     */
    private int mCategory;
    private Fragment mFragment;
    // selection state at open time, restored on cancel
    private ArrayList<CategoryManager.CodeAndName> mTemp;

    public JDSCategoryManager(Context context) {
        super(context);
    }

    //region interface

    public void open(Fragment fragment, int category) {
        this.mFragment = fragment;
        this.open(category);
    }

    public void open(CommonActivity activity, int category) {
        this.mActivity = activity;
        this.open(category);
    }

    /**
     * Builds the panel for one category; it must run after a public overload has set the host,
     * because every view lookup goes through mActivity and mFragment.
     */
    private void open(final int category) {
        UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, R.id.view_filterdetail_bg).setVisibility(View.VISIBLE);
        UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, R.id.layout_filterdetail).setVisibility(View.VISIBLE);

        ArrayList<Integer> rowIDs = this.RowLayoutIDs();
        ArrayList<Integer> buttonIDs = this.ButtonLayoutIDs();
        ArrayList<Integer> textViewIDs = this.TextViewLayoutIDs();
        // Hides every row and blanks every button first, so slots left over from a longer category
        // opened earlier do not stay on screen.
        for (int rowID : rowIDs) {
            UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, rowID).setVisibility(View.GONE);
        }
        for (int buttonID : buttonIDs) {
            UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, buttonID).setVisibility(View.INVISIBLE);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(
                    UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, buttonID),
                    JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                    JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_button),
                    0.0f, 0, 0);
        }

        // The category supplies at most eighteen entries, since there are only eighteen button IDs
        // and nine row IDs to index into.
        final CategoryManager.CodeAndName[] array = Category2Array(category);

        this.mCategory = category;
        // A new list is built so that later toggles, which change the selected map, leave the
        // snapshot used by close and cancel untouched.
        this.mTemp = new ArrayList<>(this.SelectedMap(this.mCategory));
        for (int i = 0; i < array.length; i++) {
            final CategoryManager.CodeAndName elm = array[i];

            // Two entries share a row, and the row is shown on the even index, e.g. i=4 reveals
            // row 2 and i=5 reuses it as its second button.
            int row = i / 2;
            if (i % 2 == 0) {
                UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, rowIDs.get(row)).setVisibility(View.VISIBLE);
            }

            JDSTextView textview = (JDSTextView) UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, textViewIDs.get(i));
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, JDSApplicationManager.getInstance().getApplicationContext().getResources().getDimension(R.dimen.textsize_small));
            textview.setText(elm.Name);

            final View button = UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, buttonIDs.get(i));
            button.setVisibility(View.VISIBLE);
            // SelectedMapIsSet returns a non-negative value when the entry is selected, so buttons
            // open already showing the saved selection.
            this.ButtonSetSelect(button, this.SelectedMapIsSet(category, elm) >= 0);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selects the entry when it is not set yet and clears it otherwise, so each
                    // click flips its state.
                    SelectedMapSet(category, elm, SelectedMapIsSet(category, elm) < 0);
                    if (JDSCategoryManager.this.SelectedMapMode() == CategoryManager.SelectMode.Single) {
                        for (int buttonID : ButtonLayoutIDs()) {
                            ButtonSetSelect(UIUtil.ViewFindViewByID(mActivity, mFragment, buttonID), false);
                        }
                    }
                    ButtonSetSelect(button, SelectedMapIsSet(category, elm) >= 0);
                }
            });
        }

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, R.id.textview_decide),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_key),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(), 0, 0);

        UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, R.id.textview_decide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel closes only when a host implements the callback interface that close
                // reports to.
                if (mActivity instanceof JDSCategoryManagerInterface || mFragment instanceof JDSCategoryManagerInterface) {
                    close();
                }
            }
        });
    }

    /**
     * Reports whether the selection changed since open and hides the panel.
     */
    public void close() {
        ArrayList<CodeAndName> array = this.SelectedMap(this.mCategory);
        boolean isChange = false;
        // The comparison depends on order, so a snapshot [A, B] against a current [B, A] counts as
        // a change, and any difference in size is a change without checking elements.
        if (CommonUtil.getListSize(array) == CommonUtil.getListSize(this.mTemp)) {
            for (int i = 0; i < array.size(); i++) {
                CodeAndName elm = array.get(i);
                CodeAndName tmp = this.mTemp.get(i);
                if (!elm.isEqual(tmp)) {
                    isChange = true;
                    break;
                }
            }
        } else {
            isChange = true;
        }
        this.mTemp = null;
        if (this.mActivity instanceof JDSCategoryManagerInterface)
            ((JDSCategoryManagerInterface)this.mActivity).onDecide(this.mCategory, isChange);
        if (this.mFragment instanceof JDSCategoryManagerInterface)
            ((JDSCategoryManagerInterface)this.mFragment).onDecide(this.mCategory, isChange);

        UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, R.id.view_filterdetail_bg).setVisibility(View.GONE);
        UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, R.id.layout_filterdetail).setVisibility(View.GONE);
    }

    /**
     * Works only while a panel is open. The snapshot is always written back, but the panel is
     * hidden and onCancel is called only when the host is an activity implementing the interface.
     */
    public void cancel() {
        if (this.mTemp != null) {
            this.SelectedMapSet(this.mCategory, this.mTemp);
            this.mTemp = null;

            if (this.mActivity instanceof JDSCategoryManagerInterface) {
                UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, R.id.view_filterdetail_bg).setVisibility(View.GONE);
                UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, R.id.layout_filterdetail).setVisibility(View.GONE);

                ((JDSCategoryManagerInterface)this.mActivity).onCancel(this.mCategory);
            }
        }
    }
    //endregion

    private CategoryManager.CodeAndName[] Category2Array(int category) {
        // Any category other than 1, 2 or 3 leaves the result null.
        CategoryManager.CodeAndName[] res = null;
        switch (category) {
            case 1:         res = this.getAreas(); break;
            case 2:         res = this.getLandmarks(); break;
            case 3:
                // Writing Name into Code on each returned element means ButtonView and the
                // selected map see names as the codes for this category.
                res = this.getHazardCodes();
                // hazard codes are matched by their name
                int length = res.length;
                for (int i = 0; i < length; i++) {
                    CategoryManager.CodeAndName elm = res[i];
                    elm.Code = elm.Name;
                }

                break;
        }
        return res;
    }

    /**
     * Nine row containers, one per pair of buttons; a new list is built on every call.
     */
    private ArrayList<Integer> RowLayoutIDs() {
        ArrayList<Integer> res = new ArrayList<Integer>() {
            {
                add(R.id.layout_filterdetail_button_1);
                add(R.id.layout_filterdetail_button_2);
                add(R.id.layout_filterdetail_button_3);
                add(R.id.layout_filterdetail_button_4);
                add(R.id.layout_filterdetail_button_5);
                add(R.id.layout_filterdetail_button_6);
                add(R.id.layout_filterdetail_button_7);
                add(R.id.layout_filterdetail_button_8);
                add(R.id.layout_filterdetail_button_9);
            }
        };
        return res;
    }

    /**
     * Row-major order: index i is row i/2, column i%2, e.g. index 7 is row 4, second button.
     */
    private ArrayList<Integer> ButtonLayoutIDs() {
        ArrayList<Integer> res = new ArrayList<Integer>() {
            {
                add(R.id.layout_filterdetail_button_1_1);
                add(R.id.layout_filterdetail_button_1_2);
                add(R.id.layout_filterdetail_button_2_1);
                add(R.id.layout_filterdetail_button_2_2);
                add(R.id.layout_filterdetail_button_3_1);
                add(R.id.layout_filterdetail_button_3_2);
                add(R.id.layout_filterdetail_button_4_1);
                add(R.id.layout_filterdetail_button_4_2);
                add(R.id.layout_filterdetail_button_5_1);
                add(R.id.layout_filterdetail_button_5_2);
                add(R.id.layout_filterdetail_button_6_1);
                add(R.id.layout_filterdetail_button_6_2);
                add(R.id.layout_filterdetail_button_7_1);
                add(R.id.layout_filterdetail_button_7_2);
                add(R.id.layout_filterdetail_button_8_1);
                add(R.id.layout_filterdetail_button_8_2);
                add(R.id.layout_filterdetail_button_9_1);
                add(R.id.layout_filterdetail_button_9_2);
            }
        };
        return res;
    }
    /**
     * Finds the button showing the entry whose code matches case-insensitively. It returns null
     * when the category is unknown, empty or has no match, and it uses whichever host the last
     * open call set.
     */
    public View ButtonView(int category, String code) {
        View view = null;
        CodeAndName[] array = this.Category2Array(category);
        if (array != null && array.length != 0) {
            int index = -1;
            for (int i = 0; i < array.length; i++) {
                CodeAndName elm = array[i];
                if (StringUtil.isEqualIgnoreCase(code, elm.Code)) {
                    index = i; break;
                }
            }
            if (index >= 0) {
                ArrayList<Integer> buttonIDs = this.ButtonLayoutIDs();
                view = UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, buttonIDs.get(index));
            }
        }
        return view;
    }
    /**
     * Parallel to ButtonLayoutIDs, so the label for button i is at index i here.
     */
    private ArrayList<Integer> TextViewLayoutIDs() {
        ArrayList<Integer> res = new ArrayList<Integer>() {
            {
                add(R.id.textview_filterdetail_button_1_1);
                add(R.id.textview_filterdetail_button_1_2);
                add(R.id.textview_filterdetail_button_2_1);
                add(R.id.textview_filterdetail_button_2_2);
                add(R.id.textview_filterdetail_button_3_1);
                add(R.id.textview_filterdetail_button_3_2);
                add(R.id.textview_filterdetail_button_4_1);
                add(R.id.textview_filterdetail_button_4_2);
                add(R.id.textview_filterdetail_button_5_1);
                add(R.id.textview_filterdetail_button_5_2);
                add(R.id.textview_filterdetail_button_6_1);
                add(R.id.textview_filterdetail_button_6_2);
                add(R.id.textview_filterdetail_button_7_1);
                add(R.id.textview_filterdetail_button_7_2);
                add(R.id.textview_filterdetail_button_8_1);
                add(R.id.textview_filterdetail_button_8_2);
                add(R.id.textview_filterdetail_button_9_1);
                add(R.id.textview_filterdetail_button_9_2);
            }
        };
        return res;
    }
    /**
     * Finds the label through the button's position in ButtonLayoutIDs; a view whose ID is not in
     * that list is left unchanged.
     */
    private void ButtonSetSelect(View button, boolean flag) {
        ArrayList<Integer> buttonIDs = this.ButtonLayoutIDs();
        int index = buttonIDs.indexOf(button.getId());
        if (index >= 0) {
            TextView textview = (TextView) UIUtil.ViewFindViewByID(this.mActivity, this.mFragment, this.TextViewLayoutIDs().get(index));

            button.setSelected(flag);
            this.TextViewSetSelect(textview, flag);
        }
    }
    /**
     * Selected labels are drawn white and unselected ones in the regular text colour, to contrast
     * with the button's selected and unselected backgrounds set in open.
     */
    private void TextViewSetSelect(TextView textview, boolean flag) {
        if (flag) {
            textview.setTextColor(JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white));
        } else {
            textview.setTextColor(JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_text));
        }
    }
}
