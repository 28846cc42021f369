/*
 * A rounded overlay panel that shows a titled WebView page and starts out hidden. open makes it
 * visible, stores the activity used for launching external intents, colours the header, sets up
 * and loads the WebView, and starts cookie syncing. close reverses this by hiding the panel,
 * flushing and stopping cookie sync, and blanking the page. Link handling passes each URL first to
 * an optional client set by a subclass. http and https links load in place, and any other scheme
 * is handed to the system as a view intent. Load-finished and error hooks are protected so a
 * subclass can add to them, and by default they stop the swipe-refresh spinner.
 */
package jp.lg.nagano.pref.naganonavi.common.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.draralor.kikaku.jorudanstyle.common.JDSWebView;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.lg.nagano.pref.naganonavi.R;

public class APPWebLayout extends FrameLayout {

    /**
     * Assigned in open and used to launch view intents for non-web links, so it is null until open
     * has run.
     */
    private Activity mActivity;
    /**
     * An optional client supplied through WebViewClientSet that gets the first say over each URL
     * the page navigates to.
     */
    private WebViewClient mWebViewClient;

	public APPWebLayout(Context context) {
		super(context);
		init(context);
	}

	public APPWebLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public APPWebLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors end here, so the inflated content, the hidden state and the back
	 * handler are the same however the view is created.
	 */
	private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_layout_webview, this,true);

        // The panel stays hidden until open is called.
        setVisibility(View.GONE);

        // Gives the main container a white rounded background; 12 is passed to the same utility
        // that UIInit later calls with 3 for the header.
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                findViewById(R.id.layout_main),
                getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), 12,
                UIUtil.CournerRadiusLarge(), 0, 0);
        // The back control closes the panel in the same way as an outside call to close.
        findViewById(R.id.layout_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
	}

    /**
     * Order matters here: the header is styled, then the page is set up and loaded, and only after
     * that is cookie sync started.
     */
    public void open(Activity activity, int headerColor, String name, String URL) {
        setVisibility(View.VISIBLE);
        mActivity = activity;

        // --------------------------------------------------
        // UI
        // --------------------------------------------------
        UIInit(headerColor, name);

        // --------------------------------------------------
        // WebView
        // --------------------------------------------------
        WebViewInit(URL);

        // --------------------------------------------------
        // Cookie
        // --------------------------------------------------
        CookieOnResume();
    }

    /**
     * Relies on open having run first, because CookieOnPause uses the CookieSyncManager instance
     * that CookieOnResume creates. Loading about:blank stops the old page so it no longer runs or
     * shows while the panel is hidden.
     */
    public void close() {
        setVisibility(View.GONE);

        // --------------------------------------------------
        // Cookie
        // --------------------------------------------------
        CookieOnPause();

        ((WebView)findViewById(R.id.webView)).loadUrl("about:blank");
    }

    private void UIInit(int headerColor, String name) {
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                findViewById(R.id.layout_header),
                headerColor, headerColor, 3,
                UIUtil.CournerRadiusLarge(), 0, 0);

        ((JDSTextView)findViewById(R.id.textview_title)).setText(name);
    }

    /**
     * With an empty URL this only logs, but open still leaves the panel visible, with the title
     * shown and the old content in place.
     */
    private void WebViewInit(String URL) {
        if(StringUtil.isEmpty(URL)){
            LogManager.d("URL is empty");
        } else {
            // --------------------------------------------------
            // Cookie
            // --------------------------------------------------
            // （WebViewを作成する前）
            CookieInit();

            WebView webView = (WebView)findViewById(R.id.webView);

            // Passing true clears disk-cached files as well as memory, so every open fetches the
            // page again.
            webView.clearCache(true);

            WebViewInitSetting(webView);

            WebViewInitClient(webView);

            WebViewInitChromeClient(webView);

            // --------------------------------------------------
            // スワイプリフレッシュ
            // --------------------------------------------------
            ((JDSWebView)webView).SwipeInit((SwipeRefreshLayout)findViewById(R.id.layout_swipe));

            webView.loadUrl(URL);
        }
    }

    /**
     * createInstance is called before CookieManager is used, which is the pattern
     * CookieSyncManager expects on older platform releases.
     */
    private void CookieInit() {
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieMan = CookieManager.getInstance();

        cookieMan.setAcceptCookie(true);
        cookieMan.removeExpiredCookie();
    }

    private void CookieOnResume() {
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * sync writes in-memory cookies to storage before syncing stops, so cookies from the session
     * survive the panel being closed.
     */
    private void CookieOnPause() {
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Lets a subclass insert its own URL handling ahead of the built-in rules in
     * shouldOverrideUrlLoading.
     */
    protected void WebViewClientSet(WebViewClient webViewClient) {
        mWebViewClient = webViewClient;
    }

    protected WebViewClient WebViewClient() {
        return mWebViewClient;
    }

    private void WebViewInitSetting(WebView webView) {
        // --------------------------------------------------
        // JavaScriptの使用を許可する
        // --------------------------------------------------
        webView.getSettings().setJavaScriptEnabled(true);

        // --------------------------------------------------
        // HTMLのviewportメタタグを処理する
        // --------------------------------------------------
        webView.getSettings().setUseWideViewPort(true);

        // --------------------------------------------------
        // ページ読み込み時に表示域内に合わせる
        // --------------------------------------------------
        webView.getSettings().setLoadWithOverviewMode(true);

        // --------------------------------------------------
        // ズームコントローラの表示を許可する
        // --------------------------------------------------
        webView.getSettings().setBuiltInZoomControls(true);

        // --------------------------------------------------
        // デフォルトの拡大ボタン（＋と－）は非表示にする
        // --------------------------------------------------
        webView.getSettings().setDisplayZoomControls(false);

        // --------------------------------------------------
        // DOM Storageの使用を許可する
        // --------------------------------------------------
        webView.getSettings().setDomStorageEnabled(true);
    }

    private void WebViewInitClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;

                // 設定されたクライアントで処理済み
                if (WebViewClient() != null && WebViewClient().shouldOverrideUrlLoading(view, url)) {
                } else {
                    if(url.startsWith("http:") || url.startsWith("https:")) {
                        result = false;
                    } else {
                        // Intentを使って電話やメールを起動
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            mActivity.startActivity(intent);
                        } catch(Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Sends finished loads to the overridable hook, which stops the pull-to-refresh
                // spinner.
                WebViewOnLoadFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                LogManager.e("");
                WebViewOnReceivedError(webView, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Hands the progress bar to the chrome-client helper so it can show load progress.
     */
    private void WebViewInitChromeClient(WebView webView) {
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressbar);

        WebViewUtil.setChromeClient(webView, getContext(), true, false, progressBar);
    }

    /**
     * Stops the swipe spinner so a failed load does not leave it turning, which needs the layout's
     * WebView to be a JDSWebView.
     */
    protected void WebViewOnReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        ((JDSWebView)webView).SwipeSetRefreshing(false);
    }

    protected void WebViewOnLoadFinished(WebView webView, String url) {
        ((JDSWebView)webView).SwipeSetRefreshing(false);
    }
}
