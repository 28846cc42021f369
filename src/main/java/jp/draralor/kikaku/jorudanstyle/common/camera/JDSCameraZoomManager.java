/*
 * Steps the zoom of a shared Android Camera in and out. init stores the camera, and zoomIn and
 * zoomOut read the current and maximum zoom from fresh Camera.Parameters. They move by a step of
 * about one eighteenth of the maximum and write the clamped result back. Every helper checks
 * mCamera first and returns 0 or false, or does nothing, when no camera is held, so calls before
 * init or after stop have no effect. stop only clears the reference and makes no call on the
 * camera.
 */
package jp.draralor.kikaku.jorudanstyle.common.camera;

import android.hardware.Camera;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * Cameraでズーム機能を管理するJavaBean.
 *
 */
@SuppressWarnings("deprecation")
public class JDSCameraZoomManager {

    // ==================================================================================
    //
    //  STATIC
    //
    // ==================================================================================
    static int _PER = 18;

    // ==================================================================================
    //
    //  PRIVATE
    //
    // ==================================================================================
    private static final JDSCameraZoomManager ourInstance = new JDSCameraZoomManager();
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
    public static JDSCameraZoomManager getInstance() {
        return ourInstance;
    }

    /**
     * コンストラクタ.
     */
    private JDSCameraZoomManager() {
    }

    /**
     * 初期化.
     * 
     * @param camera
     *            カメラ
     */
    public void init(Camera camera) {
        LogManager.d("");
        mCamera = camera;
    }

    /**
     * 停止.
     */
    public void stop() {
        LogManager.d("");
        if (mCamera != null) {
            mCamera=null;
        }
    }

    /**
     * ズームイン.
     */
    public void zoomIn() {
        // With no camera both zoom methods return without logging or changing anything.
        if (mCamera != null) {
            LogManager.d(String.format("level[%d/%d]", level(), maxLevel()));
            if (!isSupported()) {
                LogManager.i("not support zoom.");
            } else if (level() >= maxLevel()) {
                LogManager.i("current zoom level is max.");
            } else {
                // A step may overshoot the maximum: with maxZoom 60 at level 58 the step 3 asks
                // for 61, and setLevel clamps it to 60.
                setLevel(level() + unitLevel());
            }
        }
    }

    /**
     * ズームアウト.
     */
    public void zoomOut() {
        if (mCamera != null) {
            LogManager.d(String.format("level[%d/%d]", level(), maxLevel()));
            if (!isSupported()) {
                LogManager.i("not support zoom.");
            } else if (level() <= 0) {
                LogManager.i("current zoom level is min.");
            } else {
                // Likewise below zero: at level 2 with step 3 the request is -1, clamped to 0; a
                // call at level 0 is stopped by the check above.
                setLevel(level() - unitLevel());
            }
        }
    }

    // ==================================================================================
    //
    //  PRIVATE
    //
    // ==================================================================================

    /**
     * サポート確認.
     * @return サポート有無(true -サポート/false -未サポート)
     */
    private boolean isSupported() {
        boolean ret = false;
        if (mCamera == null) {
        } else {
            // カメラ設定
            Camera.Parameters params = mCamera.getParameters();
            // Each helper reads a new Parameters object, so values come from the camera's current
            // settings rather than a cached copy.
            ret = params.isZoomSupported();
        }
        return ret;
    }

    /**
     * 現在レベル取得.
     * 
     * @return 現在レベル
     */
    private int level() {
        int ret = 0;
        if (mCamera == null) {
        } else {
            // カメラ設定
            Camera.Parameters params = mCamera.getParameters();
            ret = params.getZoom();
        }
        return ret;
    }

    /**
     * 最大レベル取得.
     * 
     * @return 最大レベル
     */
    private int maxLevel() {
        int ret = 0;
        if (mCamera == null) {
        } else {
            // カメラ設定
            Camera.Parameters params = mCamera.getParameters();
            ret = params.getMaxZoom();
        }
        return ret;
    }

    /**
     * レベル設定.
     * 
     * @param level
     *            レベル
     */
    private void setLevel(int level) {
        if (mCamera == null) {
        } else {
            // Clamping to 0..maxLevel() keeps the value given to setZoom within the range the
            // camera reports, whatever level is passed in.
            int setLevel = CommonUtil.clampInt(level, 0, maxLevel());
            // カメラ設定
            Camera.Parameters params = mCamera.getParameters();
            // The change takes effect only when the modified Parameters are written back with
            // setParameters.
            params.setZoom(setLevel);
            // 保存
            mCamera.setParameters(params);
        }
    }

    /**
     * 調整レベル取得.
     * 
     * @return 調整レベル
     */
    private int unitLevel() {
        // The step is one eighteenth of the maximum, rounded down but at least 1: maxZoom 60 gives 3,
        // and maxZoom 10 gives 1.
        return maxLevel() == 0 ? 0 : Math.max(1, maxLevel() / _PER);
    }

}
