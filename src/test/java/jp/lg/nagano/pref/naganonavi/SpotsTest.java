/*
 * Tests the spot screen in list mode (from the top screen's event button) and in map mode (from
 * its landmark button), in the Japanese locale. The GPS fix set before opening decides the list's
 * nearest-first order and the map's first camera target. List checks read LandmarkData titles
 * straight from the adapter. Map checks get the GoogleMap through SpotScreens, pan it so markers
 * get loaded, and read the titles and tags of the visible markers. Area and category filters go
 * through the panel with SpotScreens.choose and then wait for loading to end before asserting.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;

/** Spots on the map and in the list (top screen's spot and map buttons), and the current place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class SpotsTest {

	/**
	 * Row titles in adapter order. A null adapter yields an empty list, not an exception, and the
	 * keyword test's waits rely on that.
	 */
	private static List<String> rows(JDSLandmarkMapActivity screen) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.listview_landmark)).getAdapter();
		List<String> res = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			res.add(((LandmarkData) adapter.getItem(i)).Title);
		}
		return res;
	}

	/** The list's own filter state bar. */
	private static View listFilterState(JDSLandmarkMapActivity screen) {
		// List mode has a filter state bar of its own, with the _list layout id, and it is
		// separate from the map's bar.
		return screen.findViewById(R.id.layout_filter_state_list);
	}

	@Test
	public void spotButtonListsTheSpotsNearestFirstAndFiltersThemByAreaAndCategory() {
		// at the prefectural office in Nagano
		SpotScreens.place(36.6513, 138.1810);
		// The event button opens the screen in list mode, as the visible layout_list below
		// confirms.
		JDSLandmarkMapActivity screen = SpotScreens.open(TopStart.open(), R.id.top_event_button);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_list).getVisibility());
		List<String> all = rows(screen);
		// All 11 spots are listed, nearest first, so the four around the prefectural office lead.
		assertEquals(11, all.size());
		assertEquals(Arrays.asList("長野県庁", "善光寺", "長野県立美術館", "城山公園"), all.subList(0, 4));

		screen.findViewById(R.id.layout_filterheader_area).performClick();
		// Areas come in panel order, as SpotScreens.panel reads them: row by row, left then right.
		assertEquals(Arrays.asList("北信", "日本アルプス", "東信州", "諏訪", "木曽路", "伊那路"), SpotScreens.panel(screen));
		SpotScreens.choose(screen, "日本アルプス");
		SpotScreens.settle();
		// Only that area's three spots remain, still ordered by distance.
		assertEquals(Arrays.asList("旧開智学校", "松本城", "上高地 河童橋"), rows(screen));
		assertEquals("日本アルプス", ((TextView) listFilterState(screen).findViewById(R.id.textview_filter_state_1)).getText().toString());

		// the categories are the server's codes, area and category apply together
		screen.findViewById(R.id.layout_filterheader_type).performClick();
		assertEquals(Arrays.asList("観光", "寺社", "公園", "美術館・博物館", "温泉", "公共施設", "バリアフリー"), SpotScreens.panel(screen));
		SpotScreens.choose(screen, "美術館・博物館");
		SpotScreens.settle();
		// Area and category together leave the one spot in both.
		assertEquals(Arrays.asList("旧開智学校"), rows(screen));

		// clearing the filters brings every spot back
		listFilterState(screen).findViewById(R.id.textview_filter_state_clear).performClick();
		SpotScreens.settle();
		// After clearing, the list equals the first one, including its order.
		assertEquals(all, rows(screen));
	}

	@Test
	public void keywordSearchShowsTheMatchesAndItsEmptyStates() {
		SpotScreens.place(36.6513, 138.1810);
		JDSLandmarkMapActivity screen = SpotScreens.open(TopStart.open(), R.id.top_event_button);
		// Switching to keyword search empties the list until something is typed.
		screen.findViewById(R.id.layout_filterheader_keyword).performClick();

		// no keyword yet: an empty list and the prompt to type one
		assertEquals(0, rows(screen).size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textview_keyword_comments).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.textview_sort_comments).getVisibility());

		EditText keyword = screen.findViewById(R.id.layout_keyword).findViewById(R.id.edittext_keyword);
		keyword.setText("善光寺");
		// Typing alone starts the search. The result holds three spots in this order, so matching
		// reaches beyond the spot whose title equals the keyword.
		AppHost.settle(() -> rows(screen).size() > 0, 5000);
		assertEquals(Arrays.asList("善光寺", "城山公園", "姨捨の棚田"), rows(screen));

		keyword.setText("存在しない名前");
		AppHost.settle(() -> rows(screen).isEmpty(), 5000);
		assertEquals(0, rows(screen).size());

		keyword.setText("");
		// After the keyword is cleared, 200 ms pass, the list stays empty and the prompt shows
		// again.
		AppHost.settle(200);
		assertEquals(0, rows(screen).size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textview_keyword_comments).getVisibility());
	}

	@Test
	public void mapButtonCentresOnTheCurrentPlaceWithItsSpotsAndTurnsWithTheCompass() {
		// at Matsumoto castle, with a compass
		Location here = SpotScreens.place(36.2386, 137.9689);
		// Adds the accelerometer and magnetic sensors that the heading is computed from.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetic);
		JDSLandmarkMapActivity screen = SpotScreens.open(TopStart.open(), R.id.top_landmark_button);
		GoogleMap map = SpotScreens.map(screen);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_map).getVisibility());
		// The camera starts exactly on the device's place.
		assertEquals(new LatLng(36.2386, 137.9689), map.getCameraPosition().target);
		// Markers are put on only after a camera move, so the test pans first.
		SpotScreens.pan(map);
		assertEquals(Arrays.asList("松本城", "旧開智学校"), SpotScreens.spotTitles(map));
		// The 松本 marker carries an RMNode tag. spotTitles skips it because it keeps only
		// LandmarkData tags.
		assertTrue(SpotScreens.marker(map, "松本").getTag() instanceof RMNode);

		// a spot's marker opens its window, whose button opens the spot's detail
		Marker castle = SpotScreens.marker(map, "松本城");
		// Calls the screen's marker listener directly, then lets 600 ms pass so the window opens.
		screen.onMarkerClick(castle);
		SpotScreens.pass(600);
		assertTrue(castle.isInfoWindowShown());
		// Dispatches touches where the map draws the window. The detail button passes the castle's
		// id, L0006.
		SpotScreens.tapInfoWindow(screen, castle, R.id.button_detail);
		Intent detail = AppHost.nextStarted();
		assertEquals(LandmarkDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("L0006", detail.getStringExtra("ITEM_ID"));

		// the position marker sits on the device's place and turns to the compass heading:
		// lying flat with magnetic north to its left, the device points east
		Marker position = null;
		// The position marker is the only one without a title.
		for (Marker m : map.getMarkers()) {
			if (m.getTitle() == null) {
				position = m;
			}
		}
		assertEquals(new LatLng(here.getLatitude(), here.getLongitude()), position.getPosition());
		// Gravity along z only means the device lies flat. The field's horizontal part, x = -22,
		// points to the device's left, so north is on the left and the top points east: azimuth
		// 90°, within 0.5.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.8f}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {-22f, 0f, -40f}).build());
		assertEquals(90f, position.getRotation(), 0.5f);

		// a new fix moves the marker; the current place button takes the camera there
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(36.2428);
		moved.setLongitude(137.9697);
		moved.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Delivers the new fix to location listeners. The marker must follow within 100 ms, while
		// the camera stays where it was.
		shadowOf(lm).simulateLocation(moved);
		AppHost.settle(100);
		assertEquals(new LatLng(36.2428, 137.9697), position.getPosition());
		// Only the current place button brings the camera to the new fix.
		screen.findViewById(R.id.view_current_location).performClick();
		AppHost.settle(500);
		assertEquals(new LatLng(36.2428, 137.9697), map.getCameraPosition().target);
	}

	@Test
	public void mapFiltersMoveToTheAreaAndReloadTheMarkersOfTheCategory() {
		SpotScreens.place(36.2386, 137.9689);
		JDSLandmarkMapActivity screen = SpotScreens.open(TopStart.open(), R.id.top_landmark_button);
		GoogleMap map = SpotScreens.map(screen);

		// the map has no keyword filter
		assertEquals(View.GONE, screen.findViewById(R.id.layout_filterheader_keyword).getVisibility());

		screen.findViewById(R.id.layout_filterheader_type).performClick();
		SpotScreens.choose(screen, "美術館・博物館");
		SpotScreens.settle();
		SpotScreens.pan(map);
		// The category filter applies on the map too. After a pan, only the one matching spot is
		// shown.
		assertEquals(Arrays.asList("旧開智学校"), SpotScreens.spotTitles(map));

		screen.findViewById(R.id.layout_filterheader_area).performClick();
		SpotScreens.choose(screen, "北信");
		SpotScreens.settle();
		// Choosing an area moves the camera to that area's centre, 36.6486/138.1948, at exactly
		// zoom 11.
		assertEquals(new LatLng(36.6486, 138.1948), map.getCameraPosition().target);
		assertEquals(11f, map.getCameraPosition().zoom, 0f);
	}
}
