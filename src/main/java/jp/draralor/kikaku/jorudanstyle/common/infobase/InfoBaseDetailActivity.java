/*
 * Shows one info item chosen by the ITEM_ID extra, then its related landmarks and shop. Calls run
 * in this order: onCreate, UpdateData (background load), applayData (title, image, text),
 * UpdateConnectData (second background load), applayConnectData, and applayConnectWithData once
 * for each list. Each load runs behind its own progress dialog and only continues when that dialog
 * is still showing. UpdateDataComplete is an empty hook called when nothing related needs loading
 * or when related data has been shown.
 */
package jp.draralor.kikaku.jorudanstyle.common.infobase;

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
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;

public class InfoBaseDetailActivity extends CommonActivity {
    /**
     * Filtered by item_id, so its load returns at most the one item this screen needs.
     */
    public InfoBaseDataLoader dataLoader;
    /**
     * Stays null when the load fails or returns no items.
     */
    public InfoBaseData item;

    /**
     * Null after a failed load and empty when not loaded; applayConnectData treats those two cases
     * differently.
     */
    private List<LandmarkData> mLandmarkItems;
    private List<ShopData> mShopItems;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_infobase_detail);

        DetailImageView detailImageView = (DetailImageView) findViewById(R.id.detailImageView);
        // Shows the default character picture until the item's own image is applied.
        if (detailImageView != null && detailImageView.getType() == DetailImageView.Type.Single) {
            detailImageView.singleSetVisibility(View.VISIBLE);
            detailImageView.singleSetImageResource(R.drawable.ico_top_chara);
        }

        dataLoader = new InfoBaseDataLoader();

        TextView tv = (TextView) findViewById(R.id.InfoDetailTitle);
        // Both texts are cleared so the layout's placeholder text is not shown while loading.
        tv.setText("");

        tv = (TextView) findViewById(R.id.InfoDetailMsg);
        tv.setText("");

        String itemID = null;
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("ITEM_ID")) {
            itemID = b.getString("ITEM_ID");
        }

        // Without an ITEM_ID the screen has nothing to show and closes at once.
        if (itemID == null) {
            finish();
        } else {
            dataLoader.setItemId(itemID);
            // Location is started here because UpdateConnectData sorts landmarks by the latest
            // position.
            initLocationService();
            UpdateData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressLint("NewApi")
    public void UpdateData() {
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
            private JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(InfoBaseDetailActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                List<InfoBaseData> infoItems = dataLoader.doLoad(getApplicationContext());
                // Only the first returned item is used; a null or empty result leaves item null.
                if (infoItems != null && infoItems.size() > 0) {
                    item = infoItems.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // The dialog is dismissed before applayData, so the related-data dialog opened
                    // there does not overlap this one.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        applayData();
                    }
                } catch (Exception e) {
                }
            }
        };
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayData() {
        if (item == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        } else {
            TextView tv = (TextView) findViewById(R.id.InfoDetailTitle);
            tv.setText(item.Title);

            DetailImageView detailImageView = (DetailImageView) findViewById(R.id.detailImageView);
            // Applies the item's image, with mAreaImageId from CommonActivity passed along.
            DetailImageViewUtil.ImageSet(detailImageView, item, mAreaImageId);

            tv = (TextView) findViewById(R.id.InfoDetailMsg);
            tv.setText(item.MainText);

            detailImageView = (DetailImageView) findViewById(R.id.detailImageView);
            // Category Two items with no logo URL get their own character picture, but only when
            // the view is single-type.
            if (item.getCategoryIDType() == InfoBaseData.CategoryIDType.Two
                    && detailImageView != null
                    && item.LogoImageUrl == null
                    && detailImageView.getType() == DetailImageView.Type.Single) {
                detailImageView.singleSetImageResource(R.drawable.ico_info_chara_category2);
                detailImageView.singleSetVisibility(View.VISIBLE);
            }
            // 関連スポット
            UpdateConnectData(item.LandmarkIds, item.ShopId);
        }
    }

    public void UpdateDataComplete() {
    }

    /**
     * Loads related landmarks and the shop only when their ids are present; a null or empty id
     * skips that loader.
     */
    @SuppressLint("NewApi")
    void UpdateConnectData(String[] landmarkIds, String shopID) {
        boolean isLoadLandmark = false;
        boolean isLoadShop = false;

        if (landmarkIds != null && (landmarkIds.length > 0)) {
            isLoadLandmark = true;
        }

        if (shopID != null && (shopID.length() > 0)) {
            isLoadShop = true;
        }

        // With nothing to load, completion runs at once and no dialog is shown.
        if (!isLoadLandmark && !isLoadShop) {

            UpdateDataComplete();
        } else {

            final LandmarkDataLoader landmarkLoader = new LandmarkDataLoader();
            // Preset to empty, so a loader that is skipped leaves an empty list, not null.
            mLandmarkItems = new ArrayList<LandmarkData>();
            if (isLoadLandmark) {
                // Ids are joined into one parameter, e.g. {"a","b"} becomes "a,b".
                String itemIDStr = StringUtil.array2SeparateString(landmarkIds, ",");
                landmarkLoader.setItemId(itemIDStr);
                // Landmarks are sorted by the latest position, clipped by clipLimitedArea.
                landmarkLoader.setWgsSort(clipLimitedArea(getLatestWGS()));
            }
            final ShopDataLoader shopDataLoader = new ShopDataLoader();
            mShopItems = new ArrayList<ShopData>();
            if (isLoadShop) {
                shopDataLoader.setItemId(shopID);
            }
            AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
                private JDSProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    dialog = new JDSProgressDialog(InfoBaseDetailActivity.this, true);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // mItemId is only set when the matching flag was true, so this check skips the
                    // loaders that were not configured.
                    if (landmarkLoader.mItemId != null && landmarkLoader.mItemId.length() > 0) {
                        mLandmarkItems = landmarkLoader.doLoadLandmark(getApplicationContext());
                    }
                    if (shopDataLoader.mItemId != null && shopDataLoader.mItemId.length() > 0) {
                        mShopItems = shopDataLoader.doLoadShop(getApplicationContext());
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    try {
                        if (dialog.isShowing()) {
                            applayConnectData();
                        } else {
                            finish();
                        }
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            };
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    void applayConnectData() {
        // Both lists can only be null when both loaders returned null, since skipped loaders leave
        // empty lists.
        if (mLandmarkItems == null && mShopItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        } else if ((mLandmarkItems != null && mLandmarkItems.size() == 0) && (mShopItems != null && mShopItems.size() == 0)) {
        } else {
            applayConnectWithData(mLandmarkItems, R.id.connect_landmark_title, R.id.connect_landmark_view, LandmarkDetailActivity.class);
            // 取得できたShop一覧を格納
            List<LandmarkData> shopList = new ArrayList<LandmarkData>();
            if (mShopItems != null) {
                // TODO ShopDataをLandmarkDataへ直接入れられないので。
                for (ShopData shop : mShopItems) {
                    shopList.add(shop);
                }
                if (mShopItems.size() > 0) {
                    // The first shop's title is stored on the item as its shop name.
                    item.ShopName = mShopItems.get(0).Title;
                }
            }
            applayConnectWithData(shopList, R.id.connect_shop_title, R.id.connect_shop_view, ShopDetailActivity.class);
            UpdateDataComplete();
        }
    }

    /**
     * With a null or empty list, that section's title and list keep their layout visibility.
     */
    void applayConnectWithData(List<LandmarkData> list, int layoutIDTitle, int layoutIDView, final Class<?> nextActivity) {
        if (list == null) {
            return;
        } else if (list.size() == 0) {
            return;
        }
        findViewById(layoutIDTitle).setVisibility(View.VISIBLE);
        LandmarkAdapter la = new LandmarkAdapter(this, 0, list);
        final ListView lv = (ListView) findViewById(layoutIDView);
        lv.setVisibility(View.VISIBLE);
        lv.setAdapter(la);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LandmarkData data = null;
                // Picks the source list by view id; the rows match mShopItems by position because
                // shopList copies it in order.
                if (lv.getId() == R.id.connect_shop_view) {
                    data = mShopItems.get(position);
                } else if (lv.getId() == R.id.connect_landmark_view) {
                    data = mLandmarkItems.get(position);
                }
                if (null != data) {
                    Intent intent = new Intent(InfoBaseDetailActivity.this, nextActivity);
                    intent.putExtra("ITEM_ID", data.ItemId);
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });
        // Resizes the list using the adapter's rows once they are bound.
        CommonUtil.updateListViewHeight(lv, la);
    }
}
