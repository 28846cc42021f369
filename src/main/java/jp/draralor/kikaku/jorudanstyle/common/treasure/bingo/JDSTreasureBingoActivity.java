/*
 * Shows the treasure bingo page inside the shared WebView screen. When a new intent arrives, the
 * bingo URL with this install's UUID appended, and the page title, are written into that intent
 * before the base class handles it.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.bingo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;

public class JDSTreasureBingoActivity extends WebViewActivity {
	
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_webview, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// ParamSet runs before super.onNewIntent so the TITLE and URL extras are already in the
		// intent when the base class receives it.
		ParamSet(intent);
		super.onNewIntent(intent);
	}

	private void ParamSet(Intent intent) {
		String URL = getString(R.string.url_treasure_bingo);
		// Nothing is inserted between the base URL and "uuid=", so url_treasure_bingo must already
		// end with a separator such as "?" or "&".
		URL += "uuid=" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID();
		
		intent.putExtra("TITLE", getString(R.string.treasure_bingo));
		intent.putExtra("URL", URL);
	}
}
