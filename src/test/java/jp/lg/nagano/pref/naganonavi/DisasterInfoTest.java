package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoData;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoNoticeActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoTrafficActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;

/** Disaster information: notice, list with its filters, detail with its spots, transport status. */
@RunWith(RobolectricTestRunner.class)
public class DisasterInfoTest {

	/**
	 * Fails unless the next queued Intent targets that class, then returns it so the caller can
	 * start it or read its extras; if nothing was queued, next is null and the getComponent call
	 * throws.
	 */
	private static Intent started(Class<?> cls) {
		Intent next = AppHost.nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The item ids the list shows, once it shows that many. */
	private static List<String> shown(DisasterInfoActivity screen, int count) {
		ListView rows = screen.findViewById(R.id.listview);
		// Waits up to 10000 ms for exactly count rows; the settle result is not checked, so a
		// timeout shows up in the caller's comparison of the ids.
		AppHost.settle(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count, 10000);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row item is a DisasterInfoData; ids are kept in adapter order, so callers check
			// the order as well as the contents.
			ids.add(((DisasterInfoData) rows.getAdapter().getItem(i)).ItemId);
		}
		return ids;
	}

	@Test
	public void disasterButtonLeadsThroughTheNoticeToTheListADetailAndTransportStatus() {
		MainActivity top = TopStart.open();
		// the window gains focus, as on a device: the top then loads its panels
		top.onWindowFocusChanged(true);
		// The disaster panel may take up to 20000 ms to appear after focus; its button is only
		// tapped once the panel is visible.
		assertTrue(AppHost.settle(() -> top.findViewById(R.id.layout_disaster).getVisibility() == View.VISIBLE, 20000));
		top.findViewById(R.id.top_disaster_button).performClick();
		DisasterInfoNoticeActivity notice = AppHost.start(started(DisasterInfoNoticeActivity.class));
		notice.findViewById(R.id.button).performClick();
		DisasterInfoActivity list = AppHost.start(started(DisasterInfoActivity.class));
		// The list shows D0003 first, so the expected order is the screen's order, not id order.
		assertEquals(Arrays.asList("D0003", "D0001", "D0002"), shown(list, 3));

		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		DisasterInfoDetailActivity detail = AppHost.start(started(DisasterInfoDetailActivity.class));
		ListView spots = detail.findViewById(R.id.connect_landmark_view);
		// The linked-spot list becoming visible marks the end of the detail's load; only then are
		// its texts read.
		assertTrue(AppHost.settle(() -> spots.getVisibility() == View.VISIBLE, 10000));
		List<String> texts = AppHost.texts(detail);
		assertTrue(texts.toString(), texts.contains("Shelters opened (Ueda City)"));
		assertTrue(texts.contains("Designated shelters in the city are open."));
		assertTrue(texts.contains("Ueda Castle Park"));
		shadowOf(spots).performItemClick(0);
		// Tapping the first linked spot queues the landmark detail with its id in the ITEM_ID
		// extra.
		assertEquals("L0010", started(LandmarkDetailActivity.class).getStringExtra("ITEM_ID"));

		// The traffic button belongs to the list screen, which is still alive after the detail
		// opened over it.
		list.findViewById(R.id.button_traffic).performClick();
		DisasterInfoTrafficActivity traffic = AppHost.start(started(DisasterInfoTrafficActivity.class));
		LinearLayout links = traffic.findViewById(R.id.backgroundView);
		String[] urls = traffic.getResources().getStringArray(R.array.trafficinfo_urls);
		// There is one link row per entry of trafficinfo_urls, in the same order: row 2 must open
		// a VIEW Intent for urls[2].
		assertEquals(urls.length, links.getChildCount());
		links.getChildAt(2).performClick();
		Intent browser = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(urls[2], browser.getDataString());
	}

	@Test
	public void listNarrowsByImportanceKeywordAndArea() {
		AppHost.server();
		DisasterInfoActivity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), DisasterInfoActivity.class));
		assertEquals(3, shown(list, 3).size());
		// The star button narrows the list to the single important item, D0001; button_all brings
		// back all three, and each shown call waits for the new count.
		list.findViewById(R.id.button_star).performClick();
		assertEquals(Arrays.asList("D0001"), shown(list, 1));
		list.findViewById(R.id.button_all).performClick();
		assertEquals(3, shown(list, 3).size());

		((EditText) list.findViewById(R.id.editText)).setText("Ueda");
		assertEquals(Arrays.asList("D0003"), shown(list, 1));
		list.findViewById(R.id.editTextClearButton).performClick();
		assertEquals(3, shown(list, 3).size());

		// 日本アルプス, after the whole prefecture
		list.findViewById(R.id.button_select_area).performClick();
		// The type_03 area button leaves only D0002, and the screen then shows common_area
		// followed by " : 日本アルプス".
		list.findViewById(R.id.category_table_image_button_type_03).performClick();
		assertEquals(Arrays.asList("D0002"), shown(list, 1));
		assertTrue(AppHost.texts(list).contains(list.getString(R.string.common_area) + " : 日本アルプス"));
	}

	/** A row tapped while a reload is still loading opens the item that row shows. */
	@Test
	public void rowTappedDuringAReloadOpensTheItemItShows() {
		AppHost.server();
		DisasterInfoActivity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), DisasterInfoActivity.class));
		assertEquals(3, shown(list, 3).size());
		// the reload starts; until it answers, the rows still show the whole list
		list.findViewById(R.id.button_star).performClick();
		// The tap comes right after the star click, before the reload answers, so row 0 is still
		// D0003 and that is the id the detail gets; afterwards the list settles to D0001.
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		assertEquals("D0003", started(DisasterInfoDetailActivity.class).getStringExtra("ITEM_ID"));
		assertEquals(Arrays.asList("D0001"), shown(list, 1));
	}
}
