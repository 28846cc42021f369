/*
 * Tests the stamp rally across build targets. Each test picks its target with OtherTarget.set,
 * through the shadows in @Config, and tearDown clears it. setUp reports a camera and grants camera
 * and storage, so the QR reader and PDF paths can run. Codes are encoded and decoded with zxing,
 * and the result goes straight into the barcode view's callback. The list is restarted through its
 * ActivityController so it reloads the stamp state. What the app sent is read back as the last
 * post StubServer.store() recorded for each path. The preference helpers act as a user would: a
 * value is set only if the preference's change listener accepts it, and rows and the OK button are
 * tapped through their views.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampQRActivity;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampStateActivity;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.regist.JDSStampRegistPreferenceActivity;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.subscribe.JDSStampSubscribePreferenceActivity;
import jp.draralor.kikaku.jorudanstyle.common.preference.JDSPreferenceButton;
import stubs.server.StubServer;

/** The stamp rally (a build with stamp_setting_key set): registration, QR stamps, the entry form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = {OtherTarget.class, OtherTarget.ClassNames.class})
public class StampRallyTest {

	// The application shared by setUp, the tests and the helpers.
	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		AppHost.server();
		AppHost.freshFileProvider();
		shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		// Clears the target so no test depends on the previous one's.
		OtherTarget.clear();
	}

	/**
	 * Yamaman's build: the group list, an attachment that asks for registration first, the
	 * registration, three stamps read from QR codes, the PDF attachment, and the entry form with
	 * the group's own questionnaire.
	 */
	@Test
	public void registerCollectThreeStampsAndApply() throws Exception {
		// In this build, registration uses gender and place fields, and the group adds its own
		// questionnaire to the entry form.
		OtherTarget.set("YAMAMAN");
		JDSStampGroupListActivity groups = AppHost.start(new Intent(mApp, JDSStampGroupListActivity.class));
		ListView groupList = groups.findViewById(R.id.special_group_list_view);
		assertTrue(AppHost.settle(() -> groupList.getAdapter() != null, 10000));
		assertEquals("長野市 門前スタンプラリー", rowTexts(groupList, 0).get(0));
		// buildActivity(...).setup() keeps the controller, so the list can later be put through
		// pause, stop, restart and resume to reload its state.
		ActivityController<JDSStampListActivity> list = Robolectric.buildActivity(JDSStampListActivity.class, tap(groupList, 0)).setup();
		ListView stamps = list.get().findViewById(R.id.special_list_view);
		assertTrue(AppHost.settle(() -> stamps.getAdapter() != null, 10000));
		assertEquals(3, stamps.getCount());
		// The register button shows because the group is not registered yet.
		assertEquals("+登録", ((Button) list.get().findViewById(R.id.button_regist)).getText().toString());

		// the attachment of an unregistered group leads to the registration
		ActivityController<JDSStampDetailActivity> detail = Robolectric.buildActivity(JDSStampDetailActivity.class, tap(stamps, 0)).setup();
		// The article's text shows only once the detail has loaded.
		assertTrue(AppHost.settle(() -> AppHost.texts(detail.get()).contains("善光寺"), 10000));
		detail.get().findViewById(R.id.ImageButtonShowFile).performClick();
		// Confirming the attachment of an unregistered group starts the registration screen
		// instead of opening the file.
		positive();
		JDSStampRegistPreferenceActivity regist = AppHost.start(AppHost.nextStarted());
		PreferenceFragment form = fragment(regist);
		// The list values "1" and "2" are chosen, but the server gets their labels as text01 and
		// text02, as the asserts below show.
		choose((ListPreference) form.findPreference(regist.getString(R.string.pref_key_stamp_gender)), "1");
		choose((ListPreference) form.findPreference(regist.getString(R.string.pref_key_stamp_place)), "2");
		press(form);
		// Registration ends by finishing the screen and showing a toast.
		assertTrue(AppHost.settle(regist::isFinishing, 10000));
		assertEquals("登録しました", ShadowToast.getTextOfLatestToast());
		// This post's _pre_id links the later entry to this registration.
		Map<String, String> pre = last("/api/stamp/preregist");
		assertEquals("女性", pre.get("text01"));
		assertEquals("海外", pre.get("text02"));

		// registered: the attachment is the PDF, shown by a PDF viewer through the file provider
		Intent pdfView = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "pdf.viewer.View";
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(pdfView, viewer);
		// Restarting the detail makes it reread the registration before the second tap.
		detail.pause().stop().restart().start().resume();
		detail.get().findViewById(R.id.ImageButtonShowFile).performClick();
		positive();
		// Using the last toast as the message shows why, if no viewer was started.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppHost.settle(() -> shadowOf(mApp).peekNextStartedActivity() != null, 10000));
		Intent shown = AppHost.nextStarted();
		assertEquals("application/pdf", shown.getType());
		assertEquals("content://jp.lg.nagano.pref.naganonavi.fileprovider/external_share/Temp.pdf", shown.getData().toString());
		File pdf = new File(Environment.getExternalStorageDirectory(), "ExternalShare/Temp.pdf");
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// Closes the detail before the stamp loop.
		detail.pause().stop().destroy();

		// three QR codes of the rally: each one a stamp
		for (String code : new String[] {"SCA001", "SCA002", "SCA003"}) {
			// Each round restarts the list so the button's label and state reload. The label stays
			// on reading a QR code until all three stamps are held.
			list.pause().stop().restart().start().resume();
			Button state = list.get().findViewById(R.id.button_state);
			assertEquals("+QRコードを読む", state.getText().toString());
			state.performClick();
			JDSStampQRActivity qr = AppHost.start(AppHost.nextStarted());
			scan(qr, code);
			assertEquals("スタンプを取得しました", ShadowToast.getTextOfLatestToast());
			// The QR screen finishes after each stamp it accepts.
			assertTrue(qr.isFinishing());
		}
		// Access posts can arrive after the toast, so the test waits until the third code's post
		// is recorded.
		assertTrue(AppHost.settle(() -> StubServer.store().posts("/api/stamp/access").stream()
				.anyMatch(w -> "SCA003".equals(w.get("code"))), 10000));
		list.pause().stop().restart().start().resume();
		// Building the third row fresh after the restart shows its QR mark, meaning the stamp
		// counts.
		assertEquals(View.VISIBLE, stamps.getAdapter().getView(2, null, stamps).findViewById(R.id.imageview_qr).getVisibility());

		// all stamps: the state screen lists them and leads to the entry form
		Button state = list.get().findViewById(R.id.button_state);
		// With every stamp held, the button changes to applying.
		assertEquals("+応募する", state.getText().toString());
		state.performClick();
		JDSStampStateActivity collected = AppHost.start(AppHost.nextStarted());
		ListView got = collected.findViewById(R.id.listview_stamp);
		assertTrue(AppHost.settle(() -> got.getAdapter() != null, 10000));
		assertEquals(3, got.getCount());
		collected.findViewById(R.id.button_subscribe).performClick();
		JDSStampSubscribePreferenceActivity subscribe = AppHost.start(AppHost.nextStarted());
		PreferenceFragment entry = fragment(subscribe);
		// Q1 belongs to the group's own questionnaire, which loads after the form opens, so the
		// test waits for it.
		assertTrue(AppHost.settle(() -> entry.findPreference("Q1") != null, 10000));
		type(entry, R.string.pref_key_stamp_name, "信州 太郎");
		type(entry, R.string.pref_key_stamp_home, "長野");
		type(entry, R.string.pref_key_stamp_tel, "0262000000");
		// The birth date is entered through the dialog its row opens, not through setText.
		clickRow(entry, entry.findPreference(subscribe.getString(R.string.pref_key_stamp_birth)));
		AlertDialog birth = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) birth.findViewById(R.id.edittext_year)).setText("1985");
		((EditText) birth.findViewById(R.id.edittext_month)).setText("4");
		birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The summary reads year/month, and the field is sent zero-padded: 1985 and 4 give
		// "198504" in text09 below.
		assertEquals("1985/4", entry.findPreference(subscribe.getString(R.string.pref_key_stamp_birth)).getSummary());
		choose((ListPreference) entry.findPreference("Q1"), "20");
		EditTextPreference comment = (EditTextPreference) entry.findPreference("Q2");
		// Q2 is set only if its listener accepts it, as its dialog would require.
		if (accepts(comment, "楽しかった")) {
			comment.setText("楽しかった");
		}
		press(entry);
		assertTrue(AppHost.settle(subscribe::isFinishing, 10000));
		assertEquals("応募しました", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = last("/api/stamp/appregist");
		assertEquals(pre.get("_pre_id"), sent.get("pre_id"));
		assertEquals("海外", sent.get("text02"));
		assertEquals("信州 太郎", sent.get("text05"));
		assertEquals("198504", sent.get("text09"));
		assertEquals("20", sent.get("text11"));
		assertEquals("楽しかった", sent.get("text12"));
		// Each code is followed by "@", its time and ";", in reading order, with a trailing
		// semicolon.
		assertTrue(sent.get("stamps").matches("SCA001@[0-9/: ]+;SCA002@[0-9/: ]+;SCA003@[0-9/: ]+;"));
	}

	/**
	 * A general build registers with the area list; a code of another rally and a code read twice
	 * add no stamp, and the fixed questionnaire's answers go out as text10 to text12.
	 */
	@Test
	public void foreignAndRepeatedCodesAddNoStampAndFixedAnswersAreSent() throws Exception {
		// This build registers with an area list instead of gender and place.
		OtherTarget.set("GENERAL");
		// Opens the list directly with the GROUP_ID and NUM extras.
		Intent toList = new Intent(mApp, JDSStampListActivity.class).putExtra("GROUP_ID", "SR001").putExtra("NUM", 3);
		ActivityController<JDSStampListActivity> list = Robolectric.buildActivity(JDSStampListActivity.class, toList).setup();
		ListView stamps = list.get().findViewById(R.id.special_list_view);
		assertTrue(AppHost.settle(() -> stamps.getAdapter() != null, 10000));
		list.get().findViewById(R.id.button_regist).performClick();
		JDSStampRegistPreferenceActivity regist = AppHost.start(AppHost.nextStarted());
		PreferenceFragment form = fragment(regist);
		choose((ListPreference) form.findPreference(regist.getString(R.string.pref_key_stamp_area)), "1");
		press(form);
		assertTrue(AppHost.settle(regist::isFinishing, 10000));
		// The area value "1" is sent as its label in text02.
		assertEquals("長野県外", last("/api/stamp/preregist").get("text02"));

		// Each pair is a code and its expected toast: a code of another rally, a new one, the same
		// one again, then two new ones. Only three stamps result.
		String[][] reads = {{"XYZ999", "このスタンプラリーのQRコードではありません"}, {"SCA001", "スタンプを取得しました"},
				{"SCA001", "このスタンプは取得済みです"}, {"SCA002", "スタンプを取得しました"}, {"SCA003", "スタンプを取得しました"}};
		for (String[] read : reads) {
			// Restarts the list each round so the QR button works from the current state.
			list.pause().stop().restart().start().resume();
			list.get().findViewById(R.id.button_state).performClick();
			scan(AppHost.start(AppHost.nextStarted()), read[0]);
			assertEquals(read[1], ShadowToast.getTextOfLatestToast());
		}
		// three stamps: the entry form
		list.pause().stop().restart().start().resume();
		assertEquals("+応募する", ((Button) list.get().findViewById(R.id.button_state)).getText().toString());
		Intent toSubscribe = new Intent(mApp, JDSStampSubscribePreferenceActivity.class).putExtra("GROUP_ID", "SR001");
		JDSStampSubscribePreferenceActivity subscribe = AppHost.start(toSubscribe);
		PreferenceFragment entry = fragment(subscribe);
		type(entry, R.string.pref_key_stamp_name, "信州 花子");
		type(entry, R.string.pref_key_stamp_home, "松本");
		type(entry, R.string.pref_key_stamp_tel, "0263000000");
		type(entry, R.string.pref_key_stamp_zipcode, "3900000");
		press(entry);
		// Pressing OK without an age gives this toast, and the form stays open.
		assertEquals("年齢を入力してください", ShadowToast.getTextOfLatestToast());
		type(entry, R.string.pref_key_stamp_age, "34");
		choose((ListPreference) entry.findPreference(subscribe.getString(R.string.pref_key_stamp_enquete1)), "2");
		choose((ListPreference) entry.findPreference(subscribe.getString(R.string.pref_key_stamp_enquete2)), "0");
		type(entry, R.string.pref_key_stamp_enquete3, "また来ます");
		press(entry);
		assertTrue(AppHost.settle(subscribe::isFinishing, 10000));
		Map<String, String> sent = last("/api/stamp/appregist");
		// The age goes to text09, the free text to text10, and the two list answers go as labels
		// to text11 and text12.
		assertEquals("34", sent.get("text09"));
		assertEquals("また来ます", sent.get("text10"));
		assertEquals("SNS", sent.get("text11"));
		assertEquals("観光", sent.get("text12"));
		assertTrue(sent.get("stamps").matches("SCA001@[0-9/: ]+;SCA002@[0-9/: ]+;SCA003@[0-9/: ]+;"));
	}

	/** The QR button waits for the stamp state: before it has loaded a tap does nothing, after it opens the reader. */
	@Test
	public void qrButtonOpensTheReaderOnlyOnceTheStampStateHasLoaded() {
		OtherTarget.set("GENERAL");
		// AsyncTasks are queued in held instead of run, so the stamp state never loads at first.
		ArrayDeque<Runnable> held = new ArrayDeque<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		JDSStampStateActivity state = AppHost.start(new Intent(mApp, JDSStampStateActivity.class).putExtra("GROUP_ID", "SR001"));
		state.findViewById(R.id.button_qr).performClick();
		// Before the state has loaded, the tap starts nothing.
		assertNull(shadowOf(mApp).peekNextStartedActivity());

		// Restores the default executor, runs the held tasks, then settles so their results reach
		// the main looper.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		AppHost.settle(0);
		state.findViewById(R.id.button_qr).performClick();
		Intent qr = AppHost.nextStarted();
		assertEquals(JDSStampQRActivity.class.getName(), qr.getComponent().getClassName());
		// The reader receives the group's stamp codes in the ARRAY extra.
		assertEquals(Arrays.asList("SCA001", "SCA002", "SCA003"), qr.getStringArrayListExtra("ARRAY"));
	}

	/** Hands the QR screen's camera view the code, as zxing decodes it from a camera frame. */
	static void scan(Activity screen, String text) throws Exception {
		// Encodes the text as a 200x200 QR code and paints it as black and white ARGB pixels.
		// Decoding that bitmap gives a real zxing Result, just as one decoded from a camera frame
		// would.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Result decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))));
		BarcodeView view = ((CompoundBarcodeView) screen.findViewById(R.id.barcodeView)).getBarcodeView();
		// The view's private callback is the only way in. A null means the screen is not waiting
		// for a code.
		Field field = BarcodeView.class.getDeclaredField("callback");
		field.setAccessible(true);
		BarcodeCallback callback = (BarcodeCallback) field.get(view);
		assertNotNull("the screen waits for no code", callback);
		// The result carries no source frame data.
		callback.barcodeResult(new BarcodeResult(decoded, null));
	}

	private static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling with 0 runs what the click posted.
		AppHost.settle(0);
	}

	private static PreferenceFragment fragment(Activity screen) {
		AppHost.settle(0);
		// The form is the PreferenceFragment at android.R.id.content. Settling first lets its
		// transaction be committed.
		return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Picks the value in the list dialog, as a tap on its entry does. */
	private static void choose(ListPreference pref, String value) {
		// A rejected value is left unset, as the dialog would leave it.
		if (accepts(pref, value)) {
			pref.setValue(value);
		}
	}

	/** What the preference's dialog asks before it keeps a new value. */
	private static boolean accepts(Preference pref, Object value) {
		Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
		// With no listener, any value is kept.
		return listener == null || listener.onPreferenceChange(pref, value);
	}

	private static void type(PreferenceFragment form, int keyId, String text) {
		EditTextPreference pref = (EditTextPreference) form.findPreference(form.getString(keyId));
		if (accepts(pref, text)) {
			pref.setText(text);
		}
	}

	/** Taps the form's row of the preference. */
	private static void clickRow(PreferenceFragment form, Preference pref) {
		// The form's rows are in its android.R.id.list, matched to the preference by identity.
		ListView list = form.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == pref) {
				// Clicking the row item routes to the preference's own click, which opens its
				// dialog.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				AppHost.settle(0);
				return;
			}
		}
		// Fails if the preference has no row in the form.
		throw new AssertionError("no row " + pref.getKey());
	}

	/** Taps the form's button. */
	private static void press(PreferenceFragment form) {
		JDSPreferenceButton button = (JDSPreferenceButton) form.findPreference("button_ok");
		ListView list = form.getView().findViewById(android.R.id.list);
		// Builds the button preference's view inside the list and clicks the R.id.button within
		// it.
		button.getView(null, list).findViewById(R.id.button).performClick();
	}

	private static Map<String, String> last(String path) {
		List<Map<String, String>> posts = StubServer.store().posts(path);
		// The most recent post to that path. This throws if nothing was posted there.
		return posts.get(posts.size() - 1);
	}

	static Intent tap(ListView list, int position) {
		// Builds the row fresh, clicks it as the list would, and returns what it started.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return AppHost.nextStarted();
	}

	static List<String> rowTexts(ListView list, int position) {
		List<String> res = new ArrayList<>();
		View row = list.getAdapter().getView(position, null, list);
		collect(row, res);
		return res;
	}

	// Walks the tree depth first, skipping hidden subtrees and empty TextViews, so texts come out
	// in layout order.
	private static void collect(View view, List<String> res) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			res.add(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), res);
			}
		}
	}
}
