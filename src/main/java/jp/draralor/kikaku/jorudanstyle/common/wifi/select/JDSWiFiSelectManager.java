/*
 * Drives Wi-Fi selection: start runs a scan, the results are narrowed to networks the data manager
 * already holds, and the selection overlay in the given activity opens with that list. The scan
 * call is synchronous, so onScan and open run inside start. When a row is picked, onSelect closes
 * the overlay. It then either shows a Wi-Fi-disabled alert with the finish flag from start, or
 * asks the connect manager to connect. mActivity and mArray persist between calls, so onSelect
 * depends on an earlier start and onScan.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.connect.JDSWiFiConnectManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiDataManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.scan.JDSWiFiScanManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.scan.JDSWiFiScanManagerInterface;

//----------------------------------------------------------------
// WiFi選択管理(シングルトンクラス)
//----------------------------------------------------------------
public class JDSWiFiSelectManager implements JDSWiFiScanManagerInterface, JDSWiFiSelectLayoutInterface {

    //----------------------------------------------------------------
    // 初期化
    //----------------------------------------------------------------
    //クラスオブジェクト
    private static final JDSWiFiSelectManager ourInstance = new JDSWiFiSelectManager();

    /**
     * JDSWiFiSelectManager取得
     *
     * @return JDSWiFiSelectManagerインスタンス
     */
    public static JDSWiFiSelectManager getInstance() {
        return ourInstance;
    }

    private JDSWiFiSelectManager() {
    }

    //----------------------------------------------------------------
    // メンバ変数
    //----------------------------------------------------------------
    private boolean mIsFinish;
    private FragmentActivity mActivity;
    /**
     * Row order in the overlay follows this list, so onSelect uses the tapped row position as an
     * index into it.
     */
    private ArrayList<JDSWiFiData> mArray;

    //----------------------------------------------------------------
    // メソッド
    //----------------------------------------------------------------

    /**
     * WiFi選択開始
     *
     * @param activity Activity
     * @param isFinish WiFi無効アラート表示時に渡す終了フラグ
     */
    public void start(FragmentActivity activity, boolean isFinish) {
        //メンバ変数を設定
        mActivity = activity;
        mIsFinish = isFinish;

        //WiFiスキャン開始
        JDSWiFiScanManager.getInstance().start(this);
    }

    //----------------------------------------------------------------
    // 各種イベントハンドラ
    //----------------------------------------------------------------
    /**
     * WiFiスキャン終了時に呼ばれる(JDSWiFiScanManagerInterface)
     *
     * @param array スキャン結果の配列
     */
    @Override
    public void onScan(ArrayList<JDSWiFiData> array) {
        ArrayList<JDSWiFiData> savedArray = JDSWiFiDataManager.getInstance().array();

        //スキャン結果と保存データを同期して表示
        mArray = new ArrayList<>();
        for(int i=0;i<CommonUtil.getListSize(array);i++){
            JDSWiFiData scanElm = array.get(i);
            // indexOf matches a scanned network to a saved one through JDSWiFiData.equals; a
            // scanned network with no saved entry is dropped.
            int index = savedArray.indexOf(scanElm);
            if(index >= 0){
                //保存データが存在する
                JDSWiFiData saveData = savedArray.get(index);
                //スキャンデータから強度レベルをセットする(表示用の強度レベルをセット)
                saveData.mSignalLevel = scanElm.mSignalLevel;
                // The saved entry is listed rather than the scan entry, so the connection data
                // comes from saved data and only the signal level comes from the scan.
                mArray.add(saveData);
            }
        }

        //ソート
        Collections.sort(mArray);

        // If no scanned network matched, the overlay stays closed and no selection can follow from
        // this scan.
        if(CommonUtil.isListEmpty(mArray)){
            //表示可能なWiFiが0件のときはレイアウトを開かない
            return;
        }

        //取得したデータを使ってレイアウトを開く
        open(mArray);
    }

    /**
     * SSID選択時(JDSWiFiSelectLayoutInterface)
     *
     * @param no 選択したnoを返す
     */
    @Override
    public void onSelect(int no) {
        //レイアウトを閉じる
        ((JDSWiFiSelectLayout)mActivity.findViewById(R.id.layout_selectwifi)).close();

        //接続実行
        if(no >= mArray.size()){
            //インデックス外
            return;
        }

        // The check above rejects only positions at or past the end. For example, with 3 networks,
        // row 3 returns early while rows 0 to 2 reach this check.
        if(!JDSWiFiCommonUtil.WiFiStateIsEnable()){
            //WiFi無効のアラートを表示する
            JDSWiFiCommonUtil.AlertWiFiDisabledShow(mActivity, mIsFinish);
        }else {
            //WiFi接続を試行する
            JDSWiFiData data = mArray.get(no);
            // The network connected is the one at the tapped row's position in mArray.
            JDSWiFiConnectManager.getInstance().connect(data);
        }
    }

    //----------------------------------------------------------------
    // メソッド
    //----------------------------------------------------------------
    /**
     * レイアウトを開く
     *
     * @param array 設定配列
     */
    private void open(ArrayList<JDSWiFiData> array) {

        //レイアウトを開く
        JDSWiFiSelectLayout layout = (JDSWiFiSelectLayout)mActivity.findViewById(R.id.layout_selectwifi);
        layout.open(array, this);
    }
}
