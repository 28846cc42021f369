/*
 * Robolectric tests drive the special-article screens from the top screen's button, through the
 * group list and a group's article list, to an article, its related link and its attachment. At
 * each step the test reads the Intent the previous screen started, checks its target class and
 * extras, and then starts that same Intent through AppHost. This reaches each screen the way a tap
 * would. Before the attachment is tapped, the test sets the storage permission (granted or denied)
 * and whether a PDF viewer resolves, and those settings decide which attachment path the article
 * takes.
 */
package jp.lg.nagano.pref.naganonavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;

/** Special articles: groups, a group's articles, an article with its links and its attachment. */
@RunWith(RobolectricTestRunner.class)
public class SpecialsTest {

	/**
	 * Takes the next started Intent and fails unless it targets cls. The Intent is returned so the
	 * caller can check its extras and then start it.
	 */
	private static Intent started(Class<?> cls) {
		Intent next = AppHost.nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Opens an article straight from its ITEM_ID extra, skipping the group and list screens, for
	 * tests that need one given article.
	 */
	private static SpecialDetailActivity article(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class);
		intent.putExtra("ITEM_ID", id);
		return AppHost.start(intent);
	}

	/** Taps the attachment button and says OK to the question. */
	private static void openAttachment(SpecialDetailActivity screen) {
		// The click only counts once the button is enabled, so the test fails if it stays disabled
		// past 10000 ms.
		assertTrue(AppHost.settle(() -> screen.findViewById(R.id.ImageButtonShowFile).isEnabled(), 10000));
		screen.findViewById(R.id.ImageButtonShowFile).performClick();
		// Assumes the click put up a confirmation AlertDialog, and presses its positive button so
		// the caller sees the attachment's outcome next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Registers one ACTION_VIEW activity for type application/pdf with the shadow package manager,
	 * so a query for a PDF viewer finds it. The second test leaves this out to reach the no-reader
	 * toast.
	 */
	private static void pdfViewerInstalled() {
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setType("application/pdf");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "org.example.pdfviewer";
		viewer.activityInfo.name = "org.example.pdfviewer.ViewerActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
	}

	@Test
	public void groupsLeadToAnArticleWithItsLinksAndItsPdf() throws Exception {
		TopStart.open().findViewById(R.id.top_special_button).performClick();
		// started() checks that the tap aimed at the group list, and AppHost.start brings up
		// exactly that Intent.
		SpecialGroupListActivity groups = AppHost.start(started(SpecialGroupListActivity.class));
		ListView groupRows = groups.findViewById(R.id.special_group_list_view);
		// The adapter stays null until the groups have loaded. Waiting on it comes before counting
		// the two groups.
		assertTrue(AppHost.settle(() -> groupRows.getAdapter() != null, 10000));
		assertEquals(2, groupRows.getAdapter().getCount());
		// Taps the first group, which must pass GROUP_ID SG01 to the article list.
		shadowOf(groupRows).performItemClick(0);

		Intent group = started(SpecialListActivity.class);
		assertEquals("SG01", group.getStringExtra("GROUP_ID"));
		SpecialListActivity list = AppHost.start(group);
		ListView rows = list.findViewById(R.id.special_list_view);
		assertTrue(AppHost.settle(() -> rows.getAdapter() != null, 10000));
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(AppHost.texts(list).contains("Cherry blossom spots around the prefecture."));
		shadowOf(rows).performItemClick(0);

		SpecialDetailActivity detail = AppHost.start(started(SpecialDetailActivity.class));
		ListView links = detail.findViewById(R.id.link_listview);
		// The link list turns visible only after the article has loaded, so the wait is on
		// visibility and gets a longer bound of 15000 ms.
		assertTrue(AppHost.settle(() -> links.getVisibility() == View.VISIBLE, 15000));
		List<String> texts = AppHost.texts(detail);
		// Passing texts.toString() as the message lists every visible text when the title is
		// missing.
		assertTrue(texts.toString(), texts.contains("Takato Cherry Blossoms"));
		assertTrue(texts.contains("Related links"));
		assertTrue(texts.contains("Takato blossom report"));
		shadowOf(links).performItemClick(0);
		Intent link = started(WebViewActivity.class);
		// The link opens in the app's own WebViewActivity. The progress-bar extra is the string
		// "1", not a boolean.
		assertTrue(link.getStringExtra("URL").endsWith("/page/site?name=takato&lang=en-US"));
		assertEquals("1", link.getStringExtra("ENABLE_PROGRESS_HORIZON_BAR"));
		WebViewActivity page = AppHost.start(link);
		// The web screen must load exactly the URL the Intent carried.
		assertEquals(link.getStringExtra("URL"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// Granting storage and installing a viewer before the tap sends the attachment down the
		// PDF path: it is saved to external storage and handed out through a content URI.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		pdfViewerInstalled();
		openAttachment(detail);
		// Waits on the detail's own started activities, since the PDF is opened after a download.
		assertTrue(AppHost.settle(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000));
		Intent view = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The authority is the package name plus ".fileprovider", and the path
		// external_share/Temp.pdf corresponds to the file ExternalShare/Temp.pdf checked below.
		assertEquals("content://jp.lg.nagano.pref.naganonavi.fileprovider/external_share/Temp.pdf", view.getData().toString());
		// Without the read grant flag the viewer could not open the provider's URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File saved = new File(Environment.getExternalStorageDirectory(), "ExternalShare/Temp.pdf");
		// ISO-8859-1 maps each byte to one char, so the first four bytes compare with "%PDF" and
		// no decoding error can occur.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void attachmentOtherThanPdfOpensInTheWebViewAndAPdfNeedsAViewerAndStorage() {
		AppHost.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// SP002's attachment is not a PDF, so even with storage granted it opens in the web screen
		// at the image URL.
		SpecialDetailActivity poster = article("SP002");
		openAttachment(poster);
		assertTrue(AppHost.settle(() -> shadowOf(poster).peekNextStartedActivity() != null, 10000));
		assertTrue(started(WebViewActivity.class).getStringExtra("URL").endsWith("/img/special?hash=sp002-poster"));
		// the article's event opens its detail
		ListView events = poster.findViewById(R.id.special_event_list_view);
		// The event list shows only after the article loads, so it is tapped only after that.
		assertTrue(AppHost.settle(() -> events.getVisibility() == View.VISIBLE, 10000));
		shadowOf(events).performItemClick(0);
		// The event row passes its own id to the event detail as ITEM_ID.
		assertEquals("E0002", started(EventDetailActivity.class).getStringExtra("ITEM_ID"));

		// SP001's attachment is a PDF, but no viewer is registered in this test. The result is the
		// not-found toast and no started activity.
		SpecialDetailActivity leaflet = article("SP001");
		openAttachment(leaflet);
		assertTrue(AppHost.settle(() -> leaflet.getString(R.string.err_msg_pdf_reader_notfound).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(AppHost.nextStarted());

		// With storage denied, the attachment tap makes the screen request WRITE_EXTERNAL_STORAGE
		// instead of saving anything.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SpecialDetailActivity denied = article("SP003");
		openAttachment(denied);
		assertTrue(AppHost.settle(() -> shadowOf(denied).getLastRequestedPermission() != null, 5000));
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
		// The shadow only records the request, so the test hands the denial back itself with
		// request code 1002. The screen answers by finishing.
		denied.onRequestPermissionsResult(1002, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(denied.isFinishing());
	}

	/** A group the server has no entry for shows an empty list and takes the progress dialog away. */
	@Test
	public void aGroupWithoutEntriesShowsAnEmptyListAndNoProgress() {
		AppHost.server();
		Intent group = new Intent(RuntimeEnvironment.getApplication(), SpecialListActivity.class);
		group.putExtra("GROUP_ID", "SG99");
		SpecialListActivity list = AppHost.start(group);
		ListView rows = list.findViewById(R.id.special_list_view);
		// The test waits on the adapter and not on rows, because an empty result never produces a
		// row.
		assertTrue(AppHost.settle(() -> rows.getAdapter() != null, 10000));
		assertEquals(0, rows.getAdapter().getCount());
		// The latest dialog shown is the progress dialog, and it must be gone even though nothing
		// loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
