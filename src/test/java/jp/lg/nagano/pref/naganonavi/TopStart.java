package jp.lg.nagano.pref.naganonavi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.draralor.kikaku.jorudanstyle.activity.launch.LaunchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomData;

/** The first start as a person goes through it, and the drawer menu of a screen. */
final class TopStart {

	private TopStart() {
	}

	/**
	 * Opens the app from the splash with the location permission granted, accepts the terms, says
	 * yes to the GPS log and push dialogs, leaves the start questionnaire, and returns the top
	 * screen once its start chain is complete.
	 */
	static MainActivity open() {
		AppHost.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainActivity main = AppHost.start(AppHost.nextStarted());
		long end = System.currentTimeMillis() + 20000;
		while (main.InitialStateGet() != CommonUtil.State.Complete && System.currentTimeMillis() < end) {
			AppHost.settle(50);
			Intent next = AppHost.nextStarted();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (next != null && next.getComponent().getClassName().equals(TosActivity.class.getName())) {
				TosActivity tos = AppHost.start(next);
				AppHost.loadPage((WebView) tos.findViewById(R.id.WebView));
				tos.findViewById(R.id.TosButtonOK).performClick();
				shadowOf(main).receiveResult(next, shadowOf(tos).getResultCode(), null);
			} else if (next != null && next.getComponent().getClassName().equals(QuestionActivity.class.getName())) {
				shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
			} else if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		if (main.InitialStateGet() != CommonUtil.State.Complete) {
			throw new AssertionError("start chain not complete");
		}
		while (AppHost.nextStarted() != null) {
			// what the top screen opened on its own is left aside
		}
		return main;
	}

	/** Picks the drawer menu entry with that label, as a tap on it does. */
	static void menu(CommonActivity screen, int labelId) {
		ListView list = screen.findViewById(R.id.drawer_list_view);
		for (int i = 0; i < list.getCount(); i++) {
			if (((CustomData) list.getItemAtPosition(i)).textId == labelId) {
				View row = list.getAdapter().getView(i, null, list);
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + screen.getString(labelId));
	}

	/** The screen the menu entry opened on top of the top screen: its intent. */
	static Intent menuTarget(CommonActivity screen, int labelId) {
		menu(screen, labelId);
		// the newest start comes first
		Intent target = AppHost.nextStarted();
		Intent top = AppHost.nextStarted();
		if (!MainActivity.class.getName().equals(top.getComponent().getClassName())) {
			throw new AssertionError("menu did not go back to the top first: " + top);
		}
		return target;
	}
}
