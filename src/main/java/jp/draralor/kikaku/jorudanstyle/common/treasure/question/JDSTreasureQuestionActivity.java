/*
 * Shows a questionnaire page in a WebView and closes itself with RESULT_OK in three cases: the URL
 * or UUID is missing at start, the page navigates to the close link, or a load error is reported.
 * WebViewInit must run before WebViewLoad, because loadUrl uses the view it sets up. The custom
 * WebViewClient keeps the title text in step with each page that finishes loading.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.question;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class JDSTreasureQuestionActivity extends CommonActivity {

	
	private WebView 						mWebView;	
	
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_question); 
		
		WebViewInit();
		
		boolean isLoad = WebViewLoad();
		
		// finish() does not return from onCreate, so the close button below is still set up when
		// nothing was loaded.
		if( !isLoad ){
			setResult(RESULT_OK);
			finish();
		}
		
		// close button
		findViewById(R.id.button_global_close).setVisibility(View.VISIBLE);
		String closeText = "× " + getString(R.string.common_close); 
		((TextView)findViewById(R.id.button_global_close)).setText(closeText);
		
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        
        // Tracking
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
    
	
	private void WebViewInit() {
		
       	mWebView = (WebView) this.findViewById(R.id.WebView);
       	
       	mWebView.setWebViewClient(WebViewClient());
       	
       	// Passing true also removes the disk cache files, so the page is not shown from an earlier
       	// cached copy.
       	mWebView.clearCache(true);
       
       	mWebView.getSettings().setJavaScriptEnabled(true);
       	// Wide viewport with overview mode lays the page out at its intended width and zooms out
       	// to fit the screen. Pinch zoom stays on while the on-screen zoom buttons are hidden.
       	mWebView.getSettings().setUseWideViewPort(true);
       	mWebView.getSettings().setLoadWithOverviewMode(true);
       	mWebView.getSettings().setBuiltInZoomControls(true);
       	mWebView.getSettings().setDisplayZoomControls(false);
       	
       	WebViewUtil.setChromeClient(mWebView, this, false, true, null);
	}
	
	private WebViewClient WebViewClient() {
		
		WebViewClient client = new WebViewClient()
		{
			// jstyle://WebViewClose closes the screen
			@Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				
            	if( !StringUtil.isEmpty(url) ){
            		LogManager.d(url);
            	}
            	
            	boolean result = false;
            	
            	if( StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose") ){
            		
            		setResult(RESULT_OK);
					finish();
					
            		// Returning true keeps the WebView from trying to load the custom scheme. Any
            		// other URL returns false and loads as normal.
            		result = true;           		
            		
            	}
            	            	
                return result;
            }
            
			@Override
			public void onPageFinished(WebView webView, String url) {
				
				WebViewSetTitle(webView);
			}
			
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode,String description, String failingUrl) {
				
				LogManager.e("[ERROR-CODE]" + errorCode);
				
				// A load error ends the screen with the same RESULT_OK as a normal close, so the
				// caller cannot tell the two apart by result code.
				setResult(RESULT_OK);
				finish();
			}
			
		};
	
		return client;
	}
	
	
	private boolean WebViewLoad() {
		
		boolean isLoad = false;
		
		String URL =  getString(R.string.url_question_view);
		
		if (StringUtil.isEmpty(URL)) {
			LogManager.w("URL is empty.");
		} else {

			AppSetting appSetting = new AppSetting(getApplicationContext());
			
			if( appSetting != null ){
				
				String userID = appSetting.UUID();
				
				if(!StringUtil.isEmpty(userID)){
					// Example: if the resource ends with '?' and the UUID is abc, the loaded URL
					// ends with '?uuid=abc'; no separator is added here.
					URL = URL +  "uuid=" + userID;
					mWebView.loadUrl(URL);
					LogManager.d("[URL]" + URL);
					
					isLoad = true;
				}
			}
		}
		
		return isLoad;
	}
	

	private void WebViewSetTitle(WebView webView) {
		
		if(webView != null){
	    	  
	    	  String title = webView.getTitle();
	    	  
	    	  // An empty or missing page title leaves the previous title text in place.
	    	  if(!StringUtil.isEmpty(title)){
	    		  
	    		  LogManager.d(title);
	    		  
	    		  TextView textView = (TextView)this.findViewById(R.id.textViewTitle);
	    		  textView.setText(title);
	    		  
	    	  }
	      }
	}		
}
