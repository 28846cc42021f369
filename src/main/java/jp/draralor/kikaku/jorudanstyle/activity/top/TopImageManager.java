/*
 * Process-wide singleton that picks one top image from the server list and keeps it for the UI.
 * load runs an AsyncTask whose background step fetches the list through TopImageDataLoader,
 * selects the entry at the stored counter, downloads its high-size bitmap and stores it.
 * onPostExecute then marks the state Complete and notifies the observer on the UI thread. The
 * image and the counter each have their own lock, so the UI thread and the background task see
 * consistent values. Register the observer with ObserverSet before calling load to receive the
 * callback.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;

public class TopImageManager
{
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static TopImageManager      ourInstance = new TopImageManager();
    private Object          mLockForImage;
    private TopImageData    mImage;
    private Object          mLockForCnt;
    private int             mCnt;
    private TopImageManagerInterface mObserver;
    private CommonUtil.State mState;

    public static TopImageManager getInstance() {
        return ourInstance;
    }

    private TopImageManager() {
        init();
    }

    private void init(){
        LogManager.i("");
        mLockForImage = new Object();
        mImage = new TopImageData();
        mLockForCnt = new Object();
        mCnt = 0;
        StateInit();
    }

    public void load(final Context context){
        // A second call while a load is running is ignored; the state returns to Complete only in
        // onPostExecute, after which a new call starts another load.
        if(State() == CommonUtil.State.Processing) {
            LogManager.i("processing...");
            return;
        }
        StateSet(CommonUtil.State.Processing);

        AsyncTask<Void,Void,Boolean> backProc = new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                TopImageDataLoader loader = new TopImageDataLoader();
                // Bitmaps are not requested here, so the 1024 size goes unused; only the chosen
                // entry's bitmap is fetched below, which avoids a download for every item.
                List<TopImageData> images = loader.load(context,false, 1024);
                // An empty or failed list returns early without touching the stored image, but
                // onPostExecute still reports completion.
                if(CommonUtil.isListEmpty(images)){
                    LogManager.d("list is empty.");
                    return true;
                }

                // The counter is passed through CommonUtil.roundInt with bounds 0 and size-1, and
                // the result is written back, so a later CntIncrement moves on from the entry
                // actually shown.
                int no = CommonUtil.roundInt(TopImageManager.this.Cnt(), 0, images.size() - 1);
                TopImageManager.this.CntSet(no);
                TopImageData data = images.get(no);
                if(StringUtil.isEmpty(data.LogoImageUrl)) {
                    LogManager.e("image URL is empty.");
                    return true;
                }

                String URL = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, JDSImageManager.SIZE_HIGH);
                data.LogoImageBitmap = JDSImageManager.getInstance().LoadSync(URL);

                TopImageManager.this.ImageDataSet(data);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                try {
                    // Runs on the UI thread; the observer is notified even when no new image was
                    // stored, and any exception from the callback is swallowed.
                    TopImageManager.this.StateSet(CommonUtil.State.Complete);
                    if (TopImageManager.this.Observer() != null)
                        TopImageManager.this.Observer().onTopImageManagerComplete();
                }catch(Exception e){
                }
            }
        };
        backProc.execute();
    }

    /**
     * Returns a copy so callers never hold the stored object, though the bitmap reference inside
     * it is still shared.
     */
    public TopImageData ImageDataGet(){
        synchronized(mLockForImage){
            TopImageData res = new TopImageData(mImage);
            return res;
        }
    }

    private void ImageDataSet(TopImageData data){
        synchronized(mLockForImage){
            mImage = data;
        }
    }

    public int Cnt(){
        synchronized(mLockForCnt){
            int res = mCnt;
            return res;
        }
    }

    private void CntSet(int no){
        synchronized(mLockForCnt){
            mCnt = no;
        }
    }

    /**
     * Advances to the next entry for the following load; the range check happens in load through
     * roundInt, not here.
     */
    public void CntIncrement(){
        synchronized(mLockForCnt){
            mCnt++;
        }
    }

    public void ObserverSet(TopImageManagerInterface f){
        mObserver = f;
    }

    public TopImageManagerInterface Observer() {
        return mObserver;
    }

    private void StateInit(){ mState = CommonUtil.State.None; }
    private void StateSet(CommonUtil.State s){ mState = s; }
    private CommonUtil.State State(){ return mState; }
}
