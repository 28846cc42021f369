/*
 * Hosts a WebView whose URL, title and options come from the launching intent's extras. Each
 * onCreate variant sets the layout and then runs onNewIntent. onNewIntent finishes the activity
 * when no URL is given and keeps the current page for a web-return intent. Otherwise it applies
 * the title and close button, resets cookies, configures the view and its clients, and loads the
 * URL. The installed clients end the loading state when a page finishes or fails, and a client set
 * through WebViewClientSet is asked first on each navigation.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

public class WebViewActivity extends CommonActivity {

	/**
	 * Extra keys read from the intent; for the three ENABLE keys only the presence of the key
	 * matters, never its value.
	 */
	public final static String KEY_URL						= "URL";
	public final static String KEY_TITLE					= "TITLE";
	public final static String KEY_ENABLE_CLOSE				= "ENABLE_CLOSE";
	public final static String KEY_ENABLE_GPS				= "ENABLE_GPS";
	public final static String KEY_ENABLE_PROGRESS_BAR		= "ENABLE_PROGRESS_HORIZON_BAR";

	/**
	 * Optional client asked before the built-in navigation rules; while it is null those rules
	 * alone decide.
	 */
	private WebViewClient mWebViewClient;

	/**
	 * Set only when ProgressDialogInit creates a dialog and otherwise stays null, which
	 * ProgressDialogDismiss checks for.
	 */
	private JDSProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState, int layoutId, boolean enableMenu) {
		// The layout must be set before onNewIntent runs, because onNewIntent looks up its views
		// by id.
		super.onCreate(savedInstanceState, layoutId, enableMenu);
		onNewIntent(getIntent());
	}

	/**
	 * 内部でsuper[CommonActivity].onCreate()を呼ばないので注意!!後述のonCreate(Bundle, int)を変わりに呼ぶ
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_webview);
		onNewIntent(getIntent());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState, int layoutID) {
		super.onCreate(savedInstanceState, layoutID);
		onNewIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogManager.d("");
		CookieOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogManager.d("");
		CookieOnPause();
	}

	/**
	 * WebViewのデフォルトとして動作させる
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LogManager.d("");
		// The bundle reads below take this intent's extras, except from a web-return intent,
		// which keeps the current page.
		if (StringUtil.isEqualIgnoreCase(intent.getScheme(), "web-return") == false) {
			setIntent(intent);
		}

		// Read from whichever intent is current after the setIntent step above.
		String URL = BundleGetURL();
		if (StringUtil.isEmpty(URL)) {
			LogManager.d("URL is empty");
			finish();
		} else {
			LogManager.d(URL);
			
			// An intent with the web-return scheme keeps the current page and settings and
			// triggers no reload. The URL check above reads the kept intent, not this one, so an
			// empty launch URL finishes the activity even here.
			if(StringUtil.isEqualIgnoreCase(intent.getScheme(), "web-return") == true) {
				// scheme(web-return）の場合は何もしない
				LogManager.d("scheme is <web-return>.");
			} else {
				// 設定
				String title		= BundleGetTitle();
				if (StringUtil.isEmpty(title) == false) {
					((TextView) findViewById(R.id.TitleTextView)).setText(title);
				}
				boolean enableClose	= BundleGetEnableClose();
				if (enableClose == true) {
					findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);
					findViewById(R.id.button_global_back).setVisibility(View.GONE);
					findViewById(R.id.button_global_close).setVisibility(View.VISIBLE);
					// Turning on the close extra swaps the back button for a close button labelled
					// with a cross and the close string.
					String closeText = "× " + getString(R.string.common_close);
					((TextView) findViewById(R.id.button_global_close)).setText(closeText);
				}

				// The cookie sync manager is created on this path, and onCreate runs it before
				// onResume calls getInstance for startSync.
				CookieInit();
				WebView webView = (WebView) findViewById(R.id.webView);
				// Passing true also clears disk-cached files, so each new intent loads its page
				// from the network.
				webView.clearCache(true);
				WebViewInitSetting(webView);
				WebViewInitClient(webView);
				WebViewInitChromeClient(webView);
				ProgressDialogInit();
				((JDSWebView)webView).SwipeInit((SwipeRefreshLayout)findViewById(R.id.layout_swipe));
				webView.loadUrl(URL);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			WebView webView = (WebView) findViewById(R.id.webView);
			// Back first steps through page history; super is skipped then, so the activity stays
			// open until no history is left.
			if (webView.canGoBack() == true) {
				webView.goBack();
				return false;
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lets subclasses install their own navigation handler. It is read on every URL load, so
	 * setting it after the page loads still takes effect.
	 */
	protected void WebViewClientSet(WebViewClient client) {
		mWebViewClient = client;
	}

	protected WebViewClient WebViewClient() {
		return mWebViewClient;
	}

	/*****************************************************************

	 private

	 *****************************************************************/

	private String BundleGetURL() {
		// Falls back to the lowercase key "url" when "URL" is missing or empty.
		String URL = JDSBundleUtil.getString(getIntent().getExtras(), KEY_URL);
		if (StringUtil.isEmpty(URL)) {
			URL = JDSBundleUtil.getString(getIntent().getExtras(), "url");
		}

		return URL;
	}

	private String BundleGetTitle() {
		String title = JDSBundleUtil.getString(getIntent().getExtras(), KEY_TITLE);
		return title;
	}


	private boolean BundleGetEnableGPS() {
		Bundle bundle = getIntent().getExtras();
		boolean res = false;

		// GPS needs both the extra and a granted fine-location permission; if either is missing,
		// it stays off.
		if (bundle.containsKey(KEY_ENABLE_GPS)) {
			int permission = ContextCompat.checkSelfPermission(JDSApplicationManager.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
			if (permission == PackageManager.PERMISSION_GRANTED) {
				res = true;
			}
		}

		return res;
	}

	private boolean BundleGetEnableClose() {
		return getIntent().getExtras().containsKey(KEY_ENABLE_CLOSE);
	}

	private boolean BundleGetProgressDialog() {
        boolean ret = false;
		return ret;
	}

	private boolean BundleGetEnableProgressBar() {
		return getIntent().getExtras().containsKey(KEY_ENABLE_PROGRESS_BAR);
	}

	/** 
	 * Cookie初期化
	 */
	private void CookieInit() {
		CookieSyncManager.createInstance(this);

		CookieManager cookieMan = CookieManager.getInstance();
		cookieMan.setAcceptCookie(true);
		cookieMan.removeExpiredCookie();
	}

	private void CookieOnResume() {
		CookieSyncManager.getInstance().startSync();
	}
	private void CookieOnPause() {
		// Writes pending cookies to storage before the background sync stops, so cookies set on
		// the page outlast the pause.
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().stopSync();
	}

	private void WebViewInitSetting(WebView webView) {
		// Wide viewport with overview mode zooms the page out to fit the screen width; built-in
		// zoom gives pinch zoom, and its buttons are hidden below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// +-表示を非表示にする
		webView.getSettings().setDisplayZoomControls(false);
	}

	private void WebViewInitClient(WebView webView) {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				boolean NG = false;

				if (WebViewClient() == null || WebViewClient().shouldOverrideUrlLoading(webView, url) == false) {

					if (url.startsWith("http:") == true || url.startsWith("https:") == true) {
					} else {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// With no app for the scheme, the error is only printed and the page stays.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException exp) {
							exp.printStackTrace();
						}
						NG = true;
					}
				} else {
					NG = true;
				}

				return NG;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The page's own title goes into the header only when no title extra was given.
				if (StringUtil.isEmpty(BundleGetTitle()) == true) {
					WebViewSetTitle(view);
				}
				WebViewOnLoadFinished();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// エラーが発生しても読込中のままにならない
				LogManager.e("");
				WebViewOnLoadFinished();
			}
		});
	}

	private void WebViewInitChromeClient(WebView webView) {
		ProgressBar progressBar = null;

		// Without the extra the bar stays null, and the chrome client then skips progress updates.
		if (BundleGetEnableProgressBar() == true) {
			progressBar = (ProgressBar) findViewById(R.id.progressbar);
		}
		// App confirm dialogs are off here, so a JavaScript confirm falls back to the WebView's
		// own handling.
		WebViewUtil.setChromeClient(webView, this
				, BundleGetEnableGPS(), false, progressBar);
	}

	// タイトル
	private void WebViewSetTitle(WebView webView) {
		if (webView != null) {
			String title = webView.getTitle();
			if (StringUtil.isEmpty(title) == false) {
				LogManager.d(title);
				TextView textView = (TextView) findViewById(R.id.TitleTextView);
				if (textView != null) { 
					textView.setText(title);
				}
			}
		}
	}

	// WebView読み込み終了
	private void WebViewOnLoadFinished() {
		// Shared end-of-load step for the finish and error paths: it hides any progress dialog and
		// stops the pull-to-refresh spinner.
		ProgressDialogDismiss();
		((JDSWebView) findViewById(R.id.webView)).SwipeSetRefreshing(false);
	}

	// ProgressDialog
	private void ProgressDialogInit() {
		if (BundleGetProgressDialog() == true) {
			mProgressDialog = new JDSProgressDialog(this, true);
			mProgressDialog.show();
		}
	}
	private void ProgressDialogDismiss() {
		if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
			mProgressDialog.dismiss();
		}
	}
}
