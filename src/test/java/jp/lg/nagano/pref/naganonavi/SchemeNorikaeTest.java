package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;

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
		intent.putExtra("NORIKAE_RUN_MODE", 1);
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
		intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Test
	public void linkRunsTheRouteSearchFromItsStartGoalAndTime() {
		OtherTarget.set("AKITA");
		MainActivity main = TopStart.open();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, link());
		Intent search = AppHost.nextStarted();
		assertEquals(NorikaeTouchActivity.class.getName(), search.getComponent().getClassName());

		AppHost.start(search);
		Intent[] result = new Intent[1];
		assertTrue(AppHost.settle(() -> (result[0] = AppHost.nextStarted()) != null, 10000));
		assertEquals(NorikaeMapActivity.class.getName(), result[0].getComponent().getClassName());
		assertEquals("善光寺", result[0].getStringExtra("FROM_NAME"));
		assertEquals("長野駅", result[0].getStringExtra("TO_NAME"));
		System.out.println("H14 " + result[0].getExtras());
	}
}
