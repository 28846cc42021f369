/*
 * Runs the app's first-launch setup as a chain of checks, then marks setup complete. startInit
 * pre-marks the checks that the build configuration or resources turn off, then calls doInit.
 * doInit runs the first unfinished check in a fixed order. Each check either marks itself done and
 * calls doInit again, or waits on a dialog, another activity or an AsyncTask whose callback does
 * so. Results from launched activities come back through onActivityResult, which sets the matching
 * flag and re-enters doInit. The check flags and mState are shared by all of these, and onResume
 * can restart parts of the chain once mState is no longer Processing.
 */
package jp.draralor.kikaku.jorudanstyle.activity.initial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.launch.RestartActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.JDSQuestionUtil;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader2;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogFLPManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.filecleanup.JDSFileCleanupManager;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorServiceManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;

/**
 * The setup chain and the resume-time reloads run only when the four-argument onCreate receives
 * isInit true. With false, the class behaves like its base activity apart from the build-type
 * setup.
 */
public class InitialActivity extends CommonActivity {
    /**
     * Request codes for startActivityForResult and the Play services error dialog.
     * onActivityResult matches on them to know which check has returned, so they must stay
     * distinct.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int TOS_REQUEST                      = 9002;
    private static final int QUESTION_REQUEST                 = 9004;

    /**
     * Setup progress: None after onCreate, Processing from the first doInit until every check flag
     * is set, then Complete. onResume reads it so it does not restart the chain while a step is
     * still pending.
     */
    private CommonUtil.State mState;
    /**
     * One flag per step of doInit; a step runs while its flag is false. The chain ends when every
     * flag is true, except checkedNodeList, which counts only when enable_noriake_touch is set.
     * startInit pre-sets the flags of steps that are turned off.
     */
    private boolean          checkedGooglePlay = false;
    private boolean          checkedPushRegist = false;
    private boolean          checkedGPSConfirm = false;
    private boolean          checkedSendGPS = false;
    private boolean          checkedTosConfirm = false;
    private boolean          checkedNodeList = false;
    private boolean         checkedQuestion = false;
    private boolean         checkedFileCleanup = false;
    private boolean    checkedAppConfig = false;
    /**
     * Set while the GPS-sending dialog is showing, so that a second doInit pass, for example from
     * onResume, does not open a second dialog; both dialog buttons clear it.
     */
    private boolean     checkSendGPSProcessing = false;
    /**
     * Remembers isInit from onCreate; onResume does nothing beyond the base class when it is
     * false.
     */
    private boolean              mIsInit;

    // /////////////////////////////////////////
    // LifeCycle
    // /////////////////////////////////////////
    /**
     * 画面生成.
     *
     * @param savedInstanceState
     * @param resourceID
     * @param isInit
     */
    protected void onCreate(final Bundle savedInstanceState, final int resourceID, final boolean enableMenu, final boolean isInit) {
        // ビルドタイプの初期化
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));

        // The build type is set before this point so that every JDSBuildConfig flag read by
        // startInit, and later by onResume, reflects the configured build.
        super.onCreate(savedInstanceState, resourceID, enableMenu);
        // The state must be reset before startInit, because the first InitialStateSet in doInit
        // compares against it to decide whether to report a change.
        InitialStateInit();
        this.mIsInit = isInit;
        if (isInit) {
            startInit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogManager.i("");
        if (mIsInit) {
            // 乗り場・バス停リソースの読み込み
            if (this.checkedNodeList) {
                // Once the bus-stop step has run, each later resume reloads that data
                // asynchronously, but only when the feature resource is on.
                boolean bEnableNoriaKeTouch = getResources().getBoolean(R.bool.enable_noriake_touch);
                if (bEnableNoriaKeTouch) {
                    JDSNodeDataManager.getInstance().loadAsync(getApplicationContext());
                }
            }
            boolean doInit = false;
            // アプリ設定ファイルの読み込み
            if (JDSBuildConfig.isEnableDynamicAppConfig()) {
                // While Processing, a dialog, activity or task is still outstanding and will call
                // doInit itself, so nothing is restarted. After Complete, the app-config flag is
                // cleared, so doInit passes through every finished step and reloads the config on
                // each resume.
                if ((InitialStateGet() != CommonUtil.State.Processing)) {
                    this.checkedAppConfig = false;
                    doInit = true;
                }
            }
            if (doInit) {
                doInit();
            }
        }
    }

    // /////////////////////////////////////////
    // 初期化状態
    // /////////////////////////////////////////
    private void InitialStateInit() {
        LogManager.d("");
        mState = CommonUtil.State.None;
    }

    /**
     * Stores the new state and calls InitialStateOnChange only when it differs. The Processing set
     * by every doInit pass is therefore reported once, not once per step.
     */
    private void InitialStateSet(final CommonUtil.State newState) {
        Boolean exec = (mState != newState);
        mState = newState;
        if (exec) {
            InitialStateOnChange(newState);
        }
    }

    /**
     * 状態取得.
     *
     * @return 状態.
     */
    public CommonUtil.State InitialStateGet() {
        return mState;
    }

    /**
     * 状態変化時.
     *
     * @param newState
     */
    protected void InitialStateOnChange(final CommonUtil.State newState) {
        // Hook for subclasses to react to Processing or Complete; here it only logs the new state.
        LogManager.d("state[" + newState.toString() + "]");
    }

    // /////////////////////////////////////////
    // public
    // /////////////////////////////////////////
    /**
     * 初期化開始.
     */
    protected void startInit() {
        outputLaunchLog();

        final AppSetting setting = new AppSetting(this);

        // The node manager is initialized here; its data is loaded later by checkNodeList or by
        // onResume.
        JDSNodeDataManager.getInstance().init(getApplicationContext());

        // StepSensorManagerの初期化
        if (JDSBuildConfig.isEnableStepSensor()) {
            // Google Fitの実装が有効の場合、初期化しない
            boolean isGoogleFit
                 = (new AppSetting(JDSApplicationManager.getInstance().getApplicationContext())).GoogleFitAlways();
            // The step-sensor service starts only when the feature is built in and the stored
            // GoogleFitAlways setting is off.
            if (!isGoogleFit) {
                // StepSensorServiceの開始
                JDSStepSensorServiceManager.getInstance().start();
            }
        }

        // push通知が無効の場合、確認済みにする
        if (!getResources().getBoolean(R.bool.enable_push_notification)) {
            // With push turned off by the resource, doInit never shows the push dialog.
            this.checkedPushRegist = true;
        }

        // GPSログの送信許可
        this.checkedSendGPS = true;

        // checkedSendGPS was set true above and is cleared only when GPS logging is built in, so
        // the send-GPS step runs only then. A stored sendGPSState of 1 is consent from an earlier
        // launch, so location logging starts at once. A state of 0 is asked about later in
        // checkSendGPSConfirm.
        if (JDSBuildConfig.isEnableGPSLog()) {
            this.checkedSendGPS = false;

            // GPSLogManagerの初期化
            JDSGPSLogManager.getInstance().init();

            // GPSログの送信許可を調べる
            if (setting.sendGPSState() == 1) {
                // サービス起動
                JDSGPSLogFLPManager.getInstance().start();
            }
        }

        // 質問機能の初期化
        if ((!JDSBuildConfig.isEnableQuestionTopLegacy())
                && (!JDSBuildConfig.isEnableQuestionTop())) {
            // 無効の場合、チェック済みにする
            this.checkedQuestion = true;

        }

        // 動的アプリ設定ファイルの初期化
        this.checkedAppConfig = !JDSBuildConfig.isEnableDynamicAppConfig();

        // 戻るボタンの非表示
        final ImageButton btnBack = (ImageButton)findViewById(R.id.button_global_back);
        // The back button is hidden while setup runs; the layout may lack the view, so it is
        // looked up and checked for null.
        if (btnBack != null) {
            btnBack.setVisibility(View.INVISIBLE);
        }

        // 初期化開始
        doInit();
    }

    /**
     * log.
     */
    protected void outputLaunchLog() {
        LogManager.i("##################################################");
        final AppSetting setting = new AppSetting(this);
        LogManager.i("DraralorStyle.aar ver 1.0.0(1)");
        LogManager.i("buildConfig : " + JDSBuildConfig.getBuildConfigName());
        LogManager.i("buildTarget : " + JDSBuildConfig.getBuildTargetName(this));
        LogManager.i("lang : " + CommonUtil.getCurrentLanguageID());
        LogManager.i("UUID :" + setting.UUID());
        LogManager.i("");
        LogManager.i("PUSH : " + (getResources().getBoolean(R.bool.enable_push_notification)));
        LogManager.i("GOOGLE ANALYTICS : " + (JDSBuildConfig.isEnableGoogleAnalytics()));
        LogManager.i("GPSLOG :" + (JDSBuildConfig.isEnableGPSLog()));
        LogManager.i("WEEK WEATHER :" + (JDSBuildConfig.isEnableWeekWeather()));
        LogManager.i("OSM ROUTE : " + (JDSBuildConfig.isEnableOSMRoute()));
        LogManager.i("DYNAMIC CODE : " + (JDSBuildConfig.isEnableDynamicCode()));
        LogManager.i("STEP SENSOR : " + (JDSBuildConfig.isEnableStepSensor()));
        LogManager.i("PHONE NUMBER SEARCH : " + (JDSBuildConfig.isEnablePhoneNumber()));
        // The stamp rally is logged as enabled when its setting-key string resource is not empty.
        boolean enableStampRally = !StringUtil.isEmpty(getResources().getString(R.string.stamp_setting_key));
        LogManager.i("STAMP : " + enableStampRally);
        LogManager.i("##################################################");
    }

    /**
     * 乗り場・バス停リソース読み込み済みフラグの設定.
     *
     * @param flg フラグ.
     */
    protected void SetCheckedNodeList(final boolean flg) {
        // Lets subclasses mark the bus-stop step done before doInit reaches it. onResume also
        // reads this flag to decide whether to reload that data.
        this.checkedNodeList = flg;
    }

    // ///////////////////////////////////////////////////////
    // 遷移先から戻ってきたときに呼ばれる
    // ///////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Play services and terms flags are set only on RESULT_OK, so a cancelled dialog or
        // terms screen is checked again by the doInit below. The question screen counts as done
        // whatever its result code.
        if ((PLAY_SERVICES_RESOLUTION_REQUEST == requestCode)
                && (Activity.RESULT_OK == resultCode)) {
            checkedGooglePlay = true;
        }
        if ((TOS_REQUEST == requestCode)
                && (Activity.RESULT_OK == resultCode)) {
            checkedTosConfirm = true;
        }

        if (QUESTION_REQUEST == requestCode) {
            checkedQuestion = true;
        }

        // doInit runs after every returning activity, including request codes not handled here,
        // and resumes at the first unset flag.
        doInit();
    }

    // ///////////////////////////////////////////////////////
    // 初期化
    // ///////////////////////////////////////////////////////
    protected void doInit() {
        // Each call runs only the first unfinished step, and a finished step calls doInit again,
        // so the order below is the setup order. For example, a returning user with terms
        // accepted, Play services available and the push question answered passes those steps in
        // one call stack. The chain stops at the first step that has to wait, such as file cleanup
        // or app config.
        InitialStateSet(CommonUtil.State.Processing);
        if (!checkedTosConfirm) {// 利用規約同意
            checkTosConfirm();
        } else if (!checkedGooglePlay) {// GooglePlayサービス有無
            checkGooglePlay();
        } else if (!checkedGPSConfirm) {// GPS確認
            checkGPSConfirm();
        } else if (!checkedSendGPS) {// GPS送信確認
            checkSendGPSConfirm();
        } else if (!checkedPushRegist) {// プッシュ通知登録
            checkPushRegist();
        } else if (!checkedFileCleanup) {// ファイルクリーンナップ
            checkFileCleanup();
        } else if (!checkedQuestion) {// 質問機能
            checkQuestion();
        } else if (!checkedNodeList && getResources().getBoolean(R.bool.enable_noriake_touch)) {// 乗り場・バス停リソースの読み込み
            checkNodeList();
        } else if (!checkedAppConfig) {// アプリ設定ファイルの読み込み
            checkAppConfig();
        } else {
            // Reached only when every required flag is true. From Complete, onResume may clear
            // checkedAppConfig and run the chain again.
            InitialStateSet(CommonUtil.State.Complete);
        }

    }

    // /////////////////////////////////////////
    // 利用規約同意
    // /////////////////////////////////////////
    /**
     * 利用規約同意確認.
     */
    void checkTosConfirm() {
        LogManager.d("TOS CONFIRM CHECK START");

        final AppSetting setting = new AppSetting(this);
        // Without stored acceptance, the terms screen is started for a result; its answer arrives
        // in onActivityResult, not here.
        if (!setting.ConfirmKiyaku()) {
            final Intent intent = new Intent(this, TosActivity.class);
            intent.putExtra("CONFIRM_TOS", true);
            startActivityForResult(intent, TOS_REQUEST);
        } else {
            LogManager.d("TOS CONFIRM CHECK OK");
            checkedTosConfirm = true;
            doInit();
        }
    }

    // /////////////////////////////////////////
    // GooglePlayサービス有無
    // /////////////////////////////////////////
    private void checkGooglePlay() {
        LogManager.d("GOOGLE PLAY SERVICE CHECK START");
        final int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            LogManager.d("GOOGLE PLAY SERVICE CHECK OK");
            checkedGooglePlay = true;
            doInit();
        } else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        } else {
            LogManager.w("This device is not supported.");
            finish();
        }

    }

    // /////////////////////////////////////////
    // GPS確認
    // /////////////////////////////////////////
    void checkGPSConfirm() {
        LogManager.d("GPS CHECK START");

        // The location service is set up only when the base activity has no API client yet. The
        // step is marked done without waiting for it.
        if (GoogleAPIClient() == null) {
            initLocationService();
        }

        checkedGPSConfirm = true;
        doInit();
    }

    // /////////////////////////////////////////
    // GPS送信確認
    // /////////////////////////////////////////
    void checkSendGPSConfirm() {
        LogManager.d("SEND GPS CHECK START");

        final AppSetting setting = new AppSetting(this);

        // 未設定の場合はダイアログを出す
        if (setting.sendGPSState() == 0) {

            // A sendGPSState of 0 means not yet answered. If a dialog is already open, this call
            // returns and the pending button press moves the chain on.
            if (checkSendGPSProcessing) {
                // ダイアログ処理中の場合何もしない
                return;
            }
            // ダイアログ処理中
            checkSendGPSProcessing = true;

            // 確認無効？
            if (!JDSBuildConfig.isEnableGPSLogConfirm()) {
                // With confirmation turned off in the build, consent is stored as 1 and logging
                // starts without asking.
                checkSendGPSProcessing = false;
                // 任意設定
                setting.setSendGPSState(1);
                // GPS送信の開始
                JDSGPSLogFLPManager.getInstance().start();
                // 次へ進む
                doInit();
                return;
            }

            final AlertDialog.Builder dialog =
                CommonUtil.AlertDialogBuilder(
                    this, false, getString(R.string.title_gps_confirm), getString(R.string.gps_log_mes));
            // Neither button sets checkedSendGPS itself. After storing 1 (yes, logging started) or
            // 2 (no), doInit calls this method again; the state is no longer 0, so the else branch
            // marks the step done.
            dialog.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final AppSetting setting = new AppSetting(InitialActivity.this);

                    // ダイアログ処理中の解除
                    checkSendGPSProcessing = false;
                    // 任意設定
                    setting.setSendGPSState(1);
                    // GPS送信の開始
                    JDSGPSLogFLPManager.getInstance().start();
                    // 次へ進む
                    doInit();

                }
            });
            dialog.setNegativeButton(R.string.common_comfirm_ng, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final AppSetting setting = new AppSetting(InitialActivity.this);

                    // ダイアログ処理中の解除
                    checkSendGPSProcessing = false;
                    // 任意設定
                    setting.setSendGPSState(2);
                    // 次へ進む
                    doInit();
                }
            });
            dialog.show();
        } else {
            LogManager.d("SEND GPS CHECK END");
            checkedSendGPS = true;
            doInit();
        }
    }

    // /////////////////////////////////////////
    // push登録
    // /////////////////////////////////////////
    @SuppressLint("NewApi")
    private void checkPushRegist() {
        LogManager.d("PUSH CHECK START");

        final AppSetting setting = new AppSetting(this);

        // ConfirmPush records only that the question was answered; SetPush in each button stores
        // the actual choice.
        if (!setting.ConfirmPush()) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setCancelable(false);					// キャンセル不可
            alertDialog.setTitle(R.string.title_push_confirm);
            alertDialog.setMessage(getString(R.string.app_name) + " " + getString(R.string.msg_push_confirm));
            alertDialog.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    LogManager.d("PUSH CHECK OK");

                    final AppSetting setting = new AppSetting(InitialActivity.this);
                    setting.SetConfirmPush(true);
                    setting.SetPush(true);

                    // アプリ再起動
                    if (JDSBuildConfig.isEnableOriginalOnlineMapTileForXML()) {
                        // When the original-map-tile option is on, either answer starts
                        // RestartActivity instead of continuing. Whichever doInit runs next finds
                        // ConfirmPush set and marks the step without asking.
                        final Context context = JDSApplicationManager.getInstance().getApplicationContext();
                        final Intent intent = RestartActivity.createIntent(context);
                        context.startActivity(intent);
                    } else {
                        // doInit re-enters this method, which now takes the else branch and sets
                        // checkedPushRegist.
                        doInit();
                    }
                }
            });
            alertDialog.setNegativeButton(R.string.common_comfirm_ng, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    LogManager.d("PUSH CHECK OK");
                    final AppSetting setting = new AppSetting(InitialActivity.this);
                    setting.SetConfirmPush(true);
                    setting.SetPush(false);

                    // アプリ再起動
                    if (JDSBuildConfig.isEnableOriginalOnlineMapTileForXML()) {
                        final Context context = JDSApplicationManager.getInstance().getApplicationContext();
                        final Intent intent = RestartActivity.createIntent(context);
                        context.startActivity(intent);
                    } else {
                        doInit();
                    }
                }
            });
            alertDialog.show();
        } else {
            LogManager.d("PUSH CHECK OK");
            checkedPushRegist = true;
            doInit();
        }
    }

    // /////////////////////////////////////////
    // 乗り場・バス停関係
    // /////////////////////////////////////////
    @SuppressLint("NewApi")
    private void checkNodeList() {
        // The flag is set before loading and doInit continues at once, so setup does not wait for
        // the bus-stop data.
        checkedNodeList = true;

        // 非同期読み込み
        JDSNodeDataManager.getInstance().loadAsync(getApplicationContext());
        doInit();
    }

    // /////////////////////////////////////////
    // ファイルクリーンナップ
    // /////////////////////////////////////////
    void checkFileCleanup() {
        LogManager.i("FILE CLEANUP START");
        final AppSetting setting = new AppSetting(this);
        // アプリのバージョンを調べる
        final String ver = CommonUtil.getVersionName(this);
        // バージョンが一致したら、クリーンナップしない
        if (StringUtil.isEqualIgnoreCase(ver, setting.FileCleanupAppVersion())) {
            // Cleanup runs once per app version. The stored version name matches the current one,
            // ignoring case, only after an earlier run finished or found nothing to remove; after
            // an update the names differ and cleanup runs again.
            LogManager.i("FILE CLEANUP NO NEED");
            checkedFileCleanup = true;
            doInit();
            return;
        }

        // クリーンナップするファイルリストの作成
        final ArrayList<File> files = JDSFileCleanupManager.getInstance().files(this);

        // An empty target list still stores the current version, so the list is not rebuilt on
        // later launches of the same version.
        if (CommonUtil.isListEmpty(files)) {
            LogManager.i("FILE CLEANUP TARGET IS EMPTY.");
            setting.SetFileCleanupAppVersion(CommonUtil.getVersionName(InitialActivity.this));
            checkedFileCleanup = true;

            doInit();
            return;
        }
        // 非同期でクリーンナップする
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            JDSProgressDialog dialog;

            // /////////////////////////////////////
            // 非同期実行準備
            // /////////////////////////////////////
            @Override
            protected void onPreExecute() {
                // A non-cancellable progress dialog covers the screen while files are removed on a
                // background thread.
                dialog = new JDSProgressDialog(InitialActivity.this, false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // /////////////////////////////////////
            // 非同期実行(別スレッド実行)
            // /////////////////////////////////////
            @Override
            protected Boolean doInBackground(final Void... params) {
                // クリーンナップ実行
                JDSFileCleanupManager.getInstance().run(InitialActivity.this);
                // Always reports true, and onPostExecute does not read the result.
                return true;
            }

            // /////////////////////////////////////
            // 完了(Main Thread)
            // 後処理
            // /////////////////////////////////////
            @Override
            protected void onPostExecute(final Boolean result) {
                dialog.dismissIfNeed();
                // 今のアプリバージョンを保存
                final AppSetting setting = new AppSetting(InitialActivity.this);
                // The version is stored only after the run completes, so a launch that ends
                // mid-cleanup repeats the cleanup next time.
                setting.SetFileCleanupAppVersion(CommonUtil.getVersionName(InitialActivity.this));
                checkedFileCleanup = true;
                doInit();
            }

        };
        task.execute();
    }

    // /////////////////////////////////////////
    // アプリ設定ファイルの読み込み
    // /////////////////////////////////////////
    void checkAppConfig() {
        LogManager.i("APP CONFIG START");

        // 非同期でアプリ設定を読み込む
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            JDSProgressDialog dialog;

            // /////////////////////////////////////
            // 非同期実行準備
            // /////////////////////////////////////
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(InitialActivity.this, false);
                dialog.setCancelable(false);
                dialog.show();
            }

            // /////////////////////////////////////
            // 非同期実行(別スレッド実行)
            // /////////////////////////////////////
            @Override
            protected Boolean doInBackground(final Void... params) {
                // The config is loaded on a background thread. The step is then marked done in
                // onPostExecute, whatever the load produced.
                JDSAppConfigManager.getInstance().load(InitialActivity.this);
                return true;
            }

            // /////////////////////////////////////
            // 完了(Main Thread)
            // 後処理
            // /////////////////////////////////////
            @Override
            protected void onPostExecute(final Boolean result) {
                dialog.dismissIfNeed();
                // The flag is set on the main thread, where doInit and every other flag update
                // run.
                checkedAppConfig = true;
                doInit();
            }

        };
        task.execute();
    }

    // /////////////////////////////////////////
    // 質問機能
    // /////////////////////////////////////////
    @SuppressLint("NewApi")
    private void checkQuestion() {
        LogManager.i("QUESTION CHECK START");

        // 非同期で質問データを読み込む
        final android.os.AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(InitialActivity.this, false);
                dialog.show();
            }

            // /////////////////////////////////////
            // 非同期実行（別スレッド実行）
            // /////////////////////////////////////
            @Override
            protected Boolean doInBackground(final Void... params) {
                boolean res = false;

                // The legacy loader takes the stored UUID and the application context; the newer
                // loader takes the default question type. In both cases the boolean result decides
                // in onPostExecute whether the question screen opens.
                if (JDSBuildConfig.isEnableQuestionTopLegacy()) {
                    final QuestionDataLoader loader = new QuestionDataLoader();
                    loader.mUserID = (new AppSetting(JDSApplicationManager.getInstance().getApplicationContext())).UUID();
                    res = loader.doLoad(JDSApplicationManager.getInstance().getApplicationContext());
                } else {
                    final QuestionDataLoader2 loader = new QuestionDataLoader2();
                    res = loader.load(JDSQuestionUtil.Type.Default);
                }

                return res;

            }

            @Override
            protected void onPostExecute(final Boolean result) {
                try {
                    // プログレスダイアログを消す
                    dialog.dismiss();

                    LogManager.i("QUESTION CHECK END");

                    // True opens QuestionActivity, and its return sets checkedQuestion in
                    // onActivityResult. False marks the step done here and continues.
                    if (result) {
                        LogManager.i("QUESTION ENABLE");

                        // 質問機能へ
                        final Intent inetnt = new Intent(InitialActivity.this, QuestionActivity.class);
                        // The question type is passed as its enum ordinal.
                        inetnt.putExtra("TYPE", JDSQuestionUtil.Type.Default.ordinal());
                        startActivityForResult(inetnt, QUESTION_REQUEST);

                    } else {
                        LogManager.i("QUESTION DISABLE");

                        // 次へ進む
                        checkedQuestion = true;
                        doInit();
                    }

                } catch (final Exception e) {
                }

            }
        };
        // This task uses the thread-pool executor, while the cleanup and app-config tasks use
        // execute().
        asynctask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
