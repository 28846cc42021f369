package jp.lg.nagano.pref.naganonavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** What the tests and the start command share: the server stand-in, the main looper and the screens' texts. */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the server stand-in (once per run). */
	public static void server() {
		StubServer.ensureStarted();
	}

	/** Runs the main looper while the app's background loads answer, until the condition holds or the time is up. */
	public static boolean settle(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Runs the main looper for a while, for loads that give no sign when they are done. */
	public static void settle(long ms) {
		settle(() -> false, ms);
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the intent names, as the host would, up to the resumed screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a person sees on the screen, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> res = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), res);
		return res;
	}

	private static void collect(View view, List<String> res) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				res.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), res);
			}
		}
	}

	/** Gives the screen the window focus, as the host does once the screen is laid out on top. */
	public static void focus(Activity activity) {
		activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fetches the page the web view was last asked for, as the web view would, and on an answer
	 * tells its client the page finished. Returns the page's text, or null when the server gave none.
	 */
	public static String loadPage(android.webkit.WebView view) {
		String url = shadowOf(view).getLastLoadedUrl();
		String body;
		try {
			java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			if (con.getResponseCode() != 200) {
				return null;
			}
			try (java.io.InputStream in = con.getInputStream()) {
				body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			}
		} catch (java.io.IOException e) {
			return null;
		}
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		shadowOf(Looper.getMainLooper()).idle();
		return body.replaceAll("(?s)<script.*?</script>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	/**
	 * Forgets the file provider's roots, which it reads once per process from the storage folders:
	 * each test has a new external storage folder, as a new process on the device would.
	 */
	public static void freshFileProvider() {
		try {
			java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((java.util.Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a detail screen for the item, as the lists do (extra ITEM_ID), and waits until it shows the text. */
	public static <T extends Activity> T detail(Class<T> cls, String itemId, String shown) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("ITEM_ID", itemId);
		T activity = start(intent);
		org.junit.Assert.assertTrue(settle(() -> texts(activity).contains(shown), 5000));
		return activity;
	}

	/** What the start-up chain leaves before any map screen opens: the server, location granted, the app config (map tiles). */
	public static void mapReady() {
		server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager.getInstance().load(RuntimeEnvironment.getApplication());
	}
}
