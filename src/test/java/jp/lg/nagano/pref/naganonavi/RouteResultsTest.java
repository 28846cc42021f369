/*
 * Drives the route result screen under Robolectric. Each test builds a search through
 * RouteScreens, starts the result screen and waits for its progress dialog to go. It then reads
 * the header texts, the map's markers and polylines, and the rows of the list. map() can only hand
 * back a map once the screen has started, because it waits on the fragment's callback. The ja-rJP
 * qualifier fixes the Japanese strings that every assertion compares.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.lg.nagano.pref.naganonavi.routemap.APPRouteMapActivity;

/** Route results: the candidates in the header, on the map and in the list; another time; back to the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class RouteResultsTest {

	// getMapAsync delivers the map through a callback, so the one-slot array carries it out of the
	// lambda. settle is given 2000 as its limit, and null comes back if the callback never fills
	// the slot.
	private static GoogleMap map(APPRouteMapActivity screen) {
		final GoogleMap[] res = new GoogleMap[1];
		((MySupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(m -> res[0] = m);
		AppHost.settle(() -> res[0] != null, 2000);
		return res[0];
	}

	// Title, time and fare are joined with single spaces. The last two texts are joined with no
	// space, so the header ends with the icon text followed at once by the transfer count, as in
	// "乗換0回".
	private static String header(APPRouteMapActivity screen) {
		return RouteScreens.text(screen, R.id.textview_title) + " " + RouteScreens.text(screen, R.id.textview_time) + " "
				+ RouteScreens.text(screen, R.id.textview_fare) + " " + RouteScreens.text(screen, R.id.textview_norikae_icon)
				+ RouteScreens.text(screen, R.id.textview_noriake);
	}

	// The search departs at 08:35. Candidate 1/4 is the 08:40 train and layout_next steps to 2/4,
	// the 09:40 one. The row's 10分後 button then searches again from 08:45 on the same screen.
	@Test
	public void resultsShowTheTrainsAfterTheChosenTimeAndSearchAgainTenMinutesLater() {
		APPRouteMapActivity screen = RouteScreens.results(RouteScreens.naganoToMatsumoto(TopStart.open(), 8, 35));

		// hourly trains: the first leaves after 08:35
		assertEquals("検索結果 1/4 08:40 -> 09:56 (1時間 16分) 1170円 乗換0回", header(screen));
		List<String> stops = new ArrayList<>();
		for (Marker m : map(screen).getMarkers()) {
			stops.add(m.getTitle());
		}
		// start, goal, and the stops of the train on its line
		assertEquals(Arrays.asList("長野", "松本", "長野", "川中島", "篠ノ井", "姨捨", "聖高原", "明科", "松本"), stops);
		// Two polylines are drawn. The first has 7 points, as many as the seven stop markers from
		// 長野 to 松本 that follow the start and goal.
		assertEquals(2, map(screen).getPolylines().size());
		assertEquals(7, map(screen).getPolylines().get(0).getPoints().size());

		screen.findViewById(R.id.layout_tab_list).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_list).getVisibility());
		// rows() keeps only the visible, non-empty texts of each row in view order. That gives
		// departure, ride (minutes, line, fare), arrival, the earlier/later buttons, and a last
		// row that shows no text.
		assertEquals(Arrays.asList(
				Arrays.asList("08:40 発", "長野", "時刻表", "自転車"),
				Arrays.asList("76分", "普通 JR篠ノ井線(松本方面)", "1,170円"),
				Arrays.asList("09:56 着", "松本", "時刻表"),
				Arrays.asList("10分前", "10分後"),
				Arrays.asList()), RouteScreens.rows(screen));

		screen.findViewById(R.id.layout_next).performClick();
		assertEquals("検索結果 2/4 09:40 -> 10:56 (1時間 16分) 1170円 乗換0回", header(screen));

		// 08:45 misses the 08:40 train
		RouteScreens.row(screen, 3).findViewById(R.id.layout_next).performClick();
		// The new search runs on the screen already open, so searched() must wait for its progress
		// dialog again before the header is read.
		RouteScreens.searched();
		assertEquals("検索結果 1/4 09:40 -> 10:56 (1時間 16分) 1170円 乗換0回", header(screen));
		// The screen's own intent now carries MIN 45, which is 35 plus ten minutes. The page count
		// starts again at 1/4.
		assertEquals(45, screen.getIntent().getIntExtra("MIN", -1));
		// one start and goal: the first search's pair left the map
		assertEquals(Arrays.asList("長野", "松本", "長野", "川中島", "篠ノ井", "姨捨", "聖高原", "明科", "松本"),
				map(screen).getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList()));
	}

	// Three taps on layout_next go from 1/4 to 4/4, the walk-only candidate. It keeps the chosen
	// 08:35 as its departure and ends with a distance instead of a fare.
	@Test
	public void walkOnlyResultComesLastAndLeadsBackToTheMapAroundTheGoal() {
		APPRouteMapActivity screen = RouteScreens.results(RouteScreens.naganoToMatsumoto(TopStart.open(), 8, 35));
		for (int i = 0; i < 3; i++) {
			screen.findViewById(R.id.layout_next).performClick();
		}
		assertTrue(header(screen), header(screen).startsWith("検索結果 4/4 08:35 -> "));
		assertTrue(header(screen), header(screen).endsWith("徒歩ルート 距離65km"));

		screen.findViewById(R.id.layout_tab_list).performClick();
		// Row 2 of the walk result opens the landmark map in List mode around the goal. TO_LATLON
		// is the same 松本 point the search box sends.
		RouteScreens.row(screen, 2).performClick();
		Intent map = AppHost.nextStarted();
		assertEquals(JDSLandmarkMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(JDSLandmarkMapActivity.InitialMode.List.ordinal(), map.getIntExtra("KEY_ACTIVITY_MODE", -1));
		assertEquals("36.2309,137.9645", map.getStringExtra("TO_LATLON"));
	}

	@Test
	public void searchWithoutAnyRouteSaysSoAndClosesTheScreen() {
		JDSLandmarkMapActivity box = RouteScreens.searchBox(TopStart.open());
		RouteScreens.type(box, R.id.textview_searchbox_start_value, "なが");
		RouteScreens.choose(box, "長野");
		// beyond the reach of a taxi from any station; the first trains come with no walk
		RouteScreens.type(box, R.id.textview_searchbox_goal_value, "たかとお");
		// The landmark filter switches the suggestions to spots, so 高遠城址公園 can be chosen.
		box.findViewById(R.id.layout_filter_landmark).performClick();
		RouteScreens.choose(box, "高遠城址公園");
		// The FIRST tab has no time picker, so the 0 and 0 are never set. The date text then
		// starts with 始発.
		RouteScreens.time(box, "FIRST", 0, 0);
		assertTrue(RouteScreens.text(box, R.id.textview_searchbox_date), RouteScreens.text(box, R.id.textview_searchbox_date).startsWith("始発 "));
		box.findViewById(R.id.layout_searchbox_start).performClick();
		APPRouteMapActivity screen = RouteScreens.results(AppHost.nextStarted());

		// searched() also stops waiting once an alert has taken the progress dialog's place. The
		// latest dialog is therefore this alert and not the progress dialog.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("経路が見つかりませんでした", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// settle(100) lets the OK click's work run on the looper before isFinishing is checked.
		AppHost.settle(100);
		assertTrue(screen.isFinishing());
	}
}
