/*
 * Lets the user choose news categories and a keyword. UIInit reads the category list cached by
 * NewsSettingManager and the saved codes. It shows one row per category in up to sixteen fixed
 * layout slots, turns a toggle on when its code is saved, and fills in the keyword. Pressing OK
 * runs SettingUpdate, which saves the checked codes and keyword through NewsSettingManager. The
 * screen closes only if hasSetting then reports a non-empty keyword or at least one code. Row i
 * always maps to element i of mCategoryList, so reading and saving depend on that order.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class NewsSettingActivity extends CommonActivity {

    /**
     * A reference to the manager's list, taken in UIInit. It is null if the manager's load has not
     * finished or returned nothing; in that case SettingUpdate saves nothing.
     */
    private ArrayList<NewsCategoryData> mCategoryList;

    /**
     * 初期化
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set here so that ButtonInit and UIInit can find their views.
        super.onCreate(savedInstanceState, R.layout.activity_news_setting);

        // ボタン初期化
        ButtonInit();

        // UI構成
        UIInit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // 画面ログ
        JDSTrackingManager.getInstance().sendScreenName("ニュース設定");
    }

    /**
     * ボタン初期化
     */
    private void ButtonInit() {
        // OKボタン
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingUpdate();
                // hasSetting reads back from AppSetting, so it sees the values SettingUpdate has
                // just stored.
                if (!NewsSettingManager.getInstance().hasSetting(NewsSettingActivity.this)) {
                    String str = getString(R.string.mynews_msg4);
                    Toast.makeText(NewsSettingActivity.this, str,  Toast.LENGTH_SHORT).show();
                } else {
                    String str = getString(R.string.mynews_msg5);
                    Toast.makeText(NewsSettingActivity.this, str,  Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Maps a zero-based category index to one of sixteen row layouts, for example 0 to
     * layout_category1. no must be between 0 and 15.
     */
    private LinearLayout UILinearLayout(int no) {
        int[] resID = new int[] {
                R.id.layout_category1,  R.id.layout_category2,  R.id.layout_category3,  R.id.layout_category4,
                R.id.layout_category5,  R.id.layout_category6,  R.id.layout_category7,  R.id.layout_category8,
                R.id.layout_category9,  R.id.layout_category10, R.id.layout_category11, R.id.layout_category12,
                R.id.layout_category13, R.id.layout_category14, R.id.layout_category15, R.id.layout_category16,
        };
       return (LinearLayout)findViewById(resID[no]);
    }

    /**
     * Same index mapping as UILinearLayout, returning the title text view for row no.
     */
    private TextView UITextView(int no) {
        int[] resID = new int[] {
                R.id.textview_category1, R.id.textview_category2, R.id.textview_category3, R.id.textview_category4,
                R.id.textview_category5, R.id.textview_category6, R.id.textview_category7, R.id.textview_category8,
                R.id.textview_category9, R.id.textview_category10, R.id.textview_category11, R.id.textview_category12,
                R.id.textview_category13, R.id.textview_category14, R.id.textview_category15, R.id.textview_category16,
        };
        return (TextView)findViewById(resID[no]);
    }
    /**
     * Same index mapping, returning row no's on/off toggle. SettingUpdate uses it to read back the
     * state that UIInit set.
     */
    private ToggleButton UIToggleButton(int no) {
        int[] resID = new int[] {
                R.id.button_category1,  R.id.button_category2,  R.id.button_category3,  R.id.button_category4,
                R.id.button_category5,  R.id.button_category6,  R.id.button_category7,  R.id.button_category8,
                R.id.button_category9,  R.id.button_category10, R.id.button_category11, R.id.button_category12,
                R.id.button_category13, R.id.button_category14, R.id.button_category15, R.id.button_category16,
        };
        return (ToggleButton)findViewById(resID[no]);
    }

    private EditText UIEditText() {
        return (EditText)findViewById(R.id.edittext_keyword);
    }

    /**
     * レイアウト
     */
    private void UIInit() {

        // Keeps the soft keyboard closed when the screen opens, even though the keyword field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // カテゴリリスト取得
        mCategoryList = NewsSettingManager.getInstance().categoryList();

        // コードリスト取得
        ArrayList<String> codeList = NewsSettingManager.getInstance().codeList(this);
        // With no category list there are no rows to show. A toast is shown, and the keyword field
        // is also left unfilled.
        if (mCategoryList == null) {
            LogManager.e("category list is null.");
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        } else {
            // カテゴリ
            for (int i = 0; i < mCategoryList.size(); i++) {
                NewsCategoryData category = mCategoryList.get(i);

                // Only rows that have a category are made visible; rows past the list's size keep
                // their layout visibility.
                UILinearLayout(i).setVisibility(View.VISIBLE);

                TextView textView = UITextView(i);
                textView.setText(category.mTitle);

                // ON/OFF状態設定
                ToggleButton button = UIToggleButton(i);
                // Every toggle starts off and turns on when any saved code equals this category's
                // code; a duplicate saved code changes nothing.
                button.setChecked(false);
                for (String code : codeList) {
                    if (StringUtil.isEqual(category.mCode, code)) {
                        button.setChecked(true);
                        break;
                    }
                }
            }

            // キーワード
            String keyword = NewsSettingManager.getInstance().keyword(this);
            UIEditText().setText(keyword);
        }
    }

    /**
     * 設定更新
     */
    private void SettingUpdate() {

        // Without a category list, neither codes nor keyword are written, so the previously stored
        // values stay in place.
        if (mCategoryList != null) {
            // コードリスト取得
            ArrayList<String> codeList = new ArrayList<>();
            for (int i = 0; i < mCategoryList.size(); i++) {
                NewsCategoryData category = mCategoryList.get(i);

                ToggleButton button = UIToggleButton(i);
                // Toggle i belongs to category i, as set up in UIInit, so its code is collected
                // when checked.
                if (button.isChecked()) {
                    codeList.add(category.mCode);
                }
            }
            // Replaces the whole stored list, so unchecked categories are removed. The saved codes
            // follow category order.
            NewsSettingManager.getInstance().setCodeList(this, codeList);

            // キーワード
            NewsSettingManager.getInstance().setKeyword(this, UIEditText().getText().toString());
        }
    }
}
