/*
 * Turns an incoming launch intent whose data URI uses the norikae scheme into an explicit intent
 * for NorikaeTouchActivity, or into null when it should not be acted on. getIntent is the entry
 * point: it checks its arguments, then the terms agreement stored in AppSetting, then the URI
 * scheme, and only then calls getSchemeIntentNorikae. That helper copies a fixed set of extras
 * from the caller's intent into the new one under unchanged keys. No state is kept between calls.
 */
package jp.draralor.kikaku.jorudanstyle.common.scheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

public class JDSSchemeManager {

    /** 乗換スキーム名 */
    public static final String SCHEME_NAME_NORIKAE = "norikae";

    /** ourInstance */
    private static final JDSSchemeManager ourInstance = new JDSSchemeManager();

    /**
     * getInstance
     * @return JDSSchemeManager
     */
    public static JDSSchemeManager getInstance() {
        return ourInstance;
    }

    /**
     * コンストラクタ.
     * new不可、シングルトン
     */
    private JDSSchemeManager() {
    }

    /**
     *
     * Intentを取得する.
     *
     * @param activity activity
     * @param intent   キック元のintent
     * @return Intent
     */
    public static Intent getIntent(Activity activity, Intent intent) {

        // Stays null on every failed check, so a caller must treat null as "no scheme launch to
        // handle".
        Intent res;
        res = null;

        if (activity == null || intent == null) {
            return res;
        }

        AppSetting mSetting;
        mSetting = new AppSetting(activity);

        // 同意済か
        boolean isAgreement;
        // Until the agreement is stored, even a valid norikae URI yields null.
        isAgreement = mSetting.ConfirmKiyaku();
        if (!isAgreement) {
            return res;
        }

        Uri uri;
        // Only the data URI's scheme is examined; host, path and query play no part in the result.
        uri = intent.getData();
        if (uri == null) {
            return res;
        }

        LogManager.d(String.format("scheme[%s]", uri.getScheme()));

        // Any scheme other than norikae leaves res null and falls through to the return.
        if (StringUtil.isEqual(uri.getScheme(), SCHEME_NAME_NORIKAE)) {
            res = getSchemeIntentNorikae(activity, intent);
        }

        return res;
    }

    /**
     *
     * getSchemeIntentNorikae
     *
     * @param activity activity
     * @param intent   キック元のintent
     * @return Intent
     */
    private static Intent getSchemeIntentNorikae(Activity activity, Intent intent) {

        // Route parameters come from the caller's extras, not from the URI; the URI only selects
        // this branch.
        Intent resIntent;
        resIntent = new Intent(activity, NorikaeTouchActivity.class);

        Bundle bundle;
        bundle = intent.getExtras();
        // An intent without extras gets an empty Bundle, so the lookups below run against a real
        // bundle rather than null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        LogManager.d(bundle.toString());


        // Origin name, latitude/longitude and NR are copied as strings under the same keys they
        // were read from.
        String from_name;
        from_name = JDSBundleUtil.getString(bundle, "FROM_NAME");
        resIntent.putExtra("FROM_NAME", from_name);
        String from_latlon;
        from_latlon = JDSBundleUtil.getString(bundle, "FROM_LATLON");
        resIntent.putExtra("FROM_LATLON", from_latlon);
        String from_nr;
        from_nr = JDSBundleUtil.getString(bundle, "FROM_NR");
        resIntent.putExtra("FROM_NR", from_nr);

        // The destination uses the same three string fields as the origin, with a TO_ prefix.
        String to_name;
        to_name = JDSBundleUtil.getString(bundle, "TO_NAME");
        resIntent.putExtra("TO_NAME", to_name);
        String to_latlon;
        to_latlon = JDSBundleUtil.getString(bundle, "TO_LATLON");
        resIntent.putExtra("TO_LATLON", to_latlon);
        String to_nr;
        to_nr = JDSBundleUtil.getString(bundle, "TO_NR");
        resIntent.putExtra("TO_NR", to_nr);

        // Year, month, day, hour, minute and time type are read and written as Integer values, so
        // each extra keeps the same key and boxed type.
        Integer year;
        year = JDSBundleUtil.getInteger(bundle, "YEAR");
        resIntent.putExtra("YEAR", year);
        Integer month;
        month = JDSBundleUtil.getInteger(bundle, "MONTH");
        resIntent.putExtra("MONTH", month);
        Integer day;
        day = JDSBundleUtil.getInteger(bundle, "DAY");
        resIntent.putExtra("DAY", day);
        Integer hour;
        hour = JDSBundleUtil.getInteger(bundle, "HOUR");
        resIntent.putExtra("HOUR", hour);
        Integer min;
        min = JDSBundleUtil.getInteger(bundle, "MIN");
        resIntent.putExtra("MIN", min);
        Integer timeType;
        timeType = JDSBundleUtil.getInteger(bundle, "TIME_TYPE");
        resIntent.putExtra("TIME_TYPE", timeType);

        Integer runmode;
        // The run mode is passed through unchanged alongside the search parameters.
        runmode = JDSBundleUtil.getInteger(bundle, "NORIKAE_RUN_MODE");
        resIntent.putExtra("NORIKAE_RUN_MODE", runmode);

        return resIntent;
    }

}
