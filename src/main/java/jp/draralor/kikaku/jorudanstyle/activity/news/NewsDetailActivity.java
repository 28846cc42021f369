/*
 * Shows one news item chosen by the "ITEM_ID" extra. onCreate blanks the screen with UIInit, then
 * DataLoad fetches the item on a pool thread behind a progress dialog and hands it to DataUpdate
 * on the UI thread. DataUpdate fills in the title, text and image, then starts two independent
 * background loads for the landmark and event IDs the item carries. Each load stores its result in
 * mLandmarks or mEvents and calls LandmarkUpdate or EventUpdate. Those reveal a height-adjusted
 * list whose rows open the matching detail screen. The screen name is logged after a successful
 * load, and again in onStart once mItem is set.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventData;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class NewsDetailActivity extends CommonActivity {

    /**
     * Set up in onCreate for a single News item. It is read on a pool thread inside DataLoad.
     */
    private NewsDataLoader mLoader;
    /**
     * First element of the loaded list. It stays null until loading finishes, or if the load
     * returned an empty or null list. It is written on a pool thread and read on the UI thread by
     * DataUpdate and onStart.
     */
    private NewsData mItem;
    /**
     * Null after a failed load, which makes LandmarkUpdate show a toast. An empty list shows
     * nothing. The click listener indexes this list by row position.
     */
    private List<LandmarkData> mLandmarks;
    /**
     * Same contract as mLandmarks, but for the event section, EventUpdate and its click listener.
     */
    private List<EventData> mEvents;

    /**
     * The super call goes to CommonActivity's overload that takes a layout resource, so lint's
     * check for super.onCreate(Bundle) is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before UIInit, because UIInit looks up its views.
        super.onCreate(savedInstanceState, R.layout.activity_news_detail);

        // UI構成
        UIInit();

        // 引数ID_取得
        String mItemID = null;
        // Any missing piece (no extras, no key, or a null value) leaves mItemID null.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("ITEM_ID")) {
                mItemID = b.getString("ITEM_ID");
            }
        }
        // finish() does not leave onCreate early. The else branch is what keeps a loader from
        // being created or started when there is no ID.
        if (mItemID == null) {
            this.finish();
        } else {
            // データロード
            mLoader = new NewsDataLoader();
            // The News type plus an item ID ask the loader for this one item instead of a list.
            mLoader.setType(NewsDataLoader.Type.News);
            mLoader.setItemID(mItemID);
            DataLoad();
        }
    }

    /**
     * On the first start mItem is usually still null because loading is asynchronous, and
     * DataUpdate sends the screen log in that case. This branch covers later starts, such as
     * returning from a landmark or event detail screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mItem != null) {
            // 画面ログ
            JDSTrackingManager.getInstance().sendScreenName("ニュース詳細",
                    new ArrayList<>(Arrays.asList(mItem.mItemID, mItem.mTitle))
            );
        }
    }

    /**
     * レイアウト
     */
    private void UIInit() {
        // 画像出力
        DetailImageView detailImageView = ((DetailImageView)findViewById(R.id.detailImageView));
        // Only the Single variant gets the no-image placeholder. Other variants keep what the
        // layout defines until DataUpdate sets the real image.
        if (detailImageView != null && detailImageView.getType() == DetailImageView.Type.Single) {
            detailImageView.singleSetVisibility(View.VISIBLE);
            detailImageView.singleSetImageResource(R.drawable.ico_no_image);
        }

        // 文字列
        ((TextView)findViewById(R.id.textview_detail_title)).setText("");
        ((TextView)findViewById(R.id.textview_detail_message)).setText("");

        // リンク群
        findViewById(R.id.connect_landmark_title).setVisibility(View.GONE);
        // The related-item sections start hidden. LandmarkUpdate and EventUpdate reveal a section
        // only when its loaded list is non-empty.
        findViewById(R.id.connect_landmark_view).setVisibility(View.GONE);
        findViewById(R.id.connect_event_title).setVisibility(View.GONE);
        findViewById(R.id.connect_event_view).setVisibility(View.GONE);
    }

    /**
     * データロード
     */
    @SuppressLint("NewApi")
    private void DataLoad() {
        // The String result is not used: doInBackground always returns null, and the outcome
        // travels through mItem.
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(NewsDetailActivity.this, true);
                dialog.show();
            }
            @Override
            protected String doInBackground(Void... params) {

                // Runs off the UI thread. Only the first element is kept. An empty or null result
                // leaves mItem as it was, which is null on this screen's single load.
                List<NewsData> mItems = mLoader.load(getApplicationContext());
                if (!CommonUtil.isListEmpty(mItems)) {
                    mItem = mItems.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // The result is applied only while the dialog is still showing. If it was
                    // already dismissed, the screen keeps its placeholders. Any exception from
                    // dismissing or updating is dropped without notice.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        DataUpdate();
                    }
                } catch (Exception error) {
                    return;
                }
            }
        };

        // ロード実行
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * データ更新
     */
    private void DataUpdate() {
        // 取得失敗
        if (mItem == null) {
            // A null mItem covers both a network failure and an empty result. Both get the same
            // toast, and the screen stays in its UIInit state.
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // タイトル
        TextView tv = (TextView) findViewById(R.id.textview_detail_title);
        tv.setText(mItem.mTitle);

        // メインテキスト
        TextView tv1 = (TextView) findViewById(R.id.textview_detail_message);
        tv1.setText(mItem.mMainText);

        // 画像出力
        DetailImageViewUtil.ImageSet(((DetailImageView)findViewById(R.id.detailImageView)), mItem, mAreaImageId);

        // 次ロード
        LandmarkLoad(mItem.mLandmarks);
        // The landmark and event loads run concurrently on the pool, so the two sections can
        // appear in either order. Either is skipped when its ID array is empty.
        EventLoad(mItem.mEvents);

        // 画面ログ
        JDSTrackingManager.getInstance().sendScreenName("ニュース詳細",
                new ArrayList<>(Arrays.asList(mItem.mItemID, mItem.mTitle))
        );
    }

    /**
     * ランドマークロード
     */
    @SuppressLint({"NewApi"})
    private void LandmarkLoad(String[] ids) {
        // With no related IDs, no task is started and both landmark views stay hidden.
        if (CommonUtil.isEmptyStringArray(ids)) {
            return;
        }

        // Starts as an empty list; the background task replaces it with the loader's result.
        mLandmarks = new ArrayList<>();

        LandmarkDataLoader loader = new LandmarkDataLoader();
        // The IDs are joined with "," into one string, which is passed as the loader's single
        // item-ID parameter.
        String IDStr = StringUtil.array2SeparateString(ids, ",");
        loader.setItemId(IDStr);
        // Landmarks, unlike events, also pass clipLimitedArea(getLatestWGS()) to setWgsSort.
        loader.setWgsSort(clipLimitedArea(getLatestWGS()));

        // Void parameters and a Boolean result that is always true; success or failure is carried
        // by mLandmarks.
        AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                // A null return marks a failed load, which LandmarkUpdate reports with a toast.
                mLandmarks = loader.doLoadLandmark(getApplicationContext());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                try {
                    // Runs on the UI thread. Any exception while building the list is swallowed,
                    // leaving the section as it was.
                    LandmarkUpdate();
                } catch (Exception error) {
                    return;
                }
            }
        };

        // ロード実行
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ランドマーク更新
     */
    private void LandmarkUpdate() {
        // 取得失敗
        if (mLandmarks == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty result is not an error: no toast, and the section stays hidden.
        if(mLandmarks.size() == 0) {
            return;
        }

        findViewById(R.id.connect_landmark_title).setVisibility(View.VISIBLE);
        findViewById(R.id.connect_landmark_view).setVisibility(View.VISIBLE);

        // The adapter is built on mLandmarks itself, so row positions line up with list indexes in
        // the click handler.
        LandmarkAdapter la = new LandmarkAdapter(this, 0, mLandmarks);
        ListView lv = (ListView)this.findViewById(R.id.connect_landmark_view);
        lv.setAdapter(la);

        // クリックイベント
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // arg2 is the row position. It indexes mLandmarks directly, which only works because
            // the adapter wraps that same list.
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // タッチされた Adapter 行位置の項目を取得します。
                LandmarkData data = mLandmarks.get(arg2);
                Intent intent = new Intent(NewsDetailActivity.this, LandmarkDetailActivity.class);
                // The detail screen receives the ID under the same "ITEM_ID" key this activity
                // reads in onCreate.
                intent.putExtra("ITEM_ID", data.ItemId);
                startActivity(intent);
                // Applies the slide-in-from-right transition to the screen just started.
                NewsDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        // 高さ調整
        CommonUtil.updateListViewHeight(lv, la);
    }

    /**
     * イベントロード
     */
    @SuppressLint({"NewApi"})
    private void EventLoad(String[] ids) {
        // As with landmarks, empty IDs start no task and leave the event views hidden.
        if (CommonUtil.isEmptyStringArray(ids)) {
            return;
        }

        mEvents = new ArrayList<>();

        // Unlike the landmark loader, this loader is given no position-based sort; only the joined
        // IDs are set.
        EventDataLoader loader = new EventDataLoader();
        String IDStr = StringUtil.array2SeparateString(ids, ",");
        loader.setItemId(IDStr);

        // The Boolean result is always true; success is judged from mEvents in EventUpdate.
        AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                // A null return means failure and produces the network-error toast in EventUpdate.
                mEvents = loader.doLoadEvent(getApplicationContext());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                try {
                    // Called on the UI thread; exceptions are swallowed, as on the landmark path.
                    EventUpdate();
                } catch (Exception error) {
                    return;
                }
            }
        };

        // ロード実行
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * イベント更新
     */
    private void EventUpdate() {
        // 取得失敗
        if (mEvents == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty list leaves the event section hidden without a message.
        if(mEvents.size() == 0) {
            return;
        }

        findViewById(R.id.connect_event_title).setVisibility(View.VISIBLE);
        findViewById(R.id.connect_event_view).setVisibility(View.VISIBLE);

        // Backed by mEvents, so adapter positions match indexes in the listener below.
        EventAdapter la = new EventAdapter(this, 0, mEvents);
        ListView lv = (ListView)this.findViewById(R.id.connect_event_view);
        lv.setAdapter(la);

        // クリックイベント
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Opens EventDetailActivity for the tapped event, passing its ID under "ITEM_ID".
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // タッチされた Adapter 行位置の項目を取得します。
                EventData data = mEvents.get(arg2);
                Intent intent = new Intent(NewsDetailActivity.this, EventDetailActivity.class);
                intent.putExtra("ITEM_ID", data.ItemId);
                startActivity(intent);
                NewsDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        // 高さ調整
        CommonUtil.updateListViewHeight(lv, la);
    }

}
