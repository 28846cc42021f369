/*
 * Robolectric tests of the two ways the top screen's weather panel opens weather. The first test
 * clicks the panel on a fully opened top screen and expects an intent for APPWeatherActivity. It
 * starts that intent and checks the hourly view for today, then the week tab. The second test
 * clicks the panel on a top screen that has only been created, not started. In that case a
 * WeekWeatherFragment dialog tagged "week_weather" is expected instead, and it must be showing
 * once the activity reaches visible.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.activity.weather.WeekWeatherFragment;
import jp.lg.nagano.pref.naganonavi.weather.APPWeatherActivity;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Test
	public void topPanelOpensTodayByHourAndTheWeekOfTheHomeArea() {
		MainActivity top = TopStart.open();
		// The click does not open the screen itself; AppHost.nextStarted() hands back the intent
		// it started, which is checked and then started by hand.
		top.findViewById(R.id.layout_weather_mini).performClick();
		Intent intent = AppHost.nextStarted();
		assertEquals(APPWeatherActivity.class.getName(), intent.getComponent().getClassName());
		APPWeatherActivity weather = AppHost.start(intent);
		// The screen loads its data after it starts, so the test waits until the tab layout is
		// visible; settle has to return true within its 5000 limit.
		assertTrue(AppHost.settle(() -> weather.findViewById(R.id.layout_tab).getVisibility() == View.VISIBLE, 5000));

		// today: the current hour above, the next five below
		assertEquals("Nagano Cityの天気", text(weather, R.id.textview_title));
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals(hour + "時", text(weather, R.id.textview_today_summary_hour));
		ListAdapter today = ((ListView) weather.findViewById(R.id.listview_today_detail)).getAdapter();
		assertEquals(5, today.getCount());
		// Row 0 is the hour after the summary hour, wrapping at midnight: at hour 23 the summary
		// shows "23時" and the first row's mHour is (23 + 1) % 24 = 0.
		assertEquals((hour + 1) % 24, ((JDSWeatherData) today.getItem(0)).mHour);

		// the week: seven days with the code's icons and names, Saturday blue and Sunday red
		weather.findViewById(R.id.button_weather_week).performClick();
		// Pressing the week button hides the today summary block.
		assertEquals(View.GONE, weather.findViewById(R.id.layout_today_summary).getVisibility());
		ListView week = weather.findViewById(R.id.listview_week_detail);
		assertEquals(7, week.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			JDSWeatherData day = (JDSWeatherData) week.getAdapter().getItem(i);
			// Passing null as convertView makes the adapter build a fresh row, so each row
			// reflects only that day's data.
			View row = week.getAdapter().getView(i, null, week);
			assertEquals(JDSWeatherData.code2ImageResource(day.mCode),
					shadowOf(((ImageView) row.findViewById(R.id.imageview_icon)).getDrawable()).getCreatedFromResId());
			assertEquals(JDSWeatherData.stringWithCode(weather, day.mCode), text(row, R.id.textview_name));
			int weekday = day.mDate.get(Calendar.DAY_OF_WEEK);
			int color = ((TextView) row.findViewById(R.id.textview_date)).getCurrentTextColor();
			// Only the weekend colours are checked; weekday rows may be any colour.
			if (weekday == Calendar.SATURDAY) {
				assertEquals(weather.getResources().getColor(R.color.app_color_blue), color);
			} else if (weekday == Calendar.SUNDAY) {
				assertEquals(weather.getResources().getColor(R.color.app_color_red), color);
			}
		}
	}

	@Test
	public void weekDialogOpensFromThePanelBeforeTheTopStarts() {
		AppHost.server();
		// The controller stops after create(), so the click below reaches the activity before
		// onStart and onResume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity top = controller.get();
		top.findViewById(R.id.layout_weather_mini).performClick();
		// The fragment must be added while the activity is still only created; the lifecycle is
		// advanced only after it exists.
		assertTrue(AppHost.settle(() -> top.getSupportFragmentManager().findFragmentByTag("week_weather") != null, 5000));
		// The dialog is checked only after the activity has been moved through start, postCreate,
		// resume and visible.
		controller.start().postCreate(null).resume().visible();

		WeekWeatherFragment dialog = (WeekWeatherFragment) top.getSupportFragmentManager().findFragmentByTag("week_weather");
		assertTrue(dialog.getDialog().isShowing());
		assertEquals("Nagano City 週間天気", ((TextView) dialog.getDialog().findViewById(R.id.textview_title)).getText().toString());
		ListView list = dialog.getDialog().findViewById(R.id.listview);
		assertEquals(7, list.getAdapter().getCount());
		// The first two rows' date cells read "today" and "tomorrow" in Japanese rather than a
		// date.
		assertEquals("今日", text(list.getAdapter().getView(0, null, list), R.id.date));
		assertEquals("明日", text(list.getAdapter().getView(1, null, list), R.id.date));
	}

	/**
	 * There are two overloads because Activity and View both have findViewById but share no common
	 * type.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
