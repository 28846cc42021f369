/*
 * Holds one landmark record's fields and turns an image hash into a URL.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class LandmarkData  extends APIData{

    public String  MainText;
    public String  Title;
    public String  ItemId;			// ItemId
    public String  Yomi;			// よみ
    public String  Address;			// 住所
    public String  Tel;				// 電話番号
    public String  Businesshours;	// 営業時間
    public String  Holiday;			// 休業日
    public String  ZipCode;			// 郵便番号
    public String  [] AreaIds;		// エリア
    public String  [] CategoryIds;	// カテゴリ
    public String  Url;				// リンク

    // 経緯度情報
    public WGSLatLon LatLon;
    
    @Override
    public String hash2Url(Context context, String hash) {
		// Null or empty hash yields null; otherwise the result is the url_landmark_image text
		// followed by "hash=" and the hash.
		if (hash == null || hash.isEmpty()) return null;
        return context. getString(R.string.url_landmark_image)+ "hash=" + hash;
	}
 
}
