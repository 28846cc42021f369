/*
 * Shows the treasure-box usage page in the shared web view screen. When a new intent arrives, its
 * title and URL extras are filled from string resources before the base class receives it.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.usage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;

/***********************************************************************/
/*
 * 宝箱利用方法のActivityクラスです。
 */
public class JDSTreasureUsageActivity extends WebViewActivity {

    /**
     * 初期化処理を行います。
     * @param savedInstanceState 保存データ
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Uses the base class's three-argument onCreate with the shared web view layout and false.
        // The plain single-argument super call is not used, which is why the missing-super-call
        // lint check is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_webview, false);
    }

    /**
     * 開始処理を行います。
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 新規Intentが来た場合に呼ばれます
     * @param intent 新しいIntent
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        // The extras are written before the super call, so they are already on the intent when the
        // base class handles it.
        ParamSet(intent);
        super.onNewIntent(intent);
    }

    /**
     * Intentに必要なデータをセットします
     * @param intent 設定するIntent
     */
    private void ParamSet(final Intent intent) {
        intent.putExtra("TITLE", getString(R.string.treasure_usage));
        intent.putExtra("URL", getString(R.string.url_treasure_usage));
    }
}
