/*
 * Robolectric tests of MyspotActivity. One test reaches the list by saving a shop from
 * ShopDetailActivity. The other stores landmarks directly through MyspotDataControl and starts the
 * list itself. Before each test AppHost.server runs and fine location is granted. Both tests check
 * the list on screen, the detail intent a tapped row opens, and what remains in storage after a
 * delete.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.lg.nagano.pref.naganonavi.AppHost;

/** The old My Spot list that ShopDetailActivity's My Spot button opens. */
@RunWith(RobolectricTestRunner.class)
public class OldMySpotTest {

	@Before
	public void setUp() {
		AppHost.server();
		// Fine location is granted through the Robolectric shadow, so the permission is already
		// held when the activities start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Shop detail, My Spot button: the shop is stored, listed, opens its detail again and is deleted after the question. */
	@Test
	public void shopSavedFromItsDetailIsListedOpenedAndDeleted() {
		ShopDetailActivity shop = AppHost.detail(ShopDetailActivity.class, "S0001", "Omotesando Souvenirs Monzen");
		// the reading the list API gives is shown under the name
		assertTrue(AppHost.texts(shop).contains("おもてさんどうみやげどころもんぜん"));
		// This single tap both stores the shop and starts the list, which is why the list shows
		// exactly one shop row.
		shop.findViewById(R.id.button_myspot2).performClick();

		MyspotActivity list = AppHost.start(AppHost.nextStarted());
		ListView shops = list.findViewById(R.id.shop_listview);
		assertEquals(View.VISIBLE, shops.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.landmark_listview).getVisibility());
		assertEquals(1, shops.getAdapter().getCount());
		// getView builds the row straight from the adapter, so its title and delete button can be
		// used without laying out the ListView.
		View row = shops.getAdapter().getView(0, null, shops);
		assertEquals("Omotesando Souvenirs Monzen", ((TextView) row.findViewById(R.id.title)).getText().toString());

		shops.performItemClick(row, 0, 0);
		Intent opened = AppHost.nextStarted();
		assertEquals(ShopDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("S0001", opened.getStringExtra("ITEM_ID"));

		row.findViewById(R.id.MyspotDelete).performClick();
		// The delete button only asks first; nothing is removed until the dialog's positive button
		// is clicked.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
		assertEquals(View.GONE, shops.getVisibility());
		// Once the last shop is removed, the list is hidden and the "no contents" toast is shown.
		assertEquals(list.getString(R.string.err_msg_no_contents), ShadowToast.getTextOfLatestToast());
		// A new MyspotDataControl reads the storage again, which shows the delete reached storage
		// and did not just change the adapter.
		assertTrue(new MyspotDataControl(list).getDatas(MYSPOT_TYPE.MYSPOT_TYPE_SHOP).isEmpty());
	}

	/** Saved landmarks come back nearest first, open the landmark detail, and a delete drops only the one asked for. */
	@Test
	public void landmarksAreNearestFirstAndDeleteKeepsTheOthers() {
		MyspotDataControl store = new MyspotDataControl(RuntimeEnvironment.getApplication());
		// Matsumoto Castle is stored before Zenkoji, yet Zenkoji is expected first, so the list
		// order comes from the nearest-first sort and not from insertion order.
		store.addLandmark(RuntimeEnvironment.getApplication(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, landmark("L0006", "Matsumoto Castle", "36.2386,137.9689"));
		store.addLandmark(RuntimeEnvironment.getApplication(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, landmark("L0001", "Zenkoji", "36.6614,138.1874"));

		MyspotActivity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MyspotActivity.class));
		ListView landmarks = list.findViewById(R.id.landmark_listview);
		assertEquals(View.GONE, list.findViewById(R.id.shop_listview).getVisibility());
		assertEquals("L0001", ((LandmarkData) landmarks.getAdapter().getItem(0)).ItemId);

		// A null view is passed because only the position 0 is used to choose the landmark to
		// open.
		landmarks.performItemClick(null, 0, 0);
		Intent opened = AppHost.nextStarted();
		assertEquals(LandmarkDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("L0001", opened.getStringExtra("ITEM_ID"));

		// deleteMyspotItem is called directly, so no confirmation dialog is involved in this test.
		list.deleteMyspotItem(MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, (LandmarkData) landmarks.getAdapter().getItem(0));
		List<?> left = new MyspotDataControl(list).getDatas(MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
		assertEquals(1, left.size());
		assertEquals("L0006", ((LandmarkData) left.get(0)).ItemId);
		// The adapter count falls to 1 as well, so the delete refreshes the shown list as well as
		// storage.
		assertEquals(1, landmarks.getAdapter().getCount());
	}

	private static LandmarkData landmark(String id, String title, String latLon) {
		LandmarkData data = new LandmarkData();
		data.ItemId = id;
		data.Title = title;
		data.LatLon = new WGSLatLon(latLon);
		data.AreaIds = new String[] {"AREA01"};
		return data;
	}
}
