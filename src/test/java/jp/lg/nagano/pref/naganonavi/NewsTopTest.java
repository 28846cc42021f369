/*
 * Runs the app as the YAMASHINA build target, with MainActivity2 as its launcher, and checks the
 * news top, its tabs, the menu dialog and the flyer list. The OtherTarget shadows supply the
 * target's name and its class names; tearDown restores the build's own target after each test.
 * open() carries the app from the splash through the start chain until the initial state is
 * Complete. Each test then clicks views, takes the Intent a click started from
 * AppHost.nextStarted, starts that screen with AppHost.start and polls for its content with
 * AppHost.settle under a time limit.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.draralor.kikaku.jorudanstyle.activity.flayer.Flyer2Activity;
import jp.draralor.kikaku.jorudanstyle.activity.flayer.Flyer2DetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.initial.InitialActivity;
import jp.draralor.kikaku.jorudanstyle.activity.launch.LaunchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.menu.MenuFragment2;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsSettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import stubs.server.StubServer;

/** The news top of the Yamashina build: MainActivity2 as its launcher, news, settings and flyers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class NewsTopTest {

	@After
	public void tearDown() {
		// Resets the static target name and class map, so a later test in this run does not
		// inherit the YAMASHINA switch or the launcher mapping.
		OtherTarget.clear();
	}

	/** Opens the app from the splash and goes through the top screen's start chain, saying yes to every question. */
	static <T extends InitialActivity> T open() {
		AppHost.server();
		// Location is granted before the splash is built, so the loop below only has to answer the
		// terms screen, the question screen and dialogs.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// Advancing the main looper's clock by one second lets the splash's delayed work run and
		// start the top screen, which the next line takes as the most recent started Intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// T is chosen by the caller's variable type, so the same chain returns a MainActivity2
		// here.
		T main = AppHost.start(AppHost.nextStarted());
		// The condition runs repeatedly and handles at most one step per pass: the terms screen,
		// the question screen, or a showing dialog with a positive button, in that order of
		// checks; it is true once main reports Complete, with a 20 second limit.
		AppHost.settle(() -> {
			Intent next = AppHost.nextStarted();
			// A missing Intent or one without a component gives an empty name, which matches
			// neither screen, so the pass falls through to the dialog check.
			String screen = next == null || next.getComponent() == null ? "" : next.getComponent().getClassName();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (screen.equals(TosActivity.class.getName())) {
				TosActivity tos = AppHost.start(next);
				AppHost.loadPage((WebView) tos.findViewById(R.id.WebView));
				tos.findViewById(R.id.TosButtonOK).performClick();
				// The terms screen runs as its own activity, so its result code is handed back to
				// main by hand, as the framework would on its return.
				shadowOf(main).receiveResult(next, shadowOf(tos).getResultCode(), null);
			} else if (screen.equals(QuestionActivity.class.getName())) {
				// The question screen is never started; main simply receives a canceled result for
				// it.
				shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
			} else if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			return main.InitialStateGet() == CommonUtil.State.Complete;
		}, 20000);
		// Repeats the condition as an assertion, so a timeout fails here and reports the state
		// that was reached.
		assertEquals(CommonUtil.State.Complete, main.InitialStateGet());
		return main;
	}

	@Test
	public void newsTopShowsTabsNewsFlyersMyNewsAndMails() {
		// Maps the class_launcher string to MainActivity2, so the name that string holds resolves
		// to that class through the ClassNames shadow.
		OtherTarget.set("YAMASHINA", R.string.class_launcher, MainActivity2.class);
		MainActivity2 top = open();
		ListView list = top.findViewById(R.id.listview_news);
		// The stub data gives four rows that mix news and flyers; row 0 is a news item and row 1 a
		// flyer.
		assertTrue(AppHost.settle(() -> list.getAdapter() != null && list.getCount() == 4, 10000));
		assertEquals(Arrays.asList("新着", "マイニュース", "観光", "防災", "観光サイト"), tabs(top));
		assertTrue(top.findViewById(R.id.button_news_category_1).isSelected());
		assertEquals("善光寺 御開帳の準備が始まりました", ((TextView) top.findViewById(R.id.textview_news_new)).getText().toString());

		// a news item opens the news detail, a flyer the flyer detail
		NewsDetailActivity news = AppHost.start(tap(list, 0));
		assertTrue(AppHost.settle(() -> AppHost.texts(news).contains("善光寺"), 10000));
		assertTrue(AppHost.texts(news).contains("門前町では準備が進んでいます。"));
		// Row 1 is checked for its target class before it is started, since a flyer row leads to
		// the flyer detail and not to the news detail.
		Intent flyer = tap(list, 1);
		assertEquals(Flyer2DetailActivity.class.getName(), flyer.getComponent().getClassName());
		Flyer2DetailActivity flyerDetail = AppHost.start(flyer);
		assertTrue(AppHost.settle(() -> AppHost.texts(flyerDetail).contains("松本城 夜桜会チラシ"), 10000));

		// My news without a setting opens the settings; with one it lists the chosen category
		top.findViewById(R.id.button_news_category_2).performClick();
		// With no saved choice, the my-news tab starts the settings screen instead of listing
		// anything.
		NewsSettingActivity setting = AppHost.start(AppHost.nextStarted());
		assertEquals("交通", ((TextView) setting.findViewById(R.id.textview_category3)).getText().toString());
		setting.findViewById(R.id.button_category1).performClick();
		setting.findViewById(R.id.button_ok).performClick();
		// OK stores the choice and finishes the settings screen, so the next click on the my-news
		// tab lists news.
		assertTrue(setting.isFinishing());
		top.findViewById(R.id.button_news_category_2).performClick();
		// Only the news item in the chosen category remains, which is the same item as row 0 of
		// the new-news tab.
		assertTrue(AppHost.settle(() -> list.getCount() == 1, 10000));
		assertEquals("善光寺 御開帳の準備が始まりました", ((NewsData) list.getItemAtPosition(0)).mTitle);

		// the disaster tab lists the mails, a mail opens its text
		top.findViewById(R.id.button_news_category_4).performClick();
		// The disaster tab shows its mails in a separate list view, not in listview_news.
		ListView mails = top.findViewById(R.id.listview);
		assertTrue(AppHost.settle(() -> mails.getAdapter() != null && mails.getCount() == 2, 10000));
		MailDetailActivity mail = AppHost.start(tap(mails, 0));
		assertTrue(AppHost.settle(() -> AppHost.texts(mail).contains("門前スタンプラリーを開催中です。"), 10000));

		// the web tab shows its page
		top.findViewById(R.id.button_news_category_5).performClick();
		WebView web = top.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(AppHost.loadPage(web).length() > 0);
	}

	@Test
	public void menuButtonShowsTheTop2MenuWithTopImageAndBanner() {
		OtherTarget.set("YAMASHINA", R.string.class_launcher, MainActivity2.class);
		MainActivity2 top = open();
		top.findViewById(R.id.layout_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The menu is a dialog fragment found by its tag; the idle before lets the fragment
		// transaction commit.
		MenuFragment2 menu = (MenuFragment2) top.getSupportFragmentManager().findFragmentByTag("menu_fragment");
		Dialog dialog = menu.getDialog();
		TextView banner = dialog.findViewById(R.id.textview_banner1);
		assertTrue(AppHost.settle(() -> banner.isShown() && dialog.findViewById(R.id.textview_topimage).isShown(), 10000));
		assertEquals("信州の観光情報はこちら", banner.getText().toString());
		// After loading, the banner and the top image are shown and the progress view is
		// INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.progress_top).getVisibility());
		banner.performClick();
		Intent web = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(StubServer.BASE + "/page/kanko", web.getDataString());
		dialog.findViewById(R.id.layout_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The menu button inside the dialog closes it; after the idle, the dialog is either
		// released or no longer showing.
		assertTrue(menu.getDialog() == null || !menu.getDialog().isShowing());
	}

	@Test
	public void flyerListOpensTheFlyer() {
		// Without class pairs only the target name changes; the flyer list is started directly,
		// with no start chain.
		OtherTarget.set("YAMASHINA");
		Flyer2Activity flyers = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Flyer2Activity.class));
		ListView list = flyers.findViewById(R.id.list_view);
		assertTrue(AppHost.settle(() -> list.getAdapter() != null, 10000));
		assertEquals(1, list.getCount());
		Flyer2DetailActivity detail = AppHost.start(tap(list, 0));
		assertTrue(AppHost.settle(() -> AppHost.texts(detail).contains("松本城 夜桜会チラシ"), 10000));
	}

	// Reads the tab ids button_news_category_1 to 16 by name; only VISIBLE tabs count, so tabs
	// that are INVISIBLE or GONE drop out and the list keeps screen order.
	private static List<String> tabs(MainActivity2 top) {
		List<String> res = new ArrayList<>();
		for (int i = 1; i <= 16; i++) {
			TextView tab = top.findViewById(top.getResources().getIdentifier("button_news_category_" + i, "id", top.getPackageName()));
			if (tab.getVisibility() == View.VISIBLE) {
				res.add(tab.getText().toString());
			}
		}
		return res;
	}

	/** Taps the row as a person does; returns the screen it asked for. */
	static Intent tap(ListView list, int position) {
		// The row view comes from the adapter with no view to reuse, and the position doubles as
		// the id, so the click listener sees the same row, position and id that a tap would give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return AppHost.nextStarted();
	}
}
