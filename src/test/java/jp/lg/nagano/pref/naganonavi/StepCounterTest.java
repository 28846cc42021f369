/*
 * Exercises the step counter as the YAMASHINA build, chosen through the OtherTarget shadows. The
 * first test runs one sequence: the foreground service counts detector events, its notification
 * action switches to Google Fit and stops the service, and boot broadcasts restart the counter
 * only when Google Fit is not chosen. The sensor manager shadow, the activity manager's running
 * services list and AppSetting carry state between these steps. The second test converts a
 * hand-built Google Fit read result into per-day step entries. tearDown clears the chosen build
 * after each test.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity2;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepDataManager;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepFitAPIUtil;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorService;

/** The step counter of the YAMASHINA build: the sensor service, its notification, reboot and the Google Fit read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class StepCounterTest {

	// Application context used for system services and AppSetting.
	private final Context mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Resets the build chosen by OtherTarget.set so it does not carry into later tests.
		OtherTarget.clear();
	}

	@Test
	public void stepsAreCountedUntilTheNotificationSwitchesToGoogleFitAndABootStartsTheCounterOnlyWithoutIt() {
		Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
		ShadowSensorManager sensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
		// The detector must be registered before the service is created so the service has a
		// sensor to listen to.
		sensors.addSensor(detector);
		OtherTarget.set("YAMASHINA", R.string.class_launcher, MainActivity2.class);
		// Starting the app is what queues the counter service request that started() picks up
		// below.
		NewsTopTest.open();

		// the app start asked for the foreground counter; the system runs it
		ServiceController<JDSStepSensorService> counter = Robolectric.buildService(JDSStepSensorService.class, started())
				.create().startCommand(0, 1);
		Notification notification = shadowOf(counter.get()).getLastForegroundNotification();
		assertEquals("歩数計が動作中", notification.extras.getString(Notification.EXTRA_TITLE));
		// Three detector events, each of value 1, give the count 3 for today.
		for (int i = 0; i < 3; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[] {1f}).build());
		}
		assertEquals(3, JDSStepDataManager.getInstance().count(mApp, Calendar.getInstance()));

		// the notification's action: always Google Fit from now on, and the counter stops
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(mApp, JDSStepSensorService.class);
		ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
		// Lists the counter as running before the action fires; its stop request is then checked
		// with getNextStoppedService.
		shadowOf(am).setServices(Collections.singletonList(running));
		try {
			notification.actions[0].actionIntent.send();
		} catch (android.app.PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		AppHost.settle(100);
		assertTrue(new AppSetting(mApp).GoogleFitAlways());
		assertEquals(JDSStepSensorService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		counter.destroy();
		// Destroying the service removes its sensor listener.
		assertFalse(sensors.hasListener(counter.get()));

		// after a reboot the counter starts again only once Google Fit is no longer chosen
		shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.settle(100);
		// With Google Fit always chosen, the boot broadcast starts no counter.
		assertNull(started());
		new AppSetting(mApp).GoogleFitAlwaysSet(false);
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.settle(100);
		assertEquals(JDSStepSensorService.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void theGoogleFitAnswerGivesTheStepsOfEachDayThatHasData() {
		Calendar today = Calendar.getInstance();
		// Today is cut to midnight so the buckets below start on day boundaries.
		CalendarUtil.trimTime(today);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Builds the request for the span from yesterday's midnight to now.
		JDSStepFitAPIUtil.dataReadRequest(yesterday, Calendar.getInstance());

		// what Fit answers for that request: one bucket a day, the day without data has no set
		DataSource source = new DataSource.Builder().setAppPackageName("com.google.android.gms")
				.setDataType(DataType.TYPE_STEP_COUNT_DELTA).setType(DataSource.TYPE_DERIVED).setStreamName("estimated_steps").build();
		DataSet set = DataSet.create(source);
		// Both points go into yesterday's single set: 1200 + 34 = 1234 steps.
		for (int steps : new int[] {1200, 34}) {
			DataPoint point = set.createDataPoint();
			point.getValue(Field.FIELD_STEPS).setInt(steps);
			set.add(point);
		}
		// Milliseconds in one day: 86,400,000, the length of each bucket.
		long day = 24L * 60 * 60 * 1000;
		DataReadResult answer = new DataReadResult(Arrays.asList(
				new Bucket(yesterday.getTimeInMillis(), yesterday.getTimeInMillis() + day, Collections.singletonList(set)),
				new Bucket(today.getTimeInMillis(), today.getTimeInMillis() + day, Collections.<DataSet>emptyList())));

		List<HashMap<String, String>> steps = JDSStepFitAPIUtil.dataReadResult2Steps(answer);
		// Today's bucket has no data set, so only yesterday yields an entry.
		assertEquals(1, steps.size());
		assertEquals(CalendarUtil.stringNoLocalize(yesterday), steps.get(0).get(JDSStepDataManager.KEY_DATE));
		// The count is stored as a string of the summed steps.
		assertEquals("1234", steps.get(0).get(JDSStepDataManager.KEY_COUNT));
	}

	/** The step counter service the app last asked the system to start, or null. */
	private static Intent started() {
		Intent intent;
		// Drains the started services queue and returns the first counter intent; other services
		// taken off the queue on the way are discarded.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(JDSStepSensorService.class.getName())) {
				return intent;
			}
		}
		return null;
	}
}
