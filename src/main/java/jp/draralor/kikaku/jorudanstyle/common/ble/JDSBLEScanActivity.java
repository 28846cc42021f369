/*
 * Base activity that scans for BLE peripherals while it is in the foreground and hands matches to
 * onScan, which does nothing here. On creation it prepares JDSBLEManager if Bluetooth is on;
 * otherwise it asks the user to turn Bluetooth on and closes itself if refused. Scanning starts in
 * onResume and after Bluetooth is enabled, and stops in onPause. mState records the last step
 * taken, not whether the manager really started.
 */
package jp.draralor.kikaku.jorudanstyle.common.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;

public class JDSBLEScanActivity extends CommonActivity implements JDSBLEManager.OnScanCallback {

    public enum State {Init, RequestAuth, ScanRun, ScanStop}

    private static final int BLE_REQUEST = 9003;
    private State mState;

    @Override
    protected void onCreate(Bundle bundle, int layoutId) {
        // Layouts set up through this overload always pass enable as true.
        onCreate(bundle, layoutId, true);
    }

    @Override
    protected void onCreate(Bundle bundle, int layoutId, boolean enable) {
        super.onCreate(bundle, layoutId, enable);
        BLEInit();
    }

    @Override
    protected void onResume(){
        super.onResume();
        ScanStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScanStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case BLE_REQUEST:
                if(Activity.RESULT_OK == resultCode) {
                    JDSBLEManager.getInstance().prepare();
                    // prepare must run again here, because the call made from BLEInit found
                    // Bluetooth off and left the manager without an adapter.
                    ScanStart();
                }
                else {
                    finish();
                }
                break;

        }

    }

    @Override
    public void onScan(JDSBLEPeripheral peripheral) {
    }

    protected State State(){
        return mState;
    }

    private void StateSet(State state){
        mState = state;
    }

    protected void ScanStart(){
        JDSBLEManager.getInstance().start(this);
        // Set to ScanRun even when start returned early, for example with Bluetooth off or no
        // proximity UUID set.
        StateSet(State.ScanRun);
    }

    protected void ScanStop(){
        JDSBLEManager.getInstance().stop();
        StateSet(State.ScanStop);
    }

    private void BLEInit(){

        StateSet(State.Init);

        if(JDSHardwareUtil.isEnableBluetooth()){
            JDSBLEManager.getInstance().prepare();
        }
        else {
            // While the system prompt is open, the activity's onResume still calls ScanStart, and
            // the manager ignores that call because it has no adapter yet.
            StateSet(State.RequestAuth);
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, BLE_REQUEST);
        }

    }

}
