/*
 * Shows one disaster-information item chosen by the "ITEM_ID" intent extra, followed by a list of
 * its related landmarks. onCreate hides and clears the content views, then UpdateData loads the
 * item on the thread pool while a progress dialog is shown. When that load ends, applayData fills
 * the views and passes the item's landmark IDs to UpdateLandmarkList. UpdateLandmarkList runs a
 * second background load into the landmarks field, and applayLandmarkList shows the result as a
 * list whose rows open LandmarkDetailActivity. The item and landmarks fields are written in
 * doInBackground and read on the UI thread only after onPostExecute.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class DisasterInfoDetailActivity extends CommonActivity {

    private String imageURL = null;
    /**
     * Its itemID is set from the intent extra before UpdateData calls doLoad, so the loader knows
     * which item to fetch.
     */
    DisasterInfoDataLoader dataLoader;
    /**
     * Stays null until a load returns a non-empty list; applayData treats null as a network error.
     */
    private DisasterInfoData item;
    /**
     * Reset to an empty list before each landmark load, then replaced by the loader's result,
     * which may be null.
     */
    private List<LandmarkData> landmarks;

    /**
     * Uses CommonActivity's onCreate variant that takes the layout. The activity finishes when
     * there are no extras or no "ITEM_ID"; otherwise the load starts immediately.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_disaster_info_detail);

        {
            DetailImageView detailImageView = (DetailImageView)findViewById(R.id.detailImageView);
            // Only a Single-type image view has its image hidden here; ImageSet in applayData
            // supplies the image later.
            if (detailImageView!=null && detailImageView.getType()== DetailImageView.Type.Single) {
                detailImageView.singleSetVisibility(View.GONE);
            }
        }

        dataLoader = new DisasterInfoDataLoader();

        // The background and divider stay hidden until applayData shows them, so an empty layout
        // is not displayed while loading.
        findViewById(R.id.backgroundView).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.date)).setText("");
        ((TextView)findViewById(R.id.title)).setText("");
        ((TextView)findViewById(R.id.text)).setText("");

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        }
        else {
            if (extras.containsKey("ITEM_ID")) {
                dataLoader.itemID = extras.getString("ITEM_ID");
                // Both icons stay invisible until applayData decides which of them the item's
                // level and logo call for.
                findViewById(R.id.icon).setVisibility(View.INVISIBLE);
                findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
                UpdateData();
            }
            else {
                finish();
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Sends the same fixed screen name to analytics every time the activity becomes visible.
        JDSTrackingManager.getInstance().sendScreenName("\u707d\u5bb3\u60c5\u5831\u8a73\u7d30");
    }

    /**
     * The task runs on the shared thread pool rather than the default serial executor, so it does
     * not wait behind other AsyncTasks. Its String result is always null.
     */
    @SuppressLint("NewApi")
    void UpdateData(){
        final AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String> () {
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                //プログレス・ダイアログを表示
                dialog = new JDSProgressDialog(DisasterInfoDetailActivity.this, true);
                dialog.show();
            }
            @Override
            protected String doInBackground(Void... v) {
                List<DisasterInfoData> items = dataLoader.doLoad(getApplicationContext());
                if (items!=null && items.size()>0) {
                    // Only the first loaded item is used. A null or empty list leaves item
                    // unchanged, which is null on the first load.
                    item = items.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Any exception raised while applying the data or dismissing the dialog is caught
                // here, so it never reaches the AsyncTask.
                try {
                    //プログレス・ダイアログを非表示
                    if (dialog.isShowing()) {
                        applayData();
                    }
                    dialog.dismiss();
                }
                catch (Exception e) {
                }
            }
        };

        // 非同期処理を開始
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayData() {
        if (item == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        }
        else {
            findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);

            TextView dateView = (TextView)findViewById(R.id.date);
            if (item.updateDate!=null) {
                // The date text is built as the CalendarUtil date, the short weekday name in
                // parentheses, then the locale's time format. For example, a Monday update at
                // 14:05 ends in "(Mon) 14:05" in an English locale.
                String dateText = CalendarUtil.string2(this, item.updateDate);
                DateFormat dateFormatTime = android.text.format.DateFormat.getTimeFormat(this);
                String dayOfWeek = (String) android.text.format.DateFormat.format("E", item.updateDate.getTime());
                String dateTextTime = dateFormatTime.format(item.updateDate.getTime());
                dateView.setText(dateText + "(" + dayOfWeek + ") " + dateTextTime);
            }

            TextView titleView = (TextView)findViewById(R.id.title);
            titleView.setText(item.itemName);

            // Resetting first covers the four cases. LEVEL001 with a logo URL shows a star and a
            // tag. LEVEL001 alone shows a star in icon. A logo alone shows a tag in icon. Neither
            // leaves both icons hidden.
            findViewById(R.id.icon).setVisibility(View.INVISIBLE);
            findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
            if (item.level == DisasterInfoData.Level.LEVEL001 && !StringUtil.isEmpty(item.LogoImageUrl)) {
                findViewById(R.id.icon).setVisibility(View.VISIBLE);
                findViewById(R.id.icon2).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.ico_star);
                ((ImageView)findViewById(R.id.icon2)).setImageResource(R.drawable.ico_tag);
            }
            else if (item.level == DisasterInfoData.Level.LEVEL001) {
                findViewById(R.id.icon).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.ico_star);
            }
            else if (!StringUtil.isEmpty(item.LogoImageUrl)) {
                findViewById(R.id.icon).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.ico_tag);
            }

            TextView textView = (TextView)findViewById(R.id.text);
            textView.setText(item.explanation);

            //画像
            DetailImageViewUtil.ImageSet((DetailImageView)findViewById(R.id.detailImageView), item, mAreaImageId);

            //関連ランドマーク一覧
            UpdateLandmarkList(item.LandmarkIds);
        }
    }


    @SuppressLint("NewApi")
    void UpdateLandmarkList(String[] landmarkIds){
        // With no landmark IDs, nothing is loaded, and the title and list keep the visibility they
        // have in the layout.
        if (landmarkIds==null || landmarkIds.length==0) return;

        final LandmarkDataLoader landmarkLoader = new LandmarkDataLoader();
        // The loader receives all the IDs as one string built with a "," separator.
        String itemIdStr = StringUtil.array2SeparateString(landmarkIds, ",");
        landmarkLoader.setItemId(itemIdStr);
        // The sort position is the latest known location after it passes through clipLimitedArea.
        landmarkLoader.setWgsSort(clipLimitedArea(getLatestWGS()));
        this.landmarks = new ArrayList<LandmarkData>();

        final AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String> () {
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                //プログレス・ダイアログを表示
                dialog = new JDSProgressDialog(DisasterInfoDetailActivity.this, true);
                dialog.show();
            }
            @Override
            protected String doInBackground(Void... v) {
                landmarks = landmarkLoader.doLoadLandmark(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    //プログレス・ダイアログを非表示
                    if (dialog.isShowing()) {
                        applayLandmarkList();
                    }
                    else {
                        finish();
                    }
                    dialog.dismiss();
                }
                catch (Exception e) {
                }
            }
        };

        // 非同期処理を開始
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayLandmarkList() {
        // A null result means the load failed and shows a toast. An empty list shows nothing.
        if (landmarks==null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        }
        else if (landmarks.size() != 0) {
            findViewById(R.id.connect_landmark_title).setVisibility(View.VISIBLE);

            LandmarkAdapter landmarkAdapter = new LandmarkAdapter(this, 0, landmarks);
            ListView landmarkListView = (ListView) findViewById(R.id.connect_landmark_view);
            landmarkListView.setVisibility(View.VISIBLE);
            landmarkListView.setAdapter(landmarkAdapter);
            landmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list the adapter was built from, so the tapped
                    // row maps straight to its LandmarkData.
                    LandmarkData data = landmarks.get(position);
                    Intent intent = new Intent(DisasterInfoDetailActivity.this, LandmarkDetailActivity.class);
                    intent.putExtra("ITEM_ID", data.ItemId);
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            });
            // This runs after setAdapter, so the height is computed from the adapter's rows.
            CommonUtil.updateListViewHeight(landmarkListView, landmarkAdapter);
        }
    }
}
