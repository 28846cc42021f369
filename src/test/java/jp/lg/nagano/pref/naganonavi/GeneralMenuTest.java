/*
 * Checks, under Robolectric with the OtherTarget shadows, that a General build's top buttons and
 * its 14-row drawer start the expected screens, and that the spot, mail and shop lists filter by
 * category and open their detail screens. Each test picks the build with OtherTarget.set, and
 * tearDown clears that choice again. Started intents are read one at a time from
 * AppHost.nextStarted, so each tap must be followed by reading exactly the intent it produced. A
 * leftover intent would shift every later check by one. button and shopIds turn a button tap and a
 * list's contents into values the assertions can compare.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoNoticeActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.guide.GuideActivity;
import jp.draralor.kikaku.jorudanstyle.activity.hazardmap.HazardActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.setting.SettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.mainbutton.MainButtonManager;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuManager;

/** The framework's own top buttons and drawer menu, as a General build names them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class GeneralMenuTest {

	// Clears the build chosen with OtherTarget.set, so a later test in this JVM does not inherit
	// the General target or its class mappings.
	@After
	public void tearDown() {
		OtherTarget.clear();
	}

	@Test
	public void topButtonsAndDrawerOpenTheirScreens() {
		// Maps the main button manager and menu manager resource keys to the framework's own
		// MainButtonManager and MenuManager classes. The mapping is set before the top screen
		// opens.
		OtherTarget.set("GENERAL", R.string.class_mainbutton_manager, MainButtonManager.class, R.string.class_menu_manager, MenuManager.class);
		MainActivity main = NewsTopTest.open();
		// Each button call taps one top button and loads the class of the single activity it
		// started. A button that starts nothing fails inside button with a NullPointerException,
		// because nextStarted then gives null.
		assertEquals(EventActivity.class, button(main, R.id.top_event_button));
		assertEquals(MapActivity.class, button(main, R.id.top_map_button));
		assertEquals(HazardActivity.class, button(main, R.id.top_hazard_button));
		assertEquals(LandmarkActivity.class, button(main, R.id.top_landmark_button));
		assertEquals(InfoActivity.class, button(main, R.id.top_info_button));
		assertEquals(NorikaeTouchActivity.class, button(main, R.id.top_norikae_button));
		assertEquals(DisasterInfoNoticeActivity.class, button(main, R.id.top_disaster_button));
		AppHost.focus(main);
		// The special button passes the group id that the top screen keeps in spStore.lastItemID.
		// Waiting for it first means the GROUP_ID check below compares against a real id, not
		// null.
		assertTrue(AppHost.settle(() -> main.spStore.lastItemID != null, 10000));
		// Drains every intent already queued, so the next nextStarted returns the special button's
		// intent and not one the top screen started on its own.
		while (AppHost.nextStarted() != null) {
			// what the top screen opened on its own is left aside
		}
		main.findViewById(R.id.top_special_button).performClick();
		Intent special = AppHost.nextStarted();
		assertEquals(SpecialListActivity.class.getName(), special.getComponent().getClassName());
		assertEquals(main.spStore.lastItemID, special.getStringExtra("GROUP_ID"));

		ListView drawer = main.findViewById(R.id.drawer_list_view);
		// Fourteen rows: the screens array below has one entry per row, so the row count and the
		// array length have to change together.
		assertEquals(14, drawer.getCount());
		// Index 0 maps to null: tapping the first row must start no activity at all, while rows 1
		// to 13 each start the class listed.
		Class<?>[] screens = {null, MainActivity.class, SpecialGroupListActivity.class, LandmarkActivity.class, EventActivity.class,
				MapActivity.class, HazardActivity.class, InfoActivity.class, MailListActivity.class, NorikaeTouchActivity.class,
				MyspotActivity2.class, SettingActivity.class, GuideActivity.class, TosActivity.class};
		for (int i = 0; i < drawer.getCount(); i++) {
			// Each row is tapped with a view built by the adapter. Only one intent is read back
			// per tap, so a row that starts two screens would leave the second one to break the
			// next row's check.
			drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
			Intent next = AppHost.nextStarted();
			// Both sides are turned into a class name or null, so row 0 passes only when nothing
			// was started.
			assertEquals(screens[i] == null ? null : screens[i].getName(), next == null ? null : next.getComponent().getClassName());
		}
	}

	@Test
	public void spotMailAndShopListsOpenTheirDetails() {
		// The lists below take their data from the stub server started here.
		AppHost.server();
		// General target with no class mappings, unlike the first test.
		OtherTarget.set("GENERAL");
		LandmarkActivity spots = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LandmarkActivity.class));
		ListView spotList = spots.findViewById(R.id.landmark_list_view);
		assertTrue(AppHost.settle(() -> spotList.getAdapter() != null, 10000));
		assertTrue(AppHost.texts(spots).contains("Zenkoji Temple"));
		// a category from the build's spot types narrows the list
		spots.findViewById(R.id.landmark_category_select_imagebutton).performClick();
		// The second category slot must carry this build's label before it is tapped. A changed
		// order of spot types then fails here rather than at the count.
		assertEquals("寺社", ((TextView) spots.findViewById(R.id.category_table_text_type_02)).getText().toString());
		spots.findViewById(R.id.category_table_image_button_type_02).performClick();
		// Filtering by that category leaves one spot, whose detail intent must carry the id L0001.
		assertTrue(AppHost.settle(() -> spotList.getCount() == 1, 10000));
		Intent spot = NewsTopTest.tap(spotList, 0);
		assertEquals(LandmarkDetailActivity.class.getName(), spot.getComponent().getClassName());
		assertEquals("L0001", spot.getStringExtra("ITEM_ID"));

		MailListActivity mails = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class));
		ListView mailList = mails.findViewById(R.id.listview);
		assertTrue(AppHost.settle(() -> mailList.getAdapter() != null, 10000));
		assertTrue(AppHost.texts(mails).contains("スタンプラリーのご案内"));
		// Row 1 is tapped, so this message must be the second in the list. Its body is waited for
		// on the detail screen.
		MailDetailActivity mail = AppHost.start(NewsTopTest.tap(mailList, 1));
		assertTrue(AppHost.settle(() -> AppHost.texts(mail).contains("信州の旅をお楽しみください。"), 10000));

		ShopActivity shops = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class));
		ListView shopList = shops.findViewById(R.id.shop_list_view);
		assertTrue(AppHost.settle(() -> shopList.getAdapter() != null, 10000));
		// Unfiltered, the list holds exactly S0001 and S0002.
		assertEquals("[S0001, S0002]", shopIds(shopList));
		// a shop type replaces the home area as the filter
		shops.findViewById(R.id.shop_category_select_imagebutton).performClick();
		assertEquals("飲食", ((TextView) shops.findViewById(R.id.category_table_text_type_02)).getText().toString());
		shops.findViewById(R.id.category_table_image_button_type_02).performClick();
		// The filtered list is waited for after the tap. Row 0 below is then the first row shown,
		// which need not be the first of the sorted ids.
		assertTrue(AppHost.settle(() -> shopIds(shopList).equals("[S0002, S0003]"), 10000));
		ShopDetailActivity shop = AppHost.start(NewsTopTest.tap(shopList, 0));
		assertTrue(AppHost.settle(() -> AppHost.texts(shop).contains("Station Front Shinshu Soba"), 10000));
	}

	// Reads each row's ShopData.ItemId in list order, sorts the ids and renders them as a list
	// string such as "[S0002, S0003]", so callers compare exact strings. A row that is not
	// ShopData throws ClassCastException.
	private static String shopIds(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((ShopData) list.getItemAtPosition(i)).ItemId);
		}
		// the order follows the distance from wherever the device last was
		Collections.sort(ids);
		return ids.toString();
	}

	// Taps the view with that id and loads the class named by the first queued intent.
	// ClassNotFoundException becomes an AssertionError, so the test fails instead of needing a
	// throws clause.
	private static Class<?> button(MainActivity main, int id) {
		main.findViewById(id).performClick();
		try {
			return Class.forName(AppHost.nextStarted().getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
