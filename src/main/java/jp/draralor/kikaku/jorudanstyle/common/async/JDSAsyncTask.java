/*
 * Base AsyncTask that carries two numbers: a per-task ID taken from JDSIDManager at construction,
 * and the objectID of the owner it was made for. JDSAsyncTaskManager uses the objectID to cancel
 * all of one owner's tasks, and a finished task takes itself out of that manager.
 */
package jp.draralor.kikaku.jorudanstyle.common.async;

import android.os.AsyncTask;

import jp.draralor.kikaku.jorudanstyle.common.JDSIDManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private int mObjectID;
    private int mID;

    public JDSAsyncTask(int objectID){
        mObjectID = objectID;
        mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.AsyncTask);
    }

    @Override
    protected Result doInBackground(Params... params) {
        LogManager.w("invalid method call.");
        return null;
    }

    @Override
    protected void onCancelled() {
        LogManager.d(toString());
    }

    @Override
    protected void onPostExecute(Result result) {
        LogManager.d(toString());
        JDSAsyncTaskManager.getInstance().remove(this);
    }

    @Override
    public String toString(){
        String ID = String.format("ID[%d] OBJECT-ID[%d]", mID, mObjectID);
        return ID;
    }

    public int objectID(){
        return mObjectID;
    }

    /**
     * Runs on the shared thread pool so tasks can run side by side. It does not add the task to
     * JDSAsyncTaskManager.
     */
    public final AsyncTask<Params, Progress, Result> exec(Params... params){

        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);

    }

}
