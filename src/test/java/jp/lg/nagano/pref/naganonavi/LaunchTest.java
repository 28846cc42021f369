/*
 * Checks that the Nagano build's splash screen shows one content view and starts MainActivity only
 * after one second, with clear-top and single-top flags. It does this by stepping Robolectric's
 * main looper clock.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.draralor.kikaku.jorudanstyle.activity.launch.LaunchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsSplashThenOpensTheLauncherAfterOneSecond() {
		assertEquals(JDSBuildConfig.BuildTarget.Nagano, JDSBuildConfig.BUILD_TARGET);
		// setup() runs the activity through create, start and resume, so its delayed start gets
		// scheduled.
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());

		// At 900 ms nothing has started. The next 200 ms takes the clock to 1100 ms, past one
		// second, so the start must appear then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The whole flag value is compared, so no other flag may be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
	}
}
