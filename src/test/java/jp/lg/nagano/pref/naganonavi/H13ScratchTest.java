package jp.lg.nagano.pref.naganonavi;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.app.DialogFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;

@RunWith(RobolectricTestRunner.class)
public class H13ScratchTest {
	@Before
	public void up() { AppHost.server(); jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager.getInstance().load(RuntimeEnvironment.getApplication()); }

	@Test
	public void touch() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NorikaeTouchActivity.class);
		NorikaeTouchActivity a = AppHost.start(i);
		AppHost.settle(() -> a.isReadyMarkerBlock, 8000);
		AppHost.settle(1000);
		System.out.println("TOUCH blocks " + a.MarkerBlockMergedList().size() + " map " + a.mMap);
		for (NorikaeMarker m : a.MarkerBlockMergedList()) System.out.println("  NM " + m.name + " / " + m.nameForRouteSearch + " " + m.itemType + " " + m.position());
		a.findViewById(R.id.toStationValue).performClick();
		AppHost.settle(300);
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("to_station");
		System.out.println("DLG " + d);
		ListView lv = d.getDialog().findViewById(R.id.listView);
		System.out.println("HIST " + lv.getAdapter().getCount());
		((EditText) d.getDialog().findViewById(R.id.editText)).setText("Nagano");
		AppHost.settle(3000);
		for (int k = 0; k < lv.getAdapter().getCount(); k++) System.out.println("  SUG " + lv.getAdapter().getItem(k));
		System.out.println("TEXTS " + AppHost.texts(a));
	}
}
