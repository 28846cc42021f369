/*
 * Drives a treasure-radar screen that follows one BLE beacon's signal strength and lets the user
 * claim the treasure once it is close enough. Configuration comes either from the launching intent
 * or, in debug mode, from built-in thresholds with test buttons that inject RSSI values. An async
 * task loads the treasure icon and moves mState from Processing to Ready. Only in Ready do the
 * polling loop, roughly every 16 ms, animate the wave and icon views and check the scan timeout,
 * and only then do scan callbacks update them. Matching beacon readings are averaged and passed to
 * RSSISet, which refreshes the text, icon and wave level. Tapping the icon when the derived RSSI
 * reaches mBLERSSICanGet stops scanning and calls the server to claim the item.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEScanActivity;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.collection.JDSLimitArray;
import jp.draralor.kikaku.jorudanstyle.common.treasure.JDSTreasureUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.icon.JDSTreasureRadarIconView;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.touch_icon.JDSTreasureRadarTouchIconView;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave.JDSTreasureRadarWaveView;

/**
 * トレジャーレーダー画面Activity
 */
public class JDSTreasureRadarActivity
        extends JDSBLEScanActivity
        implements JDSBLEManager.OnScanCallback {
    /**
     * デバッグフラグ
     */
    public static final String BUNDLE_KEY_DEBUG = "DEBUG";

    /**
     * ステータス
     */
    private CommonUtil.State mState;
    /**
     * 最終スキャン取得日
     */
    private Date             mScanLastDate;
    /**
     * データ
     */
    private JDSTreasureData  mTargetData;
    /**
     * デバッグフラグ
     */
    private boolean          mDebug;
    /**
     * ハンドラ
     */
    private Handler          mHandler;
    /**
     * uiポーリング用Runnable
     */
    private Runnable         mRunnable;
    /**
     * UIポーリング間隔
     */
    private static final int UPDATE_INTERVAL = 1000 / 60;
    /**
     * RSSIの移動平均
     */
    private JDSLimitArray<Integer> mRSSIArray;

// MARK: - Activity

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(
            Bundle savedInstanceState) {
        // Calls the base class's three-argument onCreate instead of the platform one, which is why
        // the missing-super-call lint check is suppressed. The steps below depend on their order:
        // BundleInit must set mTargetData before the RSSI buffer and the views read it, and UIInit
        // must prepare the views before RSSISet writes the starting minimum level into them.
        // PollingInit must run before onResume calls PollingStart. mState stays Processing until
        // DataLoadComplete, so polling and scan results are ignored until the icon is loaded.
        super.onCreate(savedInstanceState, R.layout.activity_treasure_radar, false);

        // 変数初期化
        mState = CommonUtil.State.Processing;

        // Bundle初期化
        BundleInit();

        // RSSI初期化
        mRSSIArray = new JDSLimitArray<>(mTargetData.mBLERSSIAVGNum);

        // UI初期化
        UIInit();

        // RSSI初期化
        RSSISet(mTargetData.mBLERSSIMin);

        // Polling初期化
        PollingInit();

        // データロード
        DataLoad();
    }

    @Override
    protected void onResume() {
        // Resetting mScanLastDate on each resume means time spent paused does not count toward the
        // scan timeout checked in PollingUpdate.
        super.onResume();

        // 状態初期化
        mScanLastDate = new Date();

        // ポーリング
        PollingStart();
    }

    @Override
    protected void onPause() {
        // Stopping the self-reposting runnable here keeps the Handler from driving view updates
        // while the activity is not visible.
        super.onPause();

        // ポーリング停止
        PollingStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed without reaching super.onKeyDown, so the base class's back handling is
        // skipped. The screen closes only through finish() on timeout, load failure or a failed
        // claim. In debug mode the global back button is shown instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // バック無効
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

// MARK: - DataLoad

    /**
     * データロード
     */
    private void DataLoad() {
        JDSAsyncTask<Void, Void, Boolean> mAsync = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            JDSProgressDialog dialog;
            Bitmap image;

            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureRadarActivity.this, JDSTreasureRadarActivity.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // デバッグデータ対応
                if (mDebug) {
                    // In debug mode the app icon, resized to 96x96, is a fallback. A non-empty
                    // LogoImageUrl below replaces it with the downloaded image.
                    image = ImageUtil.ImageResize(getResources(), R.drawable.ic_app, 96, 96);
                }

                if (!StringUtil.isEmpty(mTargetData.LogoImageUrl)) {
                    String imageURL = JDSImageManager.URLAddSizeParam(mTargetData.LogoImageUrl, JDSImageManager.SIZE_ICON);
                    image = JDSImageManager.getInstance(
                    ).LoadSync(
                            imageURL
                    );
                }
                // The task always reports TRUE. Success or failure is decided in DataLoadComplete
                // by whether image is null.
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                DataLoadComplete(image);
            }
        };
        JDSAsyncTaskManager.getInstance().add(mAsync);
        mAsync.exec();
    }

    /**
     * データロード完了
     *
     * @param image 画像
     */
    private void DataLoadComplete(Bitmap image) {
        // A null image means the logo could not be obtained, so the screen shows a network error
        // and closes rather than running the radar without an icon. Otherwise, setting Ready here
        // is what allows PollingUpdate and onScan to do any work.
        if (image == null) {
            Toast.makeText(JDSTreasureRadarActivity.this, getString(R.string.err_msg_network_error2),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            ImageView imageView = (ImageView)findViewById(R.id.imageview_treasure_icon);
            imageView.setImageBitmap(image);
            mState = CommonUtil.State.Ready;
        }
    }

// MARK: - SetHantItem

    /**
     * 宝をハント
     */
    private void SetHantItem() {
        JDSAsyncTask<Void, Void, Boolean> mAsync = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureRadarActivity.this, JDSTreasureRadarActivity.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
                loader.set(JDSTreasureRadarActivity.this, mTargetData.mItemID);
                ArrayList<JDSTreasureData> array = loader.load(
                        JDSTreasureRadarActivity.this,
                        JDSTreasureDataLoader.Type.Get,
                        mTargetData.mItemID
                );

                // A null or empty result list is treated as a failed claim. Any non-empty list
                // counts as success without inspecting its contents.
                return CommonUtil.isListEmpty(array) ? Boolean.FALSE : Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                SetHantItemComplete(result);
            }
        };
        JDSAsyncTaskManager.getInstance().add(mAsync);
        mAsync.exec();
    }

    /**
     * 宝のハント完了
     *
     * @param success 成功フラグ
     */
    private void SetHantItemComplete(
            boolean success
    ) {
        // Failure closes the radar. Success opens the detail screen for the same item ID via
        // startIntent.
        if (!success) {
            Toast.makeText(JDSTreasureRadarActivity.this, getString(R.string.err_msg_network_error2),
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(JDSTreasureRadarActivity.this, getString(R.string.treasure_message_get_item),
                    Toast.LENGTH_LONG).show();

            // アイテム詳細画面を開く
            Intent intent = new Intent(JDSTreasureRadarActivity.this, JDSTreasureDetailActivity.class);
            intent.putExtra("ITEM_ID", mTargetData.mItemID);
            startIntent(intent, true);
        }
    }

// MARK: - Bundle

    /**
     * Bundle初期化
     */
    private void BundleInit() {
        Bundle bundle = getIntent().getExtras();

        // The DEBUG extra selects built-in thresholds in place of the serialized "DATA" extra.
        // With these values, Middle begins at -85, High and the claim threshold at -70, and
        // readings are clamped to -100..-50.
        mDebug = JDSBundleUtil.getBoolean(bundle, BUNDLE_KEY_DEBUG);
        if (mDebug) {
            // デバッグデータ
            mTargetData = new JDSTreasureData();

            // RSSI設定初期化
            mTargetData.mBLERSSIMin = -100;
            mTargetData.mBLERSSIMax = -50;
            mTargetData.mBLERSSICanGet = -70;
            mTargetData.mBLERSSIAVGNum = 20;

            mTargetData.mBLERSSILevelMap = new HashMap<>();
            mTargetData.mBLERSSILevelMap.put(
                    JDSTreasureRadarLevel.Middle,
                    -85
            );
            mTargetData.mBLERSSILevelMap.put(
                    JDSTreasureRadarLevel.High,
                    -70
            );
        } else {
            // データ
            mTargetData = (JDSTreasureData) JDSBundleUtil.getSerializable(bundle, "DATA");
        }
    }

// MARK: - UI

    private void UIInit() {
        // 波エフェクト
        JDSTreasureRadarWaveView viewWave = (JDSTreasureRadarWaveView) findViewById(R.id.view_wave);
        // Each radar view is initialised here before PollingUpdate and RSSISet call update,
        // enqueue or level methods on them.
        viewWave.init();

        // アニメーションアイコン
        JDSTreasureRadarIconView imageView = (JDSTreasureRadarIconView) findViewById(R.id.imageview_treasure_icon);
        imageView.init();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIClickIcon();
            }
        });

        // タッチアイコン
        JDSTreasureRadarTouchIconView imageTouch =
                (JDSTreasureRadarTouchIconView) findViewById(R.id.imageview_treasure_touch_icon);
        imageTouch.init(mTargetData);


        // デバッグボタン初期化
        UIDebugButtonInit();

        // レイアウト
        {
            // The default layout hides the test panel and back button and shows the icon panel.
            // Debug mode flips all three, so the test buttons take the place of the icon.
            findViewById(R.id.layout_test).setVisibility(View.GONE);
            findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_icon).setVisibility(View.VISIBLE);

            if (mDebug) {
                // デバッグ表示
                findViewById(R.id.layout_test).setVisibility(View.VISIBLE);
                findViewById(R.id.button_global_back).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_icon).setVisibility(View.GONE);
            }
        }
    }


    /**
     * デバッグボタン初期化
     */
    private void UIDebugButtonInit() {
        // idList and measureList are paired by index, so both must keep the same length and order.
        // The ten buttons inject -100 to -55 in steps of 5.
        Integer idList[] = {
                R.id.button_test_m100,
                R.id.button_test_m95,
                R.id.button_test_m90,
                R.id.button_test_m85,
                R.id.button_test_m80,
                R.id.button_test_m75,
                R.id.button_test_m70,
                R.id.button_test_m65,
                R.id.button_test_m60,
                R.id.button_test_m55,
        };
        Integer measureList[] = {
                -100,
                -95,
                -90,
                -85,
                -80,
                -75,
                -70,
                -65,
                -60,
                -55,
        };

        for (int i = 0; i < idList.length; i++) {
            // A final copy per iteration gives each listener its own value. The value is clamped
            // to the configured range before use: with the debug range -100..-50 every button
            // value passes unchanged, while a range with max -60 would turn -55 into -60.
            final int value = measureList[i];
            findViewById(idList[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rssi設定
                    Integer rssi = CommonUtil.clamp(
                            value,
                            mTargetData.mBLERSSIMin,
                            mTargetData.mBLERSSIMax
                    );
                    RSSISet(rssi);
                }
            });
        }
    }

    /**
     * UIアイコンクリック
     */
    private void UIClickIcon() {
        LogManager.d("");
        // Icon taps are ignored in debug mode. Otherwise the icon's current vertical position is
        // converted to a signal and then back to an RSSI. The claim starts only if that RSSI is at
        // least mBLERSSICanGet, for example -68 against a threshold of -70.
        if (!mDebug) {
            // デバッグ用じゃない時のみ
            // スキャンと比較
            JDSTreasureRadarIconView imageView =
                    (JDSTreasureRadarIconView) findViewById(R.id.imageview_treasure_icon);
            Integer signal = imageView.YPos2Signal();
            Integer rssi = JDSTreasureUtil.Signal2RSSI(mTargetData, signal);

            if (rssi >= mTargetData.mBLERSSICanGet) {
                // スキャン一時停止
                ScanStop();

                // 宝をハント
                SetHantItem();
            }
        }
    }

// MARK: - Polling

    /**
     * Polling初期化
     */
    private void PollingInit() {
        // The runnable reposts itself after each update, forming a loop that lasts until
        // removeCallbacks. UPDATE_INTERVAL is 1000 / 60 in integer arithmetic, which is 16 ms.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                PollingUpdate();
                mHandler.postDelayed(mRunnable, UPDATE_INTERVAL);
            }
        };
    }

    /**
     * ポーリング開始
     */
    public void PollingStart() {
        // Removing pending callbacks before posting keeps a repeated start from running two
        // parallel loops at double rate.
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    /**
     * ポーリング停止
     */
    private void PollingStop() {
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * ポーリング更新
     */
    private void PollingUpdate() {
        // All animation and timeout logic waits for Ready, so nothing moves while the icon is
        // still loading.
        if (mState == CommonUtil.State.Ready) {
            // 波エフェクト
            JDSTreasureRadarWaveView viewWave = (JDSTreasureRadarWaveView) findViewById(R.id.view_wave);
            viewWave.update();
            viewWave.invalidate();

            // アイコン
            JDSTreasureRadarIconView imageView = (JDSTreasureRadarIconView) findViewById(R.id.imageview_treasure_icon);
            imageView.update();

            // タッチアイコン
            JDSTreasureRadarTouchIconView imageTouch =
                    (JDSTreasureRadarTouchIconView) findViewById(R.id.imageview_treasure_touch_icon);
            // The touch icon is updated from the icon view after the icon's own update, so it
            // reads the icon's fresh state.
            imageTouch.update(imageView);

            // 更新チェック
            if (State() == State.ScanRun) {
                if (!mDebug) {
                    // デバッグ動作じゃない時のみ
                    Date current = new Date();
                    long diff = CommonUtil.diffMilliSecond(mScanLastDate, current);
                    if (diff > mTargetData.mBLEScanTimeout) {
                        // 画面上に宝が見つかりませんでしたメッセージを表示する
                        String message = getString(R.string.treasure_message_missing_target);
                        Toast.makeText(JDSTreasureRadarActivity.this,
                                message,
                                Toast.LENGTH_SHORT).show();

                        finish();
                    }
                }
            }
        }
    }

// MARK: - RSSI

    /**
     * RSSI設定
     *
     * @param rssi RSSI
     */
    private void RSSISet(int rssi) {
        // 距離
        Integer signal = JDSTreasureUtil.RSSI2Signal(mTargetData, rssi);
        {
            // "%1" in the localized template is replaced with the signal value derived from the
            // RSSI through the treasure's thresholds.
            String message = getString(R.string.treasure_signallevel_message);
            message = message.replace("%1", String.valueOf(signal));
            JDSTextView distanceText = (JDSTextView) findViewById(R.id.textview_distance);
            distanceText.setText(message);
        }

        // アイコン
        JDSTreasureRadarIconView imageView = (JDSTreasureRadarIconView) findViewById(R.id.imageview_treasure_icon);
        // The icon receives the signal through a queue rather than a direct set. Its per-frame
        // update in PollingUpdate then consumes it.
        imageView.SignalQueueEnqueue(signal);

        // waveLevel変更チェック
        JDSTreasureRadarWaveView viewWave = (JDSTreasureRadarWaveView) findViewById(R.id.view_wave);
        // The wave is reset only when the RSSI falls into a different level than the one it shows.
        // Repeated readings within the same level leave the running animation untouched.
        if (JDSTreasureUtil.RSSI2Level(mTargetData, rssi) != viewWave.Level()) {
            viewWave.reset();
            viewWave.LevelSet(
                    JDSTreasureUtil.RSSI2Level(mTargetData, rssi)
            );
        }

    }

    /**
     * RSSIAVG
     *
     * @return RSSIAVG
     */
    private int RSSIArrayAVG() {
        int avg = 0;
        // An empty buffer returns 0 without clamping. Otherwise the integer mean truncates toward
        // zero and is then clamped. For example, -71 and -72 sum to -143, and -143 / 2 gives -71.
        // With the debug range, a mean of -110 becomes -100.
        if (mRSSIArray.size() == 0) {
            return 0;
        } else {
            int sum = 0;
            for (int a : mRSSIArray) {
                sum += a;
            }
            avg = sum / mRSSIArray.size();
            avg = CommonUtil.clamp(
                    avg,
                    mTargetData.mBLERSSIMin,
                    mTargetData.mBLERSSIMax
            );
        }

        return avg;
    }

// MARK: - JDSBLEManager.OnScanCallback
    @Override
    public void onScan(JDSBLEPeripheral peripheral) {
        LogManager.d(peripheral.toString());
        // Debug mode relies only on the test buttons, so real scan results are dropped, including
        // those from the target beacon.
        if (mDebug) {
            // デバッグ動作時はスキャン結果を使わない
            return;
        }
        // Readings are accepted only once Ready and only when both major and minor match the
        // target. Other beacons do not refresh mScanLastDate and so cannot delay the timeout.
        if (mState != CommonUtil.State.Ready) {
            // レディになっていない
            return;
        } else if (!StringUtil.isEqual(mTargetData.mBLEMajor, peripheral.mMajor)
                || !StringUtil.isEqual(mTargetData.mBLEMinor, peripheral.mMinor)) {
            // ターゲットと異なる
            return;
        }

        // A match restarts the timeout clock. The raw RSSI is added to the buffer sized by
        // mBLERSSIAVGNum, and the averaged value, not the single reading, drives the UI.
        mScanLastDate = new Date();
        mRSSIArray.add(peripheral.mRSSI);
        Integer avg = RSSIArrayAVG();
        RSSISet(avg);
    }


}
