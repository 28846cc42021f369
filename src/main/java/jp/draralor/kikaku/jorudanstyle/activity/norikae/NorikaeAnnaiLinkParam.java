package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

/**
 * 乗換案内リンクパラメータ
 * Built by NorikaeDetailUtil.NorikaeAnnaiLinkParam and turned into the web search URL by
 * NorikaeDetailUtil.NorikaeAnnaiLinkParam2URL.
 */
public class NorikaeAnnaiLinkParam {
	public String mDep;            // 出発駅
	public String mArv;            // 到着駅
	public Calendar mTime;         // 指定時刻
	public TimeType mTimeType;     // 時刻種別 (ordinal is sent as DEP)
	public int mMachiJikan;        // 待ち時間(分) 0 = none
}
