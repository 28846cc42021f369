/*
 * Shows a spinner-style progress dialog with either the default title and message or ones supplied
 * by the caller. The constructors that take an object ID also record that owner ID and draw a
 * management number from JDSIDManager for the ProgressDialog type, so a manager can find every
 * dialog shown for one owner. toString prints both numbers for logging. The dismiss helpers close
 * a dialog only while it is showing, and they print and swallow any IllegalArgumentException that
 * dismiss throws.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.app.ProgressDialog;
import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.common.JDSIDManager;

public class JDSProgressDialog extends ProgressDialog {

    // 定数

    private final static String MESSAGE_DEFAULT = "Now Loading...";
    private final static String TITLE_DEFAULT = "Loading";

    // メンバ変数

    // 表示元オブジェクトのID
    private int mObjectID;
    // 管理番号
    private int mID;

    // コンストラクタ

    public JDSProgressDialog(Context context, boolean cancelable) {
        // Constructors without objID leave mObjectID and mID at their default 0 and draw no number
        // from JDSIDManager.
        super(context);
        // タイトルセット
        setTitle(TITLE_DEFAULT);
        // メッセージセット
        setMessage(MESSAGE_DEFAULT);
        // スピナー表示
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // キャンセル可否
        setCancelable(cancelable);
    }

    public JDSProgressDialog(Context context, int objID, boolean cancelable) {
        super(context);
        // タイトルセット
        setTitle(TITLE_DEFAULT);
        // メッセージセット
        setMessage(MESSAGE_DEFAULT);
        // スピナー表示
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // キャンセル可否
        setCancelable(cancelable);
        // 表示元オブジェクトのID
        mObjectID = objID;
        // 管理番号セット
        mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.ProgressDialog);
    }

    public JDSProgressDialog(Context context, boolean cancelable, String title, String message) {
        super(context);
        // タイトルセット
        setTitle(title);
        // メッセージセット
        setMessage(message);
        // スピナー表示
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // キャンセル可否
        setCancelable(cancelable);
    }

    public JDSProgressDialog(Context context, int objID, boolean cancelable, String title, String message) {
        super(context);
        // タイトルセット
        setTitle(title);
        // メッセージセット
        setMessage(message);
        // スピナー表示
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // キャンセル可否
        setCancelable(cancelable);
        // 表示元オブジェクトのID
        mObjectID = objID;
        // 管理番号セット
        mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.ProgressDialog);
    }

    /**
     * ログ用文字列を返す
     */
    @Override
    public String toString() {
        // With mID 3 and mObjectID 12 this gives "ID[3] OBJECT-ID[12]".
        String res = String.format("ID[%d] OBJECT-ID[%d]", mID, mObjectID);
        return res;
    }

    // ゲッタ

    public int objectID() { return mObjectID; }

    // 操作処理

    /**
     * 表示なら閉じる
     */
    public void dismissIfNeed() {
        // The isShowing check skips dismiss for a dialog that was never shown or is already
        // closed.
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException exp) {
                // The exception is printed, not rethrown, so the caller carries on as if the
                // dialog had closed.
                exp.printStackTrace();
            }
        }
    }

    /**
     * 表示なら閉じる（スタティック）
     */
    public static void dismissIfNeed(JDSProgressDialog dialog) {
        // A null dialog is allowed here, because isShowing(null) returns false and nothing is
        // called on it.
        if (isShowing(dialog)) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * 表示判断（スタティック）
     */
    public static boolean isShowing(JDSProgressDialog dialog) {
        return dialog == null ? false : dialog.isShowing();
    }
}
