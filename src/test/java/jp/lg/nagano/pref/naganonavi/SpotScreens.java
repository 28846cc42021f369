package jp.lg.nagano.pref.naganonavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;

/** What the spot, map and My Spot tests share: the device's place, the spot screen's map, its info window and filter panel. */
final class SpotScreens {

	private SpotScreens() {
	}

	/** Gives the device a last known GPS fix at that place, as the LocationManager would. */
	static Location place(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		return loc;
	}

	/** Taps the top screen's button and returns the spot screen it opens, once its loads are done. */
	static JDSLandmarkMapActivity open(MainActivity top, int buttonId) {
		top.findViewById(buttonId).performClick();
		JDSLandmarkMapActivity screen = AppHost.start(AppHost.nextStarted());
		settle();
		return screen;
	}

	/** Runs the main looper until no progress dialog is showing. */
	static void settle() {
		AppHost.settle(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof JDSProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		}, 15000);
	}

	/** Lets that much time pass on the main looper, for camera animations and delayed taps. */
	static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static GoogleMap map(JDSLandmarkMapActivity screen) {
		final GoogleMap[] res = new GoogleMap[1];
		fragment(screen).getMapAsync(m -> res[0] = m);
		AppHost.settle(() -> res[0] != null, 2000);
		return res[0];
	}

	private static MySupportMapFragment fragment(JDSLandmarkMapActivity screen) {
		return (MySupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_detail_map);
	}

	/** A pan by the user: the map tells the screen its camera moved, and the markers near it are put on. */
	static void pan(GoogleMap map) {
		map.moveCamera(CameraUpdateFactory.newLatLng(map.getCameraPosition().target));
		AppHost.settle(100);
	}

	/** The titles of the map's spot markers. */
	static List<String> spotTitles(GoogleMap map) {
		List<String> res = new ArrayList<>();
		for (Marker m : map.getMarkers()) {
			if (m.getTag() instanceof LandmarkData && m.isVisible()) {
				res.add(m.getTitle());
			}
		}
		return res;
	}

	static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		throw new AssertionError("no marker " + title + " in " + map.getMarkers());
	}

	/**
	 * Taps a view in the info window shown for the marker, where the map draws that window: centred
	 * above the marker's icon.
	 */
	static void tapInfoWindow(JDSLandmarkMapActivity screen, Marker marker, int viewId) {
		ViewGroup window = infoWindow(screen);
		View child = window.findViewById(viewId);
		Rect rect = new Rect();
		child.getGlobalVisibleRect(rect);
		BitmapFactory.Options icon = new BitmapFactory.Options();
		icon.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(screen.getResources(), R.drawable.marker_green, icon);
		Point p = map(screen).getProjection().toScreenLocation(marker.getPosition());
		float x = p.x - window.getWidth() / 2 + rect.centerX();
		float y = p.y - icon.outHeight - window.getHeight() + rect.centerY();
		View wrapper = fragment(screen).mMapWrapperLayout;
		long now = SystemClock.uptimeMillis();
		wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		pass(200);
	}

	/** The one view the screen draws every info window from. */
	private static ViewGroup infoWindow(JDSLandmarkMapActivity screen) {
		try {
			java.lang.reflect.Field f = JDSLandmarkMapActivity.class.getDeclaredField("mInfoWindow");
			f.setAccessible(true);
			return (ViewGroup) f.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The labels the area or category panel offers, in order. */
	static List<String> panel(Activity screen) {
		List<String> res = new ArrayList<>();
		for (int r = 1; r <= 9; r++) {
			for (int c = 1; c <= 2; c++) {
				if (screen.findViewById(buttonId(screen, r, c)).getVisibility() == View.VISIBLE) {
					res.add(((TextView) screen.findViewById(labelId(screen, r, c))).getText().toString());
				}
			}
		}
		return res;
	}

	/** Taps the panel's button with that label, then 決定. */
	static void choose(Activity screen, String label) {
		for (int r = 1; r <= 9; r++) {
			for (int c = 1; c <= 2; c++) {
				View button = screen.findViewById(buttonId(screen, r, c));
				if (button.getVisibility() == View.VISIBLE
						&& label.equals(((TextView) screen.findViewById(labelId(screen, r, c))).getText().toString())) {
					button.performClick();
					screen.findViewById(R.id.textview_decide).performClick();
					return;
				}
			}
		}
		throw new AssertionError("no " + label + " in " + panel(screen));
	}

	private static int buttonId(Activity screen, int r, int c) {
		return screen.getResources().getIdentifier("layout_filterdetail_button_" + r + "_" + c, "id", screen.getPackageName());
	}

	private static int labelId(Activity screen, int r, int c) {
		return screen.getResources().getIdentifier("textview_filterdetail_button_" + r + "_" + c, "id", screen.getPackageName());
	}
}
