/*
 * Registers a receiver for Wi-Fi network state broadcasts and turns each one that reports an
 * established Wi-Fi connection into an SSID. That SSID goes to every registered observer. If the
 * SSID is one of the data manager's saved networks, it is also passed to the GPS log manager,
 * unless the same SSID was logged less than a second earlier. start and stop manage one receiver
 * on the application context, while observers are added and removed separately under a lock.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.state;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiDataManager;

//----------------------------------------------------------------
//WiFiの接続状態を監視するブロードキャストレシーバーの管理
//----------------------------------------------------------------
public class JDSWiFiStateChangeBroadcastReceiveManager {

    //----------------------------------------------------------------
    //定数
    //----------------------------------------------------------------
    //同じSSIDを送信する間隔(ミリ秒)
    private static final int SAME_SSID_SEND_INTERVAL = 1000;

    //----------------------------------------------------------------
    //シングルトンクラス対応
    //----------------------------------------------------------------
    //クラスオブジェクト
    private static JDSWiFiStateChangeBroadcastReceiveManager ourInstance = new JDSWiFiStateChangeBroadcastReceiveManager();

    /**
     * JDSWiFiStateChangeBroadcastReceiveManager取得
     *
     * @return JDSWiFiStateChangeBroadcastReceiveManagerインスタンス
     */
    public static JDSWiFiStateChangeBroadcastReceiveManager getInstance() {
        return ourInstance;
    }

    private JDSWiFiStateChangeBroadcastReceiveManager() {
    }

    //----------------------------------------------------------------
    //メンバ変数
    //----------------------------------------------------------------
    private JDSWiFiStateChangeBroadcastReceiver mReceiver;              //WiFi接続状態監視ブロードキャストレシーバー
    private Object mLockForObserver = new Object();                     //オブザーバーの排他用オブジェクト
    /**
     * An ArrayList, so adding an observer twice registers it twice, and each remove takes out only
     * one copy.
     */
    private ArrayList<JDSWiFiStateChangeBroadcastReceiveManagerInterface> mObserverArray = new ArrayList<>();  //リスナー
    /**
     * This field and the next hold the last SSID sent to the GPS log and the time it was sent.
     * Both change only when a log request is made.
     */
    private String mLatestSendSSID;                                     //最新の送信SSID
    private Date mLatestSendSSIDDate;                                   //最新の送信SSIDのDate

    //----------------------------------------------------------------
    //開始・停止
    //----------------------------------------------------------------
    /**
     * WiFi接続状態変更を監視するレシーバーの登録
     */
    public void start() {
        // Calling stop first means repeated start calls leave one receiver registered instead of
        // stacking them.
        stop();

        LogManager.i("");

        //WiFiの接続状態を監視する
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mReceiver = new JDSWiFiStateChangeBroadcastReceiver();
        JDSApplicationManager.getInstance().getApplicationContext().registerReceiver(mReceiver, filter);
    }

    /**
     * WiFi接続状態変更を監視するレシーバーの登録解除
     */
    public void stop() {
        // The null check makes stop a no-op when nothing is registered, so it can be called
        // freely.
        if (mReceiver != null) {
            LogManager.i("");

            //レシーバーの登録解除
            JDSApplicationManager.getInstance().getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * 起動しているかを返す
     *
     * @return 起動していればtrue
     */
    public boolean isStarted() {
        //レシーバーが登録されている状態かどうかを返す
        return mReceiver!=null;
    }

    //----------------------------------------------------------------
    //オブザーバー
    //----------------------------------------------------------------

    /**
     * オブザーバーに追加する
     *
     * @param observer オブザーバー
     */
    public void ObserverAdd(JDSWiFiStateChangeBroadcastReceiveManagerInterface observer){
        synchronized (mLockForObserver) {
            mObserverArray.add(observer);
        }
    }

    /**
     * オブザーバーから削除する
     *
     * @param observer オブザーバー
     */
    public void ObserverRemove(JDSWiFiStateChangeBroadcastReceiveManagerInterface observer){
        synchronized (mLockForObserver) {
            mObserverArray.remove(observer);
        }
    }

    /**
     * SSIDを通知する
     *
     * @param SSID 接続済みSSID
     */
    private void ObserverNotify(String SSID){
        synchronized (mLockForObserver) {
            for(JDSWiFiStateChangeBroadcastReceiveManagerInterface elm : mObserverArray){
                // Observers run while the lock is held, so an observer that changes the list on
                // this thread would do so during this loop. JDSWiFiSelectLayout posts its close
                // through a Handler, which runs after the loop ends.
                elm.onConnected(SSID);
            }
        }
    }

    //----------------------------------------------------------------
    //ブロードキャスト受信
    //----------------------------------------------------------------

    /**
     * ブロードキャスト受信時に呼ばれる
     *
     * @param context コンテキスト
     * @param intent インテント
     */
    public void onReceive(Context context, Intent intent){
        if(intent!=null && StringUtil.isEqual(intent.getAction(),WifiManager.NETWORK_STATE_CHANGED_ACTION)){
            //SSIDの取得
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only a Wi-Fi network in the CONNECTED state passes; broadcasts for connecting,
            // disconnecting and other states stop here.
            if (networkInfo != null &&
                    networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                    networkInfo.getState() == NetworkInfo.State.CONNECTED &&
                    networkInfo.isConnected()) {
                WifiManager wifiManager = (WifiManager)JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if(wifiInfo != null) {
                    String SSID = wifiInfo.getSSID();
                    if (!StringUtil.isEmpty(SSID)) {
                        // WifiInfo.getSSID returns the name in double quotes when it is valid
                        // UTF-8, e.g. "\"Cafe\"" becomes "Cafe"; quote characters inside the name
                        // are removed as well.
                        SSID = SSID.replace("\"", "");
                        // Emptiness is checked again because a name made only of quotes becomes
                        // empty after stripping. The value "0x" is also skipped, compared ignoring
                        // case.
                        if (!StringUtil.isEmpty(SSID) && !StringUtil.isEqualIgnoreCase(SSID,"0x")) {
                            //接続したSSIDを通知する
                            LogManager.d(String.format("SSID[%s]", SSID));
                            // Observers are notified on every qualifying broadcast, whatever the
                            // duplicate check below decides.
                            ObserverNotify(SSID);
                            // A connection to one of the Free Wi-Fi spots is logged, the same SSID
                            // again only after SAME_SSID_SEND_INTERVAL.
                            Date now = new Date();
                            // Example: SSID A is logged at t=0 ms. A broadcast for A at t=400
                            // gives 400 < 1000, so isSame is true and nothing is logged. At t=1500
                            // the gap is 1500, so A is logged again and the stored time becomes
                            // 1500. A different SSID is never treated as the same.
                            boolean isSame = StringUtil.isEqual(SSID, mLatestSendSSID) && mLatestSendSSIDDate != null
                                    && (now.getTime() - mLatestSendSSIDDate.getTime()) < SAME_SSID_SEND_INTERVAL;
                            // The stored SSID and time change only here, so an SSID that is not
                            // saved never resets the interval for one that is.
                            if (!isSame && JDSWiFiDataManager.getInstance().isContainsSSID(SSID)) {
                                mLatestSendSSID = SSID;
                                mLatestSendSSIDDate = now;
                                JDSGPSLogManager.getInstance().RequestAddWiFiConnect(SSID);
                            }
                        }
                    }
                }
            }
        }
    }
}
