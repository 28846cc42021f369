/*
 * Shows the detail screen for one stamp item: the launching intent supplies the group ID, count,
 * content ID list and item ID, and a background task loads the item record. When the load
 * finishes, the title, image and text are filled in, and three more independent background loads
 * start for the related landmarks, shops and events, each filling its own list when done. mItem
 * and the three list fields are written on worker threads and read later on the main thread by
 * clicks, list rendering and analytics. The attached-file button leads to either a
 * pre-registration prompt or a download confirmation. Confirming goes through a write-storage
 * permission check (request code 1002), then the download, then either a PDF viewer or a web view.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventData;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.regist.JDSStampRegistPreferenceActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class JDSStampDetailActivity extends CommonActivity {

    // region Fields

    private String                  mGroupID;
    /**
     * Read from the "NUM" extra; passed to the right-button update and forwarded to the
     * registration screen.
     */
    private int                     mSettingStampNum;
    /**
     * Read from the "ARRAY" extra; used only for the right-button update in onStart.
     */
    private ArrayList<String>       mContentIDs;
    /**
     * Created in onCreate with the "ITEM_ID" extra as its item ID, and used only by
     * loadDataOnBackground.
     */
    private JDSStampDataLoader      mDataLoader;
    /**
     * First record returned by the loader. It stays null until the load succeeds and remains null
     * if the loader returns null or an empty list; later UI steps and sendAnalytics check for
     * that.
     */
    private JDSStampAPIData       mItem;
    /**
     * Set to an empty list when its load starts and replaced by the loader's result, which may be
     * null on failure; stays null when the item has no landmark IDs.
     */
    private List<LandmarkData>      mLandmarkItems;
    /**
     * Same lifecycle as mLandmarkItems, for shops; its titles are also copied into mItem.ShopNames
     * for analytics.
     */
    private List<ShopData>          mShopItems;
    /**
     * Same lifecycle as mLandmarkItems, for events.
     */
    private List<EventData>         mEventItems;

    // endregion

    // region Override Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_stamp_detail, false);

        // The base class may return no menu button for this layout, so it is hidden only when
        // present.
        if (MenuButtonCurrent() != null) {
            MenuButtonCurrent().setVisibility(View.GONE);
        }

        Bundle b = this.getIntent().getExtras();
        // Without extras there is no item to load. Calling finish() inside onCreate makes Android
        // go straight to onDestroy, so onStart and its analytics never run.
        if (b == null) {
            finish();
        }
        else {
            mGroupID = b.getString("GROUP_ID");
            mSettingStampNum = b.getInt("NUM");
            mContentIDs = b.getStringArrayList("ARRAY");
            // Title and message are blanked until loadDataFinishOnMainThread fills them from the
            // loaded item.
            TextView t1 = (TextView) findViewById(R.id.textview_detailtitle);
            t1.setText("");
            TextView t2 = (TextView) findViewById(R.id.textview_detailmessage);
            t2.setText("");

            // スタンプ詳細
            mDataLoader = new JDSStampDataLoader();
            // The loader returns a list, but only its first element is used as this screen's item.
            mDataLoader.setItemId(b.getString("ITEM_ID"));

            loadDataOnBackground();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Nothing is sent while mItem is still null, as on a first start before the load
        // completes; on a later start, such as returning to this screen, the loaded item is
        // reported again.
        sendAnalytics();

        // 右ボタン制御
        JDSStampUtil.updateRightButton(this, mGroupID, mSettingStampNum, mContentIDs);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1002, the code used by ExternalStorageRequestPermission, is handled; results
        // for any other code are ignored.
        switch (requestCode) {
            case 1002:
                ExternalStorageOnRequestPermissionsResult(permissions, grantResults);
                break;
        }
    }

    // endregion

    // region Private Methods

    @SuppressLint("NewApi")
    void loadDataOnBackground() {
        // Loads the stamp record behind a progress dialog, then hands the result to
        // loadDataFinishOnMainThread on the main thread.
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(JDSStampDetailActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // The application context is used so the worker does not depend on this activity's
                // context; a null or empty result leaves mItem null.
                List<JDSStampAPIData> specialItems = mDataLoader.doLoad(getApplicationContext());
                if (specialItems != null && specialItems.size() > 0) {
                    mItem = specialItems.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // If the dialog is no longer showing when the task ends, the result is not
                    // applied, but dismiss still runs; exceptions thrown here, including from the
                    // UI update, are caught and dropped.
                    if(dialog.isShowing()) {
                        loadDataFinishOnMainThread();
                    }
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        };
        // executeOnExecutor (API 11, hence the NewApi suppression) on the thread pool lets this
        // task run in parallel with other AsyncTasks instead of queuing on the serial default
        // executor.
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    void loadDataFinishOnMainThread() {

        // A failed load only shows a toast; the title and message stay blank and no related lists
        // are loaded.
        if (mItem == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        }
        else {
            TextView t1 = (TextView) findViewById(R.id.textview_detailtitle);
            t1.setText(mItem.Title);

            // mAreaImageId is not declared in this class, so it comes from CommonActivity.
            DetailImageViewUtil.ImageSet((DetailImageView)findViewById(R.id.detailImageView), mItem, mAreaImageId);

            TextView t2 = (TextView) findViewById(R.id.textview_detailmessage);
            t2.setText(mItem.MainText);


            // 添付ファイル表示・非表示
            ImageButton ib = (ImageButton) findViewById(R.id.ImageButtonShowFile);
            // The attachment button is wired only for a non-empty URL; otherwise its whole frame
            // is hidden.
            if (mItem.AttachFileUrl != null && mItem.AttachFileUrl.length() > 0) {
                ib.setEnabled(true);
                // Registration is checked at click time against the singleton manager, so
                // registering on the registration screen changes the result of the next click.
                ib.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 事前登録済みか確認
                        if (!JDSStampSettingDataManager.getInstance().isRegisterd(mGroupID)) {
                            // 事前登録を促す
                            showAlertPreRegist();
                        }
                        else {
                            // ダウンロードの確認
                            showAlertContentDownload();
                        }
                    }
                });
            }
            else {
                findViewById(R.id.frame_showdetail).setVisibility(View.GONE);
            }

            // マップ表示
            updateMapButton(mItem);
            // ランドマーク
            updateLandmarkList(mItem.LandmarkIds);
            // ショップ
            updateShopList(mItem.ShopIds);
            // イベント
            updateEventList(mItem.EventIds);
        }
    }

    /**
     * Shows the map button only when the item has landmark or shop IDs; events do not count. The
     * click handler reads the list fields when it runs, so it sends whatever has loaded by then.
     */
    private void updateMapButton(JDSStampAPIData item) {

        // マップボタンを表示するか判断する
        if (item == null) {
            return;
        }
        // Either array may be null or empty; the button stays hidden only when both are.
        if ((item.LandmarkIds == null || item.LandmarkIds.length == 0) &&
                (item.ShopIds == null || item.ShopIds.length == 0)) {
            return;
        }

        DetailButtonFrameSetVisible(View.VISIBLE);
        DetailButtonMapSetVisible(View.VISIBLE);

        DetailButtonMapSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JDSStampDetailActivity.this, MapActivity.class);
                // The extra is left out when the list is null, which happens when there are no
                // landmark IDs or the load failed. While the load is still running, the list is
                // the empty placeholder and the extra is "".
                if (mLandmarkItems != null) {
                    // Each ID is followed by a comma, so items 12 and 34 give "12,34," with a
                    // trailing comma.
                    String landmarkIDStr = "";
                    for (LandmarkData data: mLandmarkItems) {
                        landmarkIDStr += data.ItemId + ",";
                    }
                    intent.putExtra("ITEM_ID_LANDMARK", landmarkIDStr);
                }
                if (mShopItems != null) {
                    String shopIDStr = "";
                    for (ShopData data: mShopItems) {
                        shopIDStr += data.ItemId + ",";
                    }
                    intent.putExtra("ITEM_ID_SHOP", shopIDStr);
                }
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    /**
     * 事前登録を促す
     */
    private void showAlertPreRegist() {

        // Prompts for pre-registration; OK opens the registration screen for this group and count.
        // There is no cancel button, and the title is blank.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(getString(R.string.regist_message));
        alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(JDSStampDetailActivity.this, JDSStampRegistPreferenceActivity.class);
                intent.putExtra("GROUP_ID" , mGroupID);
                intent.putExtra("NUM" , mSettingStampNum);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * コンテンツダウンロードの確認
     */
    private void showAlertContentDownload() {

        // Asks before downloading. Only OK continues, by way of the permission check; Cancel or a
        // back press closes the dialog and does nothing.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(getString(R.string.stamp_download_message));
        alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ExternalStorageRequestPermission();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.common_cancel, null);
        alertDialogBuilder.setCancelable(true);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Downloads the attachment behind a progress dialog and passes the bytes and MIME type to
     * showContents. It is reached only from the attachment button, which is wired only after mItem
     * is loaded, so mItem is non-null here.
     */
    @SuppressLint("NewApi")
    void ContentsDataDownloadAndShow() {
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
            JDSProgressDialog               dialog;
            byte[]                          Data;
            String                          MimeType;
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(JDSStampDetailActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // A one-element array serves as an out-parameter for the MIME type reported by the
                // download.
                String[] outMimetype = new String[1];
                Data = JDSNetworkUtil.getByteArrayFromURLWithMimeType(mItem.AttachFileUrl, outMimetype);
                // The MIME type is kept only when data arrived; on failure both task fields stay
                // null.
                if (Data != null) {
                    MimeType = outMimetype[0];
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // As in loadDataOnBackground, a dialog that is already gone skips
                    // showContents, and exceptions are swallowed by the catch below.
                    if(dialog.isShowing()) {
                        showContents(Data, MimeType);
                    }
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        };
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Null data gives a "no contents" toast. A PDF is written to a file and handed to an external
     * viewer; any other type is opened from its original URL in WebViewActivity, so the downloaded
     * bytes are not used in that case.
     */
    void showContents(byte[] data, String mimeType) {

        if (data == null) {
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
        }
        else {
            // The screen name is sent for every successful download, whether or not it is a PDF.
            JDSTrackingManager.getInstance().sendScreenName("スタンプPDF");
            if ("application/pdf".equalsIgnoreCase(mimeType)) {
                try {
                    // The file goes to a fixed location, ExternalShare/Temp.pdf under the external
                    // storage root, which is why write permission was requested first.
                    String path = Environment.getExternalStorageDirectory().toString();
                    File folder = new File(path, "ExternalShare");
                    // The result of mkdir is ignored. If the folder cannot be created,
                    // createNewFile throws an IOException and the PDF-failed toast is shown.
                    folder.mkdir();

                    File file = new File(folder, "Temp.pdf");
                    // Deleting first means each download replaces the previous Temp.pdf.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    // The stream is closed in finally even if write throws; that IOException still
                    // reaches the catch below.
                    FileOutputStream f = new FileOutputStream(file);
                    try {
                        f.write(data);
                    } finally {
                        f.close();
                    }

                    PackageManager packageManager = getPackageManager();
                    Intent testIntent = new Intent(Intent.ACTION_VIEW);
                    testIntent.setType("application/pdf");
                    // A type-only ACTION_VIEW probe checks whether any installed app can display a
                    // PDF before starting the real intent.
                    List<ResolveInfo> list =
                            packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list == null || list.size() == 0) {
                        Toast.makeText(this, R.string.err_msg_pdf_reader_notfound, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent intent1 = new Intent();
                        intent1.setAction(android.content.Intent.ACTION_VIEW);
                        // On Android N and later, the shared URI is passed with read and write
                        // grant flags so the viewer app can open it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        Uri uri = FileUtil.File2ShareUri(file);
                        intent1.setDataAndType(uri, "application/pdf");
                        startActivity(intent1);
                    }
                }
                catch (IOException e) {
                    // Only IOException is handled here; any other exception propagates up to the
                    // catch in the download task's onPostExecute.
                    Toast.makeText(this, R.string.err_msg_pdf_faild, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("URL", mItem.AttachFileUrl);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        }
    }

    /**
     * Landmark IDs are joined into one comma-separated string. Results are sorted by the latest
     * location after clipLimitedArea, both from CommonActivity, and are loaded without a progress
     * dialog.
     */
    @SuppressLint("NewApi")
    void updateLandmarkList(String[] landmarkIds) {

        if (landmarkIds == null || landmarkIds.length == 0) {
            LogManager.d("landmark is zero");
            return;
        }
        final LandmarkDataLoader ldl = new LandmarkDataLoader();
        String itemIDStr = StringUtil.array2SeparateString(landmarkIds, ",");
        ldl.setItemId(itemIDStr);
        ldl.setWgsSort(clipLimitedArea(getLatestWGS()));

        // The empty placeholder list lets a map click during the load send an empty landmark ID
        // string instead of omitting the extra.
        mLandmarkItems = new ArrayList<>();
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                mLandmarkItems = ldl.doLoadLandmark(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    applayLandmarkList();
                } catch (Exception e) {

                }
            }
        };
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Applies the landmark load result: null shows a network error, an empty list is only logged,
     * and only a non-empty list makes the section visible.
     */
    void applayLandmarkList() {

        if (mLandmarkItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        }
        else if (mLandmarkItems.size() == 0) {
            LogManager.d("mLandmarkItems.size() == 0");
        }
        else {
            findViewById(R.id.landmark_tag).setVisibility(View.VISIBLE);
            findViewById(R.id.landmark_list_view).setVisibility(View.VISIBLE);

            LandmarkAdapter la = new LandmarkAdapter(this, 0, mLandmarkItems);
            ListView lv = (ListView) findViewById(R.id.landmark_list_view);
            lv.setAdapter(la);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // The row position indexes straight into mLandmarkItems, which is the same
                    // list the adapter was built from.
                    LandmarkData ld = mLandmarkItems.get(arg2);
                    Intent intent = new Intent(JDSStampDetailActivity.this, LandmarkDetailActivity.class);
                    intent.putExtra("ITEM_ID" ,ld.ItemId);
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }

            });
            // After the adapter is set, the list height is updated through CommonUtil for the
            // current item count.
            CommonUtil.updateListViewHeight(lv, la);
        }
    }

    /**
     * Loads related shops the same way as landmarks. With no shop IDs, analytics are sent right
     * away; otherwise they are sent from applayShopList once shop names are known.
     */
    @SuppressLint("NewApi")
    void updateShopList(String[] shopIds) {

        if (shopIds == null || shopIds.length == 0) {
            // shop id が 無い場合は分析情報を送ります。
            sendAnalytics();
            return;
        }
        final ShopDataLoader loader = new ShopDataLoader();
        String itemIDStr = StringUtil.array2SeparateString(shopIds, ",");
        loader.setItemId(itemIDStr);
        loader.setWgsSort(clipLimitedArea(getLatestWGS()));

        mShopItems = new ArrayList<>();
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                mShopItems = loader.doLoadShop(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    applayShopList();
                } catch (Exception e) {

                }
            }
        };
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    void applayShopList() {

        // A null or empty shop result sends no analytics from this path.
        if (mShopItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        }
        else if (mShopItems.size() == 0) {
        }
        else {
            findViewById(R.id.shop_tag).setVisibility(View.VISIBLE);
            findViewById(R.id.shop_list_view).setVisibility(View.VISIBLE);

            ShopAdapter la = new ShopAdapter(this, 0, mShopItems);
            ListView lv = (ListView) findViewById(R.id.shop_list_view);
            lv.setAdapter(la);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    ShopData ld = mShopItems.get(arg2);
                    Intent intent = new Intent(JDSStampDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra("ITEM_ID" ,ld.ItemId);
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }

            });
            CommonUtil.updateListViewHeight(lv, la);

            // 分析用データ準備
            ArrayList<String> names = new ArrayList<>();
            // Shop titles are collected in list order; for example, shops titled A and B give
            // ShopNames {"A","B"}, which sendAnalytics joins into one comma-separated string.
            for (ShopData data : mShopItems) {
                names.add(data.Title);
            }

            // This overwrites mItem.ShopNames, so the analytics sent below and on later onStart
            // calls carry the loaded names.
            mItem.ShopNames = names.toArray(new String[names.size()]);
            
            // 分析情報送信
            sendAnalytics();
        }
    }

    /**
     * Loads related events like landmarks, but without a location sort and without analytics.
     */
    @SuppressLint("NewApi")
    void updateEventList(String[] eventIds) {

        if (eventIds == null || eventIds.length == 0) {
            return;
        }
        final EventDataLoader ldl = new EventDataLoader();
        String itemIDStr = StringUtil.array2SeparateString(eventIds, ",");
        ldl.setItemId(itemIDStr);

        mEventItems = new ArrayList<>();
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                mEventItems = ldl.doLoadEvent(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    applayEventList();
                } catch (Exception e) {

                }
            }
        };
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Same rules as applayLandmarkList, except that an empty result is not logged.
     */
    void applayEventList() {

        if (mEventItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        }
        else if (mEventItems.size() == 0) {
        }
        else {
            findViewById(R.id.event_tag).setVisibility(View.VISIBLE);
            findViewById(R.id.event_list_view).setVisibility(View.VISIBLE);

            EventAdapter la = new EventAdapter(this, 0, mEventItems);
            ListView lv = (ListView) findViewById(R.id.event_list_view);
            lv.setAdapter(la);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    EventData ld = mEventItems.get(arg2);
                    Intent intent = new Intent(JDSStampDetailActivity.this, EventDetailActivity.class);
                    intent.putExtra("ITEM_ID" ,ld.ItemId);
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }

            });
            CommonUtil.updateListViewHeight(lv, la);
        }
    }

    /**
     * Reports the "スタンプ詳細" screen with four values: item ID, title, joined shop IDs and joined
     * shop names. Nothing is sent until mItem is loaded.
     */
    private void sendAnalytics() {

        if (mItem != null) {
            String shopIDStr = StringUtil.array2SeparateString(mItem.ShopIds, ",");
            String shopNameStr = StringUtil.array2SeparateString(mItem.ShopNames, ",");
            JDSTrackingManager.getInstance().sendScreenName(
                    "スタンプ詳細",
                    new ArrayList<String>(
                            Arrays.asList(
                                    mItem.ItemId,
                                    mItem.Title,
                                    shopIDStr,
                                    shopNameStr
                            )
                    )
            );
        }
    }

    /**
     * If write permission is already granted, the download starts at once; otherwise the system
     * prompt is shown and the answer arrives in onRequestPermissionsResult under code 1002.
     */
    private void ExternalStorageRequestPermission() {
        LogManager.d("");

        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        }
    }

    private void ExternalStorageOnRequestPermissionsResult(String[] permissions, int[] grantResults) {

        // Only one permission is requested, so only the first result is checked; an empty result
        // array, as from an interrupted request, counts as denied.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // パーミッション許可
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            // パーミッション許可されなかった
            ExternalStorageOnRequestPermissionsResultDenied();
        }
    }

    private void ExternalStorageOnRequestPermissionsResultDenied() {
        LogManager.d("");

        // A denial closes the whole detail screen, not just the download.
        finish();
    }

    /**
     * Starts the attachment download once write permission is confirmed, whether it was already
     * granted or granted just now.
     */
    private void ExternalStorageOnRequestPermissionsResultGranted() {
        LogManager.d("");

        // コンテンツダウンロード
        ContentsDataDownloadAndShow();
    }

    // endregion

}
