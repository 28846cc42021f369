package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewQRCameraActivity;
import jp.draralor.kikaku.jorudanstyle.activity.initial.InitialActivity;
import jp.draralor.kikaku.jorudanstyle.activity.launch.LaunchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity3;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureDetailActivity;
import stubs.server.StubServer;

/** Tops that ask for a login: the login page and its app commands, and the beacon top. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class LoginTopsTest {

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		AppHost.server();
		AppHost.freshFileProvider();
		shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() {
		OtherTarget.clear();
	}

	/**
	 * Hyogo's build: without a session the top opens the login page; its commands read a QR code,
	 * take a photo and scan for beacons, and each result goes back to the page in its URL.
	 */
	@Test
	public void loginPageRunsQrPhotoAndBeaconCommands() {
		OtherTarget.set("HYOGOEKENMIN");
		List<Intent> opened = new ArrayList<>();
		MainActivity top = open(opened);
		Intent login = find(opened, APPWebViewActivity.class);
		String uuid = new AppSetting(mApp).UUID();
		APPWebViewActivity web = AppHost.start(login);
		WebView view = web.findViewById(R.id.webView);
		String page = shadowOf(view).getLastLoadedUrl();
		assertTrue(page, page.startsWith(mApp.getString(R.string.url_login) + "timestamp="));
		assertTrue(page, page.endsWith("&os=Android&version=1.0.94&uuid=" + uuid));
		WebViewClient client = shadowOf(view).getWebViewClient();

		// QR code: the camera screen reads one, the page gets it back
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://QRCameraStart"));
		Intent camera = shadowOf(web).getNextStartedActivityForResult().intent;
		APPWebViewQRCameraActivity qr = AppHost.start(camera);
		try {
			StampRallyTest.scan(qr, "EKI0012");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertTrue(qr.isFinishing());
		shadowOf(web).receiveResult(camera, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		page = shadowOf(view).getLastLoadedUrl();
		assertTrue(page, page.endsWith("&uuid=" + uuid + "&action=qrcameraresult&errorcode=0&data=EKI0012"));

		// photo: the camera app writes to the shared folder; a saved picture that can't be read
		// goes back as an upload error naming the file
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://PhotoSelect?type=camera"));
		Intent capture = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.toString(), output.toString().matches(
				"content://jp.lg.nagano.pref.naganonavi.fileprovider/external_share/" + uuid + "-\\d+\\.jpg"));
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://PhotoSelect?type=saved"));
		Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none/1")));
		page = shadowOf(view).getLastLoadedUrl();
		assertTrue(page, page.matches(".*&action=photoselectresult&errorcode=101&data=" + uuid + "%2d\\d+"));
		// a readable picture goes to the page's own address as a JPEG named after the file
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(mApp.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://PhotoSelect?type=saved"));
		pick = shadowOf(web).getNextStartedActivityForResult().intent;
		shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(AppHost.settle(() -> shadowOf(view).getLastLoadedUrl().contains("errorcode=0"), 10000));
		List<Map<String, String>> uploads = StubServer.store().posts("/page/login");
		Map<String, String> upload = uploads.get(uploads.size() - 1);
		assertEquals(uuid, upload.get("uuid"));
		assertEquals("saved", upload.get("type"));
		assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("&data=" + upload.get("imgfile").replace("-", "%2d")));
		assertTrue(upload.toString(), Integer.parseInt(upload.get("imgfile_bytes")) > 100);

		// beacons: the nearest one heard within the scan time goes back with major, minor and RSSI
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://BLEScan"));
		TreasureHuntTest.scan(TreasureHuntTest.ibeacon(TreasureHuntTest.UUID, 1, 2, -59), -80);
		TreasureHuntTest.scan(TreasureHuntTest.ibeacon(TreasureHuntTest.UUID, 1, 3, -59), -64);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		page = shadowOf(view).getLastLoadedUrl();
		assertTrue(page, page.endsWith("&action=bleresult&errorcode=0&data=1&data2=3&data3=%2d64"));

		// the person logs in on the page; the page closes itself and the session holds
		post(StubServer.BASE + "/page/login/submit", "uuid=" + uuid);
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://WebViewClose"));
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
	}

	/** Hyogo's web page whose server refuses the photo: the page is told the upload failed, not that it succeeded. */
	@Test
	public void photoTheServerRefusesGoesBackAsAnUploadError() {
		OtherTarget.set("HYOGOEKENMIN");
		String base = StubServer.BASE + "/page/nosuch?";
		APPWebViewActivity web = AppHost.start(new Intent(mApp, APPWebViewActivity.class)
				.putExtra(APPWebViewActivity.KEY_URL_BASE, base).putExtra("URL", base));
		WebView view = web.findViewById(R.id.webView);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(mApp.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jstyle://PhotoSelect?type=saved"));
		Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
		shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(AppHost.settle(() -> shadowOf(view).getLastLoadedUrl().contains("action=photoselectresult"), 10000));
		String page = shadowOf(view).getLastLoadedUrl();
		assertTrue(page, page.contains("&action=photoselectresult&errorcode=101&data="));
	}

	/**
	 * The beacon top (MainActivity3 as the build's launcher, Akita's treasure hunt): the treasures
	 * to find are loaded, and the beacon of one heard near enough takes it and opens its detail.
	 */
	@Test
	public void beaconTopTakesTheTreasureItHears() {
		OtherTarget.set("AKITA", R.string.class_launcher, MainActivity3.class);
		List<Intent> opened = new ArrayList<>();
		MainActivity3 top = open(opened);
		// no session yet: the login page is opened over the top
		find(opened, APPWebViewActivity.class);
		AppHost.settle(1000);
		// the first of the three treasures: every loaded one can be heard, not only the last
		TreasureHuntTest.scan(TreasureHuntTest.ibeacon(TreasureHuntTest.UUID, 1, 1, -59), -70);
		assertTrue(AppHost.settle(() -> shadowOf(mApp).peekNextStartedActivity() != null, 10000));
		assertEquals("お宝を見つけました", ShadowToast.getTextOfLatestToast());
		Intent detail = AppHost.nextStarted();
		assertEquals(JDSTreasureDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("TR001", detail.getStringExtra("ITEM_ID"));
		JDSTreasureDetailActivity screen = AppHost.start(detail);
		assertTrue(AppHost.settle(() -> AppHost.texts(screen).contains("山門のお宝"), 10000));

		// back on the top screen, the hunt goes on for the treasures still to find
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(top);
		AppHost.settle(1000);
		TreasureHuntTest.scan(TreasureHuntTest.ibeacon(TreasureHuntTest.UUID, 1, 2, -59), -70);
		assertTrue(AppHost.settle(() -> shadowOf(mApp).peekNextStartedActivity() != null, 10000));
		assertEquals("TR002", AppHost.nextStarted().getStringExtra("ITEM_ID"));
	}

	/**
	 * Opens the app from the splash and goes through the top screen's start chain, saying yes to
	 * every question; the other screens the app opened meanwhile are kept in opened.
	 */
	private static <T extends InitialActivity> T open(List<Intent> opened) {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		T main = AppHost.start(AppHost.nextStarted());
		AppHost.settle(() -> {
			Intent next = AppHost.nextStarted();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(TosActivity.class.getName())) {
				TosActivity tos = AppHost.start(next);
				AppHost.loadPage((WebView) tos.findViewById(R.id.WebView));
				tos.findViewById(R.id.TosButtonOK).performClick();
				shadowOf(main).receiveResult(next, shadowOf(tos).getResultCode(), null);
			} else if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(QuestionActivity.class.getName())) {
				shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
			} else if (next != null) {
				opened.add(next);
			} else if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			return main.InitialStateGet() == CommonUtil.State.Complete;
		}, 20000);
		assertEquals(CommonUtil.State.Complete, main.InitialStateGet());
		AppHost.settle(500);
		for (Intent next; (next = AppHost.nextStarted()) != null;) {
			opened.add(next);
		}
		return main;
	}

	private static Intent find(List<Intent> opened, Class<?> screen) {
		for (Intent i : opened) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
				return i;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " not opened: " + opened);
	}

	/** A form post, as the page's form sends it. */
	private static void post(String url, String body) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.getOutputStream().write(body.getBytes("UTF-8"));
			assertEquals(200, con.getResponseCode());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
