/*
 * Fetches a small plain-text file describing the weather at one hour and turns it into a
 * WeatherData holding a weather kind and a temperature. The URL is a base address, from resources
 * or from a non-empty priority URL in AppSetting, followed by the formatted hour and ".txt". It
 * returns null when the fetch fails, the weather code is unknown or the text cannot be parsed.
 */
package jp.draralor.kikaku.jorudanstyle.activity.weather;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class WeatherDataLoader {
	/**
	 * Null means the current time, as decided in doLoad.
	 */
	public Date mDate;

	public void setDate(Date d) {
		mDate = d;
	}

	public WeatherData doLoad(Context context)
	{
		WeatherData result = null;

		Date targetDate = mDate == null ? new Date() : mDate;

		//yyyy.m.d.h
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d.H");		//この時間の天気を取得する

		String api = context.getString(R.string.url_weather);
		AppSetting appSetting = new AppSetting(context);
		// A non-empty priority URL from settings replaces the resource URL.
		String prioAPI = appSetting.PriorityURLWeatherAPI();
		if (!StringUtil.isEmpty(prioAPI)) {
			api = prioAPI;
		}

		String url = api + "." + sdf.format(targetDate) + ".txt";
		String ret = JDSNetworkUtil.getStringFromURL(url);
		if (ret == null) {
			LogManager.e("result == null:" + url);
			result = null;
		}
		else
		{
			//データの形式
			/*
			1行目 <-整数：天気
			3行目 <-整数：気温
			*/
			
			try {
				result = new WeatherData();
				String[] wather = ret.split("\n");
				int w = Integer.parseInt(wather[0].trim());
				// 0 is sunny, 1 cloudy, 2 rainy, 3 snowy; any other value makes the result null.
				switch(w)
				{
				case 0:
					result.Weather = WeatherData.HourlyWeather.SUNNY;
					break;
				case 1:
					result.Weather = WeatherData.HourlyWeather.CLOUDY;
					break;
				case 2:
					result.Weather = WeatherData.HourlyWeather.RAINY;
					break;
				case 3:
					result.Weather = WeatherData.HourlyWeather.SNOWY;
					break;
				default:
					//未知の天気コード
					result = null;
					break;
				}
				// The temperature is parsed only once the weather code has been recognised.
				if (result != null) {
					result.Temperature = Integer.parseInt(wather[2].trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}

		return result;
	}
}
