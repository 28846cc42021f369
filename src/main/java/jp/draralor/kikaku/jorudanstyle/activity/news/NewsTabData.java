/*
 * Describes one news tab built from server fields. The constructor maps the type string to Type,
 * fills in white when the text or focus colour is empty, and builds a StateListDrawable for the
 * tab background. isEqual compares title, type, colour, category and URL, and IsEqualList applies
 * it pair by pair in order. The text colour, focus colour and drawable do not count toward
 * equality.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * ニュースタブ
 */
public class NewsTabData {

    /**
     * String2Type maps any unrecognised type string to News.
     */
    public enum Type {
        New,
        MyNews,
        Web,
        News,
        Bosai,

    }
    public String mTitle;

    public Type mType;
    public String mColor;           // 色　HTMLカラー
    public String mTextColor;       // テキスト色　HTMLカラー
    public String mFocusColor;      // フォーカス枠色　HTMLカラー
    /**
     * Built once in the constructor from mColor and mFocusColor; later changes to those fields do
     * not update it.
     */
    public StateListDrawable mBackgroundDrawable;

    public String mCategory;
    public String mURL;

    public NewsTabData(Context context, String title, String type, String color, String textColor, String focusColor,
                       String category, String url) {

        mTitle = title;
        mType = String2Type(type);
        mColor = color;
        mTextColor = textColor;
        // An empty text colour falls back to white, "#FFFFFF".
        if (StringUtil.isEmpty(mTextColor)) {
            // 取得不正の場合
            mTextColor = "#FFFFFF";
        }
        mFocusColor = focusColor;
        if (StringUtil.isEmpty(mFocusColor)) {
            // 取得不正の場合
            mFocusColor = "#FFFFFF";
        }

        // 背景ドローアブル作成
        GradientDrawable drawableA = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException for an empty or malformed string.
        // mColor has no fallback, so a missing "color" makes this constructor throw.
        drawableA.setColor(Color.parseColor(mColor));
        GradientDrawable drawableB = new GradientDrawable();
        // The pressed state uses the app's gray color resource, read as a string and parsed.
        drawableB.setColor(Color.parseColor(context.getString(R.color.color_gray2)));
        GradientDrawable drawableC = new GradientDrawable();
        drawableC.setColor(Color.parseColor(mColor));
        // A 6-pixel border in the focus colour marks the selected tab.
        drawableC.setStroke(6, Color.parseColor(mFocusColor));   // 6px

        // セレクター作成
        StateListDrawable drawableList = new StateListDrawable();
        // 非押下＆非選択
        drawableList.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_selected}, drawableA);
        // 押下時
        drawableList.addState(new int[]{ android.R.attr.state_pressed}, drawableB);
        // 非押下＆選択時
        drawableList.addState(new int[]{ -android.R.attr.state_pressed, android.R.attr.state_selected}, drawableC);

        // The three state sets cover every pressed/selected combination. Pressed uses the gray
        // fill whatever the selection; unpressed and selected uses the bordered fill; unpressed
        // and unselected uses the plain fill.
        mBackgroundDrawable = drawableList;

        mCategory = category;
        mURL = url;
    }

    /**
     * 文字列　＞　タイプ変換
     * @param str
     * @return
     */
    private static Type String2Type(String str) {
        // Matching ignores case, so "MyNews" and "MYNEWS" both give MyNews. Any other value,
        // "news" included, ends in the News branch.
        if (StringUtil.isEqualIgnoreCase(str, "new")) {
            return Type.New;
        } else if (StringUtil.isEqualIgnoreCase(str, "mynews")) {
            return Type.MyNews;
        } else if (StringUtil.isEqualIgnoreCase(str, "web")) {
            return Type.Web;
        } else if (StringUtil.isEqualIgnoreCase(str, "bosai")) {
            return Type.Bosai;
        } else {
            return Type.News;
        }
    }

    /**
     * 等価判断
     * @param data
     * @return  true:等価、false:非等価
     */
    public boolean isEqual(NewsTabData data) {
        // mTextColor, mFocusColor and the drawable are left out, so tabs differing only in those
        // count as equal.
        if (StringUtil.isEqual(mTitle, data.mTitle) &&
                mType == data.mType &&
                StringUtil.isEqual(mColor, data.mColor) &&
                StringUtil.isEqual(mCategory, data.mCategory) &&
                    StringUtil.isEqual(mURL, data.mURL)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * リスト等価判断
     * @param listA
     * @param listB
     * @return  true:等価、false:非等価
     */
    public static boolean IsEqualList(List<NewsTabData> listA, List<NewsTabData> listB) {
        // Two empty lists (as judged by isListEmpty) are equal, and one empty list makes the
        // result false. Otherwise elements are compared by position, so the same tabs in a
        // different order are not equal.
        boolean result = false;
        if (CommonUtil.isListEmpty(listA) && CommonUtil.isListEmpty(listB)) {
            result = true;
        } else if (!CommonUtil.isListEmpty(listA) && !CommonUtil.isListEmpty(listB)) {
            if (listA.size() != listB.size()) {
                result = false;
            } else {
                result = true;
                for (int i = 0; i < listA.size(); i++) {
                    NewsTabData elmA = listA.get(i);
                    NewsTabData elmB = listB.get(i);

                    if (!elmA.isEqual(elmB)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
