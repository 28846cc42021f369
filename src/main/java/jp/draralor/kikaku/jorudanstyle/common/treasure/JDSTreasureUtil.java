/*
 * Converts Bluetooth signal strength readings for a treasure into radar levels and a 0 to 100
 * signal scale, using that treasure's configured bounds. It also asks a server whether the user
 * has registered.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

public class JDSTreasureUtil {

    /**
     * Middle is tested before High, so a reading past both thresholds ends as High. For thresholds
     * of -80 and -60, -70 gives Middle, -50 gives High and -90 stays Low.
     */
    public static JDSTreasureRadarLevel RSSI2Level(JDSTreasureData data, int rssi) {

        JDSTreasureRadarLevel result = JDSTreasureRadarLevel.Low;

        if(rssi >= data.mBLERSSILevelMap.get(JDSTreasureRadarLevel.Middle).intValue()) {
            result = JDSTreasureRadarLevel.Middle;
        }

        if(rssi >= data.mBLERSSILevelMap.get(JDSTreasureRadarLevel.High).intValue()) {
            result = JDSTreasureRadarLevel.High;
        }

        return result;
    }

    /**
     * Maps the reading linearly between the minimum and maximum bounds. With min -100 and max -40,
     * -70 gives 30 / 60 × 100 = 50. Readings outside the bounds give values below 0 or above 100.
     */
    public static int RSSI2Signal(JDSTreasureData data, int rssi) {

        int valueConverted = rssi - data.mBLERSSIMin;
        int max = data.mBLERSSIMax - data.mBLERSSIMin;

        int result = (int)(((float)valueConverted / (float)max) * 100.0);

        return result;
    }

    /**
     * Inverse of RSSI2Signal, truncating the scaled offset: signal 50 with the same bounds gives
     * -100 + 30 = -70.
     */
    public static int Signal2RSSI(JDSTreasureData data, int signal) {

        int max = data.mBLERSSIMax - data.mBLERSSIMin;

        float percent = JDSTreasureUtil.Signal2Percent(signal);

        int result = data.mBLERSSIMin + (int)((float)max * percent);

        return result;
    }

    public static float Signal2Percent(int signal) {
        return ((float)signal / (float)100);
    }

    /**
     * Rounds to the nearest step, so 0.456 gives 46.
     */
    public static int Percent2Signal(float percent) {
        int result = Math.round( (100 * percent) );
        return result;
    }

    //ユーザー登録要求するか
    //URLの設定を空にするとユーザー登録しない
    public static boolean UserRegistrationIsNeed() {

        Context context = JDSApplicationManager.getInstance().getApplicationContext();

        String URL = context.getString(R.string.url_question_check);

        if(StringUtil.isEmpty(URL)) { //設定を空にするとユーザー登録しない
            return false;
        }

        return true;
    }

    /**
     * Appends uuid= and the stored UUID directly to the configured URL. Only a literal "null"
     * response counts as not registered.
     */
    public static boolean ConfirmUserRegistration(Context context) {

        Boolean result = false;

        String URL = context.getString(R.string.url_question_check);

        AppSetting appSetting = new AppSetting(context);

        URL += "uuid=" + appSetting.UUID();

        LogManager.d("[URL]" + URL);

        String responseJSON = JDSNetworkUtil.getStringFromURL(URL);

        result = StringUtil.isEqual(responseJSON, "null") ? false : true;

        return result;
    }

}
