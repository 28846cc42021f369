/*
 * Tests the spot detail screen in the Japanese locale. Each test fixes the device's place, opens
 * the spot list from the top screen and taps the first row, which is the nearest spot, then waits
 * for the detail to load. The tap helper asserts that a button is visible before clicking it, then
 * returns the Intent it started so the test can check the target and extras. A spot with missing
 * data shows its buttons and rows as GONE.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.ImageViewerActivity;
import stubs.server.StubServer;

/** The spot detail screen and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class SpotDetailTest {

	/** Opens the detail of the list's first row: the spot nearest the place. */
	private static LandmarkDetailActivity nearest(double lat, double lon) {
		// The GPS fix decides the row order, so row 0 is the spot closest to these coordinates.
		SpotScreens.place(lat, lon);
		JDSLandmarkMapActivity list = SpotScreens.open(TopStart.open(), R.id.top_event_button);
		ListView rows = list.findViewById(R.id.listview_landmark);
		shadowOf(rows).performItemClick(0);
		// Starts the detail from the Intent the row tap issued.
		LandmarkDetailActivity detail = AppHost.start(AppHost.nextStarted());
		// Waits until no progress dialog shows, so the detail's fields are filled before they are
		// read.
		SpotScreens.settle();
		return detail;
	}

	private static Intent tap(LandmarkDetailActivity detail, int id) {
		// Checking visibility first means the test exercises only buttons a user could actually
		// see.
		assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
		detail.findViewById(id).performClick();
		return AppHost.nextStarted();
	}

	@Test
	public void detailShowsTheSpotAndItsButtonsOpenMapRouteMySpotDialWebBarrierFreeAndImage() {
		LandmarkDetailActivity detail = nearest(36.6513, 138.1810);

		List<String> texts = AppHost.texts(detail);
		// The spot's name, reading, description, hours, closed days, postal code, address and
		// phone, each as a shown text.
		for (String s : new String[] {"長野県庁", "ながのけんちょう", "長野県の行政の中心。展望ロビーから長野市街を一望できる。",
				"8:30〜17:15", "土日祝日・年末年始", "380-8570", "長野県長野市大字南長野字幅下692-2", "026-232-0111"}) {
			assertTrue(s + " in " + texts, texts.contains(s));
		}

		Intent map = tap(detail, R.id.button_map2);
		assertEquals(JDSLandmarkMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("L0002", map.getStringExtra("ITEM_ID"));
		// The map and route buttons open the same map activity and differ only in the TYPE
		// ordinal: SelectItem here, Search below. The default -1 would show up if the extra were
		// missing.
		assertEquals(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal(), map.getIntExtra("TYPE", -1));
		Intent route = tap(detail, R.id.button_route2);
		assertEquals(JDSLandmarkMapActivity.RunMode.Search.ordinal(), route.getIntExtra("TYPE", -1));
		assertEquals("L0002", route.getStringExtra("ITEM_ID"));
		assertEquals(MyspotActivity2.class.getName(), tap(detail, R.id.button_myspot2).getComponent().getClassName());

		Intent dial = tap(detail, R.id.button_tel2);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI keeps only the digits of the shown number, so 026-232-0111 becomes
		// tel:0262320111.
		assertEquals("tel:0262320111", dial.getDataString());
		Intent web = tap(detail, R.id.button_web2);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web button leaves the app with ACTION_VIEW, not the in-app web screen.
		assertEquals(StubServer.BASE + "/page/site?name=L0002", web.getDataString());

		// a barrier-free spot: its page from the barrier-free server, in the app's web screen
		Intent barrierFree = tap(detail, R.id.button_barrierfree2);
		assertEquals(WebViewActivity.class.getName(), barrierFree.getComponent().getClassName());
		// The URL is the url_barrierfree resource with "&item_id=L0002" appended.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_barrierfree) + "&item_id=L0002",
				barrierFree.getStringExtra("URL"));

		// the spot's image, from the image server, opens in the viewer
		DetailImageView images = detail.findViewById(R.id.detailImageView);
		// The settle result is not asserted here. The tap below fails instead if the image never
		// arrived.
		AppHost.settle(() -> images.URLSingle != null, 5000);
		Intent viewer = tap(detail, R.id.imageView);
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer's URL starts with the url_landmark_image resource followed by the spot
		// image's hash parameter.
		assertTrue(viewer.getStringExtra("URL"), viewer.getStringExtra("URL")
				.startsWith(RuntimeEnvironment.getApplication().getString(R.string.url_landmark_image) + "hash=lm-pref-logo"));
		ImageViewerActivity shown = AppHost.start(viewer);
		WebView page = shown.findViewById(R.id.WebView);
		// The viewer embeds the image as base64 PNG data in HTML passed to loadDataWithBaseURL.
		// The test waits for that data, then asserts on it.
		AppHost.settle(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src='data:image/png;base64,"), 5000);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src='data:image/png;base64,"));
	}

	@Test
	public void mapButtonShowsTheSpotOnTheMapWithItsInfoWindow() {
		LandmarkDetailActivity detail = nearest(36.6513, 138.1810);
		JDSLandmarkMapActivity screen = AppHost.start(tap(detail, R.id.button_map2));
		SpotScreens.settle();
		// 600 ms on the main looper lets the camera animation and the info window's opening
		// finish.
		SpotScreens.pass(600);
		GoogleMap map = SpotScreens.map(screen);
		assertTrue(SpotScreens.marker(map, "長野県庁").isInfoWindowShown());
	}

	@Test
	public void aSpotWithoutPhoneOrBarrierFreeCategoryHasNoSuchButtons() {
		// Joyama park has no phone number and is not in the barrier-free category
		LandmarkDetailActivity detail = nearest(36.6633, 138.1915);
		// These coordinates put the park first in the list.
		assertTrue(AppHost.texts(detail).contains("城山公園"));
		assertEquals(View.GONE, detail.findViewById(R.id.button_tel2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.button_barrierfree2).getVisibility());
		// The whole phone row hides, not only its button, while the map button stays.
		assertEquals(View.GONE, detail.findViewById(R.id.TableRowTel).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button_map2).getVisibility());
	}
}
