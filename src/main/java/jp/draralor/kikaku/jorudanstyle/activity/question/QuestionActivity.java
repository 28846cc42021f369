package jp.draralor.kikaku.jorudanstyle.activity.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

public class QuestionActivity extends CommonActivity {

    private WebView mWebView;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_question);

        // The WebView must be set up before WebViewLoad calls loadUrl on mWebView.
        WebViewInit();
        boolean isLoad = WebViewLoad(BundleGetType());
        // Failure also ends with RESULT_OK, the same result the page's own close request gives.
        if (!isLoad) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        findViewById(R.id.button_global_close).setVisibility(View.VISIBLE);
        String closeText = "× " + getString(R.string.common_close);
        ((TextView)findViewById(R.id.button_global_close)).setText(closeText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("アンケート");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The "TYPE" extra must hold an ordinal of JDSQuestionUtil.Type: 0 selects Default and 1
     * selects WiFi.
     */
    private JDSQuestionUtil.Type BundleGetType() {
        Integer typeIndex = JDSBundleUtil.getInteger(getIntent().getExtras(), "TYPE");
        JDSQuestionUtil.Type res = JDSQuestionUtil.Type.values()[typeIndex];
        return res;
    }

    private void WebViewInit() {
        mWebView = (WebView) findViewById(R.id.WebView);
        mWebView.setWebViewClient(WebViewClient());

        // Clearing the cache here means each opening fetches the page again.
        mWebView.clearCache(true); //キャッシュ削除
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        WebViewUtil.setChromeClient(mWebView, this, false, true, null);
    }

    private final WebViewClient WebViewClient() {
        return new WebViewClient(){

            // Returning true for the close address keeps the WebView from loading it; every other
            // URL returns false and loads in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtil.isEmpty(url)) {
                    LogManager.d(url);
                }
                boolean result = false;
                if(StringUtil.isEqualIgnoreCase(url,"jstyle://WebViewClose")){
                    setResult(Activity.RESULT_OK);
                    finish();
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewSetTitle(view);
            }

            // Any reported load error ends the activity, logging only the error code.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogManager.e("[ERROR-CODE]" + errorCode);
                setResult(Activity.RESULT_OK);
                finish();
            }
        };
    }

    /**
     * Returns false, loading nothing, when the view URL for the type is empty or the stored UUID
     * is empty; otherwise it loads the URL and returns true.
     */
    private boolean WebViewLoad(JDSQuestionUtil.Type type) {
        boolean result = false;

        HashMap<JDSQuestionUtil.Type, String> URLMap = JDSQuestionUtil.URLMapView();
        String URL = URLMap.get(type);

        if(StringUtil.isEmpty(URL)){
            LogManager.w("URL is empty.");
            return false;
        }

        // Each parameter is appended with a leading '&'; the language is added only when it
        // differs from CommonUtil.LANGID_JP.
        String lang = CommonUtil.getRequestLanguageId();
        if(!CommonUtil.LANGID_JP.equals(lang)) {
            URL += "&language_id=" + lang;
        }

        AppSetting appSetting = new AppSetting(getApplicationContext());
        if(appSetting != null) {
            // The same UUID is sent twice, as user_id and as uuid; for a UUID of abc the tail
            // becomes &user_id=abc&uuid=abc.
            String userID = appSetting.UUID();
            if (!StringUtil.isEmpty(userID)) {
                URL += "&user_id=" + userID;
                URL += "&uuid=" + userID;
            } else {
                return false;
            }
        }

        mWebView.loadUrl(URL);
        LogManager.d("[URL]"+ URL);
        result = true;

        return result;
    }

    private void WebViewSetTitle(WebView webView) {
        if (webView != null) {
            String title = webView.getTitle();
            // An empty title leaves the header text as it was.
            if (!StringUtil.isEmpty(title)) {
                LogManager.d(title);

                TextView textView = (TextView) findViewById(R.id.textViewTitle);
                textView.setText(title);
            }
        }
    }
}
