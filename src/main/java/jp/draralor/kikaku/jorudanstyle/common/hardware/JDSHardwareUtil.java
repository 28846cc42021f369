/*
 * Static Bluetooth checks: two ask the PackageManager whether the device declares classic
 * Bluetooth or Bluetooth Low Energy, and one reports whether the default adapter exists and is
 * currently switched on.
 */
package jp.draralor.kikaku.jorudanstyle.common.hardware;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

public class JDSHardwareUtil {
    public static boolean hasFeatureBluetooth(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }
    public static boolean hasFeatureBluetoothLE(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    public static boolean isEnableBluetooth(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled
        // here.
        if( bluetoothAdapter == null ) {
            return false;
        }
        // An adapter that exists but is turned off also reports false.
        if( bluetoothAdapter.isEnabled() == false ) {
            return false;
        }
        return true;
    }

}
