/*
 * Tests the free Wi-Fi feature with the app running as the IKUBE build through the OtherTarget
 * shadows. setUp puts a fresh GPS log manager in place, selects the build and turns Wi-Fi on;
 * tearDown stops the Wi-Fi state receiver manager and clears the build so nothing carries into the
 * next test. The tests check the spots the top screen configures and the one it joins, the
 * WIFI_CONNECT posts the background job sends to the stub server's /api/gpslog, and the
 * settings-screen switch that adds and removes the spots and posts a WIFI_REGIST. connect fakes a
 * join and connectLogs reads back the matching posts.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiActivity;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.select.JDSWiFiSelectLayout;
import jp.draralor.kikaku.jorudanstyle.common.wifi.state.JDSWiFiStateChangeBroadcastReceiveManager;
import stubs.server.StubServer;

/** Free Wi-Fi of the builds that have it (IKUBE here): spots, choice, connection, settings screen and log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class FreeWiFiTest {

	// The application and its Wi-Fi service, which Robolectric shadows; each test gets its own
	// instance of these fields.
	private final Context mApp = RuntimeEnvironment.getApplication();
	private final WifiManager mWifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);

	/** As in a new process: no log manager left from earlier tests in this JVM. */
	@Before
	public void setUp() throws Exception {
		// The private constructor is called by reflection and the new object written into the
		// static ourInstance, so each test starts with a fresh manager instead of one an earlier
		// test in this JVM left behind.
		Constructor<JDSGPSLogManager> create = JDSGPSLogManager.class.getDeclaredConstructor();
		create.setAccessible(true);
		Field instance = JDSGPSLogManager.class.getDeclaredField("ourInstance");
		instance.setAccessible(true);
		instance.set(null, create.newInstance());
		// The build is selected before any screen opens, and Wi-Fi is enabled for the feature to
		// work with.
		OtherTarget.set("IKUBE");
		mWifi.setWifiEnabled(true);
	}

	@After
	public void tearDown() {
		// The receiver manager is a singleton, so it is stopped here to keep its receiver from
		// reacting to broadcasts in later tests.
		JDSWiFiStateChangeBroadcastReceiveManager.getInstance().stop();
		OtherTarget.clear();
	}

	@Test
	public void theTopScreenSetsUpTheSpotsAndJoinsTheOneChosen() {
		// The feature is switched on before the top opens, so the top sets up the spots and offers
		// the choice.
		JDSWiFiCommonUtil.FreeWiFiSetEnabled(true);
		// Scan results give SSID, BSSID, capabilities, level and frequency; two are spots of this
		// build and "Home" is not.
		shadowOf(mWifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Station_Wi-Fi", "02:00:00:00:20:02", "[WPA2-PSK]", -50, 2412),
				ShadowScanResult.newInstance("Museum_Wi-Fi", "02:00:00:00:20:09", "[WEP]", -90, 2437),
				ShadowScanResult.newInstance("Home", "02:00:00:00:99:99", "[WPA2-PSK]", -40, 2412)));
		MainActivity main = TopStart.open();
		JDSWiFiSelectLayout select = main.findViewById(R.id.layout_selectwifi);
		assertTrue(AppHost.settle(() -> select.getVisibility() == View.VISIBLE, 10000));

		// the three spots of this build are set up on the device, each with its key
		List<String> saved = new ArrayList<>();
		// Each entry joins SSID, preSharedKey and first WEP key as the configuration holds them
		// (quoted, or null); sorting makes the check independent of configuration order.
		for (WifiConfiguration c : mWifi.getConfiguredNetworks()) {
			saved.add(c.SSID + " " + c.preSharedKey + " " + c.wepKeys[0]);
		}
		saved.sort(null);
		assertEquals(Arrays.asList("\"Museum_Wi-Fi\" null \"muse5\"", "\"Station_Wi-Fi\" \"station2025\" null",
				"\"Town_Free_Wi-Fi\" null null"), saved);

		// the spots in range are offered (the host gives every network the same level); the chosen one is joined
		ListView list = select.findViewById(R.id.listview);
		// Home is left out and Station comes before Museum; tapping row 0 hides the panel, and the
		// last enabled network id (first of the pair) looks up to Station's configuration.
		assertEquals(2, list.getCount());
		assertEquals("Station_Wi-Fi", ((JDSWiFiData) list.getItemAtPosition(0)).mSSID);
		assertEquals("Museum_Wi-Fi", ((JDSWiFiData) list.getItemAtPosition(1)).mSSID);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(View.GONE, select.getVisibility());
		int joined = shadowOf(mWifi).getLastEnabledNetwork().first;
		assertEquals("\"Station_Wi-Fi\"", shadowOf(mWifi).getWifiConfiguration(joined).SSID);
	}

	@Test
	public void theBackgroundJobLogsEachConnectionToASpotOnce() throws Exception {
		JDSWiFiCommonUtil.FreeWiFiSetEnabled(true);
		MainActivity main = TopStart.open();
		// The UUID is what the log posts carry as uid, so only this install's posts are counted.
		String uuid = new AppSetting(main).UUID();

		// the job the top screen scheduled runs, as the system runs it every half hour
		JobInfo job = mApp.getSystemService(JobScheduler.class).getPendingJob(3000);
		// The pending job with id 3000 is read from the JobScheduler; its service class is loaded
		// by name, built with Robolectric and onStartJob is called with null parameters.
		@SuppressWarnings("unchecked")
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(job.getService().getClassName());
		((JobService) Robolectric.buildService(cls).create().get()).onStartJob(null);

		// Station twice and Home once must log only one WIFI_CONNECT: waiting up to 3000 ms for a
		// second one that never comes shows the repeat and the non-spot join added none. cd5
		// carries the SSID and aid the build.
		connect("Station_Wi-Fi");
		connect("Station_Wi-Fi");
		connect("Home");
		AppHost.settle(() -> connectLogs(uuid).size() > 1, 3000);
		List<Map<String, String>> logs = connectLogs(uuid);
		assertEquals(1, logs.size());
		assertEquals("Station_Wi-Fi", logs.get(0).get("cd5"));
		assertEquals("IKUBE", logs.get(0).get("aid"));
	}

	@Test
	public void theWiFiScreenSwitchAddsAndRemovesTheSpotsAndLogsTheRegistration() {
		MainActivity main = TopStart.open();
		String uuid = new AppSetting(main).UUID();
		// setup() runs the activity through create, start and resume.
		ActivityController<JDSWiFiActivity> screen = Robolectric.buildActivity(JDSWiFiActivity.class).setup();
		// the Wi-Fi questionnaire comes first; back from it, the spots load
		Intent[] next = new Intent[1];
		// A one-slot array carries the Intent out of the lambda; the settle loops until the app
		// queues one, which must be the questionnaire.
		assertTrue(AppHost.settle(() -> (next[0] = AppHost.nextStarted()) != null, 10000));
		assertEquals(QuestionActivity.class.getName(), next[0].getComponent().getClassName());
		// Pause and resume stand in for the return from the questionnaire, after which the spots
		// load; until the switch is on, no network is configured.
		screen.pause().resume();
		AppHost.settle(2000);
		assertEquals(0, mWifi.getConfiguredNetworks().size());

		Switch onOff = screen.get().findViewById(R.id.switch_wifi);
		// Turning the switch on configures all three spots, enables the feature, and within 15000
		// ms posts a WIFI_REGIST for this uid; turning it off removes the spots again.
		onOff.performClick();
		assertTrue(AppHost.settle(() -> mWifi.getConfiguredNetworks().size() == 3, 10000));
		assertTrue(JDSWiFiCommonUtil.FreeWiFiIsEnabled());
		assertTrue(AppHost.settle(() -> {
			for (Map<String, String> w : StubServer.store().posts("/api/gpslog")) {
				if (uuid.equals(w.get("uid")) && "WIFI_REGIST".equals(w.get("cd4"))) {
					return true;
				}
			}
			return false;
		}, 15000));

		onOff.performClick();
		assertTrue(AppHost.settle(() -> mWifi.getConfiguredNetworks().isEmpty(), 10000));
	}

	/** The device joins that network: its connection info and the system's broadcast. */
	private void connect(String ssid) {
		// The connection info gets the SSID first, so the receiver reads it when the CONNECTED
		// Wi-Fi broadcast arrives; the 50 ms settle lets the receivers run.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(mWifi).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		mApp.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
		AppHost.settle(50);
	}

	private static List<Map<String, String>> connectLogs(String uuid) {
		// Keeps this uid's WIFI_CONNECT posts in the order the store returns them.
		List<Map<String, String>> res = new ArrayList<>();
		for (Map<String, String> w : StubServer.store().posts("/api/gpslog")) {
			if (uuid.equals(w.get("uid")) && "WIFI_CONNECT".equals(w.get("cd4"))) {
				res.add(w);
			}
		}
		return res;
	}
}
