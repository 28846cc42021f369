/*
 * Drives the app's first screens in Robolectric, from the launch screen through the terms gate and
 * the start chain of dialogs, questionnaire and config to a loaded top screen. launch() advances
 * the main looper past the splash and starts the screen it asked for. nextScreen() drains the
 * started intents until one belongs to the app's own package, so system requests such as the
 * permission prompt are dropped. answer() taps the newest alert dialog. Each child screen's result
 * is handed back to the main screen with receiveResult, and the chain then goes on. The tests
 * check what each step leaves in AppSetting.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.draralor.kikaku.jorudanstyle.activity.launch.LaunchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import stubs.server.StubServer;

/** The start from the splash through the terms gate and the start chain to the top screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class StartTest {

	/**
	 * Application from the Robolectric environment, used to resolve resources and to read and
	 * write AppSetting.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Runs before the application is read, so every test starts with the server prepared;
		// page, questionnaire, config and weather checks later rely on it answering.
		AppHost.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** The splash, then the screen it opens a second later. */
	private static MainActivity launch() {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// The splash opens the next screen only after a second of main-looper time, so without
		// this idle nextStarted() would have nothing to return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The intent the splash asked for is turned into a running MainActivity.
		return AppHost.start(AppHost.nextStarted());
	}

	/** Taps the button of the dialog the chain shows now, and returns its title. */
	private static String answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails at once if the chain has no dialog up, rather than clicking one already dismissed.
		assertTrue(dialog.isShowing());
		String title = String.valueOf(shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		// Lets the chain react for 100 ms, which is when the next dialog appears for the following
		// answer() call to read.
		AppHost.settle(100);
		return title;
	}

	private static String requested(Intent intent) {
		// A missing intent comes back as null, so callers can compare it directly with
		// assertEquals or assertNull.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The next screen the app asks for within the time (the permission request is not a screen of the app). */
	private static Intent nextScreen(long ms) {
		// One-element array because the lambda can only capture effectively final locals; it
		// carries the found intent out.
		Intent[] next = new Intent[1];
		AppHost.settle(() -> {
			// Each poll drains the whole queue; intents for other packages are discarded, not kept
			// for later calls.
			for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
				// Intents with no component are skipped as well as those for foreign packages.
				if (i.getComponent() != null && i.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					next[0] = i;
					return true;
				}
			}
			// Nothing of ours yet; if the time runs out next[0] stays null and the caller gets
			// null.
			return false;
		}, ms);
		return next[0];
	}

	@Test
	public void firstStartGoesThroughTheTermsAndTheChainToTheTopScreenWithTheServersData() throws Exception {
		MainActivity main = launch();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// The right drawer stays locked closed while the terms are unaccepted; the third test sees
		// it unlocked once they are accepted.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.RIGHT));

		// The terms screen is already requested when launch() returns, so no waiting time is
		// given.
		Intent tosIntent = nextScreen(0);
		assertEquals(TosActivity.class.getName(), requested(tosIntent));
		TosActivity tos = AppHost.start(tosIntent);
		WebView page = tos.findViewById(R.id.WebView);
		assertEquals(app.getString(R.string.url_tos), shadowOf(page).getLastLoadedUrl());
		// offline at first: the page is asked again five seconds later, and the screen is not held meanwhile
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", app.getString(R.string.url_tos));
		// Zero right after the error shows the reload is delayed rather than immediate.
		assertEquals(0, shadowOf(page).getReloadInvocations());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, shadowOf(page).getReloadInvocations());
		assertTrue(AppHost.loadPage(page).contains("利用規約"));
		assertTrue(AppHost.texts(tos).contains("同意する"));
		tos.findViewById(R.id.TosButtonOK).performClick();
		// Accepting finishes the screen and stores the consent flag checked next.
		assertTrue(tos.isFinishing());
		assertTrue(new AppSetting(app).ConfirmKiyaku());
		// The main screen only continues its chain once it receives the terms screen's result.
		shadowOf(main).receiveResult(tosIntent, shadowOf(tos).getResultCode(), null);

		// Play services (the stand-in has them), then the location permission, the GPS log and push dialogs
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// The system permission dialog is not shown here, so the grant is delivered directly to
		// the activity.
		main.onRequestPermissionsResult(CommonActivity.PERMISSION_REQUEST_CODE_LOCATION,
				new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		// The GPS log dialog comes before the push dialog; each answer() reads the latest dialog,
		// so the order of these calls must match.
		assertEquals(app.getString(R.string.title_gps_confirm), answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(app.getString(R.string.title_push_confirm), answer(DialogInterface.BUTTON_POSITIVE));
		// Accepting the GPS log stores state 1; declining it in the third test stores 2.
		assertEquals(1, new AppSetting(app).sendGPSState());
		assertTrue(new AppSetting(app).IsPush());

		// the server has a questionnaire waiting for this new user
		Intent questionIntent = nextScreen(5000);
		assertEquals(QuestionActivity.class.getName(), requested(questionIntent));
		QuestionActivity question = AppHost.start(questionIntent);
		WebView questionPage = question.findViewById(R.id.WebView);
		String uuid = new AppSetting(app).UUID();
		assertTrue(shadowOf(questionPage).getLastLoadedUrl().startsWith(app.getString(R.string.url_question_view)));
		// The questionnaire URL carries this install's stored UUID as its last parameter.
		assertTrue(shadowOf(questionPage).getLastLoadedUrl().endsWith("&uuid=" + uuid));
		question.findViewById(R.id.button_global_close).performClick();
		// Closing returns the questionnaire's result, which resumes the chain.
		shadowOf(main).receiveResult(questionIntent, shadowOf(question).getResultCode(), null);

		// file cleanup and the app config from the server end the chain
		assertTrue(AppHost.settle(() -> main.InitialStateGet() == CommonUtil.State.Complete, 10000));
		// The cleanup records the version name it ran for.
		assertEquals(CommonUtil.getVersionName(app), new AppSetting(app).FileCleanupAppVersion());
		assertTrue(JDSAppConfigManager.getInstance().Data().mOriginalOnlineMapTileServerMap.get("ja-JP").contains("/tile/ja-JP/"));

		// the top screen, laid out and in front, loads its banners and today's weather
		AppHost.focus(main);
		assertTrue(AppHost.settle(() -> AppHost.texts(main).contains("善光寺"), 10000));
		assertTrue(AppHost.texts(main).contains("長野市の天気"));
		// The expected temperature is fetched from the same hourly weather URL for the station 長野.
		JSONArray hours = new JSONObject(JDSNetworkUtil.getStringFromURL(
				app.getString(R.string.url_hour_weather) + "strEki=" + JDSNetworkUtil.encodeURL("長野"))).getJSONArray("results");
		// Only the entry whose weather_hour equals the current hour is checked, e.g. at 14:30 only
		// weather_hour 14; if none matches, the loop asserts nothing.
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (int i = 0; i < hours.length(); i++) {
			if (hours.getJSONObject(i).getInt("weather_hour") == now) {
				assertTrue(AppHost.texts(main).contains(hours.getJSONObject(i).getInt("temperture") + "℃"));
			}
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_weather_mini2_tenki_icon).getVisibility());
	}

	@Test
	public void refusingTheTermsLeavesTheAppAndTheGateComesBackOnTheNextStart() {
		MainActivity main = launch();
		TosActivity tos = AppHost.start(nextScreen(0));
		AppHost.loadPage((WebView) tos.findViewById(R.id.WebView));
		tos.findViewById(R.id.TosButtonNg).performClick();
		// Refusing moves the task to the back without finishing the screen, leaving consent unset
		// and the chain still Processing.
		assertTrue(shadowOf(tos).isTaskMovedToBack());
		assertFalse(tos.isFinishing());
		assertFalse(new AppSetting(app).ConfirmKiyaku());
		assertEquals(CommonUtil.State.Processing, main.InitialStateGet());
		// No location permission is requested before the terms are accepted.
		assertNull(shadowOf(main).getLastRequestedPermission());

		// Since consent was never saved, the next start shows the terms gate again.
		MainActivity again = launch();
		assertEquals(TosActivity.class.getName(), requested(nextScreen(0)));
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				((DrawerLayout) again.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.RIGHT));
	}

	@Test
	public void aReturningUserWhoDeclinesEverythingAndHasAnsweredTheQuestionnaireGoesStraightThrough() {
		AppSetting setting = new AppSetting(app);
		// With consent already stored, launch() skips the terms screen.
		setting.SetConfirmKiyaku(true);
		// the questionnaire page sent this user's answers on an earlier start
		HashMap<String, String> answers = new HashMap<>();
		answers.put("kind", "question");
		answers.put("uuid", setting.UUID());
		answers.put("age", "40");
		// Posting the answers beforehand means the server has no questionnaire waiting for this
		// UUID, which the final nextScreen check relies on.
		JDSNetworkUtil.postFormData(StubServer.BASE + "/page/question/answer", answers);

		MainActivity main = launch();
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
				((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.RIGHT));
		main.onRequestPermissionsResult(CommonActivity.PERMISSION_REQUEST_CODE_LOCATION,
				new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.title_gps_confirm), answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(app.getString(R.string.title_push_confirm), answer(DialogInterface.BUTTON_NEGATIVE));
		// Declining both dialogs stores GPS state 2; ConfirmPush records that the push question
		// was answered even though push stays off.
		assertEquals(2, setting.sendGPSState());
		assertTrue(setting.ConfirmPush());
		assertFalse(setting.IsPush());

		assertTrue(AppHost.settle(() -> main.InitialStateGet() == CommonUtil.State.Complete, 10000));
		// With the chain Complete, no screen of the app was requested, so the questionnaire was
		// skipped.
		assertNull(nextScreen(0));
	}
}
