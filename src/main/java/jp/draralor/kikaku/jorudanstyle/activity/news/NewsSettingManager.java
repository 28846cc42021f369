/*
 * A process-wide singleton that holds the downloaded news category list and wraps the keyword and
 * category codes kept in AppSetting. load fetches the categories on a pool thread; update then
 * runs on the UI thread and removes stored codes that are no longer in the new list. categoryList
 * returns null until load's background work has finished. The getters and setters make a new
 * AppSetting on each call and do not depend on load.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * ニュース　設定管理
 */
public class NewsSettingManager {

    /**
     * Created eagerly when the class is loaded; getInstance always returns this same object.
     */
    private static NewsSettingManager ourInstance = new NewsSettingManager();

    /**
     * Written on a pool thread in load and read on the UI thread. It is null before the first load
     * completes, or when the loader returns null.
     */
    private ArrayList<NewsCategoryData> mNewsCategoryList;

    public static NewsSettingManager getInstance() {
        return ourInstance;
    }

    private NewsSettingManager() {
    }

    /**
     * カテゴリ一覧読込
     */
    public void load(final Context context) {

        LogManager.i("");

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                NewsCategoryDataLoader loader = new NewsCategoryDataLoader();
                // Replaces any earlier list, even with null, so a failed reload discards
                // categories that loaded before.
                mNewsCategoryList = loader.load(context);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                // Runs on the UI thread after the list has been assigned, so update sees the new
                // value.
                update(context);
            }

        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * カテゴリ更新時処理
     */
    private void update(final Context context) {

        LogManager.i("");

        // A null list leaves the stored codes untouched instead of clearing them.
        if (mNewsCategoryList == null) {
            LogManager.e("category list is null.");
        } else {
            // 設定済みコード
            AppSetting setting = new AppSetting(context);
            // Keeps each stored code that matches some category, in stored order. For example,
            // stored ["A","C"] against categories A and B saves ["A"]. The break stops the search
            // at the first match.
            ArrayList<String> codeList = setting.MyNewsCodeList();
            ArrayList<String> codeList2 = new ArrayList<>();
            for (String code : codeList) {
                for (NewsCategoryData categoryData : mNewsCategoryList) {
                    if (StringUtil.isEqual(code, categoryData.mCode)) {
                        // 存在しているコードのみ戻す
                        codeList2.add(code);
                        break;
                    }
                }
            }
            setting.setMyNewsCodeList(codeList2);
        }
    }

    /**
     * カテゴリリスト
     */
    public ArrayList<NewsCategoryData> categoryList() {
        return mNewsCategoryList;
    }

    /**
     * 設定済み判定
     */
    public boolean hasSetting(final Context context) {
        AppSetting setting = new AppSetting(context);
        ArrayList<String> codeList = setting.MyNewsCodeList();
        String keyword = setting.MyNewsKeyword();
        // Setting either one counts. For example, an empty keyword with an empty code list gives
        // false, while an empty keyword with ["A"] gives true.
        return (!StringUtil.isEmpty(keyword) || !CommonUtil.isListEmpty(codeList));
    }

    /**
     * キーワード
     */
    public String keyword(final Context context) {
        AppSetting setting = new AppSetting(context);
        return setting.MyNewsKeyword();
    }

    /**
     * キーワード登録
     */
    public void setKeyword(final Context context, String keyword) {
        AppSetting setting = new AppSetting(context);
        setting.setMyNewsKeyword(keyword);
    }

    /**
     * コードリスト
     */
    public ArrayList<String> codeList(final Context context) {
        AppSetting setting = new AppSetting(context);
        return setting.MyNewsCodeList();
    }

    /**
     * コードリスト　登録
     */
    public void setCodeList(final Context context, ArrayList<String> codeList) {
        AppSetting setting = new AppSetting(context);
        setting.setMyNewsCodeList(codeList);
    }

}
