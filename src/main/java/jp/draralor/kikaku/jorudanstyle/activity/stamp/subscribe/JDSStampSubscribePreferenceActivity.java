/*
 * Hosts the subscription fragment in a window with no title bar and keeps the group ID from the
 * intent's "GROUP_ID" extra for the fragment. Without that extra no fragment is added.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.subscribe;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class JDSStampSubscribePreferenceActivity extends PreferenceActivity {

    private String mGroupID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, because window features must be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("GROUP_ID")) {
            mGroupID = extras.getString("GROUP_ID");
            getFragmentManager().beginTransaction().replace(android.R.id.content, new JDSStampSubscribeFragment()).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("スタンプ応募");
    }

    public String getGroupID() {
        return mGroupID;
    }
}
