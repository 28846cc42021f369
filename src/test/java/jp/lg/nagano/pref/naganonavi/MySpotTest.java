/*
 * Checks the My Spot lists. A spot from its detail screen, a station from its marker's window and
 * a named long-pressed point are kept, listed, opened, deleted and read back by a new screen.
 * Adding the same spot twice keeps one entry, a point needs a name that is cut to 32 characters,
 * and an empty refresh keeps saved spots. rows reads the shown list. mySpot checks and starts a My
 * Spot intent, then waits with SpotScreens.settle. pressPoint long-presses the map and returns the
 * naming dialog. Each test sets the device position with SpotScreens.place before the top opens.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/** My Spot: a spot, a station and a pressed point are kept, listed, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class MySpotTest {

	/**
	 * Maps each adapter item to its label: LandmarkData gives its Title, and anything else is cast
	 * to JDSMySpotData and gives mName. This lets one helper read both the spot list and the
	 * station and point list.
	 */
	private static List<String> rows(MyspotActivity2 screen) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.listview)).getAdapter();
		List<String> res = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			res.add(item instanceof LandmarkData ? ((LandmarkData) item).Title : ((JDSMySpotData) item).mName);
		}
		return res;
	}

	/**
	 * Asserts that the intent targets MyspotActivity2 before starting it, then waits for the
	 * screen's loading.
	 */
	private static MyspotActivity2 mySpot(Intent intent) {
		assertEquals(MyspotActivity2.class.getName(), intent.getComponent().getClassName());
		MyspotActivity2 screen = AppHost.start(intent);
		SpotScreens.settle();
		return screen;
	}

	/** Presses the map there, taps the My Spot icon of the point's window and returns the naming dialog. */
	private static AlertDialog pressPoint(JDSLandmarkMapActivity screen, LatLng point) {
		// onMapLongClick is called on the screen directly. The pressed-point marker, titled with
		// norikae_marker_position, must then have its info window open.
		screen.onMapLongClick(point);
		Marker pressed = SpotScreens.marker(SpotScreens.map(screen), screen.getString(R.string.norikae_marker_position));
		assertTrue(pressed.isInfoWindowShown());
		SpotScreens.tapInfoWindow(screen, pressed, R.id.imageview_myspot);
		// Returns the latest dialog shown, so callers rely on the My Spot tap having opened it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aSpotAStationAndAPressedPointAreKeptListedOpenedAndDeleted() {
		// at Matsumoto castle
		SpotScreens.place(36.2386, 137.9689);
		// The top opens at that position, so row 0 of the event list is the nearest spot.
		MainActivity top = TopStart.open();

		// the nearest spot, from its detail screen
		JDSLandmarkMapActivity list = SpotScreens.open(top, R.id.top_event_button);
		shadowOf((ListView) list.findViewById(R.id.listview_landmark)).performItemClick(0);
		LandmarkDetailActivity detail = AppHost.start(AppHost.nextStarted());
		SpotScreens.settle();
		detail.findViewById(R.id.button_myspot2).performClick();
		// Each add opens My Spot straight away, and the list then holds only what was added so
		// far.
		assertEquals(Arrays.asList("松本城"), rows(mySpot(AppHost.nextStarted())));

		// the station, from its marker's window on the map
		JDSLandmarkMapActivity map = SpotScreens.open(top, R.id.top_landmark_button);
		GoogleMap googleMap = SpotScreens.map(map);
		SpotScreens.pan(googleMap);
		Marker station = SpotScreens.marker(googleMap, "松本");
		map.onMarkerClick(station);
		// Lets the marker click's handling run before the window is checked.
		SpotScreens.pass(600);
		assertTrue(station.isInfoWindowShown());
		SpotScreens.tapInfoWindow(map, station, R.id.imageview_myspot);
		assertEquals(Arrays.asList("松本"), rows(mySpot(AppHost.nextStarted())));

		// a pressed point, under the name given to it
		AlertDialog naming = pressPoint(map, new LatLng(36.2300, 137.9600));
		((EditText) shadowOf(naming).getView()).setText("待ち合わせ場所");
		naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent places = AppHost.nextStarted();
		// The point is kept as Place type at index 1, after the station at index 0 in the same
		// list.
		assertEquals(MyspotActivity2.Type.Place.ordinal(), places.getIntExtra(MyspotActivity2.BUNDLE_KEY_TYPE, -1));
		assertEquals(1, places.getIntExtra(MyspotActivity2.BUNDLE_KEY_INDEX, -1));

		// the menu's My Spot reads them back: spots first, their rows open the detail
		MyspotActivity2 screen = mySpot(TopStart.menuTarget(top, R.string.menu_myspot));
		assertEquals(Arrays.asList("松本城"), rows(screen));
		shadowOf((ListView) screen.findViewById(R.id.listview)).performItemClick(0);
		Intent opened = AppHost.nextStarted();
		assertEquals(LandmarkDetailActivity.class.getName(), opened.getComponent().getClassName());
		// L0006 is the id that the kept spot opens with.
		assertEquals("L0006", opened.getStringExtra("ITEM_ID"));

		// button_place switches to the list of stations and points, in the order they were added.
		screen.findViewById(R.id.button_place).performClick();
		assertEquals(Arrays.asList("松本", "待ち合わせ場所"), rows(screen));
		ListView listView = screen.findViewById(R.id.listview);
		// The delete view of row 1, built by the adapter, is tapped. The confirm dialog's positive
		// button then removes the point.
		listView.getAdapter().getView(1, null, listView).findViewById(R.id.MyspotDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short settle lets the list refresh before it is read.
		AppHost.settle(50);
		assertEquals(Arrays.asList("松本"), rows(screen));

		// a new My Spot screen finds what was kept
		MyspotActivity2 again = mySpot(TopStart.menuTarget(top, R.string.menu_myspot));
		again.findViewById(R.id.button_place).performClick();
		assertEquals(Arrays.asList("松本"), rows(again));
	}

	@Test
	public void theSameSpotAddedAgainIsKeptOnceAndShownAtItsRow() {
		SpotScreens.place(36.2386, 137.9689);
		JDSLandmarkMapActivity list = SpotScreens.open(TopStart.open(), R.id.top_event_button);
		ListView rows = list.findViewById(R.id.listview_landmark);
		// Rows 0 and 1 are added in turn, and each add reports its index in the saved list: 0 then
		// 1.
		for (int i = 0; i < 2; i++) {
			shadowOf(rows).performItemClick(i);
			LandmarkDetailActivity detail = AppHost.start(AppHost.nextStarted());
			SpotScreens.settle();
			detail.findViewById(R.id.button_myspot2).performClick();
			assertEquals(i, AppHost.nextStarted().getIntExtra(MyspotActivity2.BUNDLE_KEY_INDEX, -1));
		}
		// Adding row 0 again reuses its entry at index 0, and the list still holds two spots.
		shadowOf(rows).performItemClick(0);
		LandmarkDetailActivity first = AppHost.start(AppHost.nextStarted());
		SpotScreens.settle();
		first.findViewById(R.id.button_myspot2).performClick();
		Intent again = AppHost.nextStarted();
		assertEquals(0, again.getIntExtra(MyspotActivity2.BUNDLE_KEY_INDEX, -1));
		assertEquals(Arrays.asList("松本城", "旧開智学校"), rows(mySpot(again)));
	}

	@Test
	public void aPressedPointNeedsANameAndKeepsAtMost32CharactersOfIt() {
		SpotScreens.place(36.2386, 137.9689);
		JDSLandmarkMapActivity map = SpotScreens.open(TopStart.open(), R.id.top_landmark_button);
		AlertDialog naming = pressPoint(map, new LatLng(36.2300, 137.9600));

		// no name: the dialog stays and nothing is kept
		naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(naming.isShowing());
		// No intent was started, so nothing was kept.
		assertEquals(null, AppHost.nextStarted());

		// 38 characters, so the saved name must be its first 32.
		String name = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよ";
		((EditText) shadowOf(naming).getView()).setText(name);
		naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList(name.substring(0, 32)), rows(mySpot(AppHost.nextStarted())));
	}

	/** A refresh whose load brings back no spot at all leaves the saved spots as they were. */
	@Test
	public void aRefreshThatLoadsNothingKeepsTheSavedSpots() {
		// Update loads landmarks through the stub server started here.
		AppHost.server();
		LandmarkData gone = new LandmarkData();
		gone.ItemId = "L9999";
		gone.Title = "閉館した施設";
		gone.LatLon = new WGSLatLon(36.2386, 137.9689);
		JDSMySpotLandmarkDataManager spots = JDSMySpotLandmarkDataManager.getInstance();
		// A spot unknown to the server is saved directly through the data manager, after being
		// converted from LandmarkData.
		JDSMySpotDataManager.getInstance().DataAdd(RuntimeEnvironment.getApplication(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, spots.LandmarkData2MySpotData(gone));
		spots.Update(RuntimeEnvironment.getApplication());
		// After Update, the saved list must still hold exactly this one spot, with its title.
		assertEquals(1, spots.Landmarks(RuntimeEnvironment.getApplication()).size());
		assertEquals("閉館した施設", spots.Landmarks(RuntimeEnvironment.getApplication()).get(0).Title);
	}
}
