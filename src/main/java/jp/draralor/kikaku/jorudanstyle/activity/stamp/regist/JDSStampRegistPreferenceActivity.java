/*
 * Hosts the registration fragment and passes it the intent extras "GROUP_ID" and "NUM" through
 * getters the fragment reads at submit time. Without a GROUP_ID extra, the activity finishes
 * before any layout or fragment is created.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.regist;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/**
 * スタンプ利用登録Activity
 */
public class JDSStampRegistPreferenceActivity extends PreferenceActivity {
    private String mGroupID;
    private int    mSettingStampNum;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // タイトルバーを非表示にするおまじない
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature only takes effect before content is added, so it must come before
        // setContentView.
        super.onCreate(savedInstanceState);

        Bundle b = this.getIntent().getExtras();
        if ( b == null || !b.containsKey("GROUP_ID") ) {
            // とりあえず落とす
            this.finish();
            return;
        } else {
            this.mGroupID = b.getString("GROUP_ID");
            // getInt returns 0 when the NUM extra is absent.
            this.mSettingStampNum = b.getInt("NUM");
        }

        setContentView(R.layout.activity_stamp_regist);
        
        // The fragment replaces the window's content root, so it fills the screen in place of the
        // layout set just above.
        getFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content,
                                        new JDSStampRegistFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 画面名を送信
        JDSTrackingManager.getInstance().sendScreenName("スタンプ利用登録");
    }

    public String getGroupID() {
        return this.mGroupID;
    }

    public int getSettingStampNum() {
        return this.mSettingStampNum;
    }
}
