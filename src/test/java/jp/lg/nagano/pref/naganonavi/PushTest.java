/*
 * Checks push handling: registering this install's messaging token with the server, building
 * notifications from incoming messages and the screens a tap opens. deliver runs the app's
 * messaging service on a MESSAGING_EVENT Intent and returns every notification the
 * NotificationManager holds so far, not only the new one. tap fires the matching notification's
 * content intent and collects up to two started Intents. Notices and mails open the top and then
 * their detail screen; other types open only the top; with push switched off, no notification is
 * added.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.draralor.kikaku.jorudanstyle.activity.info.InfoDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.setting.SettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.push.JDSFirebaseMessagingService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class PushTest {

	@Test
	public void startRegistersThisInstallsTokenWithItsUuid() {
		MainActivity main = TopStart.open();
		AppSetting setting = new AppSetting(main);
		String token = FirebaseInstanceId.getInstance().getToken();
		// Registration runs in the background after the start, so the wait lasts until the stored
		// FCM id equals the current token.
		assertTrue(AppHost.settle(() -> token.equals(setting.GetPushFCMId()), 10000));
		// Posts to the push endpoint are filtered by this install's uuid, since other starts may
		// also post; the first match must carry the token and service type "1".
		List<Map<String, String>> sent = StubServer.store().posts("/api/push").stream()
				.filter(w -> setting.UUID().equals(w.get("uuid"))).collect(Collectors.toList());
		assertTrue(sent.size() >= 1);
		assertEquals(token, sent.get(0).get("PushDeviceId"));
		assertEquals("1", sent.get(0).get("PushServiceType"));
	}

	/** Hands a message to the app's messaging service as the host does; returns the notifications shown. */
	private static List<Notification> deliver(String headline, String id, String type) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
		intent.putExtra("from", "1234567890");
		intent.putExtra("headline", headline);
		intent.putExtra("original_id", id);
		intent.putExtra("type", type);
		// Builds the service, calls onCreate and then hands it the message Intent with flags 0 and
		// start id 1, as a real delivery would.
		Robolectric.buildService(JDSFirebaseMessagingService.class, intent).create().startCommand(0, 1);
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Taps the notification with that headline; returns the started screens, the first one first. */
	private static Intent[] tap(List<Notification> shown, String headline) throws PendingIntent.CanceledException {
		for (Notification n : shown) {
			if (headline.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
				n.contentIntent.send();
				// The first read gives the later-started screen; a second read, when present, is
				// the one started before it, so the pair is put back in start order.
				Intent last = AppHost.nextStarted();
				Intent first = AppHost.nextStarted();
				return first == null ? new Intent[] {last} : new Intent[] {first, last};
			}
		}
		// Fails the test when no shown notification's text equals the headline.
		throw new AssertionError("no notification " + headline);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeAndMailMessagesNotifyAndTheTapOpensTheTopThenTheirScreen() throws Exception {
		TopStart.open();
		// A notice message with id I0001 opens MainActivity and then InfoDetailActivity for that
		// notice.
		Intent[] opened = tap(deliver("お知らせがあります", "I0001", "oshirase:INFOITEM"), "お知らせがあります");
		assertEquals(2, opened.length);
		assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(InfoDetailActivity.class.getName(), opened[1].getComponent().getClassName());
		InfoDetailActivity info = AppHost.start(opened[1]);
		assertTrue(AppHost.settle(() -> text(info, R.id.InfoDetailTitle).length() > 0, 10000));
		assertEquals("アプリを更新しました", text(info, R.id.InfoDetailTitle));

		// A mail message with id M0002 opens the top and then the detail of that mail.
		opened = tap(deliver("防災メール", "M0002", "mailto:bousai"), "防災メール");
		assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(MailDetailActivity.class.getName(), opened[1].getComponent().getClassName());
		MailDetailActivity mail = AppHost.start(opened[1]);
		assertTrue(AppHost.settle(() -> text(mail, R.id.MailDetailTitle).length() > 0, 10000));
		assertEquals("スタンプラリーのご案内", text(mail, R.id.MailDetailTitle));
		assertEquals("門前スタンプラリーを開催中です。", text(mail, R.id.MailDetailMsg));
	}

	@Test
	public void otherTypesOpenOnlyTheTopAndWithPushOffNothingIsShown() throws Exception {
		MainActivity main = TopStart.open();
		Intent[] opened = tap(deliver("天気が変わります", "", "weather"), "天気が変わります");
		assertEquals(1, opened.length);
		assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
		// The mask keeps only the two flags being checked, so other flags on the Intent do not
		// affect the comparison; both must be set, so the top starts as a fresh task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened[0].getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

		SettingActivity setting = AppHost.start(TopStart.menuTarget(main, R.string.menu_setting));
		setting.findViewById(R.id.PushToggleButton).performClick();
		// The weather notification from before is still in the list, so a size of 1 means the
		// notice produced no new notification.
		assertEquals(1, deliver("お知らせがあります", "I0001", "oshirase:INFOITEM").size());
		// With no notification there is nothing to tap, and no screen is started.
		assertNull(AppHost.nextStarted());
	}
}
