/*
 * Builds one row per day for the weekly weather list, colouring it by the day type CommonUtil
 * reports for the entry's date: Saturday in blue, Sunday or holiday in red, other days with the
 * default white background and text colour. Each row shows the day of the month, a weekday badge
 * only for the Japanese request language, the weather icon and name, precipitation as a percentage
 * and high/low temperature.
 */
package jp.lg.nagano.pref.naganonavi.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.lg.nagano.pref.naganonavi.R;

//
// 週間のリスト
//
public class APPWeatherWeekAdapter extends ArrayAdapter<JDSWeatherData> {
	
	private LayoutInflater mLayoutInflater;
	
	public APPWeatherWeekAdapter(Context context) {
		// Resource 0 is passed because getView inflates its own row layout instead of using
		// ArrayAdapter's default view.
		super(context, 0);
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JDSWeatherData data = this.getItem(position);
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.app_list_item_weather_week, null);
		}
		
		// Each entry needs a non-null mDate, used here for the day type and again below for the
		// day number.
		CommonUtil.DayType dt = CommonUtil.getDayType(data.mDate);
		
		// Defaults are assigned on every call so that a recycled row from a Saturday or holiday
		// loses its colours when reused for an ordinary day.
		int bgColor = convertView.getResources().getColor(R.color.color_white);
		int dateColor = convertView.getResources().getColor(R.color.color_text);
		int weekdayColor = convertView.getResources().getColor(R.color.color_text);
		int weekdayBg = R.drawable.oval_trans;
		
		if (dt == CommonUtil.DayType.Saturday) {
			bgColor = convertView.getResources().getColor(R.color.color_blue4);
			dateColor = convertView.getResources().getColor(R.color.app_color_blue);
			
			weekdayColor = convertView.getResources().getColor(R.color.color_white);
			weekdayBg = R.drawable.oval_blue;
		}
		else if (dt == CommonUtil.DayType.Sunday || dt == CommonUtil.DayType.Holiday) {
			bgColor = convertView.getResources().getColor(R.color.color_red2);
			dateColor = convertView.getResources().getColor(R.color.app_color_red);
			
			weekdayColor = convertView.getResources().getColor(R.color.color_white);
			weekdayBg = R.drawable.oval_red;
		}
		
		// Only the last row gets the rounded background; the else branch resets recycled rows to a
		// plain one in the day's colour.
		if (position == this.getCount() - 1) {
			UIUtil.ViewSetBackgroundDrawableCornerRadius(convertView,
					bgColor,
					bgColor,
					12,
					UIUtil.CournerRadius(),
					0,
					0);
		}
		else {
			UIUtil.ViewSetBackgroundDrawableCornerRadius(convertView,
					bgColor,
					bgColor,
					0,
					0.0F,
					0,
					0);
		}
		
		String tempString = String.valueOf(data.mDate.get(Calendar.DAY_OF_MONTH));
		((TextView)convertView.findViewById(R.id.textview_date)).setTextColor(dateColor);
		((TextView)convertView.findViewById(R.id.textview_date)).setText(tempString);
		
		// 曜日表示がある言語のみ
		
		convertView.findViewById(R.id.layout_date2).setVisibility(View.GONE);
		
		// The badge was hidden just above and is shown only when the request language equals
		// LANGID_JP, so recycled rows in other languages never keep a stale weekday.
		if (StringUtil.isEqual(CommonUtil.getRequestLanguageId(), CommonUtil.LANGID_JP)) {
			
			convertView.findViewById(R.id.layout_date2).setVisibility(View.VISIBLE);
			
			tempString = CommonUtil.getWeekdayString(JDSApplicationManager.getInstance().getApplicationContext(), data.mDate);
			
			((TextView)convertView.findViewById(R.id.textview_date2)).setTextColor(weekdayColor);
			((TextView)convertView.findViewById(R.id.textview_date2)).setText(tempString);

			((ImageView)convertView.findViewById(R.id.imageview_date2)).setImageResource(weekdayBg);
			
		}
		
		// With no icon resource for the code, the image view is cleared.
		int iconResID = JDSWeatherData.code2ImageResource(data.mCode);
		if (iconResID != 0) {
			((ImageView)convertView.findViewById(R.id.imageview_icon)).setImageResource(iconResID);
		}
		else {
			((ImageView)convertView.findViewById(R.id.imageview_icon)).setImageDrawable(null);
		}
		
		tempString = JDSWeatherData.stringWithCode(JDSApplicationManager.getInstance().getApplicationContext(), data.mCode);
		
		((TextView)convertView.findViewById(R.id.textview_name)).setText(tempString);
		
		// Unlike the hourly list, which shows mm, weekly precipitation is shown with a percent
		// sign.
		tempString = data.mPrec + "%";
		((TextView)convertView.findViewById(R.id.textview_prec)).setText(tempString);
		
		// High comes first, then low: mHighTemp 12 and mLowTemp 3 give 12/3℃.
		tempString = data.mHighTemp + "/" + data.mLowTemp + "℃";
		((TextView)convertView.findViewById(R.id.textview_temp)).setText(tempString);
		
		return convertView;
	}
	
}
