/*
 * Shows the stamp registration form as a preference screen and submits it. The build target picks
 * one of two XML layouts and field sets. Form values are read back from default SharedPreferences,
 * where the preference items store them. They are combined with the group ID and stamp count held
 * by the host activity into a JDSStampSettingData. An AsyncTask sends that data behind a progress
 * dialog. A non-empty returned ID is stored through JDSStampSettingDataManager and the screen
 * closes; an empty one shows an error toast.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.regist;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.preference.JDSFPDialogPreference;
import jp.draralor.kikaku.jorudanstyle.common.preference.JDSPreferenceButton;

/**
 * スタンプ利用登録Activityのfragment
 */
public class JDSStampRegistFragment  extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initPreference and doRegist branch on the same build-target check, so the preference
        // keys they look up exist in the XML loaded here.
        if ( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman ) {
            addPreferencesFromResource(R.xml.preference_stamp_regist_yam);
        } else {
            addPreferencesFromResource(R.xml.preference_stamp_regist);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate has loaded the preference XML, so findPreference can find the items
        // this configures.
        this.initPreference();
    }

    /**
     * Preferenceの初期化
     */
    private void initPreference() {

        // 各項目を初期化
        if ( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman ) {
            this.initPreferenceYamaman();
        } else {
            this.initPreferenceGeneral();
        }

        // 登録ボタン
        JDSPreferenceButton button = (JDSPreferenceButton) this.findPreference("button_ok");
        button.setText(this.getActivity().getString(R.string.regist));
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                doRegist();
            }
        });
    }

    /**
     * Preferenceの初期化（汎用系）
     */
    private void initPreferenceGeneral() {
        // 性別
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_gender, true);

        // 地域
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_area, true);
    }

    /**
     * Preferenceの初期化（専用ビルド向け）
     */
    private void initPreferenceYamaman() {
        // 性別
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_gender, true);

        // 地域
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_place, true);

        // FP番号
        JDSFPDialogPreference fpPref = (JDSFPDialogPreference) this.findPreference( this.getString(R.string.pref_key_stamp_fp) );
        // Read from the same default SharedPreferences the form writes to, so the summary shows
        // the last stored FP value.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String fp = sharedPref.getString(this.getString(R.string.pref_key_stamp_fp), "");
        // 未設定の場合は「未設定」と表示
        fpPref.setSummary( this.getString(R.string.unset) );
        // Example: a stored value of "123" shows "FP123"; an empty or missing value keeps the
        // unset text set just above.
        if ( !StringUtil.isEmpty(fp) ) {
            // 設定されているときだけ「設定したIDの後ろにFPをつける」
            fpPref.setSummary( "FP" + fp );
        }
    }

    /**
     * 利用登録を行う
     */
    private boolean doRegist() {
        // Same build-target branch as initPreference, so the keys read on submit match the form
        // that was shown.
        if ( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman ) {
            this.doRegistYamaman();
        } else {
            this.doRegistGeneral();
        }

        return true;
    }

    /**
     * 利用登録を行う（汎用系）
     */
    private boolean doRegistGeneral() {
        // This cast requires the host to be JDSStampRegistPreferenceActivity, which supplies the
        // group ID and stamp count.
        JDSStampRegistPreferenceActivity activity = (JDSStampRegistPreferenceActivity) this.getActivity();

        // まずはパラメータを作成する
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Gender and area default to "" when never chosen, but they go through Integer.parseInt
        // below, so the stored values must be numeric strings.
        String gender = sharedPref.getString(this.getString(R.string.pref_key_stamp_gender), "");
        String area = sharedPref.getString(this.getString(R.string.pref_key_stamp_area), "");
        String note = sharedPref.getString(this.getString(R.string.pref_key_stamp_foreign), "");
        // スタンプ利用開始日
        String startDate = JDSStampSettingData.getDateStringForRegist(Calendar.getInstance());

        // Group ID and stamp number come from the activity's intent extras, and startDate is the
        // current date formatted by getDateStringForRegist.
        JDSStampSettingData data = JDSStampSettingData.create(activity.getGroupID(), Integer.parseInt(gender), Integer.parseInt(area), note, startDate, activity.getSettingStampNum());

        // APIをバックグラウンドで投げる
        this.sendRegistAPIOnBackgroud(data);

        return true;
    }

    /**
     * 利用登録を行う（専用ビルド向け）
     */
    private boolean doRegistYamaman() {
        JDSStampRegistPreferenceActivity activity = (JDSStampRegistPreferenceActivity) this.getActivity();

        // まずはパラメータを作成する
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Mirrors the general path, with place in place of area plus the FP number; gender and
        // place are again parsed as integers.
        String gender = sharedPref.getString(this.getString(R.string.pref_key_stamp_gender), "");
        String place  = sharedPref.getString(this.getString(R.string.pref_key_stamp_place), "");
        String note   = sharedPref.getString(this.getString(R.string.pref_key_stamp_foreign), "");
        String fp     = sharedPref.getString(this.getString(R.string.pref_key_stamp_fp), "");

        // スタンプ利用開始日
        String startDate = JDSStampSettingData.getDateStringForRegist(Calendar.getInstance());

        JDSStampSettingData data = JDSStampSettingData.createYamaman(activity.getGroupID(), Integer.parseInt(gender), Integer.parseInt(place), note, fp, startDate, activity.getSettingStampNum());

        // APIをバックグラウンドで投げる
        this.sendRegistAPIOnBackgroud(data);

        return true;
    }

    /**
     * バックグラウンドで事前登録APIを投げる
     * @param data 事前登録データ
     */
    @SuppressLint("NewApi")
    private void sendRegistAPIOnBackgroud(final JDSStampSettingData data) {
        // The dialog field lives in the task so onPreExecute and onPostExecute, both on the main
        // thread, share it; doInBackground runs on a worker thread.
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                this.dialog = new JDSProgressDialog(JDSStampRegistFragment.this.getActivity(), true);
                this.dialog.show();
            }

            @Override
            protected String doInBackground(Void... prms) {
                JDSStampDataLoader dataLoader = new JDSStampDataLoader();
                // The network request runs off the main thread and returns the registration ID; an
                // empty result is later treated as failure.
                return dataLoader.doPreRegist(JDSStampRegistFragment.this.getActivity(), data);
            }

            @Override
            protected void onPostExecute(String registID) {
                try {
                    // The result is handled only while the dialog is still showing, so if the
                    // dialog was dismissed first, the response is dropped.
                    if (this.dialog.isShowing()) {
                        sendRegistAPIFinishOnMainThread(data, registID);
                    }
                    this.dialog.dismiss();
                } catch (Exception e) {

                }
            }
        };
        // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queueing it on
        // the default serial executor. The NewApi suppression covers this call.
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * APIを投げた後、メインスレッドで処理
     * @param data 事前登録データ
     * @param registID 事前登録結果
     */
    private void sendRegistAPIFinishOnMainThread(JDSStampSettingData data, String registID) {
        // 空ならエラートースト
        if ( StringUtil.isEmpty(registID) ) {
            // 登録失敗
            Toast.makeText(getActivity(), getActivity().getString(R.string.regist_error), Toast.LENGTH_LONG).show();
        } else {
            // 事前登録結果のIDを利用数設定データに設定して保存
            data.mPreID = registID;
            // The ID is written into data before set, so the stored entry carries it; save comes
            // after set so the persisted state includes this entry.
            JDSStampSettingDataManager.getInstance().set(getActivity(), data);
            JDSStampSettingDataManager.getInstance().save(getActivity());

            // 登録画面を閉じる
            getActivity().finish();
            // The fragment is not detached the moment finish() is called, so getActivity() still
            // returns a context for the toast.
            Toast.makeText(getActivity(), getActivity().getString(R.string.regist_success), Toast.LENGTH_LONG).show();
        }
    }
}
