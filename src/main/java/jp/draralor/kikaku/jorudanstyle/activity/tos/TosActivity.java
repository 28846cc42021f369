/*
 * Shows the terms of service in a WebView in one of two modes. Started with a CONFIRM_TOS extra,
 * it hides back and menu navigation, retries on load errors, and shows agree and decline buttons
 * once a page finishes; the agree choice is saved through AppSetting. Without that extra it only
 * displays the terms page. The page URL is picked by request language from a separate resource set
 * for each mode, falling back to the default resource when the language-specific one is empty.
 */
package jp.draralor.kikaku.jorudanstyle.activity.tos;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSWebView;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/**
 * Tosアクティビティ
 */
public class TosActivity extends CommonActivity {

    boolean IsConfirmMode = false;

    /**
     * super.onCreate here is CommonActivity's overload that takes a layout id, so the lint check
     * for a missing framework super call is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_tos);

        // 確認モード判断
        Bundle b = getIntent().getExtras();
        if(b != null){
            // Only the presence of the key matters; its value is never read.
            if (b.containsKey("CONFIRM_TOS"))
                IsConfirmMode = true;
        }

        // 確認モードでは、戻るボタンとメニューボタンを非表示にする
        if(IsConfirmMode) {
            findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);
            MenuButtonCurrent().setVisibility(View.INVISIBLE);
        }

        // Tosボタン非表示
        (findViewById(R.id.TosButtonLayout)).setVisibility(View.GONE);

        // Swipe初期化
        JDSWebView jdswebView = (JDSWebView) findViewById(R.id.WebView);
        jdswebView.SwipeInit((SwipeRefreshLayout) findViewById(R.id.layout_swipe));

        // キャッシュクリア
        final WebView wv = (WebView) findViewById(R.id.WebView);
        // Clearing the cache, disk files included, makes each visit fetch the current terms rather
        // than a stored copy.
        wv.clearCache(true);
        wv.getSettings().setJavaScriptEnabled(true);

        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);

        // ChromeClient設定
        WebViewUtil.setChromeClient(wv, this, false, false, null);

        // URL遷移設定（クライアント）
        wv.setWebViewClient(new WebViewClient()
        {
            // 遷移はWebView内で行う
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets the WebView follow every link itself, so nothing opens in
                // an outside browser.
                return false;
            }

            // エラー発生
            @Override
            public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
            {
                // In confirm mode the buttons appear only after a page finishes loading, so errors
                // retry every 5 seconds. The retry is posted, so the UI thread stays free meanwhile.
                if(IsConfirmMode) {
                    wv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((JDSWebView) findViewById(R.id.WebView)).SwipeSetRefreshing(false);
                            wv.reload();
                        }
                    }, 5000);
                }
            }

            // Stops the pull-to-refresh spinner; onPageFinished can run more than once, and each
            // run sets the same button listeners again.
            @Override
            public void onPageFinished(WebView view, String url)
            {
                ((JDSWebView) findViewById(R.id.WebView)).SwipeSetRefreshing(false);
                // Tosボタン表示
                if(IsConfirmMode)
                    initConfirmButton();
            }
        });

        // URL取得
        String lang =  CommonUtil.getRequestLanguageId();
        // Later checks override earlier ones, so each language maps to one resource; the Japanese
        // default stays when no check matches, and Thai is used only when the build enables it.
        if(IsConfirmMode){
            int URLResID = R.string.url_tos;
            if(StringUtil.isEqual(lang, CommonUtil.LANGID_EN)) URLResID = R.string.url_tos_en;
            if(StringUtil.isEqual(lang, CommonUtil.LANGID_KO)) URLResID = R.string.url_tos_ko;
            if(StringUtil.isEqual(lang, CommonUtil.LANGID_ZN_CN)) URLResID = R.string.url_tos_hans;
            if(StringUtil.isEqual(lang, CommonUtil.LANGID_ZN_HK)) URLResID = R.string.url_tos_hant;
            if(JDSBuildConfig.isEnableTH())
                if(StringUtil.isEqual(lang, CommonUtil.LANGID_TH)) URLResID = R.string.url_tos_th;
            String URL = getString(URLResID);
            // A language resource left empty falls back to the default terms URL.
            if(StringUtil.isEmpty(URL))
                URL = getString(R.string.url_tos);
            wv.loadUrl(URL);
        }else{
            int URLResID = R.string.url_tos_etc;
            if(StringUtil.isEqual(lang, CommonUtil.LANGID_EN)) URLResID = R.string.url_tos_etc_en;
            if(StringUtil.isEqual(lang, CommonUtil.LANGID_KO)) URLResID = R.string.url_tos_etc_ko;
            if(StringUtil.isEqual(lang, CommonUtil.LANGID_ZN_CN)) URLResID = R.string.url_tos_etc_hans;
            if(StringUtil.isEqual(lang, CommonUtil.LANGID_ZN_HK)) URLResID = R.string.url_tos_etc_hant;
            if(JDSBuildConfig.isEnableTH())
                if(StringUtil.isEqual(lang, CommonUtil.LANGID_TH)) URLResID = R.string.url_tos_etc_th;
            String URL = getString(URLResID);
            if(StringUtil.isEmpty(URL))
                URL = getString(R.string.url_tos_etc);
            wv.loadUrl(URL);
        }
    }

    @Override
    protected void onStart() {
        // Sends the screen name on every start, so returning to the activity counts as another
        // view.
        super.onStart();

        // アナリティクス
        JDSTrackingManager.getInstance().sendScreenName("利用規約");
    }

    // 同意ボタン
    void initConfirmButton(){
        (findViewById(R.id.TosButtonLayout)).setVisibility(View.VISIBLE);
        Button ngButton = (Button) findViewById(R.id.TosButtonNg);
        ngButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining moves the whole task to the background without recording consent and
                // without finishing this activity.
                moveTaskToBack(true);
            }
        });
        Button okButton = (Button) findViewById(R.id.TosButtonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing stores the confirmation flag and closes the activity.
                AppSetting setting = new AppSetting(getApplicationContext());
                setting.SetConfirmKiyaku(true);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
