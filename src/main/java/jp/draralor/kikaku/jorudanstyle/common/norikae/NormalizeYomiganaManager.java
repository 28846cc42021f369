/*
 * Singleton that normalizes a list of strings on a background thread into a map from each original
 * string to its StringUtil.normalize result. normalize refuses to start while a run is Processing,
 * replaces the map and hands off to normalizeOnBackground. The state returns to None in
 * normalizeCompleteOnMainThread after the task finishes.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class NormalizeYomiganaManager {

    public enum  State {
        None,
        Processing,
    }

    /**
     * Replaced by a new empty map on each accepted normalize call and filled from the worker
     * thread, so getMap can return a partial map while Processing.
     */
    private HashMap<String, String> mMap;
    private State mState = State.None;

    private static NormalizeYomiganaManager ourInstance = new NormalizeYomiganaManager();

    public static NormalizeYomiganaManager getInstance() {
        return ourInstance;
    }

    private NormalizeYomiganaManager() {
    }

    public HashMap<String, String> getMap() {
        return mMap;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        this.mState = state;
    }

    /**
     * The Processing guard exists only here; calling normalizeOnBackground directly skips it and
     * writes into the current map.
     */
    public void normalize(ArrayList<String> array) {
        if (getState() == State.Processing) {
            LogManager.w("state already Processing ");
            return;
        }
        setState(State.Processing);

        mMap = new HashMap<String, String>();

        // スレッド
        normalizeOnBackground(array);
    }

    // 非同期処理。
    @SuppressLint("NewApi")
    public void normalizeOnBackground(final ArrayList<String> array) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                LogManager.i("");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                LogManager.i("");
                for (String str:array){
                    // Duplicate inputs share one key, so the map can hold fewer entries than the
                    // list.
                    mMap.put(str, StringUtil.normalize(str));  // 辞書にぶちこむ
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                LogManager.i("");
                try {
                    // Any exception from completion is printed and swallowed, so it does not
                    // propagate on the main thread.
                    normalizeCompleteOnMainThread();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    // メインスレッドで実行されるべき処理
    public void normalizeCompleteOnMainThread() {

        setState(State.None);
    }

}
