/*
 * Checks that location fixes and the screens shown are posted to the stub server's /api/gpslog
 * endpoint, and that sending after a boot depends on the GPS consent held at boot time. newProcess
 * puts a new JDSGPSLogManager singleton in place before each test. fix feeds a network-provider
 * location through Robolectric's LocationManager shadow. logged searches the recorded posts for
 * this install's uid with the given cd4 and cd5 values.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class GpsLogTest {

	/**
	 * As in a new process: the log manager of earlier tests in this JVM, with their queued screens
	 * and their application's location client, is left behind.
	 */
	@Before
	public void newProcess() throws Exception {
		// Uses the manager's declared no-argument constructor and its static ourInstance field by
		// reflection. Renaming the field or removing that constructor makes this setup throw
		// before every test.
		Constructor<JDSGPSLogManager> create = JDSGPSLogManager.class.getDeclaredConstructor();
		create.setAccessible(true);
		Field instance = JDSGPSLogManager.class.getDeclaredField("ourInstance");
		instance.setAccessible(true);
		// Null target, because ourInstance is static.
		instance.set(null, create.newInstance());
	}

	/** The fix as the device's network provider reports it. */
	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** The GPS log write of this install with that cd4 and cd5 (both null for a fix), or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, String> logged(String uuid, String cd4, String cd5, long waitMs) {
		// A one-element array, so the lambda below can store its find; a captured local must be
		// effectively final.
		Map<String, String>[] found = new Map[1];
		AppHost.settle(() -> {
			// Every recorded post is scanned on each check, and the last match wins. For example,
			// two fixes logged for the same uid leave found holding the later one.
			for (Map<String, String> w : StubServer.store().posts("/api/gpslog")) {
				if (uuid.equals(w.get("uid")) && Objects.equals(cd4, w.get("cd4")) && Objects.equals(cd5, w.get("cd5"))) {
					found[0] = w;
				}
			}
			return found[0] != null;
		}, waitMs);
		// Null when no match appeared within waitMs, since the result of settle is ignored. The
		// consent test relies on this to assert that nothing was written.
		return found[0];
	}

	@Test
	public void withConsentEachFixAndTheScreensShownAreLogged() {
		MainActivity main = TopStart.open();
		// The install's UUID is what the posts carry as uid.
		String uuid = new AppSetting(main).UUID();
		fix(36.6433, 138.1887);
		Map<String, String> w = logged(uuid, null, null, 3000);
		// pos is latitude and longitude joined by a comma, exactly as the fix gave them.
		assertEquals("36.6433,138.1887", w.get("pos"));
		assertEquals("NAGANO", w.get("aid"));
		assertEquals("Android", w.get("cd1"));

		AppHost.start(TopStart.menuTarget(main, R.string.app_info));
		// The screen entry has cd4 SCREEN and the screen's title as cd5, with the last fix as its
		// position. It gets a longer wait than the fix does.
		assertEquals("36.6433,138.1887", logged(uuid, "SCREEN", "アプリ情報", 15000).get("pos"));
	}

	@Test
	public void afterBootTheLogStartsAgainOnlyWithConsent() {
		AppHost.server();
		Context app = RuntimeEnvironment.getApplication();
		// Consent is disabled when the boot broadcast arrives. Enabling it afterwards without
		// another boot must still give no write for the next fix within 1000 ms.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AppSetting setting = new AppSetting(app);
		setting.setSendGPSState(AppSetting.SENDGPS_STATE_DISABLE);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.settle(100);
		setting.setSendGPSState(AppSetting.SENDGPS_STATE_ENABLE);
		fix(36.2381, 137.9720);
		assertNull(logged(setting.UUID(), null, null, 1000));

		// A second boot, now with consent enabled, starts the log. The next fix, moved slightly
		// from the first, must be written.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.settle(100);
		fix(36.2382, 137.9721);
		assertEquals("36.2382,137.9721", logged(setting.UUID(), null, null, 3000).get("pos"));
	}
}
