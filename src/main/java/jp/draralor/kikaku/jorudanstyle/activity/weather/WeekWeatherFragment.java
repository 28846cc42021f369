/*
 * Shows the weekly forecast list as a dialog that is full width and pinned to the top, with an
 * optional single hourly row in its own section. show() packs the data into the arguments Bundle,
 * and onCreateDialog reads it back and fills one ArrayAdapter per list. Each adapter draws its
 * rows through the JDSWeatherData lookups. Tapping any row, or pausing the fragment, dismisses the
 * dialog.
 */
package jp.draralor.kikaku.jorudanstyle.activity.weather;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

public class WeekWeatherFragment extends JDSDialogFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Argument keys shared by show() and onCreateDialog.
	 */
	private static final String _KEY_WEEK = "WEEK";
	private static final String _KEY_HOUR = "HOUR";

	/**
	 * Week-only variant; the hour section is not shown.
	 */
	public static void show(FragmentActivity activity, ArrayList<JDSWeatherData> weekArray)
	{
		WeekWeatherFragment.show(activity, weekArray, null);
	}

	/**
	 * The hour entry is stored only when non-null, so reading the missing key later gives null and
	 * the hour section stays untouched.
	 */
	public static void show(FragmentActivity activity, ArrayList<JDSWeatherData> weekArray, JDSWeatherData hourData)
	{
		WeekWeatherFragment dialog = new WeekWeatherFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(_KEY_WEEK, weekArray);
		if (hourData != null) {
			bundle.putSerializable(_KEY_HOUR, hourData);
		}

	    dialog.setArguments(bundle);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        dialog.show(fragmentManager, "week_weather" );
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Runs the base class setup before the dialog is built.
		init();

		Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.weekweather_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Unchecked casts back from the Serializable values stored by show().
        ArrayList<JDSWeatherData> weekArray = (ArrayList<JDSWeatherData>) JDSBundleUtil.getSerializable(getArguments(), _KEY_WEEK);
    	JDSWeatherData hourData = (JDSWeatherData)JDSBundleUtil.getSerializable(getArguments(), _KEY_HOUR);

        ListView listView = (ListView)dialog.findViewById(R.id.listview);
		ListAdapter listViewAdapter = new ListAdapter(getActivity());
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(this);

		listViewAdapter.addAll(weekArray);

		// The hour section is switched to VISIBLE only here, and its list always holds exactly one
		// row.
		if (hourData != null)
		{
	        ArrayList<JDSWeatherData> hourArray = new ArrayList<JDSWeatherData>();
	        hourArray.add(hourData);

	        ListView listViewHour = (ListView)dialog.findViewById(R.id.listview_hour);
			ListAdapterHour listViewAdapterHour = new ListAdapterHour(getActivity());
			listViewHour.setAdapter(listViewAdapterHour);
			listViewHour.setOnItemClickListener(this);

			listViewAdapterHour.addAll(hourArray);

			dialog.findViewById(R.id.layout_hour).setVisibility(View.VISIBLE);
			listViewHour.setVisibility(View.VISIBLE);
		}

		//レイアウト
		UIInit(dialog);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

	}

	/**
	 * The dialog does not outlive a pause: it closes, and has to be opened again through show().
	 */
	@Override
	public void onPause() {
		super.onPause();
		LogManager.d("");
	    this.dismiss();
	}

	/**
	 * Runs after the dialog exists, so its window can be resized to the full screen width in
	 * pixels, with wrapped height and top gravity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		Dialog dialog = getDialog();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        lp.width = metrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Adjusts the header texts: smaller precipitation text for Thai, a title built from the
	 * configured weather point name when the weekly station option is on, and a different
	 * precipitation header in mixed-rain mode.
	 */
	private void UIInit(Dialog dialog)
	{
		//タイ語、とても小さい
		if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_TH)) {
	        ((TextView)dialog.findViewById(R.id.textview_prec)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		}

		//***ウィークリーを設定から取得
		if (JDSBuildConfig.isEnableWeekWeatherStation())
		{
			AppSetting setting = new AppSetting(getActivity());
			String titleStr = setting.PriorityWeatherPointName2(CommonUtil.getRequestLanguageId()) + " " + getString(R.string.weather_week_title);
	        ((TextView)dialog.findViewById(R.id.textview_title)).setText(titleStr);
		}

		//降水確率の扱い
		if (JDSBuildConfig.isEnableWeekWeatherMixedRain()) {
	        ((TextView)dialog.findViewById(R.id.textview_prec)).setText(getString(R.string.weather_prec2));
		}
	}

	/**
	 * Any row in either list closes the dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.dismiss();
	}

	/**
	 * The 0 passed as resource id goes unused, because getView inflates its own row layout.
	 */
	public class ListAdapterHour extends ArrayAdapter<JDSWeatherData> {

		private LayoutInflater inflater;

		public ListAdapterHour(Context context) {
			super(context, 0);   
			LogManager.d("");
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates only when there is none.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.weather_list_item_hour, parent, false);

			}

			ImageView imageView = (ImageView)convertView.findViewById(R.id.icon);
			TextView textViewWeatherName = (TextView)convertView.findViewById(R.id.weather_name);
			TextView textViewTemp = (TextView)convertView.findViewById(R.id.temp);

			JDSWeatherData elm = getItem(position);
			
			int iconResID = JDSWeatherData.code2ImageResourceHour(elm.mCode);
			// The icon is set only for the four summary codes that code2ImageResourceHour maps.
			if (iconResID != 0) {
				imageView.setImageResource(iconResID);
			}

			String weatherName = JDSWeatherData.stringWithCode(JDSApplicationManager.getInstance().getApplicationContext(), elm.mCode);
			textViewWeatherName.setText(weatherName);

	        // For example, mTemp 12 gives "12℃" with 12 in blue.
	        String tempStr = "<font color=#0000ff>" + elm.mTemp + "</font>"  + "\u2103"; //℃
	        textViewTemp.setText(Html.fromHtml(tempStr));

			return convertView;
		}
	}

	public class ListAdapter extends ArrayAdapter<JDSWeatherData> {

		private LayoutInflater inflater;

		public ListAdapter(Context context) {
			super(context, 0);   
			LogManager.d("");
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.weather_list_item, parent, false);

			}

			TextView textViewDate = (TextView)convertView.findViewById(R.id.date);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.icon);
			TextView textViewWeatherName = (TextView)convertView.findViewById(R.id.weather_name);
			TextView textViewTemp = (TextView)convertView.findViewById(R.id.temp);
			TextView textViewPrec = (TextView)convertView.findViewById(R.id.prec);
			// This build target gets its own colour for the weather name.
			if(JDSBuildConfig.BuildTarget.Yamashina== JDSBuildConfig.BUILD_TARGET){
				textViewWeatherName.setTextColor(Color.parseColor(getString(R.color.color_text)));
			}
			JDSWeatherData elm = getItem(position);

			// Today and tomorrow are recomputed for each row and compared by year, month and day
			// fields only, so the time of day in mDate does not matter.
			Calendar nowCal = Calendar.getInstance();
			Calendar tommorowCal = CommonUtil.getCalendarAddDay(nowCal, 1);
			int nowYear = nowCal.get(Calendar.YEAR);
			int nowMonth = nowCal.get(Calendar.MONTH);
			int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
			int tommorowYear = tommorowCal.get(Calendar.YEAR);
			int tommorowMonth = tommorowCal.get(Calendar.MONTH);
			int tommorowDay = tommorowCal.get(Calendar.DAY_OF_MONTH);
			int cellYear = elm.mDate.get(Calendar.YEAR);
			int cellMonth = elm.mDate.get(Calendar.MONTH);
			int cellDay = elm.mDate.get(Calendar.DAY_OF_MONTH);

			if (nowYear == cellYear && nowMonth == cellMonth && nowDay == cellDay) {
				textViewDate.setText(getString(R.string.today));
			} else if (tommorowYear == cellYear && tommorowMonth == cellMonth && tommorowDay == cellDay) {
				textViewDate.setText(getString(R.string.tommorow));
			} else {
		        // Dates other than today and tomorrow use month/day and the short weekday name in
		        // the default locale.
		        SimpleDateFormat sd = new SimpleDateFormat ("M/d(E)");
		        textViewDate.setText(sd.format(elm.mDate.getTime()));
			}

			// A code with no icon clears the image so that a recycled row does not keep the icon
			// from an earlier entry.
			int iconResID = JDSWeatherData.code2ImageResource(elm.mCode);
			if (iconResID != 0) {
				imageView.setImageResource(iconResID);
			} else {
				imageView.setImageDrawable(null);
			}

			String weatherName = JDSWeatherData.stringWithCode(JDSApplicationManager.getInstance().getApplicationContext(), elm.mCode);
			textViewWeatherName.setText(weatherName);

			int high = elm.mHighTemp;
			int low = elm.mLowTemp;
	        // For example, high 20 and low 12 give "20/12℃", with the high in red and the low in
	        // blue.
	        String tempStr = "<font color=#ff0000>" + high + "</font>" + "/" + "<font color=#0000ff>" + low + "</font>" + "\u2103"; //℃
	        textViewTemp.setText(Html.fromHtml(tempStr));

			// In mixed-rain mode the server text is shown as is, at 16dip when it contains "%" and
			// at 10dip otherwise.
			if (JDSBuildConfig.isEnableWeekWeatherMixedRain()) {
				//降水確率の扱い方
				textViewPrec.setText(elm.mPrecText);

				//テキストのサイズ調整
				if (StringUtil.isContains(elm.mPrecText, "%")) {
			        textViewPrec.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
				else {
			        textViewPrec.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				}
			} else {
				// Otherwise the integer gets a "%" suffix; 30 shows as "30%".
				int prec = elm.mPrec;
		        textViewPrec.setText("" + prec + "%");
			}

			return convertView;
		}
	}
}
