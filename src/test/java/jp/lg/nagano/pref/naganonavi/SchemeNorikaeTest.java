package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.launch.LaunchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;

/** The "norikae" link of the Akita build: another app hands a route search to the running top screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class SchemeNorikaeTest {

	@After
	public void tearDown() {
		OtherTarget.clear();
	}

	/** The link as the other app sends it: to this app's top screen, which is already running. */
	private static Intent link() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("norikae://"));
		intent.putExtra("FROM_NAME", "善光寺");
		intent.putExtra("FROM_LATLON", "36.6614,138.1873");
		intent.putExtra("TO_NAME", "長野駅");
		intent.putExtra("TO_LATLON", "36.6431,138.1887");
		intent.putExtra("YEAR", 2025);
		intent.putExtra("MONTH", 4);
		intent.putExtra("DAY", 1);
		intent.putExtra("HOUR", 9);
		intent.putExtra("MIN", 30);
		intent.putExtra("TIME_TYPE", 1);
		// NORIKAE_RUN_MODE 1 is the extra that the first test's comment ties to searching at once.
		// The bare link lacks it.
		intent.putExtra("NORIKAE_RUN_MODE", 1);
		// resolveActivity shows that the manifest maps the norikae scheme to MainActivity. The
		// intent is then made explicit for that activity.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
		intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		// Single-top with clear-top delivers the link to the running top screen, which is why the
		// tests call onNewIntent instead of starting a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Test
	public void linkRunsTheRouteSearchFromItsStartGoalAndTime() {
		OtherTarget.set("AKITA");
		MainActivity main = NewsTopTest.open();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, link());
		Intent search = AppHost.nextStarted();
		assertEquals(NorikaeTouchActivity.class.getName(), search.getComponent().getClassName());

		// the run mode starts the search at once, from the link's start to its goal at its time
		AppHost.start(search);
		// The one-slot array keeps the intent found inside the settle condition. settle's own
		// result is asserted, so running out of its 10000 fails here.
		Intent[] result = new Intent[1];
		assertTrue(AppHost.settle(() -> (result[0] = AppHost.nextStarted()) != null, 10000));
		assertEquals(NorikaeMapActivity.class.getName(), result[0].getComponent().getClassName());
		assertEquals("善光寺", result[0].getStringExtra("FROM_NAME"));
		assertEquals("36.6614,138.1873", result[0].getStringExtra("FROM_LATLON"));
		assertEquals("長野駅", result[0].getStringExtra("TO_NAME"));
		assertEquals("36.6431,138.1887", result[0].getStringExtra("TO_LATLON"));
		// All six numbers arrive unchanged: 2025, 4, 1, 9, 30 and TIME_TYPE 1.
		assertEquals(Arrays.asList(2025, 4, 1, 9, 30, 1), Arrays.asList(result[0].getIntExtra("YEAR", 0), result[0].getIntExtra("MONTH", 0),
				result[0].getIntExtra("DAY", 0), result[0].getIntExtra("HOUR", 0), result[0].getIntExtra("MIN", 0), result[0].getIntExtra("TIME_TYPE", 0)));
	}

	/** A bare link, with nothing in it, opens the route search and leaves the search to the user. */
	@Test
	public void bareLinkOpensTheRouteSearchWithoutSearching() {
		OtherTarget.set("AKITA");
		MainActivity main = NewsTopTest.open();
		// replaceExtras with null drops every extra, leaving only the scheme, flags and component.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, link().replaceExtras((Bundle) null));
		Intent search = AppHost.nextStarted();
		assertEquals(NorikaeTouchActivity.class.getName(), search.getComponent().getClassName());

		NorikaeTouchActivity touch = AppHost.start(search);
		// The 2000 wait for a started intent only shows that no search happens once
		// isReadyMarkerBlock reports that the touch screen is ready.
		assertTrue(AppHost.settle(() -> touch.isReadyMarkerBlock, 10000));
		assertFalse(AppHost.settle(() -> AppHost.nextStarted() != null, 2000));
	}

	@Test
	public void linkIsIgnoredUntilTheTermsAreAccepted() {
		// This test goes through LaunchActivity instead of NewsTopTest.open, so the terms are not
		// accepted. A second of looper time lets it start MainActivity, and the loop drains every
		// intent started after that so the link is checked on an empty queue.
		AppHost.server();
		OtherTarget.set("AKITA");
		Robolectric.buildActivity(LaunchActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainActivity main = AppHost.start(AppHost.nextStarted());
		List<String> started = new ArrayList<>();
		for (Intent next = AppHost.nextStarted(); next != null; next = AppHost.nextStarted()) {
			started.add(String.valueOf(next.getComponent()));
		}
		// TosActivity among the drained intents shows the terms screen is still pending when the
		// link arrives.
		assertTrue(started.toString(), started.contains(new ComponentName(main, TosActivity.class).toString()));
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, link());
		assertNull(AppHost.nextStarted());
	}
}
