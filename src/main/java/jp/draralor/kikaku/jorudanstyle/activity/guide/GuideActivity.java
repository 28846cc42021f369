/*
 * Shows the usage guide screen on top of WebViewActivity and logs its screen name on every start.
 * When a new intent reaches the screen, ParamSet first writes a "TITLE" extra and a
 * language-dependent "URL" extra into that intent. Only then is the intent passed to the base
 * class.
 */
package jp.draralor.kikaku.jorudanstyle.activity.guide;

import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/**
 * ご利用ガイド画面
 *
 */
public class GuideActivity extends WebViewActivity {
    /**
     * 初期化
     * @param savedInstanceState インスタンスの保存データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 開始イベント
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Sent in onStart rather than onCreate, so the screen name is logged again each time the
        // screen becomes visible.
        JDSTrackingManager.getInstance().sendScreenName("ご利用ガイド");
    }

    /**
     * 再表示時
     * @param intent Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The extras must be written before super.onNewIntent runs, so the base class sees the
        // intent with them already set.
        ParamSet(intent);
        super.onNewIntent(intent);
    }

    /**
     * パラメータセット
     * @param intent Intent
     */
    private void ParamSet(Intent intent){
    	intent.putExtra("TITLE", getString(R.string.guide_title));
    	// Starts from the url_guide resource. Each matching language ID below replaces it.
    	int guideResID = R.string.url_guide;

        // The checks are separate ifs, not else-ifs. Because they compare one language ID, a
        // change in resID only happens on a match, and any ID with no match keeps url_guide.
        String lang = CommonUtil.getRequestLanguageId();
        if (StringUtil.isEqual(lang, CommonUtil.LANGID_EN)) guideResID = R.string.url_guide_en;
        if (StringUtil.isEqual(lang, CommonUtil.LANGID_KO)) guideResID = R.string.url_guide_ko;
        if (StringUtil.isEqual(lang, CommonUtil.LANGID_ZN_CN)) guideResID = R.string.url_guide_hans;
        if (StringUtil.isEqual(lang, CommonUtil.LANGID_ZN_HK)) guideResID = R.string.url_guide_hant;
        // Thai is chosen only when the build enables it. On other builds a Thai language ID keeps
        // url_guide.
        if ( JDSBuildConfig.isEnableTH() && StringUtil.isEqual(lang, CommonUtil.LANGID_TH)) guideResID = R.string.url_guide_th;
        String URL = getString(guideResID);

        // A localized URL resource that is empty falls back to url_guide. For example, an empty
        // url_guide_ko for a Korean user still opens the default guide.
        if (StringUtil.isEmpty(URL)) {
            URL = getString(R.string.url_guide);
        }
        intent.putExtra("URL", URL);
    }
}
