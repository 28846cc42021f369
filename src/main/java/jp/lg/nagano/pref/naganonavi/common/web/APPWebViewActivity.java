package jp.lg.nagano.pref.naganonavi.common.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.lg.nagano.pref.naganonavi.R;

public class APPWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_webview);
        // Gives the link-handling client to the base activity's WebViewClientSet; the client
        // refers to this activity, so it is created in onCreate.
        WebViewClientSet(WebViewClientApp());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private String QueryParam(String URL, String param) {
        String result = null;

        if(StringUtil.isEmpty(URL) == false) {
            Uri URI = Uri.parse(URL);
            if (URI != null) {
                result = URI.getQueryParameter(param);
            }
        }

        return result;
    }

    protected WebViewClient WebViewClientApp() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean result = true;
                if (StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkDetail")) {
                    String ID = QueryParam(url, "id");
                    if(StringUtil.isEmpty(ID)) {
                        result = true;
                    } else {
                        Intent intent = new Intent(APPWebViewActivity.this, LandmarkDetailActivity.class);
                        intent.putExtra("ITEM_ID", ID);
                        startIntent(intent, true);
                    }
                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMap")) {
                    String ID = QueryParam(url, "id");
                    if(StringUtil.isEmpty(ID)) {
                        result = true;
                    } else {
                        // This is the only branch that uses startActivity directly, with
                        // SelectItem mode and two null arguments, while the detail branches go
                        // through startIntent.
                        startActivity(JDSLandmarkMapActivity.Intent(
                                APPWebViewActivity.this, JDSLandmarkMapActivity.RunMode.SelectItem,
                                null, null, ID));
                    }
                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://EventDetail")) {
                    String ID = QueryParam(url, "id");
                    if(StringUtil.isEmpty(ID)) {
                        result = true;
                    } else {
                        Intent intent = new Intent(APPWebViewActivity.this, EventDetailActivity.class);
                        intent.putExtra("ITEM_ID", ID);
                        startIntent(intent, true);
                    }
                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialDetail")) {
                    String ID = QueryParam(url, "id");
                    if(StringUtil.isEmpty(ID)) {
                        result = true;
                    } else {
                        Intent intent = new Intent(APPWebViewActivity.this, SpecialDetailActivity.class);
                        intent.putExtra("ITEM_ID", ID);
                        startIntent(intent, true);
                    }
                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://")) {
                    // --------------------------------------------------
                    // 何もしない
                    // --------------------------------------------------
                } else {
                    result = false;
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        };
    }
}
