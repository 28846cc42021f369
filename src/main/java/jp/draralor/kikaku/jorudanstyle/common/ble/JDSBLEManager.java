/*
 * Scans for Bluetooth LE advertisements and passes on only those whose parsed UUID matches a
 * configured proximity UUID. Calls must come in order: setProximityUUID and prepare before start,
 * because prepare fetches the adapter and builds the inner scan callback, and start does nothing
 * without an adapter or a UUID. start stores the listener and begins the scan. Each result is
 * parsed into a JDSBLEPeripheral, filtered and forwarded, and stop clears the listener and ends
 * the scan. One instance holds this state for the whole app.
 */
package jp.draralor.kikaku.jorudanstyle.common.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;

public class JDSBLEManager {

    private static final JDSBLEManager ourInstance = new JDSBLEManager();
    private BluetoothAdapter mAdapter;

    public static JDSBLEManager getInstance() {
        return ourInstance;
    }

    private JDSBLEManager() {
    }

    public interface OnScanCallback {
        void onScan(JDSBLEPeripheral peripheral);
    }

    private BluetoothAdapter.LeScanCallback mInnerCallback;
    private JDSBLEManager.OnScanCallback mCallback;
    private String mProximityUUID;

    public void setProximityUUID(String proximityUUID){
        mProximityUUID = proximityUUID;
    }

    public void prepare(){
        // When Bluetooth is off the adapter stays null. A later start or stop then does nothing
        // until prepare is called again with Bluetooth on.
        if (JDSHardwareUtil.isEnableBluetooth()) {

            // Get BluetoothAdapter
            if (mAdapter == null) {
                // Only the first successful call fetches the adapter and creates the callback;
                // later calls leave both as they are.
                mAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mAdapter == null) {
                    LogManager.e("get adapter error.");
                }
                else {
                    initScanCallback();
                }
            }
        } else {
            // nop.
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initScanCallback(){
        mInnerCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                JDSBLEPeripheral peripheral = new JDSBLEPeripheral(device, rssi, scanRecord);
                if(StringUtil.isEqualIgnoreCase(mProximityUUID, peripheral.mUUID)){
                    // Read into a local once, so a stop on another thread that nulls mCallback
                    // between the check and the call cannot cause a NullPointerException.
                    JDSBLEManager.OnScanCallback callback = mCallback;
                    if(callback != null){
                        callback.onScan(peripheral);
                    }
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void start(JDSBLEManager.OnScanCallback callback){
        if(JDSHardwareUtil.isEnableBluetooth()){
            if(mAdapter == null){
            }
            else {
                // Without a proximity UUID no result could pass the filter, so the scan is not
                // started and the listener is not stored.
                if(StringUtil.isEmpty(mProximityUUID)){
                    LogManager.e("proximity UUID");
                }
                else {
                    mCallback = callback;
                    mAdapter.startLeScan(mInnerCallback);
                }
            }
        }
        else {
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stop() {
        if(mAdapter == null){
        }
        else {
            // Cleared before the scan stops, so any result that arrives late is dropped rather
            // than forwarded.
            mCallback = null;
            mAdapter.stopLeScan(mInnerCallback);
        }
    }

}
