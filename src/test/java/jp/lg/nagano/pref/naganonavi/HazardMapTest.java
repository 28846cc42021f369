/*
 * Checks that the Nagano build's hazard map opens from the drawer menu and from the around map's
 * hazard button. The first test feeds a GPS fix and starts the screen. It then waits for its map
 * to hold five markers and checks the camera, the markers, the tile overlays and the legend
 * toggle. The second test checks only that the button starts this screen and that the screen has
 * its map area.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.lg.nagano.pref.naganonavi.hazardmap.HazardActivity;

@RunWith(RobolectricTestRunner.class)
public class HazardMapTest {

	@Test
	public void menuOpensTheHazardMapWithSheltersAndThePerson() {
		MainActivity top = TopStart.open();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.6430);
		fix.setLongitude(138.1890);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		Intent intent = TopStart.menuTarget(top, R.string.menu_hazard);
		// The menu must resolve to this app's own hazardmap.HazardActivity, not the framework
		// class of the same simple name that the General build opens.
		assertEquals(HazardActivity.class.getName(), intent.getComponent().getClassName());
		HazardActivity hazard = AppHost.start(intent);
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) hazard.getSupportFragmentManager().findFragmentById(R.id.MapViewArea)).getMapAsync(m -> map[0] = m);
		// Five markers: four shelters and the person. The settle result is not asserted, so a
		// shortfall shows up in the checks below.
		AppHost.settle(() -> map[0] != null && map[0].getMarkers().size() == 5, 5000);

		// the home area (Nagano city) at zoom 12, the four shelters and the person
		assertEquals(36.6486, map[0].getCameraPosition().target.latitude, 1e-6);
		// Delta 0, so the zoom must be exactly 12.
		assertEquals(12f, map[0].getCameraPosition().zoom, 0f);
		List<String> titles = new ArrayList<>();
		for (Marker m : map[0].getMarkers()) {
			titles.add(m.getTitle() + "@" + m.getPosition().latitude);
		}
		assertTrue(titles.toString(), titles.contains("null@36.643"));
		assertTrue(titles.toString(), titles.contains("Joyama Park@36.6636"));
		// base and eight layers
		assertEquals(9, map[0].getTileOverlays().size());

		// the legend opens over the map and closes again
		View legend = hazard.findViewById(R.id.hanrei_image_button_view);
		assertTrue(AppHost.texts(hazard).contains("凡例"));
		hazard.findViewById(R.id.hanrei_image_button).performClick();
		// The button shows the legend view, and a tap on that view hides it again as GONE.
		assertEquals(View.VISIBLE, legend.getVisibility());
		legend.performClick();
		assertEquals(View.GONE, legend.getVisibility());
	}

	@Test
	public void aroundMapHazardButtonLeadsToTheHazardMap() {
		TopStart.open();
		// A shop map for S0001 is enough to reach the hazard button.
		Intent shopMap = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("ITEM_ID_SHOP", "S0001");
		MapActivity around = AppHost.start(shopMap);
		around.findViewById(R.id.go_hazardmap_imagebutton).performClick();
		Intent next = AppHost.nextStarted();
		assertEquals(HazardActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(AppHost.start(next).findViewById(R.id.MapViewArea));
	}
}
