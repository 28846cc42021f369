/*
 * Checks the pages a route result opens: station and bus-stop timetables, the bus location and the
 * operator's site inside the screen's web layer, and the taxi app or its install page outside the
 * app. RealTabHost lets the result screen's tabs run as the framework's own. RouteScreens searches
 * a route and opens the results; each test switches to the list tab, clicks a row's accessory, and
 * compares the web layer's title and last loaded URL or the started Intent with values built from
 * the url string resources.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.lg.nagano.pref.naganonavi.routemap.APPRouteMapActivity;

/** Pages opened from a route result: timetables, bus location and the operator's site. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class RoutePagesTest {

	private static View web(APPRouteMapActivity screen) {
		return screen.findViewById(R.id.layout_web);
	}

	private static String webUrl(APPRouteMapActivity screen) {
		// Uses the WebView shadow's last loaded URL, so the built address can be compared without
		// loading the page.
		return shadowOf((WebView) web(screen).findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static String webTitle(APPRouteMapActivity screen) {
		return ((TextView) web(screen).findViewById(R.id.textview_title)).getText().toString();
	}

	@Test
	public void trainRouteOpensTheStationTimetableOfItsLineAndTheOperatorsSite() {
		// Searches a train route from Nagano to Matsumoto departing at 8:35 and opens its results
		// screen.
		APPRouteMapActivity screen = RouteScreens.results(RouteScreens.naganoToMatsumoto(TopStart.open(), 8, 35));
		screen.findViewById(R.id.layout_tab_list).performClick();

		// Row 0 is the departure station, whose second accessory is the timetable link.
		View start = RouteScreens.row(screen, 0);
		start.findViewById(R.id.textview_accessory_info_2).performClick();
		assertEquals(View.VISIBLE, web(screen).getVisibility());
		assertEquals("時刻表", webTitle(screen));
		// The URL is the resource base followed by lang, the encoded station, and the encoded line
		// with the encoded direction in parentheses; the parentheses themselves are not encoded.
		assertEquals(screen.getString(R.string.url_station_timetable) + "lang=ja-JP&name=" + JDSNetworkUtil.encodeURL("長野")
				+ "&keito=" + JDSNetworkUtil.encodeURL("JR篠ノ井線") + "(" + JDSNetworkUtil.encodeURL("松本行") + ")", webUrl(screen));
		String page = AppHost.loadPage((WebView) web(screen).findViewById(R.id.webView));
		// The page text is the assertion message, so a failure shows what was loaded.
		assertTrue(page, page.contains("5:40 JR篠ノ井線 松本行 1番線 6:40 JR篠ノ井線 松本行"));
		web(screen).findViewById(R.id.layout_back).performClick();
		// The back button hides the web layer with GONE and leaves the results in place.
		assertEquals(View.GONE, web(screen).getVisibility());

		// the station's name links to the operator
		TextView name = RouteScreens.row(screen, 0).findViewById(R.id.textview_name_2);
		Spanned text = (Spanned) name.getText();
		ClickableSpan link = null;
		// Zero-length spans are skipped, and the null check makes the test fail on a second
		// non-empty span, so exactly one link is expected.
		for (ClickableSpan span : text.getSpans(0, name.length(), ClickableSpan.class)) {
			// only a matched station gets a span
			if (text.getSpanEnd(span) > text.getSpanStart(span)) {
				assertEquals(null, link);
				link = span;
			}
		}
		link.onClick(name);
		Intent site = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The operator page takes the agency and the encoded station name as query parameters.
		assertEquals("http://127.0.0.1:18080/page/company?agency=jreast&station=" + JDSNetworkUtil.encodeURL("長野"), site.getDataString());
	}

	@Test
	public void busRouteOpensTheBusStopTimetableAndTheBusLocation() {
		JDSLandmarkMapActivity box = RouteScreens.searchBox(TopStart.open());
		RouteScreens.type(box, R.id.textview_searchbox_start_value, "ながのえき");
		box.findViewById(R.id.layout_filter_busstop).performClick();
		RouteScreens.choose(box, "長野駅前(アルピコ交通)");
		RouteScreens.type(box, R.id.textview_searchbox_goal_value, "ぜんこうじ");
		box.findViewById(R.id.layout_filter_busstop).performClick();
		RouteScreens.choose(box, "善光寺大門(アルピコ交通)");
		// A departure at 8:05 finds the 08:15 bus; its 9-minute ride gives the 08:24 arrival in
		// the rows below.
		RouteScreens.time(box, "DEPARTING", 8, 5);
		box.findViewById(R.id.layout_searchbox_start).performClick();
		APPRouteMapActivity screen = RouteScreens.results(AppHost.nextStarted());

		screen.findViewById(R.id.layout_tab_list).performClick();
		// Each row is compared as its texts in order; only the first three rows are checked:
		// departure, ride and arrival.
		assertEquals(Arrays.asList(
				Arrays.asList("08:15 発", "長野駅前(アルピコ交通)", "時刻表", "自転車"),
				Arrays.asList("9分", "路線バス 善光寺線(善光寺大門(アルピコ交通)方面)", "200円"),
				Arrays.asList("08:24 着", "善光寺大門(アルピコ交通)", "時刻表")), RouteScreens.rows(screen).subList(0, 3));

		RouteScreens.row(screen, 0).findViewById(R.id.textview_accessory_info_2).performClick();
		assertEquals("バス時刻表", webTitle(screen));
		assertEquals(screen.getString(R.string.url_bus_timetable) + "lang=ja-JP&name=" + JDSNetworkUtil.encodeURL("長野駅前(アルピコ交通)")
				+ "&keito=" + JDSNetworkUtil.encodeURL("善光寺線") + "(" + JDSNetworkUtil.encodeURL("善光寺大門(アルピコ交通)行") + ")", webUrl(screen));
		web(screen).findViewById(R.id.layout_back).performClick();

		// The bus location entry is VISIBLE for a route that includes a bus.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_norikae_bus_location).getVisibility());
		screen.findViewById(R.id.view_norikae_bus_location).performClick();
		assertEquals("バスロケーション", webTitle(screen));
		// The route parameter joins the departure stop, the line with its direction and the
		// arrival stop with commas, ending with a trailing comma, and encodes the whole string
		// once.
		assertEquals(screen.getString(R.string.url_norikae_bus_location) + "lang=ja-JP&route="
				+ JDSNetworkUtil.encodeURL("長野駅前(アルピコ交通),善光寺線(善光寺大門(アルピコ交通)方面),善光寺大門(アルピコ交通),"), webUrl(screen));
	}

	@Test
	public void taxiToASpotOutOfWalkingReachCallsJapanTaxiOrItsPage() {
		JDSLandmarkMapActivity box = RouteScreens.searchBox(TopStart.open());
		RouteScreens.type(box, R.id.textview_searchbox_start_value, "なが");
		RouteScreens.choose(box, "長野");
		RouteScreens.type(box, R.id.textview_searchbox_goal_value, "かみこうち");
		box.findViewById(R.id.layout_filter_landmark).performClick();
		RouteScreens.choose(box, "上高地 河童橋");
		RouteScreens.time(box, "DEPARTING", 8, 0);
		box.findViewById(R.id.layout_searchbox_start).performClick();
		APPRouteMapActivity screen = RouteScreens.results(AppHost.nextStarted());
		screen.findViewById(R.id.layout_tab_list).performClick();

		// Row 5 of this result is the taxi leg, whose button hands the trip to the taxi app.
		View taxi = RouteScreens.row(screen, 5);
		taxi.findViewById(R.id.layout_button).performClick();
		Intent app = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		// The taxi link carries the start and goal coordinates to six decimals and the app's
		// package name with an Android suffix.
		assertEquals("japantaxi://open?lat=36.347500&lng=137.928700&dlat=36.251000&dlng=137.638000&rf=jp.lg.nagano.pref.naganonavi_Android", app.getDataString());

		// without the taxi app the install page opens in the browser
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent page = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.adjust.com/c03ka6l"));
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(page, new android.content.pm.ResolveInfo());
		taxi.findViewById(R.id.layout_button).performClick();
		// The second tap falls back to the install page in the browser.
		assertEquals("https://app.adjust.com/c03ka6l", AppHost.nextStarted().getDataString());
	}
}
