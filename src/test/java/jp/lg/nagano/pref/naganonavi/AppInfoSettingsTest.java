/*
 * Opens app info and settings from the top menu and checks what they show and store. The location
 * helper sends a network fix at a new position and collects the GPS log posts the server received
 * for exactly that position. Each step uses its own position, so posts from earlier steps are not
 * counted. Switching the GPS log off stores the disabled state at once; switching it on asks
 * first, and only the positive button enables it.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.draralor.kikaku.jorudanstyle.activity.appinfo.AppInfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.setting.SettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class AppInfoSettingsTest {

	@Test
	public void appInfoShowsTheVersion() {
		MainActivity main = TopStart.open();
		Intent intent = TopStart.menuTarget(main, R.string.app_info);
		assertEquals(AppInfoActivity.class.getName(), intent.getComponent().getClassName());
		AppInfoActivity info = AppHost.start(intent);
		assertEquals("Ver. 1.0.94", ((TextView) info.findViewById(R.id.app_version)).getText().toString());
		// The UUID line stays hidden.
		assertEquals(View.GONE, info.findViewById(R.id.textview_uuid).getVisibility());
	}

	/** Sends a fix from the network provider; returns the GPS log writes of that fix. */
	private static List<Map<String, String>> fix(Context context, double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// The shadow LocationManager delivers the fix to the app's listeners.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// The key is built from the doubles' string forms, for example "36.6481,138.1881".
		String pos = lat + "," + lon;
		// Waits up to 1.5 s; when nothing is sent the wait runs out and an empty list is returned.
		AppHost.settle(() -> !sent(pos).isEmpty(), 1500);
		return sent(pos);
	}

	private static List<Map<String, String>> sent(String pos) {
		// Keeps only the posts at this position that have no cd4 value.
		return StubServer.store().posts("/api/gpslog").stream().filter(w -> pos.equals(w.get("pos")) && w.get("cd4") == null).collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void settingsStorePushAndSwitchTheGpsLog() {
		MainActivity main = TopStart.open();
		SettingActivity setting = AppHost.start(TopStart.menuTarget(main, R.string.menu_setting));
		// AppSetting reads the stored values, so each press can be checked against storage.
		AppSetting stored = new AppSetting(setting);
		assertEquals(View.GONE, setting.findViewById(R.id.layout_googlefit).getVisibility());

		ToggleButton push = setting.findViewById(R.id.PushToggleButton);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_push).getVisibility());
		assertTrue(push.isChecked());
		push.performClick();
		// Pressing the push toggle stores off at once.
		assertFalse(stored.IsPush());

		ToggleButton gps = setting.findViewById(R.id.button_sendgps);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_sendgps).getVisibility());
		assertTrue(gps.isChecked());
		// The GPS log is on at first, so one location gives exactly one post.
		assertEquals(1, fix(setting, 36.6481, 138.1881).size());

		gps.performClick();
		assertEquals(AppSetting.SENDGPS_STATE_DISABLE, stored.sendGPSState());
		assertTrue(fix(setting, 36.6482, 138.1882).isEmpty());

		gps.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the dialog leaves the toggle off and the stored state disabled.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(gps.isChecked());
		assertEquals(AppSetting.SENDGPS_STATE_DISABLE, stored.sendGPSState());
		assertTrue(fix(setting, 36.6483, 138.1883).isEmpty());

		gps.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the dialog stores the enabled state, and posts start again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppSetting.SENDGPS_STATE_ENABLE, stored.sendGPSState());
		assertEquals(1, fix(setting, 36.6484, 138.1884).size());
	}
}
