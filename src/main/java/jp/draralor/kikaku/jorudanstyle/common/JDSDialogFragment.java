/*
 * Base DialogFragment that traces its lifecycle callbacks and gets an ID from the shared Fragment
 * counter through init. On view teardown it passes that ID to the progress-dialog and async-task
 * managers. It also offers opening a URL in a browser and access to the dialog's context.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;

public class JDSDialogFragment extends DialogFragment {

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // life cycle

    @Override
    public void onStart() {
        super.onStart();
        // LogManager.d prints nothing while its debug flag is false, so these traces are silent.
        LogManager.d("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogManager.d("");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LogManager.d("");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogManager.d("");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogManager.d("");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogManager.d("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogManager.d("");

        // Runs on every view teardown after the superclass, passing the ID issued by init.
        JDSProgressDialogManager.getInstance().onObjectDestroy(ID());
        JDSAsyncTaskManager.getInstance().onObjectDestroy(ID());
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // unique

    protected void init() {
        LogManager.d("");

        // Each call draws a new value from the Fragment counter, so calling init twice changes the
        // ID. Until init runs, ID() returns 0, the int default.
        mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.Fragment);
    }

    public int ID() {
        return mID;
    }

    private int mID;

    public boolean isDialogEnable() {
        // True only while the fragment holds a Dialog.
        return getDialog() != null;
    }

    public void launchWebBrowser(String url) {
        // Null or empty URLs are ignored; otherwise an ACTION_VIEW intent lets the system pick the
        // app that opens it.
        if (!StringUtil.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    }

    protected Context getDialogContext() {
        Dialog dialog = getDialog();
        // Null when no dialog exists.
        return dialog == null ? null : dialog.getContext();
    }
}
