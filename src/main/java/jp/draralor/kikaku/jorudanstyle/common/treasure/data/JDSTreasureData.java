/*
 * Holds one treasure spot as returned by the API: its text fields, a WGS position, and the BLE
 * beacon identifiers and RSSI settings used to detect it. It is Serializable so a whole record can
 * travel between activities as an intent extra, as the direction screen does with "DATA".
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.data;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

public class JDSTreasureData extends APIData implements Serializable {
	
	public String		mItemID;
	public String		mName;// スポット名
	public String		mYomi;// スポット読み
	public String		mExplanation; // 解説
	public String		mZipCode; // 郵便番号
	public String		mAddress; // 住所
	public String		mURL;// URL
	public String		mTel; // 電話番号
	public String		mBusinessHours;// 営業時間
	public String		mHoliday;// 休日
	public WGSLatLon	mLatLon;// 位置

	public String		mBLEProximityUUID;
	public String		mBLEMajor;
	public String		mBLEMinor;
	/**
	 * The direction screen opens the radar screen once a matching beacon reports an RSSI at or
	 * above this value.
	 */
	public int			mBLERSSIMin;
	public int			mBLERSSIMax;
	public int			mBLEScanTimeout;
	public int			mBLERSSIAVGNum;
	public int			mBLERSSICanGet;
	public HashMap<JDSTreasureRadarLevel, Integer> mBLERSSILevelMap;

	@Override
	public String hash2Url(Context context, String hash) {
		if ((hash == null) || hash.isEmpty()) {
			return null;
		}
		return context.getString(R.string.url_treasure_image) + "&hash=" + hash;
	}
}
