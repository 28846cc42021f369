/*
 * Sends screen-view events to Google Analytics and, separately, to the app's GPS log, each only
 * when its build flag is on. init must run first because it creates the tracker; until then the
 * analytics side sends nothing, while the GPS side still works. Both public sendScreenName
 * overloads end in the same two private senders. The senders get the same list but read it
 * differently: analytics uses every entry as a custom dimension, and the GPS log uses only the
 * first two entries as item ID and item name.
 */
package jp.draralor.kikaku.jorudanstyle.common.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSTrackingManager {
    /**
     * Eagerly created single instance, so the tracker it holds is shared by all callers.
     */
    private static JDSTrackingManager ourInstance = new JDSTrackingManager();

    public static JDSTrackingManager getInstance() {
        return ourInstance;
    }

    /**
     * Stays null if analytics is disabled, the tracker ID resource is empty, or init has not run,
     * and the analytics sender checks this before each send.
     */
    private Tracker mTracker;

    private JDSTrackingManager() {
    }

    /**
     * 初期設定
     */
    public void init() {
        // ビルド設定確認
        if (JDSBuildConfig.isEnableGoogleAnalytics()) {
            LogManager.d("");

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(JDSApplicationManager.getInstance().getApplicationContext());
            // Hits are queued locally and dispatched every 20 seconds instead of on each send.
            analytics.setLocalDispatchPeriod(20);
            // Trackerを取得
            String trackerID = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.google_analytics_trackerid);
            if (trackerID == null) {
                LogManager.e("trackerID == null");
            } else if (trackerID.length() == 0) {
                LogManager.e("trackerID length is zero");
            } else {
                mTracker = analytics.newTracker(trackerID);
            }
        }
    }

    /**
     * スクリーン名を送信する
     *
     * @param screenName スクリーン名
     */
    public void sendScreenName(String screenName) {
        // A null list means no custom dimensions and an empty item ID and item name in the GPS
        // log.
        sendScreenName(screenName, null);
    }

    /**
     * スクリーン名を送信する
     *
     * @param screenName スクリーン名
     * @param values     カスタムディメンションにセットする値
     */
    public void sendScreenName(String screenName, ArrayList<String> values) {
        sendScreenNameAnalytics(screenName, values);
        sendScreenNameGPS(screenName, values);
    }

    private void sendScreenNameAnalytics(String screenName, ArrayList<String> values) {
        // Tracker未生成時は送信しない
        if (mTracker != null) {
            Map<String, String> parms = null;
            if (values == null) {
                LogManager.d("ScreenName : " + screenName);
                parms = new HitBuilders.ScreenViewBuilder().build();
            } else {
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

                // カスタムディメンション追加
                LogManager.d("ScreenName : " + screenName);
                // Dimension indexes are 1-based and follow list position, and empty entries are
                // skipped without shifting later ones; for ["a", "", "c"], dimension 1 is "a",
                // dimension 3 is "c" and dimension 2 is not set.
                for (int i = 0; i < values.size(); i++) {
                    String customValue = values.get(i);
                    if (!StringUtil.isEmpty(customValue)) {
                        LogManager.d("c" + i + " : " + customValue);
                        builder.setCustomDimension(i + 1, customValue);
                    }
                }
                parms = builder.build();
            }

            // The screen name lives on the tracker itself, so it has to be set right before send
            // for this hit to carry it.
            mTracker.setScreenName(screenName);
            mTracker.send(parms);

            // 次の送信まで、スクリーン名を無効にしておかないと、毎送信スクリーン名が入ってしまう
            mTracker.setScreenName(null);
        }
    }

    /**
     * スクリーン名をGPSログに追加
     *
     * @param screenName  スクリーン名
     * @param screenItems 0番目:項目ID 1番目:項目名
     */
    private void sendScreenNameGPS(String screenName, ArrayList<String> screenItems) {
        if (JDSBuildConfig.isEnableGPSLog()) {
            String itemID = "";
            String itemName = "";
            // A one-element list gives its entry as the item ID and leaves the item name empty;
            // entries past the second are ignored here.
            if (!CommonUtil.isListEmpty(screenItems)) {
                if (screenItems.size() > 0) {
                    itemID = screenItems.get(0);
                }
                if (screenItems.size() > 1) {
                    itemName = screenItems.get(1);
                }
            }
            JDSGPSLogManager.getInstance().RequestAddScreen(screenName, itemID, itemName);
        }
    }
}
