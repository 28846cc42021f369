/*
 * Shows the treasure present page in the shared web view screen. On each new intent it adds TITLE
 * and URL extras to the intent before the superclass handles it.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.present;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;

public class JDSTreasurePresentActivity extends WebViewActivity {
	
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_webview,false); 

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
		
		String URL = getString(R.string.url_treasure_present);
		
		// The settings are built from the application context fetched through
		// JDSApplicationManager, not from this activity.
		AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
		
		// The UUID is appended directly after the resource URL, so any '?' or '&' must come from
		// the resource string itself.
		URL += "uuid=" + appSetting.UUID();
		
		intent.putExtra( "TITLE"	, getString(R.string.treasure_present));
		intent.putExtra( "URL"		, URL);
		
	}
	
}
