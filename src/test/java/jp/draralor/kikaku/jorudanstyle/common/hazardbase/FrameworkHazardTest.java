/*
 * Checks the framework's hazard map screen under two targets that the OtherTarget shadows switch
 * between. Each test sets a target, starts HazardActivity and waits until its map is ready, then
 * presses the category table buttons and reads the map's tile overlays, markers and camera.
 * Choosing a hazard shows its shelters as markers; choosing an area moves the camera, except where
 * a wider area opens a further list.
 */
package jp.draralor.kikaku.jorudanstyle.common.hazardbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.hazardmap.HazardActivity;
import jp.lg.nagano.pref.naganonavi.AppHost;
import jp.lg.nagano.pref.naganonavi.OtherTarget;
import jp.lg.nagano.pref.naganonavi.R;

/**
 * The framework's hazard map, as the General top buttons and drawer open it. In this app's layout
 * its two category buttons are hidden (the Nagano hazard map has none), so they are pressed directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class FrameworkHazardTest {

	@After
	public void tearDown() {
		// Clears the target after every test, so a target set in one test does not carry into the
		// next.
		OtherTarget.clear();
	}

	private static HazardActivity open(String target) {
		OtherTarget.set(target);
		HazardActivity hazard = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HazardActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// mMap is set only once the map is ready, so the test waits up to 5 s for it.
		assertTrue(AppHost.settle(() -> hazard.mMap != null, 5000));
		return hazard;
	}

	@Test
	public void hazardChoiceShowsItsLayerAndShelters() {
		HazardActivity hazard = open("GENERAL");
		// All nine tile overlays are added before any hazard is chosen.
		assertEquals(9, hazard.mMap.getTileOverlays().size());
		// the hazard list is open at the start; no shelter before a hazard is chosen
		assertEquals("土砂災害警戒区域", text(hazard, R.id.category_table_text_type_01));
		assertEquals(0, hazard.mMap.getMarkers().size());

		hazard.findViewById(R.id.category_table_image_button_type_01).performClick();
		// A choice closes the category table.
		assertEquals(View.GONE, hazard.findViewById(R.id.category_table_layout).getVisibility());
		assertEquals(3, hazard.mMap.getMarkers().size());

		// The hazard list has to be opened again before a second hazard can be chosen.
		hazard.findViewById(R.id.select_category_hazard_image_button).performClick();
		hazard.findViewById(R.id.category_table_image_button_type_02).performClick();
		List<String> shelters = new ArrayList<>();
		for (Marker m : hazard.mMap.getMarkers()) {
			shelters.add(m.getTitle() + "/" + m.getSnippet());
		}
		// The shelters come in this order, and a marker with no snippet prints as "null".
		assertEquals("[城山公園/洪水時に使用できます, 若里公園/浸水想定区域内のため注意が必要です, 長野運動公園/null]", shelters.toString());
	}

	@Test
	public void areaChoiceMovesTheMapAndKamomenFirstOpensTheWiderAreas() {
		HazardActivity hazard = open("GENERAL");
		hazard.findViewById(R.id.select_category_area_image_button).performClick();
		assertEquals("北信", text(hazard, R.id.category_table_text_type_01));
		hazard.findViewById(R.id.category_table_image_button_type_01).performClick();
		// Gives the camera move 200 ms to apply.
		AppHost.settle(200);
		assertEquals(new LatLng(36.6486, 138.1948), hazard.mMap.getCameraPosition().target);

		// Opens the screen again under the other target; that target's first area button behaves
		// differently.
		hazard = open("KAMOMEN");
		hazard.findViewById(R.id.select_category_area_image_button).performClick();
		assertEquals("長野県全域", text(hazard, R.id.category_table_text_type_01));
		// the first wider area opens the area list instead of moving the map
		hazard.findViewById(R.id.category_table_image_button_type_01).performClick();
		// The table now lists the areas, beginning with 北信.
		assertEquals("北信", text(hazard, R.id.category_table_text_type_01));
		hazard.findViewById(R.id.select_category_area_image_button).performClick();
		hazard.findViewById(R.id.category_table_image_button_type_03).performClick();
		AppHost.settle(200);
		// The third area moves the camera straight to its point.
		assertEquals(new LatLng(36.2380, 137.9720), hazard.mMap.getCameraPosition().target);
	}

	private static String text(HazardActivity hazard, int id) {
		return ((TextView) hazard.findViewById(id)).getText().toString();
	}
}
