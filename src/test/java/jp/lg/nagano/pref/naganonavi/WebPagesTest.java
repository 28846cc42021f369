package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.guide.GuideActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.lg.nagano.pref.naganonavi.common.web.APPWebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class WebPagesTest {

	/** Opens the menu entry's screen and loads its page; returns the page's text. */
	private static String page(MainActivity main, int label, Class<? extends Activity> screen, int webViewId, String url) {
		// TopStart.menuTarget gives back the intent that the menu entry with this label starts,
		// without starting it.
		Intent intent = TopStart.menuTarget(main, label);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity activity = AppHost.start(intent);
		WebView view = activity.findViewById(webViewId);
		// The loaded URL must match exactly, query included, before the page is fetched.
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// AppHost.loadPage gives back the page text that the callers search for a heading.
		return AppHost.loadPage(view);
	}

	@Test
	public void menuPagesLoadTheirPageInTheWebView() {
		MainActivity main = TopStart.open();
		assertTrue(page(main, R.string.menu_kankoroute, WebViewActivity.class, R.id.webView, main.getString(R.string.url_kanko)).contains("観光情報"));
		assertTrue(page(main, R.string.menu_usage, GuideActivity.class, R.id.webView, main.getString(R.string.url_guide)).contains("使い方ガイド"));
		// TosActivity's WebView has the id R.id.WebView, not R.id.webView, which is why page()
		// takes the view id as a parameter.
		assertTrue(page(main, R.string.menu_kiyaku, TosActivity.class, R.id.WebView, main.getString(R.string.url_tos_etc)).contains("プライバシーポリシー"));
	}

	/**
	 * The page screen, still open, takes a new page with its title; a link that no app on the
	 * device opens leaves it on its page.
	 */
	@Test
	public void openPageScreenTakesANewPageAndKeepsItOnALinkNoAppOpens() {
		MainActivity main = TopStart.open();
		Intent kanko = TopStart.menuTarget(main, R.string.menu_kankoroute);
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// newIntent below reaches a running instance.
		ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, kanko).setup();
		WebView view = screen.get().findViewById(R.id.webView);
		String guide = main.getString(R.string.url_guide);
		// The running instance must load KEY_URL and show KEY_TITLE in its title bar without a new
		// activity being created.
		screen.newIntent(new Intent(kanko).putExtra(WebViewActivity.KEY_URL, guide).putExtra(WebViewActivity.KEY_TITLE, "使い方"));
		assertEquals(guide, shadowOf(view).getLastLoadedUrl());
		assertEquals("使い方", ((TextView) screen.get().findViewById(R.id.TitleTextView)).getText().toString());

		// With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
		// when nothing resolves the intent, as on a device with no app for the link.
		shadowOf(main.getApplication()).checkActivities(true);
		// The client returns true, so the link is consumed; the screen neither finishes nor loads
		// anything else, and the last URL stays the guide.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:info@example.jp"));
		assertFalse(screen.get().isFinishing());
		assertEquals(guide, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void inEnglishThePagesAreAskedInEnglish() {
		MainActivity main = TopStart.open();
		// In English the sightseeing URL is the Japanese one plus "?language_id=en-US", while the
		// guide and terms pages use their own _en string resources.
		assertTrue(page(main, R.string.menu_kankoroute, WebViewActivity.class, R.id.webView, main.getString(R.string.url_kanko) + "?language_id=en-US").contains("Sightseeing"));
		assertTrue(page(main, R.string.menu_usage, GuideActivity.class, R.id.webView, main.getString(R.string.url_guide_en)).contains("How to use"));
		assertTrue(page(main, R.string.menu_kiyaku, TosActivity.class, R.id.WebView, main.getString(R.string.url_tos_etc_en)).contains("Privacy policy"));
	}

	private static void assertOpened(Class<?> screen, String itemId) {
		// Takes the next intent the app started and checks its target screen and its ITEM_ID
		// extra.
		Intent next = AppHost.nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(itemId, next.getStringExtra("ITEM_ID"));
	}

	@Test
	public void photoSearchPageAndItsLinksToTheAppsScreens() {
		MainActivity main = TopStart.open();
		main.findViewById(R.id.button_weather_mini1).performClick();
		Intent intent = AppHost.nextStarted();
		assertEquals(APPWebViewActivity.class.getName(), intent.getComponent().getClassName());
		APPWebViewActivity web = AppHost.start(intent);
		WebView view = web.findViewById(R.id.webView);
		// Nothing is inserted between url_pic and "lang=", so any query separator has to come from
		// the url_pic string itself; the uuid is the one AppSetting reports.
		assertEquals(web.getString(R.string.url_pic) + "lang=ja-JP&uuid=" + new AppSetting(web).UUID(), shadowOf(view).getLastLoadedUrl());
		assertTrue(AppHost.loadPage(view).contains("写真投稿"));
		assertEquals(View.VISIBLE, web.findViewById(R.id.button_global_close).getVisibility());
		// The close button is shown with the label "× 閉じる" ("× Close").
		assertEquals("× 閉じる", ((TextView) web.findViewById(R.id.button_global_close)).getText().toString());

		WebViewClient client = shadowOf(view).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://LandmarkDetail?id=L0002"));
		assertOpened(LandmarkDetailActivity.class, "L0002");
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://LandmarkMap?id=L0003"));
		assertOpened(JDSLandmarkMapActivity.class, "L0003");
		// a spot the server doesn't know: the map opens with no spot on it
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://LandmarkMap?id=L9999"));
		JDSLandmarkMapActivity map = AppHost.start(AppHost.nextStarted());
		// SpotScreens.settle() runs before the checks so that the map's spot request has been
		// answered; an unknown id must leave the map open and empty rather than finish it.
		SpotScreens.settle();
		assertFalse(map.isFinishing());
		assertTrue(SpotScreens.spotTitles(SpotScreens.map(map)).isEmpty());
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://EventDetail?id=E0002"));
		assertOpened(EventDetailActivity.class, "E0002");
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://SpecialDetail?id=SP001"));
		assertOpened(SpecialDetailActivity.class, "SP001");
		// An ordinary page URL returns false, so the WebView loads it itself, and no activity is
		// started for it.
		assertFalse(client.shouldOverrideUrlLoading(view, web.getString(R.string.url_kanko)));
		assertEquals(null, AppHost.nextStarted());

		// The close link is consumed, finishes the screen and sets RESULT_OK as its result.
		assertTrue(client.shouldOverrideUrlLoading(view, "jstyle://WebViewClose"));
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
	}
}
