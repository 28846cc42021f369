package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;

/** Timetables: a station's departures from its marker on the map, and the timetable and floor map pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class TimetablesTest {

	private static Dialog dialog(JDSLandmarkMapActivity screen, String tag) {
		DialogFragment f = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getDialog();
	}

	/** The texts of each row of a list, as its adapter draws them. */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> res = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			collect(adapter.getView(i, null, list), sb);
			res.add(sb.toString().trim());
		}
		return res;
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void stationMarkersTimetableListsTheDeparturesOfTheChosenDirection() {
		// at Nagano station
		SpotScreens.place(36.6431, 138.1887);
		JDSLandmarkMapActivity screen = RouteScreens.searchBox(TopStart.open());
		RouteScreens.time(screen, "DEPARTING", 8, 0);
		screen.findViewById(R.id.layout_searchbox_close).performClick();
		GoogleMap map = SpotScreens.map(screen);
		SpotScreens.pan(map);
		Marker station = SpotScreens.marker(map, "長野");
		screen.onMarkerClick(station);
		SpotScreens.pass(600);
		SpotScreens.tapInfoWindow(screen, station, R.id.button_detail);
		SpotScreens.settle();

		Dialog directions = dialog(screen, "timetable_direction");
		System.out.println("H9 dir " + rows((ListView) directions.findViewById(R.id.listview)));
		((ListView) directions.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		AppHost.settle(200);
		Dialog timetable = dialog(screen, "timetable");
		System.out.println("H9 tt " + ((TextView) timetable.findViewById(R.id.textview_title)).getText() + " / " + ((TextView) timetable.findViewById(R.id.textview_subtitle)).getText());
		System.out.println("H9 tt " + rows((ListView) timetable.findViewById(R.id.listview)));
	}
}
