/*
 * Singleton that refreshes landmark code data in the background and passes it to CategoryManager.
 * update starts an AsyncTask on the shared thread pool. onPreExecute marks the state Processing,
 * doInBackground runs CodeDataLoader.load, and onPostExecute stores the map through
 * LandmarksMapFromNetworkSet and marks the state Complete. waitUpdateProcess polls that shared
 * state so a caller can block until the load ends or the wait times out. Both public methods
 * return at once when dynamic code is disabled in JDSBuildConfig.
 */
package jp.draralor.kikaku.jorudanstyle.common.code;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class CodeManager {

    /**
     * Created eagerly when the class loads, so the constructor's CategoryManager initialisation
     * runs once, before the first getInstance returns.
     */
    private static CodeManager ourInstance = new CodeManager();

    public static CodeManager getInstance() {
        return ourInstance;
    }

    private CodeManager() {
        CategoryManager.LandmarksMapFromNetworkInit();
    }

    // ■■■ state
    private Object mLockForState = new Object();
    /**
     * Read and written only under mLockForState, because the task's callbacks and waiting threads
     * touch it. It moves from None to Processing to Complete and is never set back to None.
     */
    private CommonUtil.State mState = CommonUtil.State.None;

    private CommonUtil.State State() {
        synchronized (mLockForState) {
            return mState;
        }
    }

    private void StateSet(CommonUtil.State state) {
        synchronized (mLockForState) {
            mState = state;
        }
    }

    /**
     * Skips the call while a load is Processing and otherwise starts a new one. After Complete, a
     * later call loads again.
     */
    public void update(Context context) {

        if (JDSBuildConfig.isEnableDynamicCode() == false) {
            return;
        }

        if(State() == CommonUtil.State.Processing) {
            // 処理中
            return;
        }

        // バックグラウンド処理起動
        updateOnBackground(context);
    }

    @SuppressLint("NewApi")
    private void updateOnBackground(final Context context)
    {
        AsyncTask<Void, Void, HashMap<String,List<CodeData>>> task = new AsyncTask<Void, Void, HashMap<String,List<CodeData>>>() {

            // バックグラウンドスレッドの前処理
            @Override
            protected void onPreExecute() {
                LogManager.d("start");
                // Setting Processing before doInBackground runs is what lets update and
                // waitUpdateProcess see that a load is in flight.
                StateSet(CommonUtil.State.Processing);
            }

            // バックグラウンドスレッドの主処理
            @Override
            protected HashMap<String,List<CodeData>> doInBackground(Void... params) {
                CodeDataLoader loader = new CodeDataLoader();
                HashMap<String,List<CodeData>> map = loader.load(context);
                return map;
            }

            // バックグラウンドスレッドの後処理
            @Override
            protected void onPostExecute(HashMap<String,List<CodeData>> param) {
                try {
                    LogManager.d("end");
                    // A null map leaves CategoryManager's current data as it is, but the state
                    // still becomes Complete, so waiters stop polling.
                    if(param != null) {
                        CategoryManager.LandmarksMapFromNetworkSet(param);
                    }
                    StateSet(CommonUtil.State.Complete);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sleeps 1 ms per round and checks the state after each sleep. A wait that never sees
     * completion ends after about 10 s, plus sleep overhead. If no update has started, the state
     * is None and the loop exits after the first sleep. An interrupt is printed and polling
     * continues, and that round does not count toward the limit.
     */
    public void waitUpdateProcess() {

        if(JDSBuildConfig.isEnableDynamicCode() == false) {
            return ;
        }

        LogManager.d("start");

        // 待機間隔(ミリ秒)
        long sleepTime = 1;
        // 最大待機回数
        int max = 10000;
        int cnt = 0;
        while (true) {
            try {
                Thread.sleep(sleepTime);
                // cnt is compared before it is incremented, so the timeout fires on the round
                // where cnt was 10001, that is, after 10002 sleeps.
                if (cnt++ > max) {
                    // タイムアウト
                    LogManager.e("timeout.");
                    break;
                }
                // Any state other than Processing ends the wait, including None.
                if (State() != CommonUtil.State.Processing) {
                    LogManager.i("process is finish.");
                    break;
                }
            }
            catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        LogManager.d("end");
    }


}
