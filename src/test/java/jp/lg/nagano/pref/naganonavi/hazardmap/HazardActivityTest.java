package jp.lg.nagano.pref.naganonavi.hazardmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.lg.nagano.pref.naganonavi.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HazardActivityTest {

	private HazardActivity mHazard;

	/** The hazard map as the menu starts it, once its map is ready. */
	@Before
	public void open() {
		mHazard = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HazardActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		AppHost.settle(() -> mHazard.mMap != null, 5000);
	}

	@Test
	public void tilesComeFromTheBundledBaseAndHazardFolders() {
		assertEquals(9, mHazard.mMap.getTileOverlays().size());
		assertNotSame(mHazard.mDummyTile, mHazard.new MapTileProvider().getTile(3620, 1599, 12));
		for (int i = 0; i < 8; i++) {
			assertNotSame(mHazard.mDummyTile, mHazard.new HZTileProvider(i).getTile(3620, 1599, 12));
		}
		// where no tile is bundled, and for a layer past the eight, the dummy tile
		assertSame(mHazard.mDummyTile, mHazard.new MapTileProvider().getTile(3700, 1599, 12));
		assertSame(mHazard.mDummyTile, mHazard.new HZTileProvider(8).getTile(3620, 1599, 12));
	}

	@Test
	public void cameraIsHeldInsideTheHazardArea() {
		// past the northeast corner and too close: pulled back inside by the offset, zoom pinned
		mHazard.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.2, 139.0), 16f));
		AppHost.settle(100);
		CameraPosition camera = mHazard.mMap.getCameraPosition();
		assertEquals(36.80, camera.target.latitude, 1e-4);
		assertEquals(138.30, camera.target.longitude, 1e-4);
		assertEquals(13.5f, camera.zoom, 0f);

		// south-west of the area and too far out
		mHazard.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.0, 137.5), 8f));
		AppHost.settle(100);
		camera = mHazard.mMap.getCameraPosition();
		assertEquals(36.50, camera.target.latitude, 1e-4);
		assertEquals(138.00, camera.target.longitude, 1e-4);
		assertEquals(10f, camera.zoom, 0f);

		// inside the area: left as it is
		mHazard.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.6, 138.1), 11f));
		AppHost.settle(100);
		camera = mHazard.mMap.getCameraPosition();
		assertEquals(36.6, camera.target.latitude, 1e-6);
		assertEquals(11f, camera.zoom, 0f);
	}
}
