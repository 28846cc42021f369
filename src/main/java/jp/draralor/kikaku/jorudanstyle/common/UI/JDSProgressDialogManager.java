/*
 * Keeps one process-wide list of progress dialogs created through its dialog factories, so they
 * can be closed by the object ID of their owner. Each factory builds an ID-tagged
 * JDSProgressDialog, appends it to the list and returns it. dismissIfNeed closes one dialog and
 * drops it from the list, while onObjectDestroy and onObjectPause close and drop every dialog
 * whose object ID matches. A dialog closed by any other route stays in the list until one of these
 * calls removes it.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * ProgressDialog 管理シングルトン
 */
public class JDSProgressDialogManager {

    // シングルトン
    private static final JDSProgressDialogManager ourInstance = new JDSProgressDialogManager();

    /**
     * getInstance
     */
    public static JDSProgressDialogManager getInstance() { return ourInstance; }

    // メンバ変数
    ArrayList<JDSProgressDialog> mDialogs = new ArrayList<>(0);

    /**
     * privateコンストラクタ
     */
    private JDSProgressDialogManager() {

    }

    // 内部操作処理

    /**
     * 追加
     */
    private void add(JDSProgressDialog dialog) {
        mDialogs.add(dialog);
        LogManager.d(String.format("SIZE[%d] %s", CommonUtil.getListSize(mDialogs), dialog.toString()));
    }

    /**
     * 削除
     */
    private void remove(JDSProgressDialog dialog) {
        // A dialog that is not in the list leaves the list unchanged but is still logged; a null
        // dialog is logged as "null".
        mDialogs.remove(dialog);
        LogManager.d(String.format("SIZE[%d] %s", CommonUtil.getListSize(mDialogs), dialog));
    }

    /**
     * objectID に対応するダイアログを終了する
     */
    private void cancel(int objectID) {
        // Matches are collected first and removed after the loop, because removing from mDialogs
        // inside the for-each would throw ConcurrentModificationException.
        if (CommonUtil.isListEmpty(mDialogs) == false) {
            // 終了対象のダイアログ配列
            ArrayList<JDSProgressDialog> dialogs = new ArrayList<>(0);
            for (JDSProgressDialog dialog : mDialogs) {
                // objectID に対応？
                if (dialog.objectID() == objectID) {
                    // ダイアログを終了する
                    JDSProgressDialog.dismissIfNeed(dialog);
                    dialogs.add(dialog);
                    LogManager.d(dialog.toString());
                }
            }
            // 終了したのでリストから削除する
            mDialogs.removeAll(dialogs);
        }
    }

    /**
     * ダイアログを生成する
     */
    public JDSProgressDialog dialog(Context context, int objectID, boolean cancelable) {
        // Because the dialog is registered before it is returned, even a dialog that is never
        // shown can later be closed through its objectID.
        JDSProgressDialog dialog = new JDSProgressDialog(context, objectID, cancelable);
        add(dialog);
        return dialog;
    }

    /**
     * ダイアログを生成する
     */
    public JDSProgressDialog dialog(Context context, int objectID, boolean cancelable, String title, String message) {
        JDSProgressDialog dialog = new JDSProgressDialog(context, objectID, cancelable, title, message);
        add(dialog);
        return dialog;
    }

    /**
     * 表示判断
     */
    public boolean isShowing(JDSProgressDialog dialog) {
        return JDSProgressDialog.isShowing(dialog);
    }

    /**
     * 表示中なら消す
     */
    public void dismissIfNeed(JDSProgressDialog dialog) {
        JDSProgressDialog.dismissIfNeed(dialog);
        remove(dialog);
    }

    // 対象のObjectの状態に応じた操作処理

    /**
     * objectID に対応した ProgressDialog を終了する
     */
    public void onObjectDestroy(int objectID) {
        // Destroy and pause run the same cancel, so an owner's dialogs are closed and forgotten as
        // soon as it pauses.
        cancel(objectID);
    }

    /**
     * objectID に対応した ProgressDialog を終了する
     */
    public void onObjectPause(int objectID) {
        cancel(objectID);
    }
}
