/*
 * Holds one forecast entry, either a day row or an hour row, and turns its integer weather code
 * into an icon resource or a localized label. JDSWeatherDataLoader fills the public fields from
 * JSON, and the adapters in WeekWeatherFragment read them and call the static lookups to choose
 * what each row shows. The class is Serializable so that entries and lists of them can travel in a
 * fragment's argument Bundle. Codes 10, 20, 30 and 40 are summary codes, and the three-digit codes
 * are grouped by hundreds under the sunny, cloudy, rain and snow comments below.
 */
package jp.draralor.kikaku.jorudanstyle.activity.weather;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;

public class JDSWeatherData implements Serializable
{
	/**
	 * Key for every static lookup in this class. A code that none of them lists gives icon 0 and
	 * the sunny label.
	 */
	public int mCode;
	public String mName;
	/**
	 * Integer percentage, shown with a "%" suffix when the mixed-rain build option is off.
	 */
	public int mPrec;
	/**
	 * Free text shown as is when the mixed-rain option is on; it may or may not contain "%".
	 */
	public String mPrecText;

	//week用
	public Calendar mDate;
	public int mHighTemp;
	public int mLowTemp;

	//hour用
	public int mHour;
	/**
	 * Only the hour row shows this single temperature; the week row uses the high and low pair
	 * instead.
	 */
	public int mTemp;

	/**
	 * Full icon table used by the week list; it returns 0 for any code it does not list, and
	 * callers test for 0. For example, 113 gives weather_113 and 115 gives 0. Each code appears
	 * once, so the order of the chain does not change the result.
	 */
	public static int code2ImageResource(int code) {
		return code == 10 ? R.drawable.weather_10 :
			   code == 100 ? R.drawable.weather_100 :
			   code == 101 ? R.drawable.weather_101 :
			   code == 103 ? R.drawable.weather_103 :
			   code == 104 ? R.drawable.weather_104 :
			   code == 111 ? R.drawable.weather_111 :
			   code == 113 ? R.drawable.weather_113 :
			   code == 114 ? R.drawable.weather_114 :
			   code == 117 ? R.drawable.weather_117 :
			   code == 20 ? R.drawable.weather_20 :
			   code == 200 ? R.drawable.weather_200 :
			   code == 201 ? R.drawable.weather_201 :
			   code == 202 ? R.drawable.weather_202 :
			   code == 203 ? R.drawable.weather_203 :
			   code == 204 ? R.drawable.weather_204 :
			   code == 205 ? R.drawable.weather_205 :
			   code == 211 ? R.drawable.weather_211 :
			   code == 214 ? R.drawable.weather_214 :
			   code == 217 ? R.drawable.weather_217 :
			   code == 30 ? R.drawable.weather_30 :
			   code == 300 ? R.drawable.weather_300 :
			   code == 301 ? R.drawable.weather_301 :
			   code == 302 ? R.drawable.weather_302 :
			   code == 303 ? R.drawable.weather_303 :
			   code == 311 ? R.drawable.weather_311 :
			   code == 313 ? R.drawable.weather_313 :
			   code == 314 ? R.drawable.weather_314 :
			   code == 40 ? R.drawable.weather_40 :
			   code == 400 ? R.drawable.weather_400 :
			   code == 401 ? R.drawable.weather_401 :
			   code == 402 ? R.drawable.weather_402 :
			   code == 403 ? R.drawable.weather_403 :
			   code == 411 ? R.drawable.weather_411 :
			   code == 413 ? R.drawable.weather_413 :
			   code == 414 ? R.drawable.weather_414 : 0;
	}

	/**
	 * Returns "" when context is null. Otherwise it starts from the sunny label, so an unlisted
	 * code such as 999 shows as sunny. The ifs have no else, but the codes are all distinct, so at
	 * most one of them matches.
	 */
	public static String stringWithCode(Context context, int code) {
		if (context == null) return "";
		int resID = R.string.top_tag_tenki_hare;

		//代表
		if (code == 10) resID = R.string.top_tag_tenki_hare;
		if (code == 20) resID = R.string.top_tag_tenki_kumori;
		// Among the summary codes, 30 is labelled snow and 40 rain, while in the three-digit range
		// 300 is rain and 400 is snow. code2ImageResourceHour keeps the same pairing.
		if (code == 30) resID = R.string.top_tag_tenki_yuki;
		if (code == 40) resID = R.string.top_tag_tenki_ame;
		//晴れ
		if (code == 100) resID = R.string.top_tag_tenki_hare;
		if (code == 101) resID = R.string.tenki_hare_tokidoki_kumori;
		if (code == 103) resID = R.string.tenki_hare_tokidoki_ame;
		if (code == 104) resID = R.string.tenki_hare_tokidoki_yuki;
		if (code == 111) resID = R.string.tenki_hare_noti_kumori;
		if (code == 113) resID = R.string.tenki_hare_noti_ame;
		if (code == 114) resID = R.string.tenki_hare_noti_ame;
		if (code == 117) resID = R.string.tenki_hare_noti_yuki;
		//曇り
		if (code == 200) resID = R.string.top_tag_tenki_kumori;
		if (code == 201) resID = R.string.tenki_kumori_tokidoki_hare;
		if (code == 202) resID = R.string.tenki_kumori_itiji_ame;
		if (code == 203) resID = R.string.tenki_kumori_tokidoki_ame;
		if (code == 204) resID = R.string.tenki_kumori_itiji_yuki;
		if (code == 205) resID = R.string.tenki_kumori_tokidoki_yuki;
		if (code == 211) resID = R.string.tenki_kumori_noti_hare;
		if (code == 214) resID = R.string.tenki_kumori_noti_ame;
		if (code == 217) resID = R.string.tenki_kumori_noti_yuki;
		//雨
		if (code == 300) resID = R.string.top_tag_tenki_ame;
		if (code == 301) resID = R.string.tenki_ame_tokidoki_hare;
		if (code == 302) resID = R.string.tenki_ame_itiji_kumori;
		if (code == 303) resID = R.string.tenki_ame_tokidoki_yuki;
		if (code == 311) resID = R.string.tenki_ame_noti_hare;
		if (code == 313) resID = R.string.tenki_ame_noti_kumori;
		if (code == 314) resID = R.string.tenki_ame_noti_yuki;
		//雪
		if (code == 400) resID = R.string.top_tag_tenki_yuki;
		if (code == 401) resID = R.string.tenki_yuki_tokidoki_hare;
		if (code == 402) resID = R.string.tenki_yuki_itiji_kumori;
		if (code == 403) resID = R.string.tenki_yuki_tokidoki_ame;
		if (code == 411) resID = R.string.tenki_yuki_noti_hare;
		if (code == 413) resID = R.string.tenki_yuki_noti_kumori;
		if (code == 414) resID = R.string.tenki_yuki_noti_ame;

		return context.getString(resID);
	}

	/**
	 * Icons for the four summary codes only; every other code gives 0.
	 */
	public static int code2ImageResourceTop(int code) {
		return 
			   code == 10 ? R.drawable.top_weather_10 :
			   code == 20 ? R.drawable.top_weather_20 :
			   code == 30 ? R.drawable.top_weather_30 :
			   code == 40 ? R.drawable.top_weather_40 :
			    0;
	}

	/**
	 * Maps a summary code to the plain three-digit icon of its kind: 10 to 100, 20 to 200, 30 to
	 * 400 (snow), 40 to 300 (rain). Anything else gives 0, and the hour adapter then leaves the
	 * icon unset.
	 */
	public static int code2ImageResourceHour(int code) {
		return 
			   code == 10 ? R.drawable.weather_100 :
			   code == 20 ? R.drawable.weather_200 :
			   code == 30 ? R.drawable.weather_400 :
			   code == 40 ? R.drawable.weather_300 :
			    0;
	}

}
