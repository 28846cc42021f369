/*
 * Tests the treasure hunt with OtherTarget set to "AKITA", cleared again after each test. The
 * tests cover the background geofence and beacon services that the top screen starts, the hunt
 * screens from JDSTreasureTopActivity through the map to the radar, and the claims each find posts
 * to the stub server. Beacons reach the code in two ways. Beacon objects built by heard are fed to
 * the beacon manager's notifiers, while raw records from ibeacon are passed by scan to the LE scan
 * callbacks on JDSBLEManager's adapter. notification and last read the newest notification and the
 * newest stub-server post for a path.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureListActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.map.JDSTreasureMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.question.JDSTreasureQuestionActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.icon.JDSTreasureRadarIconView;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave.JDSTreasureRadarWaveView;
import jp.draralor.kikaku.jorudanstyle.common.treasure.service.BeaconIntentService;
import jp.draralor.kikaku.jorudanstyle.common.treasure.service.GeofenceTransitionsIntentService;
import jp.draralor.kikaku.jorudanstyle.common.treasure.top.JDSTreasureTopActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.usage.JDSTreasureUsageActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import stubs.server.StubServer;

/** The treasure hunt of the Akita build: places and beacons found in the background, the hunt screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class TreasureHuntTest {

	/** The beacon UUID of the treasures (stubs/server/data/treasures.json). */
	static final String UUID = "69C896C0-2EC4-11E6-93B2-0002A5D5C51B";

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		AppHost.server();
		// The LE feature, the location and Bluetooth permissions and an enabled adapter are all
		// set before any service or screen starts, so each service can run at start.
		shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() {
		// Resets the target each test sets, so no other test class runs under it.
		OtherTarget.clear();
	}

	/**
	 * The top screen starts the two watches; walking into a treasure's place and passing one
	 * treasure's beacon each mark a find on the server and notify it; the notification opens the
	 * found treasures.
	 */
	@Test
	public void topStartsTheWatchesAndAFindIsNotified() {
		OtherTarget.set("AKITA");
		MainActivity top = TopStart.open();
		List<String> started = new ArrayList<>();
		Intent geoIntent = null;
		Intent bleIntent = null;
		// Drains every service start made during the app's start, keeping the last intent of each
		// of the two service classes; the list of class names goes into the failure messages.
		for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
			geoIntent = i.getComponent().getClassName().equals(GeofenceTransitionsIntentService.class.getName()) ? i : geoIntent;
			bleIntent = i.getComponent().getClassName().equals(BeaconIntentService.class.getName()) ? i : bleIntent;
		}
		assertNotNull(started.toString(), geoIntent);
		assertNotNull(started.toString(), bleIntent);

		// the place watch: the fix at the Sanmon gate enters its geofence
		GeofenceTransitionsIntentService geo = Robolectric.buildService(GeofenceTransitionsIntentService.class, geoIntent).create().get();
		// The service is created with the intent that started it and called directly with start id
		// 1, so it registers its geofences.
		geo.onStartCommand(geoIntent, 0, 1);
		Location gate = new Location(LocationManager.GPS_PROVIDER);
		gate.setLatitude(36.6601);
		gate.setLongitude(138.1875);
		gate.setAccuracy(10);
		LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		Intent[] fence = new Intent[1];
		// Each poll stamps the fix with the current time, simulates it again and runs the main
		// looper, until the geofence code starts a service carrying the transition; gives up after
		// ten seconds.
		assertTrue(AppHost.settle(() -> {
			gate.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(gate);
			shadowOf(Looper.getMainLooper()).idle();
			fence[0] = shadowOf(mApp).getNextStartedService();
			return fence[0] != null;
		}, 10000));
		// The transition intent goes back to the same service instance, with start id 2, which
		// handles the entry into the fence.
		geo.onStartCommand(fence[0], 0, 2);
		assertTrue(AppHost.settle(() -> notification() != null, 10000));
		assertEquals("お宝を見つけました", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("山門のお宝", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The newest claim on the server names the treasure of that place.
		assertEquals("TR001", last("/api/treasure/set").get("item_id"));

		// the beacon watch: Joyama Park's beacon ranged in the region
		Robolectric.buildService(BeaconIntentService.class, bleIntent).create().startCommand(0, 1);
		BeaconManager beacons = BeaconManager.getInstanceForApplication(mApp);
		// Ranging notifiers appear only once the service has bound to the beacon manager, so the
		// test waits for them.
		assertTrue(AppHost.settle(() -> !beacons.getRangingNotifiers().isEmpty(), 10000));
		Region region = new Region("iBeacon", null, null, null);
		// Loops over copies of the notifier lists, so a notifier that registers or removes
		// notifiers during the call can't disturb the loop.
		for (MonitorNotifier n : new ArrayList<>(beacons.getMonitoringNotifiers())) {
			n.didEnterRegion(region);
		}
		// Major 1 and minor 2 are the park beacon's numbers in this test's data.
		Beacon beacon = heard(1, 2);
		for (RangeNotifier n : new ArrayList<>(beacons.getRangingNotifiers())) {
			n.didRangeBeaconsInRegion(Arrays.asList(beacon), region);
		}
		// Polls until the newest notification's text names the second treasure.
		assertTrue(AppHost.settle(() -> "城山公園のお宝".equals(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()), 10000));
		assertEquals("TR002", last("/api/treasure/set").get("item_id"));

		// the notification opens the found treasures, and one of them its detail
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		JDSTreasureListActivity found = AppHost.start(open);
		ListView list = found.findViewById(R.id.listview);
		assertTrue(AppHost.settle(() -> list.getAdapter() != null, 10000));
		// Both finds so far appear in the list.
		assertEquals(2, list.getCount());
		JDSTreasureDetailActivity detail = AppHost.start(StampRallyTest.tap(list, 1));
		assertTrue(AppHost.settle(() -> AppHost.texts(detail).contains("城山公園のお宝"), 10000));
		assertTrue(AppHost.texts(detail).contains("長野県長野市大字長野公園"));
	}

	/** Two treasures' beacons heard in one ranging batch: each claim marks its own treasure on the server. */
	@Test
	public void twoTreasuresHeardInOneBatchAreBothClaimed() {
		OtherTarget.set("AKITA");
		BeaconManager beacons = BeaconManager.getInstanceForApplication(mApp);
		// Notifiers already registered are remembered, because the manager belongs to the whole
		// process and may still hold notifiers from an earlier test; the wait and the batch reach
		// only the ones this service adds.
		List<RangeNotifier> earlier = new ArrayList<>(beacons.getRangingNotifiers());
		ServiceController<BeaconIntentService> service = Robolectric.buildService(BeaconIntentService.class).create().startCommand(0, 1);
		assertTrue(AppHost.settle(() -> beacons.getRangingNotifiers().size() > earlier.size(), 10000));
		List<Beacon> batch = Arrays.asList(heard(1, 1), heard(1, 2));
		// both claims are queued before either runs, as on a busy pool
		List<Runnable> queued = new ArrayList<>();
		// While the executor is overridden, async tasks are put in the list instead of running;
		// after the override is lifted, both are run on the real pool, so the two claims are
		// pending at the same time.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		for (RangeNotifier n : new ArrayList<>(beacons.getRangingNotifiers())) {
			if (!earlier.contains(n)) {
				n.didRangeBeaconsInRegion(batch, new Region("iBeacon", null, null, null));
			}
		}
		ShadowPausedAsyncTask.overrideExecutor(null);
		queued.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		// Only posts carrying this app's UUID count, and the list is rebuilt on each poll, so a
		// claim counted once is not counted again.
		String uuid = new AppSetting(mApp).UUID();
		List<String> claimed = new ArrayList<>();
		AppHost.settle(() -> {
			claimed.clear();
			StubServer.store().posts("/api/treasure/set").stream().filter(p -> uuid.equals(p.get("uuid")))
					.forEach(p -> claimed.add(p.get("item_id")));
			return claimed.size() >= 2;
		}, 10000);
		assertTrue(claimed.toString(), claimed.containsAll(Arrays.asList("TR001", "TR002")));
		// the beacon manager is the process's: the service lets it go, as the system would stop it
		service.destroy();
	}

	/**
	 * The hunt from its top screen: the message, the map, the beacon that opens the radar, the
	 * radar's levels as the signal grows, and the tap that takes the treasure.
	 */
	@Test
	public void mapBeaconOpensTheRadarAndATapTakesTheTreasure() {
		OtherTarget.set("AKITA");
		// The hunt's top screen is started directly, without the app's top screen.
		JDSTreasureTopActivity top = AppHost.start(new Intent(mApp, JDSTreasureTopActivity.class));
		assertTrue(AppHost.settle(() -> AppHost.texts(top).contains("善光寺周辺に隠された3つのお宝を探そう！"), 10000));
		// not yet registered: the question page opens once
		Intent question = AppHost.nextStarted();
		assertEquals(JDSTreasureQuestionActivity.class.getName(), question.getComponent().getClassName());
		// RESULT_OK answers the question page as registered, so the test carries on past it.
		shadowOf(top).receiveResult(question, Activity.RESULT_OK, null);

		// how to play: the usage page
		top.findViewById(R.id.frame_usage).performClick();
		JDSTreasureUsageActivity usage = AppHost.start(AppHost.nextStarted());
		// The usage page loads the URL resource into its web view, and its title text is checked.
		assertEquals(mApp.getString(R.string.url_treasure_usage), shadowOf((WebView) usage.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(AppHost.texts(usage).contains("遊び方"));

		top.findViewById(R.id.frame_find_treasure).performClick();
		Intent toMap = AppHost.nextStarted();
		assertEquals(JDSTreasureMapActivity.class.getName(), toMap.getComponent().getClassName());
		AppHost.start(toMap);
		AppHost.settle(500);
		// a beacon of another app's UUID is no treasure; Joyama Park's beacon opens the radar
		scan(ibeacon("11111111-2222-3333-4444-555555555555", 1, 2, -59), -60);
		// The foreign beacon starts no activity, so the queue is still empty here.
		assertEquals(null, shadowOf(mApp).peekNextStartedActivity());
		scan(ibeacon(UUID, 1, 2, -59), -60);
		Intent radarIntent = AppHost.nextStarted();
		assertEquals(JDSTreasureRadarActivity.class.getName(), radarIntent.getComponent().getClassName());

		JDSTreasureRadarActivity radar = AppHost.start(radarIntent);
		// Waits for the treasure icon to become visible and to get its image before any signal is
		// fed.
		assertTrue(AppHost.settle(() -> radar.findViewById(R.id.imageview_treasure_icon).getAlpha() > 0
				&& ((JDSTreasureRadarIconView) radar.findViewById(R.id.imageview_treasure_icon)).getDrawable() != null, 10000));
		JDSTreasureRadarWaveView wave = radar.findViewById(R.id.view_wave);
		// Each strength is scanned five times before the level is read. The text shows (rssi +
		// 100) * 100 / 60 in integer math, so -90 gives 16, -80 gives 33 and -50 gives 83.
		int[] rssis = {-90, -80, -50};
		JDSTreasureRadarLevel[] levels = {JDSTreasureRadarLevel.Low, JDSTreasureRadarLevel.Middle, JDSTreasureRadarLevel.High};
		for (int i = 0; i < rssis.length; i++) {
			for (int n = 0; n < 5; n++) {
				scan(ibeacon(UUID, 1, 2, -59), rssis[i]);
			}
			assertEquals(levels[i], wave.Level());
			int signal = (rssis[i] + 100) * 100 / 60;
			assertEquals("電波の強さ " + signal, ((TextView) radar.findViewById(R.id.textview_distance)).getText().toString());
		}
		// the icon moves through the signals heard, to the strong one; a tap on it takes the treasure
		JDSTreasureRadarIconView icon = radar.findViewById(R.id.imageview_treasure_icon);
		// Polls in real time, for at most nine seconds, until the icon's position maps to a signal
		// of 80 or more, which the -50 scans reach (83).
		long end = System.currentTimeMillis() + 9000;
		while (icon.YPos2Signal() < 80 && System.currentTimeMillis() < end) {
			poll(100);
		}
		radar.findViewById(R.id.imageview_treasure_icon).performClick();
		assertTrue(AppHost.settle(() -> shadowOf(mApp).peekNextStartedActivity() != null, 10000));
		// The tap shows a toast and opens the detail of the found treasure, and the server
		// receives its claim.
		assertEquals("お宝を見つけました", ShadowToast.getTextOfLatestToast());
		Intent detail = AppHost.nextStarted();
		assertEquals(JDSTreasureDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("TR002", detail.getStringExtra("ITEM_ID"));
		assertEquals("TR002", last("/api/treasure/set").get("item_id"));
	}

	/** Runs the main looper's clock for that long, as the screen's polling sees it. */
	private static void poll(long ms) {
		// Each round moves the looper clock 16 ms and also sleeps 16 ms of wall time, so code that
		// reads either clock sees time pass; the loop ends by wall time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop keeps going until the time is up.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** One advertisement heard by the LE scan the app runs. */
	static void scan(byte[] record, int rssi) {
		BluetoothAdapter adapter;
		try {
			// Reads the private adapter field of the JDSBLEManager singleton through reflection;
			// null means the app never set up its scan, and the assertion below fails.
			Field f = JDSBLEManager.class.getDeclaredField("mAdapter");
			f.setAccessible(true);
			adapter = (BluetoothAdapter) f.get(JDSBLEManager.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		assertNotNull("no LE scan", adapter);
		// Every registered LE scan callback gets the record with a null device; afterwards the
		// main looper runs the work they posted.
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			cb.onLeScan(null, rssi, record);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A beacon of this test's UUID as the scanner hears it. */
	private static Beacon heard(int major, int minor) {
		// Parses with the same layout the beacon service uses, at a signal of -62 and the current
		// time.
		return new BeaconParser().setBeaconLayout(BeaconIntentService.IBEACON_FORMAT)
				.fromScanData(ibeacon(UUID, major, minor, -59), -62, null, System.currentTimeMillis());
	}

	/** An iBeacon advertisement: flags, then Apple's manufacturer data with UUID, major, minor and power. */
	static byte[] ibeacon(String uuid, int major, int minor, int txPower) {
		// Fills a 62-byte array. The nine fixed head bytes come first, then the 16 UUID bytes at 9
		// to 24. After them come major and minor in big-endian order at 25-26 and 27-28, and the
		// power byte at 29; the rest stay zero. For major 1, b[25] is 0 and b[26] is 1.
		byte[] b = new byte[62];
		byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
		System.arraycopy(head, 0, b, 0, head.length);
		String hex = uuid.replace("-", "");
		// Reads two hex digits per byte once the dashes are removed; a UUID with fewer than 32 hex
		// digits makes substring throw.
		for (int i = 0; i < 16; i++) {
			b[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		// Only the low 16 bits survive the two byte casts, so a major of 65536 is stored as 0 and
		// 0.
		b[25] = (byte) (major >> 8);
		b[26] = (byte) major;
		b[27] = (byte) (minor >> 8);
		b[28] = (byte) minor;
		b[29] = (byte) txPower;
		return b;
	}

	private Notification notification() {
		// Returns the newest of all posted notifications, or null when none has been posted yet.
		List<Notification> all = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private static java.util.Map<String, String> last(String path) {
		// Returns the newest post to that path; with no posts at all, get(-1) throws.
		List<java.util.Map<String, String>> posts = StubServer.store().posts(path);
		return posts.get(posts.size() - 1);
	}
}
