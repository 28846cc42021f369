/*
 * Drives the timetable features through Robolectric, each test starting from TopStart.open. The
 * first test taps a station marker on the landmark map to open the direction picker dialog, then
 * opens a holiday timetable dialog from it. The second walks the timetable-and-floor screen's
 * operator and line pickers with pick, then checks the web page that a station row opens. rows and
 * collect turn each adapter row into one plain string, so every assertion compares text.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.lg.nagano.pref.naganonavi.common.timetable.APPTimetableAndFloorActivity;

/** Timetables: a station's departures from its marker on the map, and the timetable and floor map pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class TimetablesTest {

	// Looks the fragment up again on each call, so a polling lambda sees a fragment that is added
	// later; gives null while no fragment carries the tag.
	private static Dialog dialog(JDSLandmarkMapActivity screen, String tag) {
		DialogFragment f = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getDialog();
	}

	/** The texts of each row of a list, as its adapter draws them. */
	private static List<String> rows(ListView list) {
		// Each row view is built with a null convertView, so no recycled view carries text over
		// from another row; the texts of one row are joined by single spaces and the trailing
		// space is trimmed.
		ListAdapter adapter = list.getAdapter();
		List<String> res = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			collect(adapter.getView(i, null, list), sb);
			res.add(sb.toString().trim());
		}
		return res;
	}

	// Walks the tree depth first, a parent's text before its children's; a view that is not
	// VISIBLE is skipped with its whole subtree, and an empty TextView adds nothing, so hidden or
	// blank labels leave no extra spaces.
	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void stationMarkersTimetableListsTheDeparturesOfTheChosenDirectionAndDay() {
		// at Shinonoi station, trains both ways
		SpotScreens.place(36.5775, 138.1399);
		JDSLandmarkMapActivity screen = RouteScreens.searchBox(TopStart.open());
		screen.findViewById(R.id.layout_searchbox_close).performClick();
		GoogleMap map = SpotScreens.map(screen);
		SpotScreens.pan(map);
		Marker station = SpotScreens.marker(map, "篠ノ井");
		screen.onMarkerClick(station);
		SpotScreens.pass(600);
		SpotScreens.tapInfoWindow(screen, station, R.id.button_detail);
		// the directions are there at once, not after a network timeout
		assertTrue(AppHost.settle(() -> dialog(screen, "timetable_direction") != null && dialog(screen, "timetable_direction").isShowing(), 2000));

		Dialog directions = dialog(screen, "timetable_direction");
		// The dialog's title is the name of the tapped station.
		assertEquals("篠ノ井", ((TextView) directions.findViewById(R.id.textview_title)).getText().toString());
		ListView lines = directions.findViewById(R.id.listview);
		// The two directions each keep the line name and the destination on separate lines, joined
		// by a newline in the row text.
		assertEquals(Arrays.asList("JR篠ノ井線\n(松本行)", "JR篠ノ井線\n(長野行)"), rows(lines));

		// the holidays' timetable: asked again for the next Sunday
		directions.findViewById(R.id.radiobutton_holiday).performClick();
		SpotScreens.settle();
		// Position 1 is the second direction, the one bound for 長野; its timetable opens as a
		// dialog fragment tagged "timetable".
		lines.performItemClick(null, 1, 1);
		AppHost.settle(200);
		DialogFragment timetable = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("timetable");
		// The fragment's arguments carry the DiagramDataTotal under "DATA"; the first entry's
		// fromTime shows which date was asked for, so a Sunday there proves the holiday choice
		// took effect.
		DiagramDataTotal shown = (DiagramDataTotal) timetable.getArguments().getSerializable("DATA");
		Calendar day = Calendar.getInstance();
		day.setTime(shown.dataList.get(0).fromTime);
		assertEquals(Calendar.SUNDAY, day.get(Calendar.DAY_OF_WEEK));
		List<String> deps = rows((ListView) timetable.getDialog().findViewById(R.id.listview));
		// Hour header rows such as "6" come before that hour's departures, so the first four rows
		// are two hours with one train each; the last row pins the day's final departure.
		assertEquals(Arrays.asList("6", "06:22 [長野方面]普通 JR篠ノ井線", "7", "07:22 [長野方面]普通 JR篠ノ井線"), deps.subList(0, 4));
		assertEquals("23:22 [長野方面]普通 JR篠ノ井線", deps.get(deps.size() - 1));
	}

	/** Taps the row with that text in the picker's list. */
	private static void pick(APPTimetableAndFloorActivity screen, String text) {
		// Waits up to five seconds for a row with that exact text, because the list may fill some
		// time after the previous tap; if the row never appears, the assertion's message lists the
		// rows that were seen.
		ListView list = screen.findViewById(R.id.listview);
		AppHost.settle(() -> list.getAdapter() != null && rows(list).contains(text), 5000);
		int i = rows(list).indexOf(text);
		assertTrue(text + " in " + rows(list), i >= 0);
		list.performItemClick(null, i, i);
	}

	@Test
	public void timetableButtonFindsAStationByOperatorAndLineAndOpensItsPage() {
		MainActivity top = TopStart.open();
		top.findViewById(R.id.top_info_button).performClick();
		// Tapping the info button only queues an intent; AppHost.start launches the newest one,
		// which is the timetable screen.
		APPTimetableAndFloorActivity screen = AppHost.start(AppHost.nextStarted());

		screen.findViewById(R.id.layout_tab_rosen).performClick();
		pick(screen, "JR東日本");
		assertEquals("路線を選択", RouteScreens.text(screen, R.id.textview_rosen_header_title));
		pick(screen, "JR篠ノ井線");
		ListView list = screen.findViewById(R.id.listview);
		// The line's list holds seven stations; rows 0 and 6 are its two ends.
		AppHost.settle(() -> rows(list).size() == 7, 5000);
		assertEquals("駅 長野 ながの 時刻表", rows(list).get(0));
		assertEquals("駅 松本 まつもと 時刻表", rows(list).get(6));

		// The accessory view is found on a freshly built row view, and its click starts the web
		// view for the station in that row.
		list.getAdapter().getView(6, null, list).findViewById(R.id.textview_accessory_timetable_floor).performClick();
		Intent page = AppHost.nextStarted();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The expected URL is the resource base, then the language, then the station name encoded
		// with the app's own encoder.
		assertEquals(screen.getString(R.string.url_timetable_and_floor) + "lang=ja-JP&name=" + JDSNetworkUtil.encodeURL("松本"), page.getStringExtra("URL"));
		assertEquals("時刻表", page.getStringExtra("TITLE"));
		assertEquals("1", page.getStringExtra("ENABLE_GPS"));
		WebViewActivity web = AppHost.start(page);
		String text = AppHost.loadPage((WebView) web.findViewById(R.id.webView));
		assertTrue(text, text.contains("松本 5:20 JR篠ノ井線 長野行 2番線 6:20"));
	}
}
