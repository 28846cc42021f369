/*
 * Checks the top screen for a returning user. setUp records the terms, GPS choice and push answer
 * in AppSetting, logs the UUID in at the stub server, and runs the launch screen into
 * MainActivity. It then cancels the questionnaire that opens and waits for the banners. The tests
 * tap buttons and drawer rows, and read what they started through tap and started. Those two drain
 * the queue of started activities and assert that each intent resolves to an activity in the
 * manifest. The last test follows the progress view across a pause and resume and across a
 * connectivity broadcast.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.appinfo.AppInfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoNoticeActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.guide.GuideActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.launch.LaunchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.setting.SettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.lg.nagano.pref.naganonavi.areachange.AreaChangeActivity;
import jp.lg.nagano.pref.naganonavi.common.timetable.APPTimetableAndFloorActivity;
import jp.lg.nagano.pref.naganonavi.common.web.APPWebViewActivity;
import jp.lg.nagano.pref.naganonavi.hazardmap.HazardActivity;
import jp.lg.nagano.pref.naganonavi.weather.APPWeatherActivity;
import stubs.server.StubServer;

/** The top screen's own jobs: its data, its buttons, the drawer menu and the reloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class TopScreenTest {

	/**
	 * The drawer test compares its table entries with these constants using ==; this holds because
	 * the table stores these same String references.
	 */
	private static final String MAIN = MainActivity.class.getName();
	private static final String MAP = JDSLandmarkMapActivity.class.getName();

	private Application app;
	/**
	 * Kept in a field so the reload test can drive pause and resume on the same activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/**
	 * A returning user (terms accepted, dialogs answered and logged in on an earlier start) opens
	 * the app; the top screen once it shows the server's banners.
	 */
	@Before
	public void setUp() {
		AppHost.server();
		app = RuntimeEnvironment.getApplication();
		AppSetting setting = new AppSetting(app);
		setting.SetConfirmKiyaku(true);
		setting.setSendGPSState(2);
		setting.SetConfirmPush(true);
		HashMap<String, String> login = new HashMap<>();
		login.put("uuid", setting.UUID());
		// Posts the app's UUID to the stub server's login form, as an earlier start would have
		// done, before any screen starts.
		JDSNetworkUtil.postFormData(StubServer.BASE + "/page/login/submit", login);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		// The launch screen runs only to queue its start of MainActivity; one second of looper
		// time runs the work it posted within that span, and the queued intent then builds
		// MainActivity under a controller.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		controller = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted()).setup();
		main = controller.get();
		// the questionnaire the server has for this user is closed unanswered
		Intent[] question = new Intent[1];
		assertTrue(AppHost.settle(() -> (question[0] = AppHost.nextStarted()) != null, 5000));
		shadowOf(main).receiveResult(question[0], Activity.RESULT_CANCELED, null);
		// Waits for the start chain to reach Complete, then for the first banner's text to show.
		assertTrue(AppHost.settle(() -> main.InitialStateGet() == CommonUtil.State.Complete, 10000));
		AppHost.focus(main);
		assertTrue(AppHost.settle(() -> AppHost.texts(main).contains("善光寺"), 10000));
		AppHost.settle(300);
		// Empties the queue of started activities, so each test sees only the starts its own taps
		// cause.
		while (AppHost.nextStarted() != null) {
			// nothing else is asked for
		}
	}

	/** Taps the view; the screens asked for, in order, each declared in the manifest. */
	private List<Intent> tap(View view) {
		// performClick returns true only when a click listener handled the tap.
		assertTrue(view.performClick());
		return started();
	}

	/** The screens asked for since the last call, oldest first, each declared in the manifest. */
	private List<Intent> started() {
		// nextStarted returns the newest start first, so each intent is inserted at index 0 to
		// give oldest-first order; the loop stops at the first null, which leaves the queue empty.
		List<Intent> res = new ArrayList<>();
		for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
			// resolveActivity returns null for an intent whose activity the manifest does not
			// declare, and that fails the test with the intent in the message.
			assertNotNull(i.toString(), app.getPackageManager().resolveActivity(i, 0));
			res.add(0, i);
		}
		return res;
	}

	private static List<String> classes(List<Intent> intents) {
		List<String> res = new ArrayList<>();
		for (Intent i : intents) {
			res.add(i.getComponent().getClassName());
		}
		return res;
	}

	private static int mode(Intent intent) {
		// -1 marks an intent without the mode extra, as sent by the plain map entry.
		return intent.getIntExtra("KEY_ACTIVITY_MODE", -1);
	}

	@Test
	public void theBannersRotateAndTheDisasterButtonShowsWhileTheServerHasDisasterInformation() {
		assertNotNull(((ImageButton) main.findViewById(R.id.top_special_button)).getDrawable());
		// The disaster button appears only after the server's disaster information arrives, so the
		// check polls for up to five seconds.
		assertTrue(AppHost.settle(() -> main.findViewById(R.id.layout_disaster).getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_special).getVisibility());
		assertEquals(Arrays.asList(DisasterInfoNoticeActivity.class.getName()), classes(tap(main.findViewById(R.id.top_disaster_button))));

		// the next banner after 15 seconds
		assertTrue(AppHost.settle(() -> AppHost.texts(main).contains("松本城"), 17000));
	}

	@Test
	public void eachTopButtonOpensItsScreen() {
		String uuid = new AppSetting(app).UUID();
		List<String> labels = AppHost.texts(main);
		assertTrue(labels.containsAll(Arrays.asList("スポット", "イベント", "乗換案内", "地図", "写真で探す", "時刻表", "観光ルート")));

		// Each button id is pinned to the screen its tap starts; the three map entries are told
		// apart by their mode extra, List for this one and SearchBox for the route entry.
		List<Intent> spot = tap(main.findViewById(R.id.top_event_button));
		assertEquals(Arrays.asList(MAP), classes(spot));
		assertEquals(JDSLandmarkMapActivity.InitialMode.List.ordinal(), mode(spot.get(0)));
		assertEquals(Arrays.asList(EventActivity.class.getName()), classes(tap(main.findViewById(R.id.top_map_button))));
		List<Intent> route = tap(main.findViewById(R.id.top_hazard_button));
		assertEquals(Arrays.asList(MAP), classes(route));
		assertEquals(JDSLandmarkMapActivity.InitialMode.SearchBox.ordinal(), mode(route.get(0)));
		List<Intent> map = tap(main.findViewById(R.id.top_landmark_button));
		assertEquals(Arrays.asList(MAP), classes(map));
		assertEquals(-1, mode(map.get(0)));
		List<Intent> pic = tap(main.findViewById(R.id.button_weather_mini1));
		assertEquals(Arrays.asList(APPWebViewActivity.class.getName()), classes(pic));
		assertEquals(app.getString(R.string.url_pic) + "lang=ja-JP&uuid=" + uuid, pic.get(0).getStringExtra("URL"));
		// The timetable button returns to the top screen first, so two starts come back:
		// MainActivity, then the timetable screen.
		assertEquals(Arrays.asList(MAIN, APPTimetableAndFloorActivity.class.getName()), classes(tap(main.findViewById(R.id.top_info_button))));
		List<Intent> kanko = tap(main.findViewById(R.id.top_norikae_button));
		assertEquals(Arrays.asList(WebViewActivity.class.getName()), classes(kanko));
		assertEquals(app.getString(R.string.url_kanko), kanko.get(0).getStringExtra("URL"));
		assertEquals(Arrays.asList(SpecialGroupListActivity.class.getName()), classes(tap(main.findViewById(R.id.top_special_button))));
		assertEquals(Arrays.asList(APPWeatherActivity.class.getName()), classes(tap(main.findViewById(R.id.layout_weather_mini))));

		// the character opens its link page
		List<Intent> chara = tap(main.findViewById(R.id.chara_image));
		assertEquals(Arrays.asList(APPWebViewActivity.class.getName()), classes(chara));
		assertEquals(app.getString(R.string.url_top_chara_external_link) + "lang=ja-JP&uuid=" + uuid, chara.get(0).getStringExtra("URL"));
	}

	@Test
	public void eachDrawerMenuItemOpensItsScreenOverTheTopScreen() {
		main.findViewById(R.id.button_global_menu_for_top).performClick();
		ListView list = main.findViewById(R.id.drawer_list_view);
		// Pairs each drawer label with the screen its row should start, in list order; null means
		// the row only closes the menu.
		Object[][] items = {
				{R.string.menu_close_menu, null},
				{R.string.menu_go_home, MAIN},
				{R.string.menu_special, SpecialGroupListActivity.class.getName()},
				{R.string.spot, MAP},
				{R.string.menu_event, EventActivity.class.getName()},
				{R.string.menu_map, MAP},
				{R.string.menu_norikae, MAP},
				{R.string.timetable, APPTimetableAndFloorActivity.class.getName()},
				{R.string.menu_kankoroute, WebViewActivity.class.getName()},
				{R.string.menu_info, InfoActivity.class.getName()},
				{R.string.menu_area_select, AreaChangeActivity.class.getName()},
				{R.string.menu_hazard, HazardActivity.class.getName()},
				{R.string.menu_myspot, MyspotActivity2.class.getName()},
				{R.string.app_info, AppInfoActivity.class.getName()},
				{R.string.menu_setting, SettingActivity.class.getName()},
				{R.string.menu_usage, GuideActivity.class.getName()},
				{R.string.menu_kiyaku, TosActivity.class.getName()},
		};
		// The drawer must hold exactly as many rows as the table, so an added or missing entry
		// fails here.
		assertEquals(items.length, list.getCount());
		List<Intent> mapModes = new ArrayList<>();
		for (int i = 0; i < items.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(app.getString((Integer) items[i][0]), ((TextView) row.findViewById(R.id.drawer_list_item_text)).getText().toString());
			// The row is built fresh and passed to performItemClick as the drawer's own tap would
			// pass it.
			assertTrue(list.performItemClick(row, i, i));
			List<Intent> started = started();
			// Expects nothing for a null target, a single MainActivity start for the home entry,
			// and otherwise the top screen followed by the target, since those entries go home
			// first.
			List<String> expected = items[i][1] == null ? Arrays.asList()
					: items[i][1] == MAIN ? Arrays.asList(MAIN) : Arrays.asList(MAIN, (String) items[i][1]);
			assertEquals(app.getString((Integer) items[i][0]), expected, classes(started));
			// The three map rows (spot, map, transfer) are collected in table order; index 1 of
			// their starts is the map intent, which comes after the top screen's.
			if (items[i][1] == MAP) {
				mapModes.add(started.get(1));
			}
		}
		// Spot opens the list mode, the map entry sends no mode, and transfer opens the search
		// box.
		assertEquals(JDSLandmarkMapActivity.InitialMode.List.ordinal(), mode(mapModes.get(0)));
		assertEquals(-1, mode(mapModes.get(1)));
		assertEquals(JDSLandmarkMapActivity.InitialMode.SearchBox.ordinal(), mode(mapModes.get(2)));
	}

	@Test
	public void theDataReloadsOnReconnectButNotOnAResumeWithinFiveMinutes() {
		View progress = main.findViewById(R.id.top_special_progress);
		// Waits for the first load to end before any reload is tested.
		assertTrue(AppHost.settle(() -> progress.getVisibility() == View.GONE, 5000));

		// A pause and resume right after the load falls within five minutes, so the progress view
		// stays GONE even without running the looper.
		controller.pause().resume();
		assertEquals(View.GONE, progress.getVisibility());

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// task by task, so a fast reload's end can't hide its start
		boolean shown = false;
		// Stops at the first task after which the progress is VISIBLE, or when the main looper has
		// nothing left; in the second case shown stays false and the assertion fails.
		while (!shown && !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			shown = progress.getVisibility() == View.VISIBLE;
		}
		assertTrue(shown);
		// The reload must also finish and hide the progress again, within ten seconds.
		assertTrue(AppHost.settle(() -> progress.getVisibility() == View.GONE, 10000));
	}
}
