package jp.draralor.kikaku.jorudanstyle.common.phonenumber;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * One place found by phone number, read by PhoneNumberDataLoader.
 */
public class PhoneNumberData {
	public String mPhoneNumber;
	public String mPostalCode;
	public String mName;
	public String mNameKana;
	public String mAddress;
	public WGSLatLon mLatLon;
}
