/*
 * Holds one disaster information item parsed by DisasterInfoDataLoader, including its level and
 * update time, and turns an image hash into an image URL.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.content.Context;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;

public class DisasterInfoData extends APIData {
    public String ItemId;
    public String itemName;
    public String[] AreaIds;
    public String[] LandmarkIds;
    public String explanation;
    public DisasterInfoData.Level level;
    public Calendar updateDate;
    public CustomDataAction Action;

    enum Level {
        None, LEVEL001
    }

    public DisasterInfoData() {
        // Gives the base class the JSON key under which the item's image hash is stored.
        setLogoImageUrlKey("item_img");
    }

    @Override
    public String hash2Url(Context context, String hash) {
        // A null or empty hash gives null; otherwise the result is the configured image URL
        // followed by "hash=" and the hash.
        if (hash != null && !hash.isEmpty()) {
            return context.getString(R.string.url_disasterinfo_image) + "hash=" + hash;
        } else {
            return null;
        }
    }

    public static Level levelString2Enum(String str) {
        // The match is exact and case-sensitive: "LEVEL001" gives LEVEL001, while null, "level001"
        // or any other text gives None.
        if (str == null) {
            return Level.None;
        } else if (str.equals("LEVEL001")) {
            return Level.LEVEL001;
        } else {
            return Level.None;
        }
    }

    public interface DisasterInfoDataAction {
        void OnSelectedItem();
    }
}
