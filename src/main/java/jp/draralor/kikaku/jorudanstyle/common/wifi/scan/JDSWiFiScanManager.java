/*
 * Starts a Wi-Fi scan through the system WifiManager, turns the results the system returns into
 * JDSWiFiData objects in the same order, and hands the list to the observer. Everything runs
 * synchronously on the caller's thread, so onScan has run by the time start returns. The single
 * eagerly created instance has no fields, so calls share no state.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.scan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

//----------------------------------------------------------------
// WiFiスキャン管理(シングルトンクラス)
//----------------------------------------------------------------
public class JDSWiFiScanManager {

    //----------------------------------------------------------------
    // 初期化
    //----------------------------------------------------------------
    //クラスオブジェクト
    private static final JDSWiFiScanManager ourInstance = new JDSWiFiScanManager();

    /**
     * JDSWiFiScanManager取得
     *
     * @return JDSWiFiScanManagerインスタンス
     */
    public static JDSWiFiScanManager getInstance() {
        return ourInstance;
    }

    private JDSWiFiScanManager() {
    }

    //----------------------------------------------------------------
    // メソッド
    //----------------------------------------------------------------

    /**
     * WiFiスキャン開始
     *
     * @param observer イベントを受け取るクラス(WiFiスキャン完了時に呼ばれる)
     */
    public void start(JDSWiFiScanManagerInterface observer) {
        //WiFiスキャンを開始
        WifiManager wifiManager = (WifiManager) JDSApplicationManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults below does not wait for this scan to finish, so the list holds whatever
        // results the system has at that moment.
        wifiManager.startScan();

        //スキャン結果を取得
        List<ScanResult> scanArray = wifiManager.getScanResults();
        ArrayList<JDSWiFiData> res = new ArrayList<JDSWiFiData>();
        // No filtering or de-duplication happens here: each ScanResult becomes exactly one
        // JDSWiFiData.
        for(int i=0;i<CommonUtil.getListSize(scanArray);i++) {
            ScanResult scanElm = scanArray.get(i);
            JDSWiFiData elm = new JDSWiFiData(scanElm);
            res.add(elm);
        }

        // With a null observer the scan still runs, but the converted list is discarded.
        if (observer != null) {
            //イベントリスナー呼び出し
            observer.onScan(res);
        }
    }
}
