package jp.lg.nagano.pref.naganonavi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.lg.nagano.pref.naganonavi.routemap.APPRouteMapActivity;

/** What the route tests share: the search box, its suggestions and time dialog, and the result screen. */
final class RouteScreens {

	private RouteScreens() {
	}

	/** Taps the top screen's route button and returns the map with its search box, once its loads are done. */
	static JDSLandmarkMapActivity searchBox(MainActivity top) {
		top.findViewById(R.id.top_hazard_button).performClick();
		JDSLandmarkMapActivity screen = AppHost.start(AppHost.nextStarted());
		SpotScreens.settle();
		return screen;
	}

	/** The rows the place suggestions list shows. */
	static List<String> suggestions(JDSLandmarkMapActivity screen) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.layout_suggest).findViewById(R.id.listview)).getAdapter();
		List<String> res = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			res.add(((JDSCommonListItemData) adapter.getItem(i)).mName);
		}
		return res;
	}

	/** Taps the start or goal field and types the letters; returns the suggestions once they are listed. */
	static List<String> type(JDSLandmarkMapActivity screen, int fieldId, String letters) {
		screen.findViewById(fieldId).performClick();
		View suggest = screen.findViewById(R.id.layout_suggest);
		((EditText) suggest.findViewById(R.id.edittext_keyword)).setText(letters);
		// the list of the letters, not the history list the empty field showed
		String myPlace = screen.getString(R.string.common_mypos);
		AppHost.settle(() -> !suggestions(screen).isEmpty() && !suggestions(screen).contains(myPlace), 5000);
		return suggestions(screen);
	}

	/** Taps the suggestion with that name. */
	static void choose(JDSLandmarkMapActivity screen, String name) {
		ListView list = screen.findViewById(R.id.layout_suggest).findViewById(R.id.listview);
		int i = suggestions(screen).indexOf(name);
		if (i < 0) {
			throw new AssertionError("no " + name + " in " + suggestions(screen));
		}
		list.performItemClick(null, i, i);
		AppHost.settle(100);
	}

	/** Opens the date and time dialog, picks the tab and the time, and taps its OK. */
	static void time(JDSLandmarkMapActivity screen, String tab, int hour, int minute) {
		time(screen, tab, null, hour, minute);
	}

	/** The same, with the day (null keeps the one shown). Tabs: DEPARTING, ARRIVING, FIRST, LAST. */
	static void time(JDSLandmarkMapActivity screen, String tab, Calendar day, int hour, int minute) {
		screen.findViewById(R.id.layout_searchbox_date).performClick();
		AppHost.settle(100);
		View dialog = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("search_setting").getView();
		((TabHost) dialog.findViewById(R.id.tabHost)).setCurrentTabByTag(tab);
		String kind = tab.equals("DEPARTING") ? "derating" : tab.toLowerCase();
		if (day != null) {
			((DatePicker) dialog.findViewById(id(screen, "datepicker_" + kind))).updateDate(day.get(Calendar.YEAR),
					day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		}
		// the first and last trains have no time
		TimePicker picker = dialog.findViewById(id(screen, "timepicker_" + kind));
		if (picker != null) {
			picker.setHour(hour);
			picker.setMinute(minute);
		}
		dialog.findViewById(id(screen, "buttonok_" + (tab.equals("DEPARTING") ? "departing" : kind))).performClick();
		AppHost.settle(100);
	}

	private static int id(android.app.Activity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	/** Plans Nagano to Matsumoto departing at that time and taps search: the intent of the result screen. */
	static Intent naganoToMatsumoto(MainActivity top, int hour, int minute) {
		JDSLandmarkMapActivity screen = searchBox(top);
		type(screen, R.id.textview_searchbox_start_value, "なが");
		choose(screen, "長野");
		type(screen, R.id.textview_searchbox_goal_value, "まつ");
		choose(screen, "松本");
		time(screen, "DEPARTING", hour, minute);
		screen.findViewById(R.id.layout_searchbox_start).performClick();
		return AppHost.nextStarted();
	}

	/** Starts the result screen and waits for its first result. */
	static APPRouteMapActivity results(Intent intent) {
		APPRouteMapActivity screen = AppHost.start(intent);
		searched();
		return screen;
	}

	/** Runs the main looper until the search is done: its progress dialog is gone, or an alert took its place. */
	static void searched() {
		AppHost.settle(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing() || !(d instanceof ProgressDialog);
		}, 15000);
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts of each row of the result list, as the adapter draws them. */
	static List<List<String>> rows(APPRouteMapActivity screen) {
		ListView list = screen.findViewById(R.id.listview);
		List<List<String>> res = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<>();
			collect(list.getAdapter().getView(i, null, list), texts);
			res.add(texts);
		}
		return res;
	}

	/** The view of a row of the result list, laid out in the list as it is shown. */
	static View row(APPRouteMapActivity screen, int position) {
		ListView list = screen.findViewById(R.id.listview);
		View view = list.getAdapter().getView(position, null, list);
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	private static void collect(View view, List<String> res) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			res.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), res);
			}
		}
	}
}
