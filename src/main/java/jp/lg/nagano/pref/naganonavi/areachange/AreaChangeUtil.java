/*
 * Maps an area group code to the drawable shown beside that group in the group list.
 */
package jp.lg.nagano.pref.naganonavi.areachange;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.lg.nagano.pref.naganonavi.R;

/**
 * エリア切替ユーティリティ
 *
 */
public class AreaChangeUtil {

	/**
	 * エリアグループコードを画像IDに変換
	 * 
	 * @param groupAreaCode エリアグループのコード(ex. "AREA1")
	 * @return int 画像ID
	 */
	public static int groupAreaCode2ImageID(final String groupAreaCode) {
		// Codes are compared one by one from AREA1 to AREA6; for example, "AREA4" returns
		// R.drawable.area_suwa.
		if (StringUtil.isEqual(groupAreaCode, "AREA1")) {
			return R.drawable.area_kitashinano;

		} else if (StringUtil.isEqual(groupAreaCode, "AREA2")) {
			return R.drawable.area_nihon_alps;

		} else if (StringUtil.isEqual(groupAreaCode, "AREA3")) {
			return R.drawable.area_higashi_shinsyu;

		} else if (StringUtil.isEqual(groupAreaCode, "AREA4")) {
			return R.drawable.area_suwa;

		} else if (StringUtil.isEqual(groupAreaCode, "AREA5")) {
			return R.drawable.area_kishoji;

		} else if (StringUtil.isEqual(groupAreaCode, "AREA6")) {
			return R.drawable.area_inaji;
		}

		// Any other code returns 0, which is never a valid Android resource ID.
		return 0;
	}

}
