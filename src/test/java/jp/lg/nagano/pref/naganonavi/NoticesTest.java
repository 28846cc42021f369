/*
 * Checks the notices screen opened from the main menu, and the notice detail with its related
 * spots and shop, against the stub server's data. The first test goes from the top through the
 * list to a detail and on to a spot, reading each step's started Intent. The second test starts
 * the detail directly with an id that has no notice and expects the network error toast.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class NoticesTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void menuInfoListsTheNoticesAndOneOpensWithItsSpotsAndShop() {
		MainActivity main = TopStart.open();
		// The menu entry's Intent is read and checked for its target before the notices screen is
		// started from it.
		Intent intent = TopStart.menuTarget(main, R.string.menu_info);
		assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
		InfoActivity info = AppHost.start(intent);
		ListView list = info.findViewById(R.id.info_list_view);
		assertTrue(AppHost.settle(() -> list.getAdapter() != null, 10000));
		assertEquals(3, list.getCount());
		// Row 1 is the second notice; its view is built from the adapter so its title and date can
		// be read.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("門前スタンプラリー開催中", ((TextView) row.findViewById(R.id.info_list_item_title)).getText().toString());
		// The date is shown in the Japanese year, month and day form, not as the raw value from
		// the server.
		assertEquals("2025年2月15日", ((TextView) row.findViewById(R.id.info_list_item_date)).getText().toString());

		list.performItemClick(row, 1, 1);
		Intent next = AppHost.nextStarted();
		assertEquals(InfoDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail is asked for by the notice's id in the ITEM_ID extra; row 1 carries I0002.
		assertEquals("I0002", next.getStringExtra("ITEM_ID"));
		InfoDetailActivity detail = AppHost.start(next);
		ListView spots = detail.findViewById(R.id.connect_landmark_view);
		ListView shops = detail.findViewById(R.id.connect_shop_view);
		// Both related lists fill from separate data, so the wait holds until both adapters are
		// set.
		assertTrue(AppHost.settle(() -> spots.getAdapter() != null && shops.getAdapter() != null, 10000));
		assertEquals("門前スタンプラリー開催中", text(detail, R.id.InfoDetailTitle));
		assertEquals("善光寺周辺の3か所を巡るスタンプラリーを開催中です。", text(detail, R.id.InfoDetailMsg));
		assertEquals(3, spots.getCount());
		assertEquals(1, shops.getCount());

		// No view is passed, so this works only while the click listener acts on the position
		// alone; row 0 is the first related spot.
		spots.performItemClick(null, 0, 0);
		next = AppHost.nextStarted();
		assertEquals(LandmarkDetailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("ITEM_ID").startsWith("L000"));
	}

	@Test
	public void aNoticeTheServerNoLongerHasShowsTheNetworkError() {
		// Only the stub server is started; the detail screen is built on its own, without the
		// start chain.
		AppHost.server();
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InfoDetailActivity.class);
		intent.putExtra("ITEM_ID", "I9999");
		InfoDetailActivity detail = AppHost.start(intent);
		assertTrue(AppHost.settle(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals("通信エラーが発生しました", ShadowToast.getTextOfLatestToast());
		// When the load fails, the title is left empty instead of showing stale text.
		assertEquals("", text(detail, R.id.InfoDetailTitle));
	}
}
