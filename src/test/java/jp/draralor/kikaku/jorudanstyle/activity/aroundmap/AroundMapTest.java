/*
 * Robolectric tests of MapActivity, reached in two ways: through a shop detail's map button, and
 * started with no extras. Each test drives the screen with clicks and gets the GoogleMap through
 * the map() helper. Because the map loads its contents later, the tests hand AppHost.settle a
 * condition and a time limit before they check markers, camera or visibility.
 */
package jp.draralor.kikaku.jorudanstyle.activity.aroundmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.lg.nagano.pref.naganonavi.AppHost;

/** The around map that ShopDetailActivity's map button opens. */
@RunWith(RobolectricTestRunner.class)
public class AroundMapTest {

	@Before
	public void setUp() {
		AppHost.mapReady();
	}

	/** Shop detail, map button: the shop is a marker the camera closes in on; the hazard button opens the hazard map. */
	@Test
	public void shopFromItsDetailIsShownAndHazardButtonOpensHazardMap() {
		ShopDetailActivity shop = AppHost.detail(ShopDetailActivity.class, "S0001", "Omotesando Souvenirs Monzen");
		shop.findViewById(R.id.button_map2).performClick();

		MapActivity map = AppHost.start(AppHost.nextStarted());
		GoogleMap google = map(map);
		// Markers appear only after the map has loaded, so the count is polled for up to 5000 ms
		// instead of being read at once.
		assertTrue(AppHost.settle(() -> google.getMarkers().size() == 1, 5000));
		Marker marker = google.getMarkers().get(0);
		assertEquals("Omotesando Souvenirs Monzen", marker.getTitle());
		assertEquals(map.getString(R.string.map_tap_to_detail), marker.getSnippet());
		// The zoom and target are read only after a further settle, so the camera move toward the
		// marker has had time to run.
		AppHost.settle(1500);
		// Both values are floating point, so the zoom is compared within 0.01 and the latitude
		// within 1e-4 degrees.
		assertEquals(13f, google.getCameraPosition().zoom, 0.01f);
		assertEquals(36.6575, google.getCameraPosition().target.latitude, 1e-4);

		map.findViewById(R.id.go_hazardmap_imagebutton).performClick();
		Intent hazard = AppHost.nextStarted();
		assertEquals(map.getString(R.string.class_hazardmap), hazard.getComponent().getClassName());
		// The flag is tested with a bit mask because the intent may carry other flags as well.
		assertTrue((hazard.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
	}

	/** Around map without extras: the category table offers the categories meant for it, and a choice loads its spots. */
	@Test
	public void categoryTableOffersAroundMapCategoriesAndLoadsTheChosenOne() {
		// The top screen refreshes the category codes at start-up.
		CodeManager.getInstance().update(RuntimeEnvironment.getApplication());
		MapActivity map = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
		GoogleMap google = map(map);
		View categories = map.findViewById(R.id.select_category_category_image_button);
		assertTrue(AppHost.settle(categories::isEnabled, 5000));
		assertEquals(0, google.getMarkers().size());
		assertEquals(View.GONE, map.findViewById(R.id.category_table_layout).getVisibility());

		categories.performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.category_table_layout).getVisibility());
		List<String> offered = AppHost.texts(map);
		assertTrue(offered.contains("Sightseeing"));
		assertTrue(offered.contains("Hot springs"));
		assertFalse(offered.contains("Parks"));
		// The button index is the offset of "Hot springs" from "Sightseeing" in the shown texts.
		// For example, if Sightseeing is text 3 and Hot springs is text 4, the offset is 1 and
		// BUTTONS[1], the second button, is clicked. This relies on Sightseeing being in the first
		// button.
		int hotSprings = offered.indexOf("Hot springs") - offered.indexOf("Sightseeing");
		map.findViewById(BUTTONS[hotSprings]).performClick();

		assertEquals(View.GONE, map.findViewById(R.id.category_table_layout).getVisibility());
		assertTrue(AppHost.settle(() -> google.getMarkers().size() == 1, 5000));
		assertEquals("Jigokudani Monkey Park", google.getMarkers().get(0).getTitle());
	}

	/**
	 * These are the category table buttons in display order, so an offset from the first category
	 * indexes straight into this array.
	 */
	private static final int[] BUTTONS = {R.id.category_table_image_button_type_01, R.id.category_table_image_button_type_02,
			R.id.category_table_image_button_type_03, R.id.category_table_image_button_type_04, R.id.category_table_image_button_type_05,
			R.id.category_table_image_button_type_06};

	/**
	 * getMapAsync delivers the map through a callback, so a one-element array lets the lambda
	 * store it. The helper waits up to 1000 ms and returns null if the map has not arrived by
	 * then.
	 */
	static GoogleMap map(MapActivity activity) {
		GoogleMap[] res = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.MapViewArea)).getMapAsync(m -> res[0] = m);
		AppHost.settle(() -> res[0] != null, 1000);
		return res[0];
	}
}
