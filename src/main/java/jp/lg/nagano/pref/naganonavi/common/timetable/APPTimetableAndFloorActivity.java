/*
 * Shows a suggest panel for choosing a timetable target and opens the timetable view for an entry
 * once its accessory is tapped. The panel is built on the first resume and only made visible again
 * on later resumes, because a flag remembers that setup has already run. Tapping an accessory
 * starts the timetable screen and hides the panel, and coming back to this screen shows it again.
 */
package jp.lg.nagano.pref.naganonavi.common.timetable;

import android.os.Bundle;
import android.view.View;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;
import jp.lg.nagano.pref.naganonavi.common.suggest.APPSuggestLayout;
import jp.lg.nagano.pref.naganonavi.common.suggest.APPSuggestLayoutInterface;

public class APPTimetableAndFloorActivity extends CommonActivity implements APPSuggestLayoutInterface {

    /**
     * Set by the first SuggestOpen call, so openTimetable runs only once for each activity
     * instance.
     */
    private boolean mSuggestIsOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_timetable_and_floor);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // --------------------------------------------------
        // トラッキング
        // --------------------------------------------------
        JDSTrackingManager.getInstance().sendScreenName("時刻表・構内図");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, which restores a panel that onClickAccessory hid before leaving.
        SuggestOpen();
    }

    @Override
    public void onSelect(APPCommonUtil.PointType pointType, JDSSuggestAPIData data) {
    }

    @Override
    public void onSelectCurrentLocation(APPCommonUtil.PointType pointType) {
    }

    @Override
    public void onClickAccessory(JDSSuggestAPIData data) {
        // The timetable intent is built from the tapped entry's route-search name and type before
        // the panel is hidden.
        startIntent(APPCommonUtil.TimetableViewIntent(this, data.mNameRouteSearch, data.mType), true);

        findViewById(R.id.layout_suggest).setVisibility(View.GONE);
    }

    public void SuggestOpen() {
        // 二回目以降は表示を戻すだけ
        if (mSuggestIsOpened) {
            findViewById(R.id.layout_suggest).setVisibility(View.VISIBLE);
        } else {
            // The flag is set before openTimetable, so later resumes take the visibility-only
            // branch.
            mSuggestIsOpened = true;
            ((APPSuggestLayout)findViewById(R.id.layout_suggest)).openTimetable(this, findViewById(R.id.layout_content));
        }
    }
}
