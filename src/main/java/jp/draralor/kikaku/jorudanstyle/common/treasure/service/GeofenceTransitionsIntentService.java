/*
 * Keeps a background service that, once its Google Play location client connects, downloads a list
 * of treasure spots and registers a circular geofence around each one. The geofence PendingIntent
 * points back at this service, so each transition arrives through onStartCommand. There the
 * service picks the nearest spot whose radius contains the last known location and records it on
 * the server through SetHantItem; on success it posts a notification. dataArray and geofences are
 * shared between these paths. Transitions are ignored until dataArray is loaded, and a non-empty
 * geofences list stops a second registration in the same service instance.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTransitionsIntentService extends Service implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Filled only by setupGeofence; once it is non-empty, setupGeofence returns early, so fences
     * are registered at most once per service instance.
     */
    private List<Geofence> geofences = new LinkedList<>();
    private GoogleApiClient client;
    /**
     * Assigned by the background task started in onConnected and read by onStartCommand. It is
     * null until that load finishes, and stays null if the load fails.
     */
    ArrayList<JDSTreasureData> dataArray;
    /**
     * Spot chosen by the latest qualifying transition, read later by SetHantItem's background task
     * and by notice; a newer transition overwrites it before an earlier request finishes.
     */
    private String targetItemID;
    private String targetItemName;

    @Override
    public void onCreate() {
        super.onCreate();
        // connect() is asynchronous; onConnected, which starts the list download, runs only after
        // the connection succeeds.
        client = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        client.connect();
        Log.d("Sample", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        client.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without fine location permission the start intent is dropped and the superclass's
        // default start mode is returned.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                 return super.onStartCommand(intent, flags, startId);
        }

        // getLastLocation is only called while connected; distances below are measured from this
        // fused location, not from the event's triggering location.
        Location lastLocation = client.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(client) : null;
        if (lastLocation == null) {
            Log.d("Sample", "lastLocation is null");
            return super.onStartCommand(intent, flags, startId);
        }

        // An intent that carries no geofencing data, or a null intent, gives no triggering
        // location, so the start is ignored.
        GeofencingEvent e = GeofencingEvent.fromIntent(intent);
        if (e == null || e.getTriggeringLocation() == null) {
            Log.d("Sample", "GeofencingEvent#getTriggeringLocation is null");
            return super.onStartCommand(intent, flags, startId);
        }

        // お宝リスト未取得の間は判定しない
        if (dataArray != null && (e.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER || e.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_DWELL)) {
            // distanceBetween writes the distance in metres to element 0; the larger array also
            // holds bearings, which are unused.
            float[] distances = new float[3];
            // Starting bound in metres; a spot farther than this can never be chosen, even if its
            // radius is larger.
            float minDist = 10000;
            String itemID = "";
            String itemName = "";
            for ( int i = 0; i < dataArray.size(); i++ ) {
                JDSTreasureData data = dataArray.get(i);
                Location.distanceBetween(data.mLatLon.Lat, data.mLatLon.Lon, lastLocation.getLatitude(), lastLocation.getLongitude(), distances);
                // A spot qualifies only if the location lies inside its radius, the same
                // mBLERSSIMin used for the geofence. Example: spot A is 120 m away with radius 150
                // and spot B is 80 m away with radius 50. Only A qualifies, so A is chosen
                // although B is nearer.
                if ( distances[0] <= data.mBLERSSIMin && minDist > distances[0] ) {
                    minDist = distances[0];
                    itemID = data.mItemID;
                    itemName = data.mName;
                }
            }

            // itemID still holds the initial empty literal when no spot qualified, so no server
            // call is made in that case.
            if ( itemID != "" ) {
                targetItemID = itemID;
                targetItemName = itemName;
                SetHantItem();
            }

        }
        // Every path returns the superclass's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, either directly or by the
        // geofence PendingIntent.
        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The load and the geofence setup are chained in one task, so setupGeofence only runs
        // after load has returned and dataArray holds its result.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(0) {

            ArrayList<Bitmap> imageArray;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // お宝リスト取得
                dataArray = GeofenceTransitionsIntentService.this.load(JDSApplicationManager.getInstance().getApplicationContext(), JDSTreasureDataLoader.Type.Hant, null);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                setupGeofence();
            }

        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * Builds the query by appending type, an optional item_id and the device uuid to a resource
     * URL, then fetches it and parses a JSON array. "type=" is appended directly, so the resource
     * must already end with its query separator. Example: type Hant with a null itemID gives base
     * + "type=hant&uuid=" + uuid. It returns null when the URL resource is empty, the fetch fails
     * or the JSON is malformed.
     */
    public ArrayList<JDSTreasureData> load(Context context, JDSTreasureDataLoader.Type type, String itemID ) {
        String URL = context.getString(R.string.url_treasure_list);
        if (StringUtil.isEmpty(URL)) {
            LogManager.e("URL is empty.");
            return null;
        }

// 取得タイプ
        if ( type == JDSTreasureDataLoader.Type.Hant) {
            URL += "type=hant";
        }
        else if (type == JDSTreasureDataLoader.Type.Get) {
            URL += "type=get";
        }
        else if ( type == JDSTreasureDataLoader.Type.All ) {
            URL += "type=all";
        }

// 必要に応じて、取得するアイテムIDを指定する
        if ( !StringUtil.isEmpty(itemID) ) {
            URL += "&item_id="+itemID;
        }

        AppSetting appSetting = new AppSetting(context);
        URL += "&uuid="+appSetting.UUID();

        LogManager.d("load URL["+URL+"]");
        String str = JDSNetworkUtil.getStringFromURL(URL);
        LogManager.d("load end.");
        // A failed fetch returns null, which differs from an empty list meaning the server listed
        // no spots.
        if (str == null) {
            return null;
        }

        ArrayList<JDSTreasureData> result = new ArrayList<JDSTreasureData>();
        try {
            JSONArray jArray = new JSONArray(str);
            int max = jArray.length();
            for (int i = 0; i < max; i++) {
                JSONObject data = jArray.getJSONObject(i);

                JDSTreasureData point = new JDSTreasureData();
                point.mItemID = JSONUtil.getString(data, "item_id");
                point.mName = JSONUtil.getString(data, "item_name");
                point.mYomi = JSONUtil.getString(data, "yomi");
                point.mHoliday = JSONUtil.getString(data, "holiday_other");
                point.mBusinessHours = JSONUtil.getString(data, "businesshours");
                point.mExplanation = JSONUtil.getString(data, "explanation");
                point.mURL = JSONUtil.getString(data, "url");
                point.mTel = JSONUtil.getString(data, "tel");
                point.mZipCode = JSONUtil.getString(data, "zip_code");
                point.mAddress = JSONUtil.getString(data, "address");

                String latlon = JSONUtil.getString(data,  "spot_position");
                if (!StringUtil.isEmpty(latlon) ) {
                    point.mLatLon = new WGSLatLon(latlon);
                }

                // Entries with no position or an invalid one are skipped, so every returned spot
                // has a usable mLatLon for the geofence builder.
                if (!WGSLatLon.isValid(point.mLatLon)) {
                    continue;
                }

                point.setImageURLFromHashJSON(context, new JDSJSONObject(data.toString()));

// BLE情報
                point.mBLEProximityUUID = JSONUtil.getString(data, "ble_uuid");
                point.mBLEMajor = JSONUtil.getString(data, "ble_major");
                point.mBLEMinor = JSONUtil.getString(data, "ble_minor");
                point.mBLERSSICanGet = JSONUtil.getInt(data, "ble_rssi_canget");
                point.mBLERSSIMin = JSONUtil.getInt(data, "ble_rssi_min");
                // 値が異常の場合補正
                if (point.mBLERSSIMin < 1 ) {
                    point.mBLERSSIMin = 500;
                }

                point.mBLERSSIMax = JSONUtil.getInt(data, "ble_rssi_max");

                JSONArray levelArray = JSONUtil.getArray(data, "ble_rssi_levels");
                point.mBLERSSILevelMap = new HashMap<JDSTreasureRadarLevel, Integer>();
                // getInt throws JSONException when the levels array has fewer than two entries,
                // and the catch below then discards the whole list.
                point.mBLERSSILevelMap.put(JDSTreasureRadarLevel.Middle, levelArray.getInt(0));
                point.mBLERSSILevelMap.put(JDSTreasureRadarLevel.High, levelArray.getInt(1));

                point.mBLEScanTimeout = JSONUtil.getInt(data, "ble_scan_timeout_msec");
                point.mBLERSSIAVGNum = JSONUtil.getInt(data, "ble_rssi_avg_num_android");

                result.add(point);
            }
            LogManager.d("num["+result.size()+"]");
        } catch (JSONException e) {
            e.printStackTrace();
            // A single malformed entry discards every spot, so callers see the same null as for a
            // network failure.
            result = null;
        }

        return result;
    }

    private void setupGeofence() {
        // Fences are already registered, which also prevents a second addGeofences call for the
        // same list.
        if (!geofences.isEmpty()) {
            return;
        }
        // 位置情報の権限許可の確認を取る
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // お宝リストが取得できなかった場合は監視しない
        if (CommonUtil.isListEmpty(dataArray)) {
            return;
        }

        Log.d("Sample", "setupGeofence");

        for ( int i = 0; i < dataArray.size(); i++ ) {
            JDSTreasureData data = dataArray.get(i);
            // The request id is the item id and the radius is mBLERSSIMin metres. Fences never
            // expire and report ENTER and EXIT; EXIT events reach onStartCommand but are filtered
            // out there.
            geofences.add(new Geofence.Builder()
                                  .setRequestId(data.mItemID)
                                  .setCircularRegion(data.mLatLon.Lat, data.mLatLon.Lon, data.mBLERSSIMin)
                                  .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                  .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build());
        }

        // ジオフェンスの監視設定
        GeofencingRequest req = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT | GeofencingRequest.INITIAL_TRIGGER_DWELL)
                .addGeofences(geofences)
                .build();

        // The PendingIntent restarts this same service, so transitions come back through
        // onStartCommand. FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for all
        // fences.
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        LocationServices.GeofencingApi.addGeofences(client, req, pendingIntent);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Records the chosen spot on the server in the background. The task's result is true only when
     * the Get request returns a non-empty list, and that result decides between the error toast
     * and the notification.
     */
    private void SetHantItem( ) {

        JDSAsyncTask<Void, Void, Boolean > task = new JDSAsyncTask<Void, Void, Boolean >( 1 ) {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                JDSTreasureDataLoader treasureLoader = new JDSTreasureDataLoader();
                // set is called before load on the same loader, with the same item id.
                treasureLoader.set( GeofenceTransitionsIntentService.this, targetItemID );
                ArrayList<JDSTreasureData> data = treasureLoader.load( GeofenceTransitionsIntentService.this, JDSTreasureDataLoader.Type.Get, targetItemID );
                return CommonUtil.isListEmpty(data) ? false : true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                SetHantItemComplete(result);
            }

        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * Failure shows a network error toast; success posts the notification and then a confirmation
     * toast.
     */
    private void SetHantItemComplete( boolean result ) {
        if ( !result ) {
            Toast.makeText( this, getString(R.string.err_msg_network_error2), Toast.LENGTH_LONG ).show();
        }
        else {
            notice();
            Toast.makeText( this, getString(R.string.app_name) + " " + getString(R.string.treasure_notif_info), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Builds and posts one high-priority notification naming the spot; on API 26 and later a
     * channel is created first, because the builder there needs a channel id.
     */
    private void notice() {

        // API 26以降は通知チャンネルを作成してからビルダーを生成する
        String CHANNEL_ID = getString(R.string.treasure_notif_info);
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the same resource string used as the title, and the channel name
            // is the current item name, so every spot shares one channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, targetItemName, NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        Intent intent = new Intent(getApplicationContext(), JDSTreasureListActivity.class);
        // Tapping the notification opens the treasure list activity; auto-cancel removes it after
        // the tap.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.treasure_notif_info))
                .setContentText(targetItemName)
                .setDefaults(16)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{100, 0, 100, 0, 100, 0})
                .setContentIntent(resultPendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // A fixed id of 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, mBuilder.build());
    }

}
