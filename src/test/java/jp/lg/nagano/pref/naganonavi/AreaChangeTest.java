/*
 * Drives the area-choice screens under Robolectric and checks where a choice is stored and which
 * screen it leads back to. Each step starts a screen with AppHost.start, taps a list row through
 * pick, and gets the Intent the tap queued from AppHost.nextStarted. The first test enters from
 * the top menu and checks the saved settings and the top's weather title. The second enters from
 * the weather screen and checks that the choice returns there with the new area.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.lg.nagano.pref.naganonavi.areachange.AreaChangeActivity;
import jp.lg.nagano.pref.naganonavi.areachange.AreaChangeDetailActivity;
import jp.lg.nagano.pref.naganonavi.weather.APPWeatherActivity;

@RunWith(RobolectricTestRunner.class)
public class AreaChangeTest {

	@Test
	public void menuChoiceIsSavedAndTheTopFollowsIt() {
		MainActivity top = TopStart.open();
		// menuTarget gives the Intent of the top-menu entry with that label; the group list must
		// hold six rows, one of which lists Suwa, Chino and Okaya.
		AreaChangeActivity groups = AppHost.start(TopStart.menuTarget(top, R.string.menu_area_select));
		assertEquals(6, ((ListView) groups.findViewById(R.id.listview)).getCount());
		assertTrue(AppHost.texts(groups).contains("Suwa City,Chino City,Okaya City"));

		// Position 3 is the fourth group row; its detail screen is titled "Suwa", and choosing its
		// row 0 both shows a toast and queues a return to MainActivity.
		AreaChangeDetailActivity areas = AppHost.start(pick(groups, 3));
		assertEquals("Suwa", ((TextView) areas.findViewById(R.id.textview_title)).getText().toString());
		Intent next = pick(areas, 0);
		assertEquals("\"Suwa City\" をエリアに設定しました", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// A new AppSetting on the application reads back what the choice stored: the area code,
		// the hour-weather station and the map centre, whose latitude is compared within 1e-6.
		AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
		assertEquals("AREA4", setting.DefaultAreaCode());
		assertEquals("上諏訪", setting.PriorityHourWeatherEki());
		assertEquals(36.0391, setting.PriorityDefaultMapCenter().Lat, 1e-6);
		// back on top, its start keeps the choice over the default area
		MainActivity again = AppHost.start(next);
		// The 500 ms settle lets the top finish loading before its texts are read; the text list
		// doubles as the failure message.
		AppHost.settle(500);
		assertTrue(AppHost.texts(again).toString(), AppHost.texts(again).contains("Suwa Cityの天気"));
	}

	@Test
	public void choiceFromTheWeatherScreenReturnsThereWithTheNewArea() {
		MainActivity top = TopStart.open();
		// Tapping the weather mini panel queues APPWeatherActivity; its area-change link only
		// becomes visible after that screen loads, so the test waits up to 5000 ms before tapping
		// it.
		top.findViewById(R.id.layout_weather_mini).performClick();
		APPWeatherActivity weather = AppHost.start(AppHost.nextStarted());
		assertTrue(AppHost.settle(() -> weather.findViewById(R.id.textview_areachange).getVisibility() == View.VISIBLE, 5000));
		weather.findViewById(R.id.textview_areachange).performClick();

		AreaChangeActivity groups = AppHost.start(AppHost.nextStarted());
		AreaChangeDetailActivity areas = AppHost.start(pick(groups, 0));
		Intent next = pick(areas, 1);
		// Entered from the weather screen, the choice returns to APPWeatherActivity rather than to
		// the top.
		assertEquals(APPWeatherActivity.class.getName(), next.getComponent().getClassName());

		APPWeatherActivity again = AppHost.start(next);
		assertTrue(AppHost.settle(() -> again.findViewById(R.id.layout_tab).getVisibility() == View.VISIBLE, 5000));
		assertEquals("Nakano Cityの天気", ((TextView) again.findViewById(R.id.textview_title)).getText().toString());
		assertFalse(AppHost.texts(again).isEmpty());
	}

	/** Taps the list row at that position and returns the screen it opened. */
	private static Intent pick(android.app.Activity screen, int position) {
		ListView list = screen.findViewById(R.id.listview);
		// The row view comes from the adapter with no recycled view, and the position also serves
		// as the row id; the result is null if the tap queued nothing.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return AppHost.nextStarted();
	}
}
