package jp.lg.nagano.pref.naganonavi.routemap.adapter;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;

//
// カスタムアクションインターフェース
//
public interface APPRouteAdapterInterface {
	
	// リンク
	void onClickURLLink(String infourl);
	
	// 時刻変更
	void onClickTimeChange(int position);
	
	// アクセサリーボタン
	void onClickAccessory(
			APPCommonUtil.TransportationType type,
			String stationName,
			NorikaeDetailData detailData,
			boolean bEnd);
	
	// アクセサリーボタン(ランドマーク)
	void onClickAccessoryLandmark(WGSLatLon location);
	
	// 乗換案内リンクボタン
	void onClickNorikaeAnnaiLink(int index);
	
}
