/*
 * This process-wide singleton loads images by URL into a shared LRU cache bounded by bytes, either
 * synchronously through LoadSync or asynchronously through LoadAsync. Both paths fetch bytes with
 * LoadInner, which retries the network read, then decode them with BitmapFactory and cache any
 * bitmap that decodes. Async requests for the same URL are merged: the first caller starts a
 * single LoadTask, later callers are queued on that URL's listener list, and onPostExecute hands
 * the result to all of them. The cache and the pending-load map each have their own lock object.
 */
package jp.draralor.kikaku.jorudanstyle.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class JDSImageManager
{
    public static final int SIZE_HIGH = 1024;
    public static final int SIZE_NORMAL = 640;
    public static final int SIZE_THUMB = 128;
    public static final int SIZE_ICON = 96;

    private JDSBitmapCache mCache;
    /**
     * This floor is applied in init when one eighth of the heap would be smaller.
     */
    private static final int MIN_CACHE_SIZE = 3 * 1024 * 1024; //3M
    private Object mLockForCache;

    private final static int RETRY_MAX = 3;
    /**
     * This is the number of milliseconds slept after a failed attempt in LoadInner.
     */
    private final static int RETRY_INTERVAL = 10;

    /**
     * This maps each URL to the listeners waiting for it. An entry is added when its LoadTask
     * starts and removed in that task's onPostExecute.
     */
    private HashMap<String, List<JDSImageManagerListener>> mLoadMap;
    private Object mLockForLoadMap;

    /**
     * The instance is created eagerly when the class loads, so init runs exactly once.
     */
    private static final JDSImageManager ourInstance = new JDSImageManager();
    public static JDSImageManager getInstance()
    {
        return ourInstance;
    }

    private JDSImageManager()
    {
        init();
    }

    private void init()
    {
        // The cache gets one eighth of the maximum heap; a 256 MB heap gives 32 MB. Any heap under
        // 24 MB would fall below the 3 MB floor, so the floor is used instead.
        int maxSize = (int)(Runtime.getRuntime().maxMemory() / 8L);
        if(maxSize < MIN_CACHE_SIZE)
        {
            LogManager.w("cache size is min.");
            maxSize = MIN_CACHE_SIZE;
        }
        LogManager.i(String.format("cache size %.2f[MB]", (float)(maxSize / 1048576.0)));

        mCache = new JDSBitmapCache(maxSize);
        mLockForCache = new Object();

        //線形（list）にしないでURL（key）ごとにlistを構成すること
        //listにはJDSImageManagerListenerを複数セットする
        mLoadMap = new HashMap<>();
        mLockForLoadMap = new Object();
    }

    /**
     * This empties only the bitmap cache. Loads already pending in mLoadMap keep running and will
     * put their URLs back into the cache when they finish.
     */
    public void evictAll()
    {
        //evictAllを呼ぶ前にmCacheのnullチェックを行なう
        if(mCache != null)
        {
            LogManager.w("");
            synchronized (mLockForCache)
            {
                mCache.evictAll();
            }
        }
    }

    private Bitmap CacheGet(String key)
    {
        Bitmap res = null;
        synchronized (mLockForCache)
        {
            res = mCache.get(key);
        }

        return res;
    }

    /**
     * Null bitmaps are ignored, and an existing entry is never replaced. Because the check and the
     * put happen under one lock, the first bitmap stored for a key is kept when two loads race.
     */
    private void CacheSet(String key, Bitmap data)
    {
        if(data == null)
        {
            return;
        }

        synchronized (mLockForCache)
        {
            if (mCache.get(key) == null)
            {
                mCache.put(key, data);
            }
        }
    }

    /**
     * The parameter is joined with '&', so it assumes the URL already has a query part; for
     * example, size 128 appends "&size=128x128".
     */
    public static String URLAddSizeParam(String URL, int size)
    {
        String res = URL + "&size=" + size + "x" + size;
        return res;
    }

    /**
     * This tries up to three times and sleeps 10 ms after every failed attempt, including the
     * last, then returns null if all attempts fail. An interrupt during the sleep is only printed,
     * and the loop carries on.
     */
    private byte[] LoadInner(String URL)
    {
        byte[] res = null;

        for(int i = 0; i < RETRY_MAX; i++)
        {
            res = JDSNetworkUtil.getByteArrayFromURL(URL);
            if(res != null)
            {
                break;
            }

            try
            {
                Thread.sleep(RETRY_INTERVAL);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }

        return res;
    }

    /**
     * The caller's thread is blocked for the fetch and any retries. This path neither rejects
     * empty URLs nor joins an async load in flight, so the same URL can be downloaded twice.
     */
    public Bitmap LoadSync(String URL)
    {
        Bitmap res = CacheGet(URL);
        if(res == null)
        {
            LogManager.d(URL);

            byte[] data = LoadInner(URL);
            if(data != null)
            {
                res = null;
                try
                {
                    // decodeByteArray returns null for data it cannot decode. OutOfMemoryError is
                    // caught, so an image too large to decode also ends up as null and is not
                    // cached.
                    res = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                catch (OutOfMemoryError e)
                {
                    LogManager.e("OutOfMemoryError");
                }
                catch (Exception exp)
                {
                    exp.printStackTrace();
                }

                if(res != null)
                {
                    CacheSet(URL, res);
                }
                else
                {
                    LogManager.e("bitmap decode error.");
                }
            }
            else
            {
                LogManager.e("data is null.");
            }
        }

        return res;
    }

    public void LoadAsync(String URL, JDSImageManagerListener listener)
    {
        // A null listener is dropped without any callback, while an empty URL gets an immediate
        // null callback.
        if(listener == null)
        {
            LogManager.e("listener is null");
            return;
        }

        if(StringUtil.isEmpty(URL))
        {
            LogManager.e("URL is empty.");
            listener.OnLoadFinished(null);
            return;
        }

        // On a cache hit, the callback runs on the caller's thread before LoadAsync returns.
        Bitmap data = CacheGet(URL);
        if(data != null)
        {
            listener.OnLoadFinished(data);
        }
        else
        {
            synchronized (mLockForLoadMap)
            {
                List<JDSImageManagerListener> list = mLoadMap.get(URL);
                // An empty or absent list means no task is running for this URL, so the listener
                // is registered and exactly one download is started. Holding the lock ensures two
                // callers cannot both start a download for the same URL.
                if(CommonUtil.isListEmpty(list))
                {
                    mLoadMap.put(URL, new ArrayList<>(Arrays.asList(listener)));

                    LoadTask task = new LoadTask(URL);
                    // The thread-pool executor lets downloads of different URLs run in parallel,
                    // rather than one after another on the serial default executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    list.add(listener);
                }
            }
        }
    }

    private class LoadTask extends AsyncTask<Object, Object, Bitmap>
    {
        private String mURL;
        public LoadTask(String URL)
        {
            mURL = URL;
        }

        @Override
        protected Bitmap doInBackground(Object... objs)
        {
            LogManager.d(mURL);

            byte[] data = LoadInner(mURL);

            Bitmap res = null;
            if(data != null)
            {
                try
                {
                    res = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                catch (OutOfMemoryError e)
                {
                    LogManager.e("OutOfMemoryError");
                }
                catch (Exception exp)
                {
                    exp.printStackTrace();
                }
            }
            else
            {
                LogManager.e("data is null.");
            }

            return res;
        }

        @Override
        protected void onPostExecute(Bitmap res)
        {
            if(res != null)
            {
                // The bitmap is cached before any listener runs, so a listener that calls
                // LoadAsync for the same URL gets a cache hit.
                CacheSet(mURL, res);
            }

            // Runs on the main thread. Every waiting listener gets the same bitmap, or null on
            // failure, in registration order. The entry is removed first so the next cache miss,
            // even one from a listener, starts a fresh download.
            synchronized (mLockForLoadMap)
            {
                List<JDSImageManagerListener> list = mLoadMap.remove(mURL);

                for (int i = 0; i < CommonUtil.getListSize(list); i++)
                {
                    JDSImageManagerListener listener = list.get(i);
                    listener.OnLoadFinished(res);
                }
            }
        }
    }
}
