/*
 * Keeps one shared auto-focus loop running on an Android Camera. start stores the camera and
 * requests focus. Each onAutoFocus result records Complete or Failed, then schedules another
 * attempt 3000 ms later whatever the outcome. All methods share mState and mCamera, and focus only
 * issues a request when a camera is held and the state is neither Focusing nor Stopped. stop sets
 * Stopped and drops the camera, so the delayed retry does nothing and the loop ends.
 */
package jp.draralor.kikaku.jorudanstyle.common.camera;

import android.hardware.Camera;
import android.os.Handler;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * Cameraでオートフォーカスを管理するJavaBean.
 *
 * <h>フォーカス制御について</h>
 *  開始後は、onAutoFocusの結果にかかわらず一定間隔でリトライする.
 *
 */
@SuppressWarnings("deprecation")
public class JDSCameraAutoFocusManager implements Camera.AutoFocusCallback {
    // ==================================================================================
    //
    //  ENUM
    //
    // ==================================================================================
    /**
     * フォーカス状態.
     */
    public enum State {
        /**
         * 待機中.
         */
        Ready,
        /**
         * フォーカス動作中.
         */
        Focusing,
        /**
         * 失敗.
         */
        Failed,
        /**
         * 成功.
         */
        Complete,
        /**
         * 停止へ移行.
         */
        Stopped
    }
    // ==================================================================================
    //
    //  CONST
    //
    // ==================================================================================
    /**
     * フォーカス実行間隔(msec).
     */
    private static final int _FOCUS_INTERVAL = 3000;
    // ==================================================================================
    //
    //  PRIVATE
    //
    // ==================================================================================
    private static final JDSCameraAutoFocusManager ourInstance = new JDSCameraAutoFocusManager();
    /**
     * Guard for focus(): Focusing blocks a second request while one is outstanding, and Stopped
     * blocks the delayed retries after stop.
     */
    private State mState;
    private Camera mCamera;
    // ==================================================================================
    //
    //  PUBLIC
    //
    // ==================================================================================
    /**
     * インスタンス取得.
     * @return インスタンス
     */
    public static JDSCameraAutoFocusManager getInstance() {
        return ourInstance;
    }
    /**
     * コンストラクタ.
     */
    private JDSCameraAutoFocusManager() {
        StateSet(State.Ready);
    }
    /**
     * 状態取得.
     * @return 状態
     */
    public State state() {
        return mState;
    }
    /**
     * 状態設定.
     * @param state 状態
     */
    private void StateSet(State state) {
        mState = state;
    }
    /**
     * 開始.
     * @param camera カメラ
     */
    public void start(Camera camera) {
        LogManager.d("");
        // Reset from any earlier Stopped or Focusing state; without it focus() below would refuse
        // to run after a previous stop.
        StateSet(State.Ready);
        mCamera = camera;
        focus();
    }
    /**
     * リトライ.
     */
    public void cancelAndRetry() {
        LogManager.d("");
        // Acts only while a request is outstanding; in any other state the call does nothing.
        if (state() == State.Focusing) {
            // Leaving Focusing first is required, because focus() refuses to start while the state
            // is still Focusing.
            StateSet(State.Failed);
            focusCancel();
            focus();
        }
    }
    /**
     * 停止.
     */
    public void stop() {
        LogManager.d("");
        // Stopped is set before cancelling so that a retry already posted by onAutoFocus finds the
        // Stopped state and does not refocus.
        StateSet(State.Stopped);
        focusCancel();
        mCamera = null;
    }
    // ==================================================================================
    //
    //  PRIVATE
    //
    // ==================================================================================
    /**
     * フォーカス開始.
     */
    private void focus() {
        if (mCamera != null
                && (state() != State.Focusing) && (state() != State.Stopped)) {
            // State is marked before autoFocus so any later call to focus() or cancelAndRetry()
            // sees the request as outstanding.
            StateSet(State.Focusing);
            mCamera.autoFocus(this);
        }
    }
    /**
     * フォーカスキャンセル.
     */
    private void focusCancel() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }
    // ==================================================================================
    //
    //  OVERRIDE
    //
    // ==================================================================================
    /**
     * auto focus callback.
     *
     * @param success 成功
     * @param theCamera カメラ
     */
    @Override
    public void onAutoFocus(boolean success, Camera theCamera) {
        if (success) {
            StateSet(State.Complete);
        } else {
            LogManager.e("error");
            StateSet(State.Failed);
        }
        // 再試行
        Handler handler = new Handler();
        // The retry runs after 3000 ms through a Handler bound to the Looper of the thread
        // delivering this callback. focus() then applies its guards, so no request follows a stop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focus();
            }
        }, _FOCUS_INTERVAL);
    }
}
