/*
 * Attaches a click handler to the top screen's character image that opens an in-app web view on an
 * external page. setup takes the image from the owning MainActivity. The handler builds the
 * address only when the image is tapped, adding the request language and the stored UUID as query
 * parameters. It then starts APPWebViewActivity with location and close options switched on.
 */
package jp.lg.nagano.pref.naganonavi.topcharalink;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.topcharalink.TopCharaLinkManagerInterface;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.common.web.APPWebViewActivity;

//
// トップ画面キャラクターリンクマネージャー
//
public class TopCharaLinkManager extends jp.draralor.kikaku.jorudanstyle.common.topcharalink.TopCharaLinkManager implements TopCharaLinkManagerInterface {

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// コンストラクタ
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public TopCharaLinkManager(CommonActivity activity) {
		super(activity);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// パブリックメソッド
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	
	//
	// セットアップ
	//
	@Override
	public void setup() {
		
		// Without an activity there is no image to bind, so setup logs and returns, and the image
		// never gets a handler.
		if (this.activity == null) {
			LogManager.e("this.activity == null");
			return;
		}

		// The activity passed to the constructor must be a MainActivity; any other CommonActivity
		// fails this cast.
		final MainActivity activity = (MainActivity)this.activity;
		final ImageView v = activity.CharaImageView();
		
		// When the activity has no character image, no listener is set and nothing happens on tap.
		if (v != null) {
			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					String URL = activity.getString(R.string.url_top_chara_external_link);
					// lang= is appended with no separator, so the resource string has to end where
					// a query parameter can start; a base ending in ? gives
					// base?lang=<id>&uuid=<uuid>.
					URL += "lang=" + CommonUtil.getRequestLanguageId();
					
					// The UUID is read from settings at tap time, not when setup runs.
					AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
					URL += "&uuid=" + setting.UUID();
					
					LogManager.d("URL:" + URL);
					Intent intent = new Intent(activity, APPWebViewActivity.class);
					intent.putExtra("URL", URL);
					intent.putExtra("ENABLE_GPS", "1");
					intent.putExtra("ENABLE_CLOSE", "1");
					activity.startIntent(intent, true);
				}
			});
			
		}
		
	}

}
