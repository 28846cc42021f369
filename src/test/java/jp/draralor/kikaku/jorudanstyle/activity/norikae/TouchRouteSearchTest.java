/*
 * Drives the touch route search screens from end to end under Robolectric. Each test starts an
 * activity with AppHost.start, runs the main looper with AppHost.settle until the background loads
 * have answered, and then checks views, started intents and map markers. The first test follows a
 * shop's route button through NorikaeTouchActivity to NorikaeMapActivity and both detail screens.
 * The others cover the input dialog with its suggestions and history, start and goal chosen by
 * marker tap and long press, the arrival-time prompt, and the node list kept in a file. The
 * private helpers find list rows and markers by text, read the activity's info window by
 * reflection, and turn an info-window button into a touch on the map.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NodeListDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;
import jp.lg.nagano.pref.naganonavi.AppHost;

/** Touch route search: NorikaeTouchActivity, then NorikaeMapActivity and NorikaeDetailActivity2. */
@RunWith(RobolectricTestRunner.class)
public class TouchRouteSearchTest {

	@Before
	public void setUp() {
		// Must run before every test: it starts the server, grants fine location and loads the app
		// config, which the map screens read when they start.
		AppHost.mapReady();
	}

	/** Shop detail, route button: the search runs at once from here to the shop; routes show on the map and in detail. */
	@Test
	public void routeButtonSearchesToTheShopAndShowsRoutesAndLegs() {
		// AppHost.detail asserts that the shop name shows within 5 s, so the route button is
		// pressed only once the shop data has loaded.
		ShopDetailActivity shop = AppHost.detail(ShopDetailActivity.class, "S0001", "Omotesando Souvenirs Monzen");
		shop.findViewById(R.id.button_route2).performClick();

		// The click only records the intent; nextStarted takes it from the shadow application, and
		// start builds the touch screen up to resumed.
		NorikaeTouchActivity touch = AppHost.start(AppHost.nextStarted());
		// A one-element array lets the lambda keep the intent it polled, because a local variable
		// cannot be assigned inside a lambda.
		Intent[] search = new Intent[1];
		// nextStarted removes the intent it returns, so the condition stores it in the same step
		// as it tests it; no button is pressed, because the touch screen starts this search by
		// itself.
		assertTrue(AppHost.settle(() -> (search[0] = AppHost.nextStarted()) != null, 10000));
		assertEquals(NorikaeMapActivity.class.getName(), search[0].getComponent().getClassName());
		assertEquals(touch.getString(R.string.common_mypos), search[0].getStringExtra("FROM_NAME"));
		assertEquals("Omotesando Souvenirs Monzen", search[0].getStringExtra("TO_NAME"));
		// The goal is passed as a "lat,lon" string with no space.
		assertEquals("36.6575,138.188", search[0].getStringExtra("TO_LATLON"));

		NorikaeMapActivity map = AppHost.start(search[0]);
		TextView title = map.findViewById(R.id.TextViewTitle);
		// The title reads like "1/4"; waiting for "1/" means the first route has loaded.
		assertTrue(AppHost.settle(() -> title.getText().toString().contains("1/"), 8000));
		String count = title.getText().toString().replaceAll(".*/", "");
		// More than one route is required so that the Next button has a second route to show.
		assertTrue(Integer.parseInt(count) > 1);
		assertTrue(((TextView) map.findViewById(R.id.labelNorikaeYen)).getText().toString().contains("円"));
		map.findViewById(R.id.imageButtonNorikaeNext).performClick();
		// With count "4", this waits for "2/4".
		assertTrue(AppHost.settle(() -> title.getText().toString().contains("2/" + count), 5000));

		map.findViewById(R.id.imageButtonNorikaeDetail).performClick();
		Intent legs = AppHost.nextStarted();
		assertEquals(NorikaeDetailActivity2.class.getName(), legs.getComponent().getClassName());
		// The second route, shown as 2/N, is passed as NUM 1.
		assertEquals(1, legs.getIntExtra("NUM", -1));
		NorikaeDetailActivity2 detail2 = AppHost.start(legs);
		ListView second = detail2.findViewById(R.id.listview2);
		assertTrue(AppHost.settle(() -> second.getVisibility() == View.VISIBLE, 5000));
		// Only the second list and its frame show on this screen; the first list stays hidden.
		assertEquals(View.GONE, detail2.findViewById(R.id.listview1).getVisibility());
		assertEquals(View.VISIBLE, detail2.findViewById(R.id.frame1).getVisibility());
		assertTrue(((TextView) detail2.findViewById(R.id.textbottom2)).getText().toString().contains("円"));
		// The fare line must not contain the word null, which it would if an absent value were
		// joined into the text.
		assertFalse(((TextView) detail2.findViewById(R.id.textbottom2)).getText().toString().contains("null"));
		// Item 0 is the first row of the leg list, and it must carry a departure time.
		NorikaeDetailData first = (NorikaeDetailData) second.getAdapter().getItem(0);
		assertNotNull(first.depTime);
		// A ride's row opens the timetable of its line.
		second.performItemClick(null, 1, 0);
		// The timetable opens as a fragment tagged "timetable".
		assertTrue(AppHost.settle(() -> detail2.getSupportFragmentManager().findFragmentByTag("timetable") != null, 5000));

		// Targets without the second detail screen open NorikaeDetailActivity with the same extras.
		NorikaeDetailActivity detail1 = AppHost.start(new Intent(legs).setClass(map, NorikaeDetailActivity.class));
		// The same NUM extra makes the first detail screen show the same route, so its title ends
		// with "2/" and the route count, as on the map screen.
		TextView title1 = detail1.findViewById(R.id.TextViewTitle);
		assertTrue(AppHost.settle(() -> title1.getText().toString().endsWith("2/" + count), 5000));
		// Both detail screens must show the same fare text for that route.
		assertEquals(((TextView) detail2.findViewById(R.id.textbottom2)).getText().toString(),
				((TextView) detail1.findViewById(R.id.labelNorikaeYen)).getText().toString());
		// Both screens must show the same number of leg rows.
		assertEquals(second.getAdapter().getCount(), ((ListView) detail1.findViewById(R.id.norikae_detail_list_view)).getAdapter().getCount());
	}

	/** Start and goal typed in the input dialog: suggestions come from the suggest service, and a chosen one is kept in the history. */
	@Test
	public void inputDialogSuggestsPlacesAndKeepsTheChosenOneInHistory() {
		// Started without extras, so no search starts by itself.
		NorikaeTouchActivity touch = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), NorikaeTouchActivity.class));
		// Waits for isReadyMarkerBlock to become true before the fields and markers are used.
		assertTrue(AppHost.settle(() -> touch.isReadyMarkerBlock, 8000));

		touch.findViewById(R.id.fromStationValue).performClick();
		// settle(100) polls a condition that is never met, so the looper simply runs for 100 ms
		// and lets the dialog fragment be added.
		AppHost.settle(100);
		// The start field opens its input dialog under the tag "from_station".
		DialogFragment input = (DialogFragment) touch.getSupportFragmentManager().findFragmentByTag("from_station");
		assertEquals(touch.getString(R.string.common_start), ((TextView) input.getDialog().findViewById(R.id.norikaeInputTitle)).getText().toString());
		ListView list = input.getDialog().findViewById(R.id.listView);
		// a name that matches nothing: the stations' section says so
		((EditText) input.getDialog().findViewById(R.id.editText)).setText("Xyzzy");
		// row returns -1 while no row matches, so this waits until the stations' section shows its
		// no-match row.
		assertTrue(AppHost.settle(() -> row(list, "該当する駅が見つかりません") >= 0, 5000));
		((EditText) input.getDialog().findViewById(R.id.editText)).setText("Zenkoji");
		assertTrue(AppHost.settle(() -> row(list, "Zenkoji Temple") >= 0, 5000));
		int pick = row(list, "Zenkoji Temple");
		// getView builds a row view for the click; the position passed is what selects the entry.
		list.performItemClick(list.getAdapter().getView(pick, null, list), pick, 0);
		AppHost.settle(100);

		assertEquals("Zenkoji Temple", ((TextView) touch.findViewById(R.id.fromStationValue)).getText().toString());
		Marker from = marker(touch, "Zenkoji Temple");
		// The marker's latitude is compared within 1e-4.
		assertEquals(36.6614, from.getPosition().latitude, 1e-4);

		touch.findViewById(R.id.toStationValue).performClick();
		AppHost.settle(100);
		// The goal field opens its own dialog, tagged "to_station", and its list starts with the
		// history.
		DialogFragment goal = (DialogFragment) touch.getSupportFragmentManager().findFragmentByTag("to_station");
		ListView history = goal.getDialog().findViewById(R.id.listView);
		// The check is > 0, not >= 0, so the place chosen for the start must appear below the
		// list's first row.
		assertTrue(row(history, "Zenkoji Temple") > 0);
	}

	/** Start and goal by tapping: nodes standing together are offered in a list; the info window's buttons set start and goal. */
	@Test
	public void tappedStationAndPressedPointBecomeStartAndGoal() throws Exception {
		NorikaeTouchActivity touch = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), NorikaeTouchActivity.class));
		assertTrue(AppHost.settle(() -> touch.isReadyMarkerBlock, 8000));
		// moveCamera is not animated, so zoom 17 at this point applies at once and the markers
		// near the station are drawn apart.
		touch.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.6431, 138.1887), 17));
		AppHost.settle(100);

		// onMarkerClick is called directly in place of a touch on the marker.
		touch.onMarkerClick(marker(touch, "Nagano"));
		AppHost.settle(100);
		DialogFragment near = (DialogFragment) touch.getSupportFragmentManager().findFragmentByTag("near_nodes");
		ListView nodes = near.getDialog().findViewById(R.id.listView);
		// Three nodes stand together at this place, so the marker opens a list of them instead of
		// an info window.
		assertEquals(3, nodes.getAdapter().getCount());
		int station = row(nodes, "Nagano");
		nodes.performItemClick(nodes.getAdapter().getView(station, null, nodes), station, 0);
		Marker tapped = marker(touch, "Nagano");
		// Choosing the station moves the camera; settleAnimated lets that animation end before the
		// info window is checked.
		assertTrue(settleAnimated(tapped::isInfoWindowShown));
		ViewGroup window = infoWindow(touch);
		assertEquals("Nagano", ((TextView) window.findViewById(R.id.node_title)).getText().toString());
		assertEquals(View.VISIBLE, window.findViewById(R.id.button_node_timetable).getVisibility());
		// A station marker's icon height places the info window above it for the tap.
		tap(touch, tapped, NorikaeMarker.iconSize(touch, NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION).y, window.findViewById(R.id.button_node_from));
		assertEquals("Nagano", ((TextView) touch.findViewById(R.id.fromStationValue)).getText().toString());

		// A long press at a point with no node adds a TEMP marker there and opens its info window.
		touch.onMapLongClick(new LatLng(36.6500, 138.2000));
		Marker pressed = touch.getMarkerFromTo(NorikaeTouchActivity.MARKER_TYPE.TEMP);
		assertTrue(settleAnimated(pressed::isInfoWindowShown));
		tap(touch, pressed, NorikaeMarker.iconSize(touch, NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK).y, infoWindow(touch).findViewById(R.id.button_node_to));
		// A pressed point gets the goal label from norikae_marker_goal, not a place name.
		assertEquals(touch.getString(R.string.norikae_marker_goal), ((TextView) touch.findViewById(R.id.toStationValue)).getText().toString());

		touch.findViewById(R.id.button_search).performClick();
		Intent[] search = new Intent[1];
		assertTrue(AppHost.settle(() -> (search[0] = AppHost.nextStarted()) != null, 5000));
		// A station start is passed by its search name in FROM_NR, not by its marker title.
		assertEquals("長野", search[0].getStringExtra("FROM_NR"));
		// The long-press point 36.6500,138.2000 comes out as "36.65,138.2", trailing zeros dropped
		// as in a double's string form.
		assertEquals("36.65,138.2", search[0].getStringExtra("TO_LATLON"));
		// A point goal has only coordinates, so no TO_NR extra is sent.
		assertFalse(search[0].hasExtra("TO_NR"));
	}

	/** From outside the service area to inside it, a search by departure time is not run: the user is asked for an arrival time. */
	@Test
	public void searchIntoTheAreaFromOutsideAsksForArrivalTime() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorikaeTouchActivity.class);
		intent.putExtra("FROM_NAME", "Tokyo");
		intent.putExtra("FROM_LATLON", "35.6812,139.7671");
		intent.putExtra("TO_NAME", "Zenkoji");
		intent.putExtra("TO_LATLON", "36.6614,138.1874");
		intent.putExtra("NORIKAE_RUN_MODE", Integer.valueOf(1));
		NorikaeTouchActivity touch = AppHost.start(intent);
		String message = touch.getString(R.string.norikae_error_input_arrive_time);
		// Waits for the latest alert dialog to carry the arrival-time message; String.valueOf
		// keeps the compare working while the message is null.
		assertTrue(AppHost.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
		// No search screen was started.
		assertNull(AppHost.nextStarted());
	}

	/** Targets without the suggest service read the node list from the rail-map API and keep it in a file for the same web version. */
	@Test
	public void nodeListOfOtherTargetsIsKeptInAFileForTheSameWebVersion() {
		NodeListDataLoader.init();
		List<RMNode> nodes = NodeListDataLoader.load(RuntimeEnvironment.getApplication());
		// The node list read from the server has ten entries, and the first is Nagano station.
		assertEquals(10, nodes.size());
		RMNode nagano = nodes.get(0);
		assertEquals("長野", nagano.nameForRouteSearch);
		assertEquals(RMNode.Type.Station, nagano.type);

		// A new process has nothing in memory: the saved file stands in for the download.
		NodeListDataLoader.nodeList = null;
		List<RMNode> again = NodeListDataLoader.load(RuntimeEnvironment.getApplication());
		assertEquals(nodes.size(), again.size());
		// The coordinates are compared by their string form.
		assertEquals(nagano.coord.toString(), again.get(0).coord.toString());
		assertEquals(RMNode.Type.Station, again.get(0).type);
	}

	/** Lets the camera animations end (the main looper's clock moves on), until the condition holds. */
	private static boolean settleAnimated(BooleanSupplier done) {
		return AppHost.settle(() -> {
			// idleFor moves the main looper's clock on by 100 ms on each poll, so scheduled
			// animation frames run; a plain idle would not move the clock. The whole wait ends
			// after 5000 ms of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		}, 5000);
	}

	/**
	 * Returns the index of the first row whose text equals the given text, or -1. Suggestion items
	 * are compared by their text field; any other row is built with getView and read from its
	 * suggest_title view.
	 */
	private static int row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			String t = item instanceof NorikaeSuggestListData ? ((NorikaeSuggestListData) item).text
					: ((TextView) adapter.getView(i, null, list).findViewById(R.id.suggest_title)).getText().toString();
			if (text.equals(t)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first map marker whose title equals the given one, or null when none does.
	 */
	private static Marker marker(NorikaeTouchActivity touch, String title) {
		for (Marker m : touch.mMap.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Reads the activity's private infoWindow field by reflection; the tests need the view the
	 * info window was drawn from.
	 */
	private static ViewGroup infoWindow(NorikaeTouchActivity touch) throws Exception {
		java.lang.reflect.Field f = NorikaeTouchActivity.class.getDeclaredField("infoWindow");
		f.setAccessible(true);
		return (ViewGroup) f.get(touch);
	}

	/** A finger on the map where the view of the shown info window is drawn, as MapWrapperLayout works it out. */
	private static void tap(NorikaeTouchActivity touch, Marker marker, int iconHeight, View view) {
		// The button's root view is the info window, whose width and height place it on the map.
		ViewGroup window = (ViewGroup) view.getRootView();
		Point p = touch.mMap.getProjection().toScreenLocation(marker.getPosition());
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		// The window's left edge is the marker's screen x less half the window width; the button's
		// centre is added to that. Example: marker x 500, window width 300, button centreX 240
		// gives 500 - 150 + 240 = 590.
		float x = p.x - window.getWidth() / 2 + r.centerX();
		// The window's top edge is the marker's y less the icon height and the window height.
		// Example: y 800, icon 60, window 200, button centreY 150 gives 800 - 60 - 200 + 150 =
		// 690.
		float y = p.y - iconHeight - window.getHeight() + r.centerY();
		View wrapper = ((MySupportMapFragment) touch.getSupportFragmentManager().findFragmentById(R.id.MapViewArea)).mMapWrapperLayout;
		// The events go to the wrapper layout, not to the map, because the wrapper is what passes
		// touches to the info window's buttons.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// An up at the same point 10 ms after the down completes a tap.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Moves the clock on 200 ms so the click the tap produced runs before the caller checks
		// the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}
}
