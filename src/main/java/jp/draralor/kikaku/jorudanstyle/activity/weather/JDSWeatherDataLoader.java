/*
 * Downloads a week or hourly forecast for one station name and parses it into a list of
 * JDSWeatherData. The caller sets mEki and mType and then calls doLoad, which builds the URL from
 * a string resource, waits for the response string and walks the JSON "results" array. Both types
 * read the same set of keys, so fields a type does not carry get whatever JSONUtil returns for a
 * missing key. Every failure path returns null rather than a partial list.
 */
package jp.draralor.kikaku.jorudanstyle.activity.weather;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSWeatherDataLoader {

	/**
	 * JSON keys, spelled exactly as the response carries them, including "temperture".
	 */
	private static final String JDSWeekWeatherKeyResults = "results";
	private static final String JDSWeekWeatherKeyStatus = "status";
	private static final String JDSWeekWeatherKeyDate = "weather_date";
	private static final String JDSWeekWeatherKeyName = "weather_name";
	private static final String JDSWeekWeatherKeyCode = "weather_code";
	private static final String JDSWeekWeatherKeyHighTemp = "high_temperture";
	private static final String JDSWeekWeatherKeyLowTemp = "low_temperture";
	private static final String JDSWeekWeatherKeyPrec = "precipitation";
	private static final String JDSWeekWeatherKeyPrecText = "precipitationText";
	private static final String JDSWeekWeatherKeyHour = "weather_hour";
	private static final String JDSWeekWeatherKeyTemp = "temperture";

	/**
	 * Chooses which URL resource doLoad uses; any other value, null included, leaves the URL
	 * empty.
	 */
	public static enum TYPE { WEEK, HOUR, };
	public String mEki;		//ex)  豊洲
	public TYPE mType;		//ex)  week or hour

	/**
	 * Returns null when the station is empty, the type has no URL, the fetch returns null,
	 * "results" is missing, or parsing throws. It returns an empty list when "results" is an empty
	 * array.
	 */
	public ArrayList<JDSWeatherData> doLoad(Context context)
	{
		ArrayList<JDSWeatherData> retList = null;

		String eki = mEki;
		TYPE _type = mType;

		if (StringUtil.isEmpty(eki)) {
			LogManager.e("mEki is empty");
			retList = null;
		}
		else
		{
			// Stays empty when _type matches neither branch, which sends the call into the "URL is
			// empty" branch.
			String URL = "";
			if (_type == TYPE.WEEK) {
				URL = context.getString(R.string.url_week_weather);
			}
			else if (_type == TYPE.HOUR) {
				URL = context.getString(R.string.url_hour_weather);
			}
			if (StringUtil.isEmpty(URL)) {
				LogManager.e("URL is empty.");
				retList = null;
			}
			else
			{
				// Nothing is inserted before "strEki=", so the resource URL must already end in
				// "?" or "&".
				URL += "strEki=" + JDSNetworkUtil.encodeURL(eki);

				LogManager.d("URL : " + URL);
				String result = JDSNetworkUtil.getStringFromURL(URL);
				if (result == null) {
					LogManager.e("result == null");
					retList = null;
				}
				else
				{
					// Created before parsing so entries can be added. It is reset to null on a
					// missing array or an exception, so the caller never gets a partly filled
					// list.
					retList = new ArrayList<JDSWeatherData>();

					try
					{
						JSONObject json = new JSONObject(result);
						JSONArray data1 = JSONUtil.getArray(json, JDSWeekWeatherKeyResults);
						if (data1 == null) {
							retList = null;
						}
						else
						{
							for(int i = 0; i < data1.length(); i++) {
								// Throws JSONException when an element is not an object, and the
								// catch below turns that into a null result.
								JSONObject elm = data1.getJSONObject(i);
								
								JDSWeatherData entry = new JDSWeatherData();
								// Every key is read for both WEEK and HOUR responses.
								entry.mDate = CalendarUtil.string2CalendarYMDHMS2(JSONUtil.getString(elm, JDSWeekWeatherKeyDate));
								entry.mCode = JSONUtil.getInt(elm, JDSWeekWeatherKeyCode);
								entry.mName = JSONUtil.getString(elm, JDSWeekWeatherKeyName);
								entry.mPrec = JSONUtil.getInt(elm, JDSWeekWeatherKeyPrec);
								entry.mPrecText = JSONUtil.getString(elm, JDSWeekWeatherKeyPrecText);
								entry.mHighTemp = JSONUtil.getInt(elm, JDSWeekWeatherKeyHighTemp);
								entry.mLowTemp = JSONUtil.getInt(elm, JDSWeekWeatherKeyLowTemp);
								entry.mHour = JSONUtil.getInt(elm, JDSWeekWeatherKeyHour);
								entry.mTemp = JSONUtil.getInt(elm, JDSWeekWeatherKeyTemp);
								retList.add(entry);
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						retList = null;
					}
				}
			}
		}

		return retList;
	}
}
