/*
 * Builds one row per hourly weather entry for the Today detail list, showing hour, icon, weather
 * name, precipitation in mm and temperature in ℃. APPWeatherActivity fills it with the hours after
 * the current one.
 */
package jp.lg.nagano.pref.naganonavi.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.lg.nagano.pref.naganonavi.R;

//
// 天気時間単位のリスト
//
public class APPWeatherTodayAdapter extends ArrayAdapter<JDSWeatherData> {
	
	private LayoutInflater mLayoutInflater;
	
	public APPWeatherTodayAdapter(Context context) {
		// Resource 0 is passed because getView inflates its own row layout instead of using
		// ArrayAdapter's default view.
		super(context, 0);
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JDSWeatherData data = this.getItem(position);
		
		// Recycled rows are reused as given, so every field below is set on each call to overwrite
		// the earlier entry's values.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.app_list_item_weather_today, null);
		}
		
		// Only the last row gets the rounded background; every other row is reset to a plain one,
		// which matters when a recycled view was the last row before.
		if (position == this.getCount() - 1) {
			UIUtil.ViewSetBackgroundDrawableCornerRadius(convertView,
					convertView.getResources().getColor(R.color.color_white),
					convertView.getResources().getColor(R.color.color_white),
					12,
					UIUtil.CournerRadius(),
					0,
					0);
		}
		else {
			UIUtil.ViewSetBackgroundDrawableCornerRadius(convertView,
					convertView.getResources().getColor(R.color.color_white),
					convertView.getResources().getColor(R.color.color_white),
					0,
					0.0F,
					0,
					0);
		}
		
		((TextView)convertView.findViewById(R.id.textview_date)).setText(String.valueOf(data.mHour));
		
		int iconResID = JDSWeatherData.code2ImageResource(data.mCode);
		// With no icon resource for the code, the image view is cleared.
		if (iconResID != 0) {
			((ImageView)convertView.findViewById(R.id.imageview_icon)).setImageResource(iconResID);
		}
		else {
			((ImageView)convertView.findViewById(R.id.imageview_icon)).setImageDrawable(null);
		}
		
		// The weather name comes from the code, using the application context rather than the
		// adapter's context.
		String tempString = JDSWeatherData.stringWithCode(JDSApplicationManager.getInstance().getApplicationContext(), data.mCode);
		
		((TextView)convertView.findViewById(R.id.textview_name)).setText(tempString);
		
		tempString = data.mPrec + "mm";
		((TextView)convertView.findViewById(R.id.textview_prec)).setText(tempString);
		
		tempString = data.mTemp + "℃";
		((TextView)convertView.findViewById(R.id.textview_temp)).setText(tempString);
		
		return convertView;
	}
	
}
