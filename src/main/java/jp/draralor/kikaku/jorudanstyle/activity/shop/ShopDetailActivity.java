/*
 * Shows the details of one shop whose item id arrives in the "ITEM_ID" intent extra. onCreate
 * clears the text views and calls UpdateData, which loads through ShopDataLoader on a background
 * executor with only the item-id filter and keeps the first result in mShopItem. onPostExecute
 * then calls applayShopData, which fills the detail rows and wires the bottom buttons to the map,
 * route search, my-spot list, browser and dialer. The screen-name tracking event is sent after the
 * data is applied, and again from onStart whenever mShopItem is already loaded. Without the extra
 * the activity closes at once.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotDataControl;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class ShopDetailActivity extends CommonActivity {
    private ShopData mShopItem;
    ShopDataLoader mShopDataLoader;

    @SuppressLint("MissingSuperCall") @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is handed to the CommonActivity overload of onCreate.
        super.onCreate(savedInstanceState, R.layout.activity_shop_detail);

        mShopDataLoader = new ShopDataLoader();
        ((TextView)findViewById(R.id.ShopDetailTitle)).setText("");
        ((TextView)findViewById(R.id.ShopDetailMsg)).setText("");
        // Title and message start empty and the reading stays hidden until applayShopData fills
        // them after the load.
        findViewById(R.id.ShopDetailYomi).setVisibility(View.GONE);

        Bundle b = getIntent().getExtras();
        if (b == null) {
            // Without extras, or without an ITEM_ID extra, the screen closes without loading
            // anything.
            finish();
        } else if (b.containsKey("ITEM_ID")) {
            String itemId = b.getString("ITEM_ID");
            // Only the item-id filter is set, so the loader's default limit of 100 and update-date
            // order apply, and the first item returned is the one shown.
            mShopDataLoader.setItemId(itemId);
            UpdateData();
        } else {
            finish();
        }
    }

    protected void onStart() {
        super.onStart();
        // Tracking here needs mShopItem, which the background load sets; applayShopData sends the
        // same event once the first load is applied.
        if (mShopItem != null) {
            JDSTrackingManager.getInstance().sendScreenName(
                    "店舗詳細",
                    new ArrayList<String>(Arrays.asList(mShopItem.ItemId,
                            mShopItem.Title, mShopItem.ItemId, mShopItem.Title)));
        }
    }

    @SuppressLint("NewApi") void UpdateData() {
        AsyncTask<Void,Void,String>  asynctask = new AsyncTask<Void,Void,String>() {
            JDSProgressDialog dialog;
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(ShopDetailActivity.this, true);
                dialog.show();
            }

            protected String doInBackground(Void... values) {
                // Runs on a worker thread and writes mShopItem directly; a null or empty result
                // leaves it null, which applayShopData reports as a network error.
                List<ShopData> shopItems = mShopDataLoader.doLoadShop(getApplicationContext());
                if (shopItems != null && shopItems.size() > 0) {
                    mShopItem = shopItems.get(0);
                }
                return null;
            }

            protected void onPostExecute(String result) {
                try {
                    // When the dialog is no longer showing, the screen closes instead of applying
                    // the loaded data.
                    if (dialog.isShowing()) {
                        applayShopData();
                    } else {
                        finish();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        };
        // The thread-pool executor lets this load run in parallel instead of queuing behind other
        // tasks on the default serial executor.
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayShopData() {
        // A null item, from a failed fetch, a parse error or no item with a valid position, only
        // shows a toast, leaving the text empty and the buttons unset.
        if (mShopItem == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        } else {
            TextView tv = (TextView)findViewById(R.id.ShopDetailTitle);
            tv.setText(mShopItem.Title);
            // The reading is shown only when it is non-empty and differs from the title.
            if (!StringUtil.isEmpty(mShopItem.Yomi) && !(StringUtil.isEqual(mShopItem.Title, mShopItem.Yomi))) {
                findViewById(R.id.ShopDetailYomi).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ShopDetailYomi)).setText(mShopItem.Yomi);
            }

            // 画像をセット
            DetailImageViewUtil.ImageSet((DetailImageView) findViewById(R.id.detailImageView), mShopItem, mAreaImageId);

            tv = (TextView)findViewById(R.id.ShopDetailMsg);
            tv.setText(mShopItem.MainText);
            // Each detail row is hidden when its value is null or empty, and its text is set
            // either way; the same pattern repeats for address, phone, postal code, URL and
            // holidays.
            if(mShopItem.Businesshours == null || mShopItem.Businesshours.isEmpty()) {
                findViewById(R.id.TableRowEigyoJikan).setVisibility(View.GONE);
            }
            tv = (TextView)findViewById(R.id.TextViewEigyoJikan);
            tv.setText(mShopItem.Businesshours);
            if(mShopItem.Address == null || mShopItem.Address.isEmpty()) {
                findViewById(R.id.TableRowAddress).setVisibility(View.GONE);
            }
            tv = (TextView)findViewById(R.id.TextViewAddress);
            tv.setText(mShopItem.Address);
            if(mShopItem.Tel == null || mShopItem.Tel.isEmpty()) {
                findViewById(R.id.TableRowTel).setVisibility(View.GONE);
            }
            tv = (TextView)findViewById(R.id.TextViewTel);
            tv.setText(mShopItem.Tel);
            if(mShopItem.ZipCode == null || mShopItem.ZipCode.isEmpty()) {
                findViewById(R.id.TableRowPostCode).setVisibility(View.GONE);
            }
            tv = (TextView)findViewById(R.id.TextViewPostCode);
            tv.setText(mShopItem.ZipCode);
            if(mShopItem.Url == null || mShopItem.Url.isEmpty()) {
                findViewById(R.id.TableRowUrl).setVisibility(View.GONE);
            }
            tv = (TextView)findViewById(R.id.TextViewUrl);
            tv.setText(mShopItem.Url);
            if(mShopItem.Holiday == null || mShopItem.Holiday.isEmpty()) {
                findViewById(R.id.TableRowKyujitsu).setVisibility(View.GONE);
            }
            tv = (TextView)findViewById(R.id.TextViewKyujitsu);
            tv.setText(mShopItem.Holiday);

            // ButtonBar設定
            DetailButtonFrameSetVisible(View.VISIBLE);
            // The map screen receives the shop's item id under the ITEM_ID_SHOP key.
            DetailButtonMapSetVisible(View.VISIBLE);
            DetailButtonMapSetOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(ShopDetailActivity.this, MapActivity.class);
                    intent.putExtra("ITEM_ID_SHOP", mShopItem.ItemId);
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            });

            // 乗り換え案内をするかどうか
            if (getResources().getBoolean(R.bool.enable_button_routenavi)) {
                // The route button follows the resource flag, but its listener below is attached
                // in both cases.
                DetailButtonRouteSetVisible(View.VISIBLE);
            } else {
                DetailButtonRouteSetVisible(View.GONE);
            }
            DetailButtonRouteSetOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(ShopDetailActivity.this, NorikaeTouchActivity.class);
                    // The loader keeps only items whose LatLon passed WGSLatLon.isValid, so this
                    // value has passed that check.
                    intent.putExtra("TO_LATLON", mShopItem.LatLon.toString());
                    intent.putExtra("TO_NAME", mShopItem.Title);
                    intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            });

            // マイスポットを表示するかどうか
            if (getResources().getBoolean(R.bool.enable_myspot)) {
                DetailButtonMySpotSetVisible(View.VISIBLE);
            } else {
                DetailButtonMySpotSetVisible(View.GONE);
            }
            DetailButtonMySpotSetOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Saves the shop as a shop-type my-spot entry, then opens the my-spot list.
                    if (mShopItem != null) {
                        MyspotDataControl msd = new MyspotDataControl(getApplicationContext());
                        msd.addShop(ShopDetailActivity.this, MYSPOT_TYPE.MYSPOT_TYPE_SHOP, mShopItem);
                        Intent intent = new Intent(ShopDetailActivity.this, MyspotActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    }
                }
            });

            // The URL is captured in a final local for the listener; the web button is made
            // visible only when the URL is non-empty.
            final String URL = mShopItem.Url;
            if (!StringUtil.isEmpty(URL)) {
                DetailButtonWebSetVisible(View.VISIBLE);
                DetailButtonWebSetOnClicListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchWebBrowser(URL);
                    }
                });
            }
            // The number is read back from the phone TextView, so this must run after its text is
            // set above; the dial button appears only when firstURL yields a non-empty value.
            final String tel = UIUtil.firstURL((TextView)findViewById(R.id.TextViewTel));
            if (!StringUtil.isEmpty(tel)) {
                DetailButtonTelSetVisible(View.VISIBLE);
                DetailButtonTelSetOnClicListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDialActivity(tel);
                    }
                });
            }
            // The event carries the item id and title, each listed twice.
            JDSTrackingManager.getInstance().sendScreenName(
                    "店舗詳細",
                    new ArrayList<String>(Arrays.asList(mShopItem.ItemId,
                            mShopItem.Title, mShopItem.ItemId, mShopItem.Title)));
        }
    }
}
