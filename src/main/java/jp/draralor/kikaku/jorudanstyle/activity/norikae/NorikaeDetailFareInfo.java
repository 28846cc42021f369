package jp.draralor.kikaku.jorudanstyle.activity.norikae;

/**
 * 乗換詳細の運賃・乗換回数表示文字列
 * Filled by NorikaeDetailUtil.fareInfo. A field that does not apply stays empty, since the
 * detail screens join the fields into one label.
 */
public class NorikaeDetailFareInfo {
	public String mFare = "";         // 運賃 (walk-only: distance, taxi fare)
	public String mDiscountFare = ""; // 割引後運賃
	public String mNorikaeStr = "";   // 乗換回数
}
