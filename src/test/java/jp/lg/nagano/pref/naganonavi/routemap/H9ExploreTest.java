package jp.lg.nagano.pref.naganonavi.routemap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.lg.nagano.pref.naganonavi.AppHost;
import jp.lg.nagano.pref.naganonavi.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {jp.lg.nagano.pref.naganonavi.RealTabHost.class, jp.lg.nagano.pref.naganonavi.RealTabHost.Spec.class})
public class H9ExploreTest {
	static void pick(Activity a, int field, String word) {
		a.findViewById(field).performClick();
		View sug = a.findViewById(R.id.layout_suggest);
		EditText e = sug.findViewById(R.id.edittext_keyword);
		e.setText(word);
		ListView lv = sug.findViewById(R.id.listview);
		AppHost.settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 5000);
		System.out.println("H9 suggest: " + AppHost.texts(a));
		lv.performItemClick(null, 0, 0);
		AppHost.settle(500);
	}

	static void collect(View v, java.util.List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void explore() {
		AppHost.server();
		jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager.getInstance().load(RuntimeEnvironment.getApplication());
		Intent it = new Intent(RuntimeEnvironment.getApplication(), JDSLandmarkMapActivity.class);
		it.putExtra("KEY_ACTIVITY_MODE", Integer.valueOf(JDSLandmarkMapActivity.InitialMode.SearchBox.ordinal()));
		Activity map = AppHost.start(it);
		AppHost.settle(3000);
		System.out.println("H9 map texts: " + AppHost.texts(map));
		pick(map, R.id.textview_searchbox_start_value, "長野");
		pick(map, R.id.textview_searchbox_goal_value, "松本");
		System.out.println("H9 map texts2: " + AppHost.texts(map));
		map.findViewById(R.id.layout_searchbox_date).performClick();
		AppHost.settle(500);
		jp.draralor.kikaku.jorudanstyle.activity.norikae.SearchSettingDialog d = (jp.draralor.kikaku.jorudanstyle.activity.norikae.SearchSettingDialog) ((android.support.v4.app.FragmentActivity) map).getSupportFragmentManager().findFragmentByTag("search_setting");
		android.widget.TimePicker tp = d.getView().findViewById(R.id.timepicker_derating);
		tp.setCurrentHour(8); tp.setCurrentMinute(0);
		d.getView().findViewById(R.id.buttonok_departing).performClick();
		AppHost.settle(500);
		System.out.println("H9 after date: " + AppHost.texts(map));
		map.findViewById(R.id.layout_searchbox_start).performClick();
		Intent r = AppHost.nextStarted();
		System.out.println("H9 route: " + r + " " + r.getExtras());
		Activity rm = AppHost.start(r);
		AppHost.settle(8000);
		System.out.println("H9 rm: " + AppHost.texts(rm));
		rm.findViewById(R.id.layout_tab_list).performClick();
		ListView list = rm.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			java.util.List<String> t = new java.util.ArrayList<>();
			collect(v, t);
			System.out.println("H9 row " + i + ": " + t);
		}
		for (int k = 1; k < 4; k++) {
			rm.findViewById(R.id.layout_next).performClick();
			AppHost.settle(300);
			System.out.println("H9 rm" + k + ": " + AppHost.texts(rm));
			list = rm.findViewById(R.id.listview);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				java.util.List<String> t = new java.util.ArrayList<>();
				collect(v, t);
				System.out.println("H9 row " + i + ": " + t);
			}
		}
		com.google.android.gms.maps.GoogleMap gm = null;
	}
}
