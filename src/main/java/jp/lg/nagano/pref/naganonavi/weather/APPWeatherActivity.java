/*
 * Shows a weather screen with two tabs, an hourly view for today and a weekly view, for the point
 * held in the app settings. Each onResume hides the tabs, content and area-change link, then
 * DataLoad fetches hourly and weekly data on a background task into mHourArray and mWeekArray.
 * DataLoadComplete reveals the screen only when both lists are non-null and non-empty, then
 * selects the Today tab. TabSetMode records mMode, restyles the buttons and has ContentSetMode
 * show the matching layouts and rebuild their contents from the stored lists. The area-change link
 * opens AreaChangeActivity.
 */
package jp.lg.nagano.pref.naganonavi.weather;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.areachange.AreaChangeActivity;

//
// 天気画面
//
public class APPWeatherActivity extends CommonActivity {
	
	private enum Mode {
		Unknown,				// 不明
		Today,					// 当日
		Week,					// 週間
	}
	/**
	 * Current tab; Unknown until the first successful load, and ContentUpdate reads it to pick
	 * which content to rebuild.
	 */
	private Mode mMode;			// モード
	
	/**
	 * Both lists are written by the background task and read on the UI thread after it finishes;
	 * null means the load gave no list.
	 */
	private ArrayList<JDSWeatherData> mHourArray;		// 当日
	private ArrayList<JDSWeatherData> mWeekArray;		// 週間
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// ライフサイクル
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	//
	// 生成
	//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_weather);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// All setup runs in onResume rather than onCreate, so returning from another screen hides
		// the old content and reloads data for whatever point the settings then hold.
		TitleUpdate();			// タイトル更新
		
		TabInit();				// タブ初期化
		ContentInit();			// コンテント初期化
		AreaChangeInit();		// エリア変更
		
		DataLoad();				// データを読み込み
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// プライベートメソッド
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	
	//
	// データ読み込み
	//
	private void DataLoad () {
		
		// The task is keyed by this activity's ID() and registered with JDSAsyncTaskManager before
		// it is executed.
		JDSAsyncTask<Void, Void, Boolean> loader = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			
			JDSProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				
				// A progress dialog tied to this activity stays up for the whole load and is
				// dismissed in onPostExecute.
				dialog = JDSProgressDialogManager.getInstance().dialog(APPWeatherActivity.this, APPWeatherActivity.this.ID(), false);
				dialog.show();
				
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				
				{
					// Both loads run one after the other on the same background thread, and both
					// take their point from currentHourWeatherEki.
					JDSWeatherDataLoader loader = new JDSWeatherDataLoader();
					loader.mType = JDSWeatherDataLoader.TYPE.HOUR;		// 時間単位
					loader.mEki = CommonUtil.currentHourWeatherEki(JDSApplicationManager.getInstance().getApplicationContext());
					mHourArray = loader.doLoad(JDSApplicationManager.getInstance().getApplicationContext());
				}
				{
					JDSWeatherDataLoader loader = new JDSWeatherDataLoader();
					loader.mType = JDSWeatherDataLoader.TYPE.WEEK;		// 曜日単位
					loader.mEki = CommonUtil.currentHourWeatherEki(JDSApplicationManager.getInstance().getApplicationContext());
					mWeekArray = loader.doLoad(JDSApplicationManager.getInstance().getApplicationContext());
				}
				// The result is always TRUE; failure is judged later by DataLoadComplete from null
				// or empty lists.
				return Boolean.TRUE;
			}
			
			@Override
			protected void onPostExecute(Boolean res) {
				super.onPostExecute(res);
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
				
				// DataLoadComplete runs after the dialog is dismissed, so its error toasts appear
				// over a still-hidden screen.
				APPWeatherActivity.this.DataLoadComplete();
			}
			
		};
		JDSAsyncTaskManager.getInstance().add(loader);
		loader.execute();
		
	}
	
	//
	// データ取得完了
	//
	private void DataLoadComplete () {
		// A null list is reported as a network error and an empty one as no contents; either way
		// the tabs, content and area-change link stay invisible.
		if (mHourArray == null || mWeekArray == null) {
			Toast.makeText(this, getString(R.string.err_msg_network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		if (mHourArray.size() == 0 || mWeekArray.size() == 0) {
			Toast.makeText(this, getString(R.string.err_msg_no_contents), Toast.LENGTH_SHORT).show();
			return;
		}

		findViewById(R.id.layout_tab).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_content_weather).setVisibility(View.VISIBLE);
		findViewById(R.id.textview_areachange).setVisibility(View.VISIBLE);
		
		// Today is the tab shown after every successful load.
		TabSetMode(Mode.Today);
	}
	
	//
	// 時間単位に絞って、現在時刻からの天気データを取得
	//
	private ArrayList<JDSWeatherData> DataHourArray () {
		// Stays null when there is no hourly data or no entry matches the current hour, which
		// callers treat like an empty list.
		ArrayList<JDSWeatherData> res = null;
		
		if (mHourArray != null) {
			int pos = -1;						// 現在時刻のデータ位置
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);		// 現在時刻
			int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);		// 現在日
			
			// Entries are matched on day of month and hour only, and entries without a date are
			// skipped; the first match gives the start position.
			for (JDSWeatherData data : mHourArray) {
				Calendar cal = data.mDate;
				if (cal == null) {
					continue;
				}
				int _date = cal.get(Calendar.DAY_OF_MONTH);
				int _hour = data.mHour;
				
				if (hour == _hour && date == _date) {
					pos = mHourArray.indexOf(data);
					break;
				}
			}
			if (pos >= 0) {
				// A fresh list is built on each call, so callers may change it without touching
				// mHourArray.
				res = new ArrayList<JDSWeatherData>();
				
				int count = 0;
				// Takes at most six entries from the match on, fewer near the end. Example: at
				// 14:xx with today's entries 12 to 17, pos lands on 14 and the result holds 14,
				// 15, 16, 17.
				for (int p = pos; count < 6 && p < mHourArray.size(); p++, count++) {
					JDSWeatherData d = mHourArray.get(p);
					res.add(d);
				}
			}
		}
		return res;
	}
	
	//
	// タイトル更新
	//
	private void TitleUpdate () {
		
		// 地点
		String name = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).PriorityWeatherPointName2(CommonUtil.getRequestLanguageId());
		
		// タイトル
		String title = name + getString(R.string.top_tag_tenki2);
		((TextView)findViewById(R.id.textview_title)).setText(title);
		
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// タブ制御
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	
	//
	// タブ初期化
	//
	private void TabInit () {
		
		// Reset to Unknown and hide the tabs so nothing can be tapped before data arrives;
		// DataLoadComplete makes them visible again.
		mMode = Mode.Unknown;
		
		findViewById(R.id.layout_tab).setVisibility(View.INVISIBLE);
		
		UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.button_weather_today),
				getResources().getColor(R.color.app_color_base),
				getResources().getColor(R.color.app_color_sub),
				5, UIUtil.CournerRadiusLarge(),
				3, getResources().getColor(R.color.app_color_sub));
		findViewById(R.id.button_weather_today).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TabSetMode(Mode.Today);
			}
		});
		
		UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.button_weather_week),
				getResources().getColor(R.color.app_color_base),
				getResources().getColor(R.color.app_color_sub),
				10, UIUtil.CournerRadiusLarge(),
				3, getResources().getColor(R.color.app_color_sub));
		findViewById(R.id.button_weather_week).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TabSetMode(Mode.Week);
			}
		});
		
		UIUtil.ViewSetBackgroundDrawableOval(findViewById(R.id.imageview_today_summary_icon),
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_white));
		
		UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_today_summary_hour),
				getResources().getColor(R.color.color_transparent),
				getResources().getColor(R.color.color_transparent),
				UIUtil.CournerRadiusLarge(),
				3,
				getResources().getColor(R.color.color_white));
		
		UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_week_summary),
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_white),
				3,
				UIUtil.CournerRadiusLarge(),
				0,
				0);
		
	}
	
	//
	// タブモードセット
	//
	private void TabSetMode (Mode mode) {
		
		// mMode must be set before ContentSetMode, because ContentSetMode passes mMode rather than
		// its argument to ContentUpdate.
		mMode = mode;
		
		// Both buttons are reset first and the chosen one restyled last, so only one tab appears
		// selected.
		TabButton(Mode.Today).setSelected(false);
		TabButton(Mode.Today).setTextColor(getResources().getColor(R.color.color_text));
		
		TabButton(Mode.Week).setSelected(false);
		TabButton(Mode.Week).setTextColor(getResources().getColor(R.color.color_text));
		
		TabButton(mode).setSelected(true);
		TabButton(mode).setTextColor(getResources().getColor(R.color.color_white));
		
		ContentSetMode(mode);
	}
	
	private Button TabButton (Mode mode) {
		Button res = null;
		// Any mode other than Today, Unknown included, yields the week button.
		if (mode == Mode.Today) {
			res = (Button)findViewById(R.id.button_weather_today);
		}
		else {
			res = (Button)findViewById(R.id.button_weather_week);
		}
		return res;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// コンテント制御
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void ContentInit () {
		
		// Stays invisible until DataLoadComplete succeeds.
		findViewById(R.id.layout_content_weather).setVisibility(View.INVISIBLE);
		
	}
	
	private void ContentSetMode (Mode mode) {
		
		// One mode's layouts are shown and the other's set to GONE, so the visible pair takes the
		// freed space.
		if (mode == Mode.Today) {
			
			ContentSetVisibility(Mode.Today, View.VISIBLE);
			ContentSetVisibility(Mode.Week, View.GONE);
			
		}
		else {
			
			ContentSetVisibility(Mode.Today, View.GONE);
			ContentSetVisibility(Mode.Week, View.VISIBLE);

		}
		
		// Contents are rebuilt from the stored lists on every tab switch.
		ContentUpdate(mMode);
		
	}
	
	private void ContentSetVisibility (Mode mode, int visibility) {
		// Unknown matches neither branch and changes nothing.
		if (mode == Mode.Today) {
			findViewById(R.id.layout_today_summary).setVisibility(visibility);
			findViewById(R.id.layout_today_detail).setVisibility(visibility);
		}
		else if (mode == Mode.Week) {
			findViewById(R.id.layout_week_summary).setVisibility(visibility);
			findViewById(R.id.layout_week_detail).setVisibility(visibility);
		}
	}
	
	private void ContentUpdate (Mode mode) {
		// Anything but Today, Unknown included, rebuilds the weekly content.
		if (mode == Mode.Today) {
			ContentUpdateToday();
		}
		else {
			ContentUpdateWeek();
		}
	}
	
	private void ContentUpdateToday () {
		
		ContentUpdateTodaySummary();
		ContentUpdateTodayDetail();
		
	}
	
	private void ContentUpdateTodaySummary () {
		
		// The first entry of the hourly slice is the current hour; with no slice the previous
		// summary is left as it was.
		ArrayList<JDSWeatherData> array = DataHourArray();
		if (!CommonUtil.isListEmpty(array)) {
			JDSWeatherData data = array.get(0);
			
            // Any code other than the three checked below keeps the sunny background.
            int bgResID = R.drawable.weather_bg_sun;
            if (data.mCode == 20) {
            	bgResID = R.drawable.weather_bg_cloud;		// 曇り
            }
            if (data.mCode == 30) {
            	bgResID = R.drawable.weather_bg_snow;		// 雪
            }
            if (data.mCode == 40) {
            	bgResID = R.drawable.weather_bg_rain;		// 雨
            }
            ((ImageView)findViewById(R.id.imageview_today_summary_bg)).setImageResource(bgResID);
			
			int iconResID = JDSWeatherData.code2ImageResource(data.mCode);
			// When the code has no icon resource, the previous icon is left in place.
			if (iconResID != 0) {
				((ImageView)findViewById(R.id.imageview_today_summary_icon)).setImageResource(iconResID);
			}
			
			String tempString = JDSWeatherData.stringWithCode(this, data.mCode);
			((TextView)findViewById(R.id.textview_today_summary_weather_name)).setText(tempString);
			
			tempString = data.mHour + getString(R.string.hour);
			((TextView)findViewById(R.id.textview_today_summary_hour)).setText(tempString);
			
			tempString = data.mPrec + "mm";
			((TextView)findViewById(R.id.textview_today_summary_prec)).setText(tempString);
			
			tempString = data.mTemp + "℃";
			((TextView)findViewById(R.id.textview_today_summary_temp)).setText(tempString);

		}
		
	}
	
	private void ContentUpdateTodayDetail () {
		
		// DataHourArray returns a new list, so removing its head here alters neither the summary's
		// list nor mHourArray.
		ArrayList<JDSWeatherData> array = DataHourArray();
		if (!CommonUtil.isListEmpty(array)) {
			
			array.remove(0);			// 先頭は画面上部の概要部に表示済み

			ListView listview = (ListView)findViewById(R.id.listview_today_detail);

			// A new adapter is set on every update; six matched hours leave five rows, and a
			// single matched hour leaves an empty list.
			APPWeatherTodayAdapter adapter = new APPWeatherTodayAdapter(this);
			listview.setAdapter(adapter);
			
			adapter.addAll(array);
			
		}

	}
	
	private void ContentUpdateWeek () {
		
		ContentUpdateWeekSummary();
		ContentUpdateWeekDetail();
		
	}
	
	private void ContentUpdateWeekSummary () {
		
		// The summary date comes from the device's current date, not from the weekly data.
		String tempString = CalendarUtil.string(this, Calendar.getInstance());
		
		((TextView)findViewById(R.id.textview_week_summary_date)).setText(tempString);
		
	}
	
	private void ContentUpdateWeekDetail () {
		
		// With no weekly data, the list keeps whatever adapter it had before.
		if (!CommonUtil.isListEmpty(mWeekArray)) {
			
			ListView listview = (ListView)findViewById(R.id.listview_week_detail);

			// Rows follow the weekly list in its stored order.
			APPWeatherWeekAdapter adapter = new APPWeatherWeekAdapter(this);
			listview.setAdapter(adapter);
			
			adapter.addAll(mWeekArray);
			
		}
		
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// エリア変更制御
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void AreaChangeInit () {
		
		UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_areachange),
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_select),
				0,
				0.0F,
				0,
				0);
		
		// Hidden until DataLoadComplete succeeds.
		findViewById(R.id.textview_areachange).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.textview_areachange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(APPWeatherActivity.this, AreaChangeActivity.class);
				// TYPE true is passed to AreaChangeActivity; when this screen resumes, onResume
				// reloads data for the point the settings then hold.
				intent.putExtra("TYPE", true);
				startIntent(intent, true);
			}
		});
		
	}

}
