package jp.lg.nagano.pref.naganonavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command of the README: starts the server stand-in and the app under Robolectric as
 * its host does (the Application from the manifest, then the launcher activity), follows each
 * screen the app opens and prints the texts it shows. It answers nothing for the user, so it stops
 * at the first screen that waits for one (on a first start, the terms of use).
 */
public final class AppStart {

	/** Screens followed at most. */
	private static final int MAX_SCREENS = 10;

	private AppStart() {
	}

	public static void main(String[] args) {
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The run, in the Robolectric host (a device set to Japanese). */
	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "ja-rJP")
	public static class Run {

		@Test
		public void start() {
			AppHost.server();
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("application " + app.getClass().getName());
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			for (int i = 0; i < MAX_SCREENS && next != null; i++) {
				Activity screen = AppHost.start(next);
				next = nextScreen(app);
				if (next == null) {
					// nothing opened over it: it is the window in front
					AppHost.focus(screen);
				}
				show(screen);
				if (next == null) {
					next = nextScreen(app);
				}
			}
			System.out.println(next == null ? "(no further screen)" : "(stopped after " + MAX_SCREENS + " screens)");
		}

		/** Lets the app run for up to five seconds; the next screen of the app it asks for, or null. */
		private static Intent nextScreen(Application app) {
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				for (Intent intent = AppHost.nextStarted(); intent != null; intent = AppHost.nextStarted()) {
					if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
						return intent;
					}
					System.out.println("  asks " + intent.getAction());
				}
				AppHost.settle(50);
			}
			return null;
		}

		/** Prints the screen's name, its web pages (loaded as its web views would) and its texts. */
		private static void show(Activity screen) {
			System.out.println("== " + screen.getClass().getSimpleName());
			List<WebView> views = new ArrayList<>();
			webViews(screen.getWindow().getDecorView(), views);
			for (WebView view : views) {
				if (shadowOf(view).getLastLoadedUrl() != null) {
					System.out.println("  page " + shadowOf(view).getLastLoadedUrl());
					System.out.println("    " + AppHost.loadPage(view));
				}
			}
			for (String text : AppHost.texts(screen)) {
				System.out.println("  " + text.replace("\n", " "));
			}
		}

		private static void webViews(View view, List<WebView> res) {
			if (view instanceof WebView) {
				res.add((WebView) view);
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					webViews(((ViewGroup) view).getChildAt(i), res);
				}
			}
		}
	}
}
