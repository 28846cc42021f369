/*
 * Parses one scan result into fields. The device and signal strength are kept as given. When the
 * advertising bytes are long enough and carry a fixed four-byte prefix, a UUID string, major and
 * minor numbers and a transmit power are read from fixed offsets. If either check fails, mUUID,
 * mMajor and mMinor stay null and mTxPower stays 0. toString gathers these values for logging.
 */
package jp.draralor.kikaku.jorudanstyle.common.ble;

import android.bluetooth.BluetoothDevice;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSBLEPeripheral {

    public BluetoothDevice mDevice;
    public int mRSSI;
    public byte[] mAdvertisingData;

    public String mUUID;
    public String mMajor;
    public String mMinor;
    public int mTxPower;

    public JDSBLEPeripheral(BluetoothDevice device, int rssi, byte[] advertisingData){

        mDevice = device;
        mRSSI = rssi;

        // Requiring more than 30 bytes keeps every fixed index read below, up to 29, inside the
        // array. Shorter or null data leaves mAdvertisingData null.
        if(advertisingData != null && advertisingData.length > 30) {

            // The copy keeps this object unchanged if the caller later alters the array it passed
            // in.
            mAdvertisingData = advertisingData.clone();

            if(mAdvertisingData[5] == 0x4C
                    && mAdvertisingData[6] == 0x00
                    && mAdvertisingData[7] == 0x02
                    && mAdvertisingData[8] == 0x15) {
                // Sixteen bytes, indexes 9 to 24, are each masked to 0 to 255 and passed through
                // StringUtil.Decimal2HexString. They are joined in groups of 4, 2, 2, 2 and 6
                // bytes, separated by hyphens.
                mUUID = StringUtil.Decimal2HexString(0xFF & mAdvertisingData[9])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[10])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[11])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[12])
                        + "-"
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[13])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[14])
                        + "-"
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[15])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[16])
                        + "-"
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[17])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[18])
                        + "-"
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[19])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[20])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[21])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[22])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[23])
                        + StringUtil.Decimal2HexString(0xFF & mAdvertisingData[24]);
                // Two bytes, read high byte first: 0x01 and 0x02 give 1 * 256 + 2 = 258, stored as
                // "258". The 0xFF mask keeps Java's signed bytes from turning into negative
                // values.
                mMajor = String.valueOf((0xFF & mAdvertisingData[25]) * 0x100 + (0xFF & mAdvertisingData[26]));
                mMinor = String.valueOf((0xFF & mAdvertisingData[27]) * 0x100 + (0xFF & mAdvertisingData[28]));
                // Subtracting 256 from the unsigned byte gives a negative number: a byte of 0xC5
                // is 197, and 197 - 256 = -59.
                mTxPower = (0xFF & mAdvertisingData[29]) - 256;
            }
        }
    }

    @Override
    public String toString() {

        String str = String.format("UUID[%s] MAJOR[%s] MINOR[%s] RSSI[%d] TX-POWER[%d]",
                mUUID,
                mMajor,
                mMinor,
                mRSSI,
                mTxPower);

        return str;
    }

}
