/*
 * Calls helper singletons and views directly rather than through a screen: speech, a site archive,
 * the stored number list, the language overlay, camera focus and zoom, process lifecycle
 * observers, a marquee view, a text watcher and a colour helper. Robolectric's shadows play the
 * system's part in each test. They fire the text-to-speech init callback and the camera's
 * autofocus callback, and they move the main looper's clock. The lifecycle test removes its
 * observer in finally so it is not left on the shared manager, and tearDown clears OtherTarget.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import jp.draralor.kikaku.jorudanstyle.common.Application;
import jp.draralor.kikaku.jorudanstyle.common.JDSColorUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSMarqueeTextView;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextWatcher;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextWatcherListener;
import jp.draralor.kikaku.jorudanstyle.common.camera.JDSCameraAutoFocusManager;
import jp.draralor.kikaku.jorudanstyle.common.camera.JDSCameraZoomManager;
import jp.draralor.kikaku.jorudanstyle.common.overlay_menu.APPOverlayChangeLanguage;
import jp.draralor.kikaku.jorudanstyle.common.phonenumber.JDSPhoneNumber64DataManager;
import jp.draralor.kikaku.jorudanstyle.common.processlifecycle.JDSProcessLifecycleManager;
import jp.draralor.kikaku.jorudanstyle.common.processlifecycle.JDSProcessLifecycleManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.textspeech.JDSTextSpeechManager;
import jp.draralor.kikaku.jorudanstyle.common.website_archive.JDSWebSiteArchiveManager;
import jp.draralor.kikaku.jorudanstyle.common.website_archive.JDSWebSiteArchiveManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.zip.JDSZipUtil;

/** Public helpers no screen calls yet, each called as its callers would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class SpareHelpersTest {

	// The Robolectric application context, used for the cache folder, for loading the number list
	// and for building views.
	private final Context mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		OtherTarget.clear();
	}

	@Test
	public void textIsSpokenInTheChosenLanguageOnceTheEngineIsReady() {
		// The observer records each init status. The engine reports init only when the test fires
		// the shadow's listener, here with SUCCESS.
		List<Integer> inits = new ArrayList<>();
		JDSTextSpeechManager speech = JDSTextSpeechManager.getInstance();
		speech.setObserver(inits::add);
		speech.init();
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(TextToSpeech.SUCCESS, (int) inits.get(0));

		// Japanese must be available in the shadow before start for the engine to end up with
		// Locale.JAPAN. release must shut the engine down.
		ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN);
		speech.setText("次は長野です");
		speech.start();
		assertEquals("次は長野です", shadowOf(engine).getLastSpokenText());
		assertEquals(Locale.JAPAN, shadowOf(engine).getCurrentLanguage());
		speech.release();
		assertTrue(shadowOf(engine).isShutdown());
	}

	@Test
	public void aSiteArchiveIsDownloadedAndUnpackedAndEntriesOutsideItAreSkipped() throws Exception {
		AppHost.server();
		JDSWebSiteArchiveManager archive = JDSWebSiteArchiveManager.getInstance();
		// The slot stays null until onDownloadComplete reports, which is what the settle condition
		// waits on. Progress callbacks are ignored.
		Boolean[] done = new Boolean[1];
		archive.ObserverSet(new JDSWebSiteArchiveManagerInterface() {
			@Override
			public void onDownloadComplete(Boolean success) {
				done[0] = success;
			}

			@Override
			public void onDownloadProgress(int total, int expected) {
			}
		});
		archive.Download("guide", archive.PathOnlineURL("guide"));
		assertTrue(AppHost.settle(() -> done[0] != null, 10000));
		assertTrue(done[0]);
		// After success the archive counts as usable, and its folder holds the Japanese and
		// English pages and a non-empty image.
		assertTrue(archive.PathArchiveIsEnable("guide"));
		File site = new File(archive.PathArchive("guide"));
		assertTrue(new String(Files.readAllBytes(new File(site, "index.html").toPath()), StandardCharsets.UTF_8).contains("使い方ガイド"));
		assertTrue(new String(Files.readAllBytes(new File(site, "en/index.html").toPath()), StandardCharsets.UTF_8).contains("How to use"));
		assertTrue(new File(site, "img/title.png").length() > 0);

		// an entry that points outside the folder is left out, the rest is unpacked
		File zip = new File(mApp.getCacheDir(), "bad.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// This entry's name climbs one folder up with "..", so written as named it would land
			// beside site in the cache folder. uncompress still returns true and writes only
			// inside.txt.
			out.putNextEntry(new ZipEntry("../outside.txt"));
			out.write(1);
			out.putNextEntry(new ZipEntry("inside.txt"));
			out.write(1);
		}
		File target = new File(mApp.getCacheDir(), "site");
		assertTrue(JDSZipUtil.uncompress(zip, target));
		assertTrue(new File(target, "inside.txt").exists());
		assertFalse(new File(mApp.getCacheDir(), "outside.txt").exists());
	}

	@Test
	public void theShortNumberListHoldsTheStoredNumbers() {
		AppHost.server();
		// load returns the numbers as strings, so the leading 0 of each checked number is kept.
		List<String> numbers = JDSPhoneNumber64DataManager.getInstance().load(mApp);
		assertTrue(numbers.contains("0262320111"));
		assertTrue(numbers.contains("0263322902"));
	}

	@Test
	public void theLanguageOverlayReportsTheChoiceAndFadesAway() {
		// A plain Activity hosts the overlay as its content view. start registers the callback
		// that layout_2's tap reports English to.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		APPOverlayChangeLanguage overlay = new APPOverlayChangeLanguage(screen);
		screen.setContentView(overlay);
		List<APPOverlayChangeLanguage.Type> chosen = new ArrayList<>();
		overlay.start(chosen::add);
		overlay.VisibleFadeIn(APPOverlayChangeLanguage.ANIM_DURATION);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.findViewById(R.id.layout_2).performClick();
		assertEquals(APPOverlayChangeLanguage.Type.English, chosen.get(0));
		overlay.VisibleFadeOut(APPOverlayChangeLanguage.ANIM_DURATION);
		// The fade-out ends in GONE only after the looper is idled for a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void theCameraFocusesAgainAndAgainAndZoomsInSteps() {
		// The shadow camera's parameters are set to allow zoom from 0 up to a maximum of 36.
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		params.set("zoom-supported", "true");
		params.set("max-zoom", 36);
		params.set("zoom", 0);
		camera.setParameters(params);

		// Autofocus goes from Focusing to Complete on the shadow's success callback. Three seconds
		// of looper time bring it back to Focusing, so focusing repeats until stop.
		JDSCameraAutoFocusManager focus = JDSCameraAutoFocusManager.getInstance();
		focus.start(camera);
		assertEquals(JDSCameraAutoFocusManager.State.Focusing, focus.state());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(JDSCameraAutoFocusManager.State.Complete, focus.state());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(JDSCameraAutoFocusManager.State.Focusing, focus.state());
		focus.stop();
		assertEquals(JDSCameraAutoFocusManager.State.Stopped, focus.state());

		JDSCameraZoomManager zoom = JDSCameraZoomManager.getInstance();
		zoom.init(camera);
		// Two zoomIn calls move from 0 to 4, so each step is 2. Three zoomOut calls from 4 would
		// give -2, but the zoom ends at 0, so it does not go below 0.
		zoom.zoomIn();
		zoom.zoomIn();
		assertEquals(4, camera.getParameters().getZoom());
		zoom.zoomOut();
		zoom.zoomOut();
		zoom.zoomOut();
		assertEquals(0, camera.getParameters().getZoom());
		zoom.stop();
		camera.release();
	}

	@Test
	public void inTheKobeKankyoBuildObserversHearWhenTheAppGoesToTheBackground() {
		// the process start as on a device: the lifecycle library's provider, then the Application
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
		// The KOBEKANKYO target is set before onCreate, so that onCreate runs as that build with
		// the lifecycle provider already set up.
		OtherTarget.set("KOBEKANKYO");
		((Application) mApp).onCreate();
		int[] stops = new int[1];
		JDSProcessLifecycleManagerInterface observer = () -> stops[0]++;
		JDSProcessLifecycleManager.getInstance().ObserverAdd(observer);
		try {
			ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// No stop is counted while the activity is resumed. The lifecycle library reports the
			// process stop only after a short delay, which the idle second after pause and stop
			// covers, giving one call.
			assertEquals(0, stops[0]);
			screen.pause().stop();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(1, stops[0]);
		} finally {
			JDSProcessLifecycleManager.getInstance().ObserverRemove(observer);
		}
	}

	@Test
	public void marqueeTextWatcherAndColour() {
		JDSMarqueeTextView marquee = new JDSMarqueeTextView(mApp);
		marquee.start();
		// start switches the ellipsis to MARQUEE and stop sets it back to END.
		assertEquals(TextUtils.TruncateAt.MARQUEE, marquee.getEllipsize());
		marquee.stop();
		assertEquals(TextUtils.TruncateAt.END, marquee.getEllipsize());

		EditText field = new EditText(mApp);
		List<String> after = new ArrayList<>();
		field.addTextChangedListener(new JDSTextWatcher(field, new JDSTextWatcherListener() {
			@Override
			public void beforeTextChanged(View view, CharSequence text, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(View view, CharSequence text, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(View view, Editable editable) {
				// The watcher passes the watched view to the listener, so view == field is true
				// and the first entry is "true 善光寺".
				after.add((view == field) + " " + editable);
			}
		}));
		field.setText("善光寺");
		assertEquals("true 善光寺", after.get(0));

		// The factor scales 255, not the old alpha: 0.5 gives 127 (0x7F) whatever the 0xAA was. A
		// factor of 2 gives 255 rather than 510, so the result is capped.
		assertEquals(0x7FFF0000, JDSColorUtil.setAlpha(0xAAFF0000, 0.5f));
		assertEquals(0xFF00FF00, JDSColorUtil.setAlpha(0x0000FF00, 2f));
	}
}
