/*
 * Provides the Wi-Fi settings screen. A switch turns Free Wi-Fi on or off, and each resume starts
 * a chain of async tasks that share one progress dialog pattern and are registered with
 * JDSAsyncTaskManager under the activity ID. QuestionLoad checks for a Wi-Fi survey only once per
 * activity instance, guarded by mQuestionIsChecked. If a survey exists, QuestionActivity is
 * opened. Otherwise DataLoad refreshes the Wi-Fi list, and ConfigurationUpdate applies the old and
 * new lists to the device configuration, then may open the Wi-Fi selection screen. Whenever device
 * Wi-Fi is off, an alert is shown that closes the screen.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.question.JDSQuestionUtil;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader2;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.configuration.JDSWiFiConfigurationUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiDataManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.select.JDSWiFiSelectManager;

/***********************************************************************/
/*
 * Wi-Fi接続設定のActivityクラスです。
 */
public class JDSWiFiActivity extends CommonActivity {

    /** アンケートのチェックフラグ */
    private boolean mQuestionIsChecked;

    /**
     * 初期化処理を行います。
     * @param savedInstanceState 保存データ
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Passes the Wi-Fi layout to the base class's two-argument onCreate instead of the plain
        // super call.
        super.onCreate(savedInstanceState, R.layout.activity_wifi);
        UIInit();
        // Clears the survey flag so the first onResume performs the survey check.
        QuestionInit();

        // Wi-Fiが無効な場合にアラートを表示する
        if (JDSWiFiCommonUtil.WiFiStateIsEnable() == false) {
            // With isFinish set to true, pressing OK on this alert closes the screen.
            JDSWiFiCommonUtil.AlertWiFiDisabledShow(this, true);
        }
    }

    /**
     * 開始処理を行います。
     */
    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("Wi-Fi");
    }

    /**
     * 画面再表示時に呼ばれます
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. On the first resume with a survey, the survey screen opens. On
        // later resumes mQuestionIsChecked is already true, so hasQuestion stays false and the
        // flow goes straight to DataLoad.
        QuestionLoad();
    }

    /**
     * 画面非表示時に呼ばれます
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * UIの初期化を行います。
     */
    private void UIInit() {
        // Free Wi-Fi のオフ/オンのSwitch
        ((Switch) findViewById(R.id.switch_wifi)).setChecked(JDSWiFiCommonUtil.FreeWiFiIsEnabled());
        ((Switch) findViewById(R.id.switch_wifi)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The switch is set from the stored setting before this listener is attached, so that
            // first setChecked does not trigger it.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (JDSWiFiCommonUtil.WiFiStateIsEnable() == false) {
                    // Wi-Fiが無効な場合にアラートを表示する
                    JDSWiFiCommonUtil.AlertWiFiDisabledShow(JDSWiFiActivity.this, true);
                    // Switchを元の状態に戻す
                    ((Switch) findViewById(R.id.switch_wifi)).setChecked(!b);
                } else {
                    // Wi-Fiをオン/オフする
                    FreeWiFiSetEnabled(b);
                }
            }
        });

        // ガイドのテキストのアンダーラインを入れる
        TextView textViewGuide = (TextView) findViewById(R.id.textview_guide);
        // The underline spans the whole text, from 0 to its length, with no span flags.
        SpannableString spannableString = new SpannableString(textViewGuide.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        textViewGuide.setText(spannableString);
        textViewGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String URL = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_wifi_guide);
                String lang = CommonUtil.getRequestLanguageId();
                // For a non-Japanese language the parameter is appended directly. For example,
                // "en" gives the resource URL followed by "lang=en" with no separator added here.
                if(CommonUtil.LANGID_JP.equals(lang) == false) {
                    URL += "lang=" + lang;
                }
                LogManager.d(String.format("URL[%s]", URL));

                // WebView画面表示
                Intent intent = new Intent(JDSWiFiActivity.this, WebViewActivity.class);
                intent.putExtra("URL", URL);
                startIntent2(intent, true);
            }
        });
    }

    /**
     * 再ロードを行います。
     */
    @SuppressLint("NewApi")
    private void DataLoad() {
        // The task is tied to this activity's ID, the same ID used for the progress dialog.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            private JDSProgressDialog dialog;
            private ArrayList<JDSWiFiData> prevArray;
            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSWiFiActivity.this, JDSWiFiActivity.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(final Void... params) {
                // The list is read before update(), so DataLoadComplete receives the networks as
                // they were before the refresh.
                prevArray = JDSWiFiDataManager.getInstance().array();
                JDSWiFiDataManager.getInstance().update();
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                // Runs on the UI thread after the dialog is dismissed, and hands over the
                // pre-refresh list.
                DataLoadComplete(prevArray);
            }

        };

        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * ロード完了時に呼ばれます。
     */
    private void DataLoadComplete(final ArrayList<JDSWiFiData> prevArray) {

        ArrayList<JDSWiFiData> addArray = JDSWiFiDataManager.getInstance().array();
        // When Free Wi-Fi is off, the new list is empty, so the update only removes what was there
        // before.
        if(JDSWiFiCommonUtil.FreeWiFiIsEnabled() == false) {
            // 無効の場合、追加するWi-Fi空にする
            addArray = new ArrayList<>();
        }

        // 無線LANの更新
        ConfigurationUpdate(prevArray, addArray);
    }

    /**
     * 無線LAN設定を修正します。
     * @param prevArray 旧設定
     * @param addArray 新設定
     */
    @SuppressLint("NewApi")
    public void ConfigurationUpdate(final ArrayList<JDSWiFiData> prevArray, final ArrayList<JDSWiFiData> addArray) {

        // Checked before starting the task. When device Wi-Fi is off, the configuration is left
        // untouched and the screen offers to close.
        if (JDSWiFiCommonUtil.WiFiStateIsEnable() == false) {
            // Wi-Fiが無効な場合にアラートを表示する
            JDSWiFiCommonUtil.AlertWiFiDisabledShow(this, true);
            return;
        }

        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            private JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSWiFiActivity.this, JDSWiFiActivity.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(final Void... params) {

                // 無線LAN設定更新
                JDSWiFiConfigurationUtil.update(prevArray, addArray);

                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                // Free Wi-Fiが有効の場合
                if(JDSWiFiCommonUtil.FreeWiFiIsEnabled()) {

                    // ネットワークの状態が、Wi-Fiの場合は選択画面表示しない
                    JDSNetworkUtil.ReachabilityStatus status = JDSNetworkUtil.status(JDSApplicationManager.getInstance().getApplicationContext());
                    if(status != JDSNetworkUtil.ReachabilityStatus.WiFi) {
                        // Wi-Fi選択画面表示
                        JDSWiFiSelectManager.getInstance().start(JDSWiFiActivity.this, true);
                    }
                }
            }

        };

        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * Free Wi-Fiのオン/オフを設定します。
     * @param flag true: オン, false: オフ
     */
    private void FreeWiFiSetEnabled(boolean flag) {
        // The setting is saved before ConfigurationUpdate runs, because that task's onPostExecute
        // reads FreeWiFiIsEnabled to decide whether to open the selection screen.
        JDSWiFiCommonUtil.FreeWiFiSetEnabled(flag);
        ArrayList<JDSWiFiData> array = JDSWiFiDataManager.getInstance().array();
        if(flag) {
            // Turning on installs every current network with nothing to remove, and records a
            // registration log entry. Turning off removes every current network and adds none.
            ConfigurationUpdate(new ArrayList<JDSWiFiData>(), array);
            // 登録のログ
            JDSGPSLogManager.getInstance().RequestAddWiFiRegist();
        }
        else {
            ConfigurationUpdate(array, new ArrayList<JDSWiFiData>());
        }
    }

    /************************************************************************************************/
    /** アンケート */
    private void QuestionInit() {
        // Reset on each creation, so the survey check runs once per activity instance and not once
        // per resume.
        mQuestionIsChecked = false;
    }

    /**
     * アンケートのロードを行います。
     */
    @SuppressLint("NewApi")
    private void QuestionLoad() {
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            private JDSProgressDialog dialog;
            boolean hasQuestion;

            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSWiFiActivity.this, JDSWiFiActivity.this.ID(), false);
                dialog.show();
                hasQuestion = false;
            }

            @Override
            protected Boolean doInBackground(final Void... params) {

                // アンケートチェックは1回のみ行う
                if(mQuestionIsChecked == true) {
                    return true;
                }
                mQuestionIsChecked = true;

                QuestionDataLoader2 loader = new QuestionDataLoader2();
                // hasQuestion is set only on the first check. On later runs it keeps the false
                // value from onPreExecute.
                hasQuestion = loader.load(JDSQuestionUtil.Type.WiFi);

                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                QuestionLoadComplete(hasQuestion);
            }

        };

        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * ロード完了時に呼ばれます。
     * @param hasQuestion true: アンケートあり, false: アンケートなし
     */
    private void QuestionLoadComplete(boolean hasQuestion) {
        // Each resume leads to either the survey screen or the Wi-Fi data load, never both.
        if(hasQuestion) {
            // アンケート表示
            QuestionStartActivity();
        }
        else {
            // Wi-Fiデータのロード
            DataLoad();
        }
    }

    /**
     * アンケート画面を表示する
     */
    private void QuestionStartActivity() {
        Intent intent = new Intent(this, QuestionActivity.class);
        // The survey type is sent as the enum's ordinal, so the receiving screen must map it back
        // by position. Reordering JDSQuestionUtil.Type would change which type it reads.
        intent.putExtra("TYPE", JDSQuestionUtil.Type.WiFi.ordinal());
        startIntent(intent, true);
    }
}
