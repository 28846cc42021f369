/*
 * Tests the event screens: the calendar by area and month, a day's or a month's list, an event's
 * detail and a shop it links to. mShown is the month the test believes the calendar shows; it is
 * advanced together with each next-month click, and cell turns a day of that month into a calendar
 * view id by its resource name. loaded waits for the latest dialog to close, and pickArea chooses
 * an area between two such waits, so the counts read afterwards belong to the new area. Each
 * screen change is read from the Intent the app queued, through started or AppHost.nextStarted.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotDataControl;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;

/** Events: the calendar by area and day, the day's list, an event's detail, and the shop it names. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/** The month the calendar shows. */
	private final Calendar mShown = Calendar.getInstance();

	/** The calendar cell of that day of the month shown (the grid starts on Sunday). */
	private int cell(EventActivity screen, int day, String kind) {
		// A clone is used so mShown itself stays unchanged. The index is the weekday of the 1st
		// (Sunday = 0) plus day - 1, and the id name is kind followed by index + 1 in two digits.
		// Example: a month starting on Wednesday has DAY_OF_WEEK 4, so day 5 gives 3 + 4 = 7 and
		// the name kind08, such as CalBtn08. getIdentifier returns 0 when no id has that name.
		Calendar first = (Calendar) mShown.clone();
		first.set(Calendar.DATE, 1);
		int index = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		return screen.getResources().getIdentifier(String.format("%s%02d", kind, index + 1), "id", screen.getPackageName());
	}

	private String count(EventActivity screen, int day) {
		// The count cell reads "" for a day without events and "(1)" for a day with one.
		return ((TextView) screen.findViewById(cell(screen, day, "CalEventNum"))).getText().toString();
	}

	private static Intent started(Class<?> cls) {
		Intent next = AppHost.nextStarted();
		// Fails unless the next queued Intent targets that class, and returns it for the caller to
		// start or inspect.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits for the calendar's load (one at a time: the last to answer sets the counts). */
	private static void loaded() {
		// Passes once the latest dialog is no longer showing, failing after 10000 ms.
		assertTrue(AppHost.settle(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
	}

	private static void pickArea(EventActivity screen, int button) {
		// Waiting before the area choice keeps an earlier load from answering last and overwriting
		// the new area's counts; the second wait covers the new area's own load.
		loaded();
		screen.findViewById(R.id.button_select_area).performClick();
		screen.findViewById(button).performClick();
		loaded();
	}

	@Test
	public void calendarByAreaLeadsToTheDaysEventsAndTheirDetail() {
		// The top's map button opens the event calendar here.
		TopStart.open().findViewById(R.id.top_map_button).performClick();
		EventActivity calendar = AppHost.start(started(EventActivity.class));
		// 日本アルプス: the night cherry blossoms at Matsumoto Castle, 5-12 April
		pickArea(calendar, R.id.category_table_image_button_type_02);
		// From the current month, each pass clicks next month, moves mShown by the same month and
		// waits for the load, until April is shown; in April itself no click is made.
		mShown.set(Calendar.DATE, 1);
		while (mShown.get(Calendar.MONTH) != Calendar.APRIL) {
			calendar.findViewById(R.id.next_month_button).performClick();
			mShown.add(Calendar.MONTH, 1);
			loaded();
		}
		// One event on days 5 and 12 with none on 4 and 13 bounds the event's range at both ends.
		assertTrue(AppHost.settle(() -> "(1)".equals(count(calendar, 5)), 10000));
		assertEquals("", count(calendar, 4));
		assertEquals("(1)", count(calendar, 12));
		assertEquals("", count(calendar, 13));

		calendar.findViewById(cell(calendar, 5, "CalBtn")).performClick();
		Intent day = started(EventListActivity.class);
		// Different defaults (0 and 1) make a missing extra fail; equal values mean a single-day
		// range.
		assertEquals(day.getLongExtra("EVENT_FROM", 0), day.getLongExtra("EVENT_TO", 1));
		// AREA2 is the code the type_02 area button set.
		assertEquals("AREA2", day.getStringExtra("EVENT_AREA"));
		EventListActivity list = AppHost.start(day);
		ListView rows = list.findViewById(R.id.event_list_view);
		// The adapter is only set once the day's list has loaded.
		assertTrue(AppHost.settle(() -> rows.getAdapter() != null, 10000));
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(AppHost.texts(list).contains("Matsumoto Castle Night Cherry Blossoms"));

		shadowOf(rows).performItemClick(0);
		EventDetailActivity detail = AppHost.start(started(EventDetailActivity.class));
		ListView spots = detail.findViewById(R.id.connect_landmark_view);
		assertTrue(AppHost.settle(() -> spots.getVisibility() == View.VISIBLE, 10000));
		List<String> texts = AppHost.texts(detail);
		assertTrue(texts.toString(), texts.contains("Illuminated cherry trees around the keep."));
		assertTrue(texts.contains("15 min walk from Matsumoto Station"));
		assertTrue(texts.contains("Matsumoto Castle"));
		assertTrue(texts.contains("Nawate Street Tea House"));
		// The detail's image is inside DetailImageView; it counts as loaded once it is visible and
		// has a drawable.
		ImageView image = ((DetailImageView) detail.findViewById(R.id.detailImageView)).singleGetImageView();
		assertTrue(AppHost.settle(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null, 10000));

		// Row 0 of the spots is L0006 and row 0 of the shops is S0003.
		shadowOf(spots).performItemClick(0);
		assertEquals("L0006", started(LandmarkDetailActivity.class).getStringExtra("ITEM_ID"));
		shadowOf((ListView) detail.findViewById(R.id.connect_shop_view)).performItemClick(0);
		assertEquals("S0003", started(ShopDetailActivity.class).getStringExtra("ITEM_ID"));
		// Both buttons open JDSLandmarkMapActivity, told apart by the RunMode ordinal in TYPE:
		// SelectItem with the spot's id for the map, Search with its name for the route; the -1
		// default makes a missing extra fail.
		detail.findViewById(R.id.button_map2).performClick();
		Intent map = started(JDSLandmarkMapActivity.class);
		assertEquals(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal(), map.getIntExtra("TYPE", -1));
		assertEquals("L0006", map.getStringExtra("ITEM_ID"));
		detail.findViewById(R.id.button_route2).performClick();
		Intent route = started(JDSLandmarkMapActivity.class);
		assertEquals(JDSLandmarkMapActivity.RunMode.Search.ordinal(), route.getIntExtra("TYPE", -1));
		assertEquals("Matsumoto Castle", route.getStringExtra("NAME"));
	}

	@Test
	public void anAreaWithoutEventsShowsTheEmptyState() {
		AppHost.server();
		EventActivity calendar = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), EventActivity.class));
		// 諏訪 has no events
		pickArea(calendar, R.id.category_table_image_button_type_04);
		// With no events, the upcoming list holds one row carrying the no-contents message, and
		// tapping it queues nothing.
		ListView coming = calendar.findViewById(R.id.event_new_2line_list_view);
		assertTrue(AppHost.settle(() -> AppHost.texts(calendar).contains(calendar.getString(R.string.err_msg_no_contents)), 10000));
		assertEquals(1, coming.getAdapter().getCount());
		shadowOf(coming).performItemClick(0);
		assertNull(AppHost.nextStarted());

		// After a 500 ms settle, day 1 has an empty count, and tapping its cell opens no list.
		AppHost.settle(500);
		assertEquals("", count(calendar, 1));
		calendar.findViewById(cell(calendar, 1, "CalBtn")).performClick();
		assertNull(AppHost.nextStarted());

		// The month button still opens a list, for the month and AREA4; that list loads with no
		// rows and reports the no-contents message as a toast.
		calendar.findViewById(R.id.month_event_button).performClick();
		Intent month = started(EventListActivity.class);
		assertEquals("AREA4", month.getStringExtra("EVENT_AREA"));
		EventListActivity list = AppHost.start(month);
		ListView rows = list.findViewById(R.id.event_list_view);
		assertTrue(AppHost.settle(() -> rows.getAdapter() != null, 10000));
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(list.getString(R.string.err_msg_no_contents), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopDetailFromAnEventOpensMapRouteAndMySpot() {
		AppHost.server();
		// The event detail is opened directly, given only its ITEM_ID.
		Intent event = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class);
		event.putExtra("ITEM_ID", "E0003");
		EventDetailActivity detail = AppHost.start(event);
		ListView shops = detail.findViewById(R.id.connect_shop_view);
		assertTrue(AppHost.settle(() -> shops.getVisibility() == View.VISIBLE, 10000));
		shadowOf(shops).performItemClick(0);
		ShopDetailActivity shop = AppHost.start(started(ShopDetailActivity.class));
		// The shop's name appearing marks its load; the other texts are read only after it.
		assertTrue(AppHost.settle(() -> AppHost.texts(shop).contains("Omotesando Souvenirs Monzen"), 10000));
		List<String> texts = AppHost.texts(shop);
		assertTrue(texts.toString(), texts.contains("9:00-17:00"));
		assertTrue(texts.contains("Daimon-cho, Nagano City"));
		assertTrue(texts.contains("026-000-0001"));

		// Map opens MapActivity with the shop id in ITEM_ID_SHOP; route opens NorikaeTouchActivity
		// with the name and a "lat,lon" string.
		shop.findViewById(R.id.button_map2).performClick();
		assertEquals("S0001", started(MapActivity.class).getStringExtra("ITEM_ID_SHOP"));
		shop.findViewById(R.id.button_route2).performClick();
		Intent route = started(NorikaeTouchActivity.class);
		assertEquals("Omotesando Souvenirs Monzen", route.getStringExtra("TO_NAME"));
		assertEquals("36.6575,138.188", route.getStringExtra("TO_LATLON"));
		// The MySpot button queues MyspotActivity and stores the shop; reading the shop entries
		// back must give exactly that one.
		shop.findViewById(R.id.button_myspot2).performClick();
		started(MyspotActivity.class);
		@SuppressWarnings("unchecked")
		List<ShopData> saved = (List<ShopData>) new MyspotDataControl(shop).getDatas(MYSPOT_TYPE.MYSPOT_TYPE_SHOP);
		assertEquals(1, saved.size());
		assertEquals("S0001", saved.get(0).ItemId);
		// The telephone button queues a dial Intent.
		shop.findViewById(R.id.button_tel2).performClick();
		assertEquals(Intent.ACTION_DIAL, AppHost.nextStarted().getAction());
	}
}
