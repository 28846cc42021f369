/*
 * Shows the treasure point page in the shared web view screen. When a new intent arrives, it
 * stores the page title and a URL as TITLE and URL extras, then hands the intent to the
 * superclass. The URL is a resource string followed by the device UUID. onCreate only sets the
 * layout and does not call ParamSet.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.point;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;

public class JDSTreasurePointActivity extends WebViewActivity {
	
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_webview, false); 
	}

    @Override
    protected void onStart() {
        super.onStart();
        
    }

    @Override
    protected void onNewIntent(Intent intent) {

    	ParamSet(intent);
    	
    	super.onNewIntent(intent);
    }

    
    private void ParamSet(Intent intent) {
		
		AppSetting appSetting = new AppSetting(this);
		
		String URL = getString(R.string.url_treasure_point);
		
		URL += "uuid=" + appSetting.UUID();
		
		intent.putExtra( "TITLE"	, getString(R.string.treasure_point));
		intent.putExtra( "URL"		, URL);
		
	}
	
}
