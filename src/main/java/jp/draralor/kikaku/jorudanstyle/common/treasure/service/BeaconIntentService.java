/*
 * Runs as a started Android service that downloads the hunt item list, watches for iBeacons, and
 * claims an item on the server when a nearby beacon's major and minor match a listed item.
 * onStartCommand loads the list on a background task, and its completion calls startBeaconService,
 * which binds the AltBeacon manager once. After binding, onBeaconServiceConnect monitors a region
 * that matches every beacon, and each entry into it starts one ranging pass whose beacons go
 * through checkBeaconID. Each match queues SetHantItem, which contacts the server off the calling
 * thread and then shows a toast and, on success, a notification. dataArray, targetItemID and
 * targetItemName are shared among these callbacks.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureListActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
//ibeacon受信サービス
//

public class BeaconIntentService extends Service implements BeaconConsumer
{

    //iBeacon関連のフォーマット
    public static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * Stays null until startBeaconService runs, and that method uses it as a flag so the parser is
     * added and the manager bound only once. onDestroy unbinds only when it is set.
     */
    private BeaconManager beaconManager;

    //IDのデータ
    ArrayList<JDSTreasureData> dataArray;

    //scan中のアイテムID
    private String targetItemID;

    //scan中のアイテム名
    private String targetItemName;

    @Override
    public void onCreate() {

        super.onCreate();

    }

    /**
     * dataArray is null before the first load and after a failed one, and in both cases another
     * load is started. Otherwise startBeaconService is called, which does nothing once the manager
     * exists.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        //ビーコン用のデータロードを行う
        if(dataArray == null){
            initBeaconDataArray();
        }else{
            startBeaconService();
        }

        return super.onStartCommand(intent, flags, startId);

    }

    //非同期でビーコン用のデータをロードする
    private void initBeaconDataArray(){

        // The background step writes dataArray directly. If load returns null it stays null, yet
        // scanning still starts afterwards, so checkBeaconID skips every beacon until a later
        // start command reloads the list.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(0) {

            ArrayList<Bitmap> imageArray;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Hant with no item ID requests the whole hunt list, using the application context
                // rather than the service.
                dataArray = load(JDSApplicationManager.getInstance().getApplicationContext(), JDSTreasureDataLoader.Type.Hant, null);
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                //ロード完了後にビーコンを開始する
                startBeaconService();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();

    }

    //ビーコンを開始する
    private void startBeaconService(){

        if(beaconManager != null){
            return;
        }
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // The layout follows the iBeacon frame: bytes 2-3 must equal 0215, followed by a 16-byte
        // UUID, two 2-byte identifiers (major, minor) and the power byte at 24.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_FORMAT));
        // bind is asynchronous, and onBeaconServiceConnect runs once the scanning service
        // connects. Notifiers and monitoring are set up only there.
        beaconManager.bind(this);

    }

    protected void onResume() {

        beaconManager.bind(this);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        // Covers a service destroyed before loading finished, when no manager was ever created.
        if(beaconManager != null){
            beaconManager.removeAllMonitorNotifiers();
            beaconManager.removeAllRangeNotifiers();
            beaconManager.unbind(this);
        }
        super.onDestroy();

    }

    /**
     * All three identifiers are null, so the region matches every beacon the parser recognises.
     * The same instance starts monitoring and starts and stops ranging.
     */
    final Region mRegion = new Region("iBeacon", null, null, null);

    @Override
    public void onBeaconServiceConnect() {

        // Monitoring drives ranging: entering the region starts a ranging pass, and the range
        // notifier stops it after its first callback, so each entry yields one batch of beacons.
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.d("iBeacon", "Enter Region");

                try {
                    beaconManager.startRangingBeaconsInRegion(mRegion);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void didExitRegion(Region region) {
                Log.d("iBeacon", "Exit Region");
            }
            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.d("iBeacon", "Determine State"+state);
            }

        });

        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // The batch may be empty, in which case nothing is checked but ranging is still
                // stopped.
                for(Beacon beacon : beacons ){
                    Log.d("iBeacon", "UUID:" + beacon.getId1() + ", major:" + beacon.getId2() + ", minor:" + beacon.getId3() + ", RSSI:" + beacon.getRssi()+ ", TxPower:" +beacon.getTxPower()+ ", Distance:" +beacon.getDistance());

                    //major / minor でアイテムIDを判定する
                    checkBeaconID(beacon.getId2().toString(), beacon.getId3().toString());

                }

                try {
                    // Once stopped, a beacon that stays in range is not checked again until
                    // monitoring reports another region entry.
                    beaconManager.stopRangingBeaconsInRegion(mRegion);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // If monitoring fails to start, the exception is only printed, and the service keeps
            // running without receiving beacon events.
            beaconManager.startMonitoringBeaconsInRegion(mRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Major and minor arrive as the identifiers' text form and are compared by string equality
     * with the server's ble_major and ble_minor, so both sides must use the same textual form. The
     * whole list is scanned, so several entries with the same pair each trigger their own claim.
     */
    private void checkBeaconID(String major, String minor ){

        //データのロードに失敗した場合は判定しない
        if(dataArray == null){
            return;
        }

        for(int i = 0 ; i < dataArray.size() ; i++){

            JDSTreasureData data = dataArray.get(i);

            //major ・ minor でアイテムを判定する
            if( data.mBLEMajor.equals(major) && data.mBLEMinor.equals(minor)){

                // Every matching entry overwrites these fields and queues its own task.
                // SetHantItem copies the fields when its task is queued.
                targetItemID = data.mItemID;
                targetItemName = data.mName;

                //獲得データを設定
                SetHantItem();

            }

        }

    }


    //アイテムの獲得を設定する（サーバー）
    //別スレッドで実行
    private void SetHantItem(){

        final String itemID = targetItemID;
        final String itemName = targetItemName;
        JDSAsyncTask<Void, Void, Boolean> task =
                new JDSAsyncTask<Void, Void, Boolean>(1) {

                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
                        // set is called with the item ID before the Get load, and only the Get
                        // result decides success: a null or empty list gives FALSE, and any entry
                        // gives TRUE.
                        loader.set(BeaconIntentService.this, itemID);
                        ArrayList<JDSTreasureData> array = loader.load(BeaconIntentService.this, JDSTreasureDataLoader.Type.Get, itemID);
                        return CommonUtil.isListEmpty(array) ? Boolean.FALSE : Boolean.TRUE;

                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // The fields are restored to this task's item before SetHantItemComplete,
                        // so notice() shows this item's name even if a later match has overwritten
                        // targetItemName in the meantime.
                        super.onPostExecute(result);

                        //アイテム獲得後の処理
                        targetItemID = itemID;
                        targetItemName = itemName;
                        SetHantItemComplete(result.booleanValue());

                    }
                };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();


    }

    //アイテムの獲得後処理
    private void SetHantItemComplete(final boolean result){

        // FALSE covers both a failed request and an empty server reply. Both show the
        // network-error toast and post no notification.
        if(!result){
            //インターネットの接続に失敗しました
            Toast.makeText(this, getString(R.string.err_msg_network_error2), Toast.LENGTH_LONG).show();

        }else{

            //アイテムを獲得した
            Toast.makeText(this, getString(R.string.app_name) + " " + getString(R.string.treasure_notif_info), Toast.LENGTH_LONG).show();

            notice();

        }

    }

    //通知対応
    private void notice(){


        // The localized notification title doubles as the channel ID, so every item shares one
        // channel, whose displayed name is taken from the current item name.
        String CHANNEL_ID = getString(R.string.treasure_notif_info);
        NotificationCompat.Builder mBuilder;

        //Android O 対応
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, targetItemName, NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        }else{
            // Channels exist only from Android O, so earlier versions use the builder without a
            // channel ID.
            mBuilder = new NotificationCompat.Builder(this);
        }

        Intent intent = new Intent(getApplicationContext(), JDSTreasureListActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
        // and tapping any of them opens the treasure list.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // ここから通知内容を定義
        mBuilder
                //android標準miniアイコン
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                //アイテム獲得のお知らせ
                .setContentTitle(getString(R.string.treasure_notif_info))
                .setContentText(targetItemName)
                .setDefaults(16)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] {100, 0, 100, 0, 100, 0 })
                .setContentIntent(resultPendingIntent);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // With the fixed ID 0, each new item notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, mBuilder.build());


    }

    //アイテムリストのロード
    public ArrayList<JDSTreasureData> load(Context context, JDSTreasureDataLoader.Type type, String itemID) {

        // The type parameter is appended directly to the base URL, so the resource must already
        // end with the query separator. For example, a base ending in "?" with type Get and item
        // 42 gives "?type=get&item_id=42&uuid=" followed by the device UUID. A type outside the
        // three adds no type parameter, but uuid still starts with "&".
        String URL = context.getString(R.string.url_treasure_list);
        if (StringUtil.isEmpty(URL)) {
            LogManager.e("URL is empty.");
            // Null is returned when the URL is unset, when the request yields nothing, or on a
            // JSON error. A successful parse returns a list that may be empty.
            return null;
        }
        if (type == JDSTreasureDataLoader.Type.Hant) {
            URL += "type=hant";
        } else if (type == JDSTreasureDataLoader.Type.Get) {
            URL += "type=get";
        } else if (type == JDSTreasureDataLoader.Type.All) {
            URL += "type=all";
        }

        if (!StringUtil.isEmpty(itemID)) {
            URL += "&item_id=" + itemID;
        }

        AppSetting appSetting = new AppSetting(context);
        // The device UUID from AppSetting is sent with every request, whatever the type.
        URL += "&uuid=" + appSetting.UUID();

        LogManager.d("load URL[" + URL + "]");

        //ここで通信
        String results = JDSNetworkUtil.getStringFromURL(URL);

        LogManager.d("load end.");
        if (results == null) {
            return null;
        } else {
            ArrayList<JDSTreasureData> array = new ArrayList<JDSTreasureData>();
            try {
                JSONArray jsonArray = new JSONArray(results);

                int max = jsonArray.length();

                for (int i = 0; i < max; i++) {
                    JSONObject json = jsonArray.getJSONObject(i);

                    JDSTreasureData data = new JDSTreasureData();
                    data.mItemID = JSONUtil.getString(json, "item_id");
                    data.mName = JSONUtil.getString(json, "item_name");
                    data.mYomi = JSONUtil.getString(json, "yomi");
                    data.mHoliday = JSONUtil.getString(json, "holiday_other");
                    data.mBusinessHours = JSONUtil.getString(json, "businesshours");
                    data.mExplanation = JSONUtil.getString(json, "explanation");
                    data.mURL = JSONUtil.getString(json, "url");
                    data.mTel = JSONUtil.getString(json, "tel");
                    data.mZipCode = JSONUtil.getString(json, "zip_code");
                    data.mAddress = JSONUtil.getString(json, "address");
                    String latlon = JSONUtil.getString(json, "spot_position");
                    if (!StringUtil.isEmpty(latlon)) {
                        data.mLatLon = new WGSLatLon(latlon);
                    }

                    // 座標不明瞭と判断されたもの or 座標がnullのものは、スキップ
                    if (!WGSLatLon.isValid(data.mLatLon)) {
                        // Entries without a valid position are dropped, so they never reach
                        // dataArray and can never be matched by a beacon.
                        continue;
                    }

                    // Image URLs are read from a copy of the same entry wrapped in JDSJSONObject.
                    data.setImageURLFromHashJSON(context, new JDSJSONObject(json.toString()));

                    //--- BLE
                    data.mBLEProximityUUID = JSONUtil.getString(json, "ble_uuid");
                    data.mBLEMajor = JSONUtil.getString(json, "ble_major");
                    data.mBLEMinor = JSONUtil.getString(json, "ble_minor");

                    //獲得条件のRSSI
                    data.mBLERSSICanGet = JSONUtil.getInt(json, "ble_rssi_canget");

                    //--- RSSI（電波強度）
                    //画面表示のMin
                    data.mBLERSSIMin = JSONUtil.getInt(json, "ble_rssi_min");
                    // Any minimum below 1 becomes 500; for example, both 0 and -70 end up as 500.
                    if (data.mBLERSSIMin < 1) {
                        //最低値は500にしておく
                        data.mBLERSSIMin = 500;
                    }
                    //画面表示のMax
                    data.mBLERSSIMax = JSONUtil.getInt(json, "ble_rssi_max");

                    //レベルはrssiの絶対値を指定[middle, high]
                    JSONArray levelArray = JSONUtil.getArray(json, "ble_rssi_levels");
                    data.mBLERSSILevelMap = new HashMap<JDSTreasureRadarLevel, Integer>();
                    // The first two array values become the Middle and High thresholds. An array
                    // with fewer than two values makes getInt throw JSONException, which abandons
                    // the whole list.
                    data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.Middle, levelArray.getInt(0));
                    data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.High, levelArray.getInt(1));

                    //---スキャンのタイムアウト
                    data.mBLEScanTimeout = JSONUtil.getInt(json, "ble_scan_timeout_msec");

                    //---RSSIの平均に使う取得数
                    data.mBLERSSIAVGNum = JSONUtil.getInt(json, "ble_rssi_avg_num_android");

                    array.add(data);

                }

                LogManager.d("num[" + array.size() + "]");

            } catch (JSONException e) {
                // One malformed entry discards the entries already parsed, because the caller gets
                // null rather than a partial list.
                e.printStackTrace();
                return null;
            }

            return array;
        }

    }



}
