/*
 * Singleton that loads company link data in the background and keeps the latest list for readers.
 * update starts an AsyncTask on the thread pool. The task moves the state to Processing, runs
 * CompanyLinkDataLoader.load off the calling thread, replaces mList when the load returns a list
 * and then marks the state Complete. waitUpdateProcess polls that state to block until the load
 * ends or about 10 s pass, and array hands out a copy of the current list. update and
 * waitUpdateProcess return at once when route company links are disabled in JDSBuildConfig.
 */
package jp.draralor.kikaku.jorudanstyle.common.company_link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class CompanyLinkDataManager {

    private static CompanyLinkDataManager ourInstance = new CompanyLinkDataManager();

    public static CompanyLinkDataManager getInstance() {
        return ourInstance;
    }

    private CompanyLinkDataManager() {
    }

    // ■■■ state
    private Object mLockForState = new Object();
    /**
     * Read and written only under mLockForState. It goes from None to Processing to Complete and
     * is never set back to None.
     */
    private CommonUtil.State mState = CommonUtil.State.None;
    /**
     * Starts empty and is only ever replaced with a non-null list, never changed in place. A
     * failed refresh therefore keeps the previous list.
     */
    private List<CompanyLinkData> mList = new ArrayList<>();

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
     * Ignored while a load is Processing. After Complete, a new call loads again.
     */
    public void update(Context context) {

        if (JDSBuildConfig.isEnableRouteCompanyLink() == false) {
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
        AsyncTask<Void, Void, List<CompanyLinkData>> task = new AsyncTask<Void, Void, List<CompanyLinkData>>() {

            // バックグラウンドスレッドの前処理
            @Override
            protected void onPreExecute() {
                LogManager.d("start");
                // Setting Processing before the background load begins is what update and
                // waitUpdateProcess check against.
                StateSet(CommonUtil.State.Processing);
            }

            // バックグラウンドスレッドの主処理
            @Override
            protected List<CompanyLinkData> doInBackground(Void... params) {
                CompanyLinkDataLoader loader = new CompanyLinkDataLoader();
                List<CompanyLinkData> list = loader.load(context);
                return list;
            }

            // バックグラウンドスレッドの後処理
            @Override
            protected void onPostExecute(List<CompanyLinkData> param) {
                try {
                    LogManager.d("end");
                    // The loader returns null on a network or JSON failure. Skipping the
                    // assignment keeps the last good list, and the state still becomes Complete so
                    // waiters are released.
                    if(param != null) {
                        mList = param;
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
     * Polls every 1 ms and gives up after 10002 sleeps, about 10 s. It returns after the first
     * sleep if no load is Processing. An interrupt is printed, polling continues, and that round
     * does not count toward the limit.
     */
    public void waitUpdateProcess() {

        if(JDSBuildConfig.isEnableRouteCompanyLink() == false) {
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
                if (cnt++ > max) {
                    // タイムアウト
                    LogManager.e("timeout.");
                    break;
                }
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

    /**
     * Returns a fresh ArrayList on every call, so callers can change it without touching mList.
     * The result is never null: it is an empty list when nothing has been loaded.
     */
    public ArrayList<CompanyLinkData> array(){
        if (CommonUtil.isListEmpty(mList)) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(mList);
        }
    }

}
