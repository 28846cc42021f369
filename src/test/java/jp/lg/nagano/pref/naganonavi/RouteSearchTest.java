/*
 * Drives the search box from the top screen by typing, choosing suggestions and setting the time.
 * It then checks the extras of the intent that the search button starts. Each test opens the top
 * screen with TopStart and the box with RouteScreens.searchBox. AppHost.nextStarted hands back the
 * next started intent, or null when a tap started nothing. The place history outlives the screen
 * that made it, which chosenPlacesAreOfferedAgainNewestFirst relies on by finishing one search box
 * and opening another.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.lg.nagano.pref.naganonavi.routemap.APPRouteMapActivity;

/** Route search: the top screen's route button, the search box with its suggestions and time, and the search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class RouteSearchTest {

	@Test
	public void routeButtonPlansAStationToStationSearchAtTheChosenTime() {
		JDSLandmarkMapActivity screen = RouteScreens.searchBox(TopStart.open());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_searchbox).getVisibility());

		// a few letters of the reading list the stations; the filters hold the bus stops and spots
		assertEquals(Arrays.asList("長野"), RouteScreens.type(screen, R.id.textview_searchbox_start_value, "なが"));
		// The bus-stop filter swaps the same letters' list to the bus stop. The station filter
		// must be tapped again before 長野 can be chosen from the list.
		screen.findViewById(R.id.layout_filter_busstop).performClick();
		assertEquals(Arrays.asList("長野駅前(アルピコ交通)"), RouteScreens.suggestions(screen));
		screen.findViewById(R.id.layout_filter_station).performClick();
		RouteScreens.choose(screen, "長野");
		RouteScreens.type(screen, R.id.textview_searchbox_goal_value, "まつ");
		RouteScreens.choose(screen, "松本");
		assertEquals("長野", RouteScreens.text(screen, R.id.textview_searchbox_start_value));
		assertEquals("松本", RouteScreens.text(screen, R.id.textview_searchbox_goal_value));

		// Tomorrow is picked on the ARRIVING tab. The expected date adds 1 to the month, because
		// Calendar months count from 0, so the text must read 到着, that month and day, and end in
		// 9時30分.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		RouteScreens.time(screen, "ARRIVING", tomorrow, 9, 30);
		String day = (tomorrow.get(Calendar.MONTH) + 1) + "月" + tomorrow.get(Calendar.DAY_OF_MONTH) + "日";
		assertTrue(RouteScreens.text(screen, R.id.textview_searchbox_date), RouteScreens.text(screen, R.id.textview_searchbox_date).matches("到着 " + day + ".*9時30分"));

		// The search button starts the result screen with an intent, and the test reads it from
		// AppHost instead of running it.
		screen.findViewById(R.id.layout_searchbox_start).performClick();
		Intent search = AppHost.nextStarted();
		assertEquals(APPRouteMapActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("長野", search.getStringExtra("FROM_NR"));
		assertEquals("松本", search.getStringExtra("TO_NR"));
		assertEquals("36.2309,137.9645", search.getStringExtra("TO_LATLON"));
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), search.getIntExtra("DAY", -1));
		assertEquals(9, search.getIntExtra("HOUR", -1));
		assertEquals(30, search.getIntExtra("MIN", -1));
		// TIME_TYPE 1 comes from the ARRIVING tab. DAY, HOUR and MIN carry the picked values as
		// numbers, and TO_LATLON carries 松本's coordinates.
		assertEquals(1, search.getIntExtra("TIME_TYPE", -1));
	}

	// With no goal the search button starts nothing. With a goal but no start, the current place
	// set through SpotScreens.place becomes the start.
	@Test
	public void searchNeedsAGoalAndStartsFromTheCurrentPlaceWithoutAStart() {
		// at the prefectural office in Nagano
		SpotScreens.place(36.6513, 138.1810);
		JDSLandmarkMapActivity screen = RouteScreens.searchBox(TopStart.open());
		screen.findViewById(R.id.layout_searchbox_start).performClick();
		assertNull(AppHost.nextStarted());

		RouteScreens.type(screen, R.id.textview_searchbox_goal_value, "まつ");
		RouteScreens.choose(screen, "松本");
		screen.findViewById(R.id.layout_searchbox_start).performClick();
		Intent search = AppHost.nextStarted();
		assertEquals("現在地", search.getStringExtra("FROM_NAME"));
		// The coordinates are written as the doubles print, so 138.1810 arrives as 138.181.
		// FROM_NR is left out because the current place is no station.
		assertEquals("36.6513,138.181", search.getStringExtra("FROM_LATLON"));
		assertNull(search.getStringExtra("FROM_NR"));
		assertEquals("松本", search.getStringExtra("TO_NR"));
	}

	@Test
	public void chosenPlacesAreOfferedAgainNewestFirst() {
		MainActivity top = TopStart.open();
		JDSLandmarkMapActivity screen = RouteScreens.searchBox(top);
		RouteScreens.type(screen, R.id.textview_searchbox_start_value, "なが");
		RouteScreens.choose(screen, "長野");
		RouteScreens.type(screen, R.id.textview_searchbox_goal_value, "まつ");
		RouteScreens.choose(screen, "松本");
		// The screen is finished before the next visit, so the history that follows must be kept
		// outside this screen.
		screen.finish();

		// another visit: the empty field lists my place and the stations chosen before
		screen = RouteScreens.searchBox(top);
		screen.findViewById(R.id.textview_searchbox_start_value).performClick();
		// 松本 was chosen last, so it comes first after 現在地, followed by 長野.
		assertEquals(Arrays.asList("現在地", "松本", "長野"), RouteScreens.suggestions(screen));
		RouteScreens.choose(screen, "長野");
		screen.findViewById(R.id.textview_searchbox_goal_value).performClick();
		// a pick from the history leaves it as it was
		assertEquals(Arrays.asList("現在地", "松本", "長野"), RouteScreens.suggestions(screen));
		RouteScreens.choose(screen, "松本");
		screen.findViewById(R.id.layout_searchbox_start).performClick();
		Intent search = AppHost.nextStarted();
		assertEquals("長野", search.getStringExtra("FROM_NR"));
		assertEquals("松本", search.getStringExtra("TO_NR"));

		// choosing a place again moves it to the front, once
		RouteScreens.type(screen, R.id.textview_searchbox_start_value, "なが");
		RouteScreens.choose(screen, "長野");
		screen.findViewById(R.id.textview_searchbox_goal_value).performClick();
		assertEquals(Arrays.asList("現在地", "長野", "松本"), RouteScreens.suggestions(screen));
	}

	@Test
	public void menuOpensTheSearchBoxAndASpotsRouteButtonSearchesFromHere() {
		MainActivity top = TopStart.open();
		// menuTarget gives the intent that the menu entry starts. It opens the landmark map in
		// SearchBox mode, not the results.
		Intent menu = TopStart.menuTarget(top, R.string.menu_norikae);
		assertEquals(JDSLandmarkMapActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(JDSLandmarkMapActivity.InitialMode.SearchBox.ordinal(), menu.getIntExtra("KEY_ACTIVITY_MODE", -1));

		// at Matsumoto station: the nearest spot's route button searches from here to it
		SpotScreens.place(36.2309, 137.9645);
		// The event button lists spots near the placed position, and the first row opens its
		// detail. That route button starts a screen which in turn starts the search once its loads
		// settle, so two started intents are taken in turn.
		JDSLandmarkMapActivity list = SpotScreens.open(top, R.id.top_event_button);
		shadowOf((ListView) list.findViewById(R.id.listview_landmark)).performItemClick(0);
		LandmarkDetailActivity detail = AppHost.start(AppHost.nextStarted());
		SpotScreens.settle();
		detail.findViewById(R.id.button_route2).performClick();
		AppHost.start(AppHost.nextStarted());
		SpotScreens.settle();
		Intent search = AppHost.nextStarted();
		assertEquals(APPRouteMapActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("現在地", search.getStringExtra("FROM_NAME"));
		assertEquals("36.2309,137.9645", search.getStringExtra("FROM_LATLON"));
		assertEquals("松本城", search.getStringExtra("TO_NAME"));
		assertEquals("36.2386,137.9689", search.getStringExtra("TO_LATLON"));
	}
}
