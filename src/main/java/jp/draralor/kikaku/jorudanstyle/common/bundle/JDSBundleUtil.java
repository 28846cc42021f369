/*
 * These are shared extra-key names plus getters that tolerate a null Bundle or a missing key and
 * return a fixed default instead: an empty string, false, 0, null, the current time or DEPARTING.
 * The higher-level getters build on the basic ones. getWGSLatLon parses a string value,
 * getCalendarInteger joins five integer fields into a date string and parses it through
 * CalendarUtil, and getTimeTypeInteger maps an integer code to a TimeType. removeAllKeys strips an
 * Intent's extras one key at a time.
 */
package jp.draralor.kikaku.jorudanstyle.common.bundle;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

public class JDSBundleUtil
{
    public static final String VALUE_ACTIVITY_MODE_ONESHOT = "VALUE_ACTIVITY_MODE_ONESHOT";
    public static final String KEY_ACTIVITY_MODE = "KEY_ACTIVITY_MODE";

    //FCM
    public static final String KEY_FCM_HEADLINE = "headline";
    public static final String KEY_FCM_IMAGE_URL = "image_url";
    public static final String KEY_FCM_TYPE = "type";
    public static final String KEY_FCM_ORIGINAL_ID = "original_id";

    //YEAR,MONTH,DAY,HOUR,MIN
    public static final String KEY_CALENDAR = "CALENDAR";
    public static final String KEY_CALENDAR2 = "CALENDAR2";
    public static final String KEY_YEAR = "YEAR";
    public static final String KEY_MONTH = "MONTH";
    public static final String KEY_DAY = "DAY";
    public static final String KEY_HOUR = "HOUR";
    public static final String KEY_MIN = "MIN";

    //TIME_TYPE
    public static final String KEY_TIME_TYPE = "TIME_TYPE";

    //EVENT_FROM, EVENT_TO
    public static final String KEY_EVENT_FROM = "EVENT_FROM";
    public static final String KEY_EVENT_TO = "EVENT_TO";
    public static final String KEY_EVENT_AREA = "EVENT_AREA";

    //NAME
    public static final String KEY_NAME = "NAME";
    public static final String KEY_NAME_NO_LOCALZIE = "NAME_NO_LOCALZIE";

    //FROM
    public static final String KEY_FROM_LATLON = "FROM_LATLON";
    public static final String KEY_FROM_NR = "FROM_NR";
    public static final String KEY_FROM_NAME = "FROM_NAME";
    public static final String KEY_FROM_NAME_NO_LOCALIZE = "FROM_NAME_NO_LOCALIZE";

    //TO
    public static final String KEY_TO_LATLON = "TO_LATLON";
    public static final String KEY_TO_NR = "TO_NR";
    public static final String KEY_TO_NAME = "TO_NAME";
    public static final String KEY_TO_NAME_NO_LOCALIZE = "TO_NAME_NO_LOCALIZE";
    public static final String KEY_PASS_NR1 = "PASS_NR1";

    //RESULT
    public static final String KEY_RESULT = "RESULT";

    //ITEM_ID
    public static final String KEY_ITEM_ID = "ITEM_ID";
    public static final String KEY_ITEM_ID_SHOP = "ITEM_ID_SHOP";
    public static final String KEY_ITEM_ID_LANDMARK = "ITEM_ID_LANDMARK";

    //CATEGORY_ID
    public static final String KEY_CATEGORY_ID_LANDMARK = "CATEGORY_ID_LANDMARK";

    //GROUP_ID
    public static final String KEY_GROUP_ID = "GROUP_ID";

    //NUM
    public static final String KEY_NUM = "NUM";

    public static final String KEY_ARRAY = "ARRAY";

    public static final String KEY_TYPE = "TYPE";

    public static final String KEY_MAP = "MAP";

    public static final String KEY_AREA_FOR_IMAGE = "AREA_FOR_IMAGE";

    public static final String KEY_MYSPOT_ITEM = "MYSPOT_ITEM";
    public static final String KEY_DIRECTION = "DIRECTION";

    public static final String KEY_URL = "URL";

    public static final String KEY_TITLE = "TITLE";

    public static final String KEY_DATA = "DATA";

    public static final String KEY_NORIKAE_RUN_MODE = "NORIKAE_RUN_MODE";
    public static final String ROSEN_NAME = "ROSEN_NAME";

    static public boolean containsKey(Bundle bundle, String key)
    {
        if(bundle == null)
        {
            return false;
        }
        else
        {
            return bundle.containsKey(key);
        }
    }

    /**
     * The default "" covers only a null bundle or an absent key. A key that is present but holds
     * null or a non-String value still returns whatever Bundle.getString yields, which is null.
     */
    static public String getString(Bundle bundle, String key)
    {
        String value = "";
        if(bundle == null)
        {
            return value;
        }

        if(!bundle.containsKey(key))
        {
            return value;
        }

        value = bundle.getString(key);

        return value;
    }

    /**
     * A key that holds a non-boolean value also gives false, through getBoolean's default
     * argument.
     */
    static public boolean getBoolean(Bundle bundle, String key)
    {
        boolean value = false;
        if(bundle == null)
        {
            return value;
        }

        if(!bundle.containsKey(key))
        {
            return value;
        }

        value = bundle.getBoolean(key, false);

        return value;
    }

    /**
     * A missing key comes back as a boxed 0, so callers cannot tell a stored 0 from an absent key.
     * Bundle.getInt likewise returns 0 for a value of another type.
     */
    static public Integer getInteger(Bundle bundle, String key)
    {
        Integer value = new Integer(0);
        if(bundle == null)
        {
            return value;
        }
        else if(!bundle.containsKey(key))
        {
            return value;
        }
        else
        {
            value = bundle.getInt(key);
            return value;
        }
    }

    /**
     * A missing key and an empty string both give null, so callers must null-check the result. Any
     * non-empty string goes to the WGSLatLon(String) constructor unchecked.
     */
    static public WGSLatLon getWGSLatLon(Bundle bundle, String key)
    {
        WGSLatLon value = null;
        String latlon = JDSBundleUtil.getString(bundle, key);
        if(StringUtil.isEmpty(latlon))
        {
            return null;
        }

        value = new WGSLatLon(latlon);
        return value;
    }

    /**
     * Unlike the other getters, there is no containsKey check here; a missing key simply makes
     * Bundle.getSerializable return null.
     */
    static public Serializable getSerializable(Bundle bundle, String key)
    {
        if(bundle == null)
        {
            return null;
        }

        return bundle.getSerializable(key);
    }

    //YEAR,MONTH,DAY,HOUR,MIN
    static public Calendar getCalendarInteger(Bundle bundle)
    {
        // The current time is the fallback, and it is returned unchanged unless all five fields
        // are present.
        Calendar cal = Calendar.getInstance();

        if(bundle == null)
        {
            return cal;
        }

        // Every one of the five keys must exist; if any is missing, the result is the current time
        // rather than a partly filled date.
        if(!containsKey(bundle, KEY_YEAR))
        {
            return cal;
        }
        if(!containsKey(bundle, KEY_MONTH))
        {
            return cal;
        }
        if(!containsKey(bundle, KEY_DAY))
        {
            return cal;
        }
        if(!containsKey(bundle, KEY_HOUR))
        {
            return cal;
        }
        if(!containsKey(bundle, KEY_MIN))
        {
            return cal;
        }

        Integer ln_year = getInteger(bundle, KEY_YEAR);
        Integer ln_month = getInteger(bundle, KEY_MONTH);
        Integer ln_day = getInteger(bundle, KEY_DAY);
        Integer ln_hour = getInteger(bundle, KEY_HOUR);
        Integer ln_minute = getInteger(bundle, KEY_MIN);

        // Seconds are always 00 and each field is zero-padded. For example, year 987, month 3, day
        // 5, hour 9 and minute 7 give "0987/03/05 09:07:00". The month is written as stored, with
        // no offset applied here.
        String yyyyMMddHHmmss = String.format("%04d/%02d/%02d %02d:%02d:00",
                                                ln_year,
                                                ln_month,
                                                ln_day,
                                                ln_hour,
                                                ln_minute);

        cal = CalendarUtil.string2CalendarYMDHMS(yyyyMMddHHmmss);
        return cal;
    }

    //TIME_TYPE
    static public TimeType getTimeTypeInteger(Bundle bundle)
    {
        // DEPARTING is the result for a null bundle, for a missing key (which getInteger reads as
        // 0) and for any code outside 0 to 3.
        TimeType time_type = TimeType.DEPARTING;
        if(bundle == null)
        {
            return time_type;
        }

        // The codes map as 0 to DEPARTING, 1 to ARRIVING, 2 to FIRST and 3 to LAST. For example, 5
        // leaves the DEPARTING default in place.
        Integer ln_time_type = getInteger(bundle, KEY_TIME_TYPE);
        if(ln_time_type == 0)
        {
            time_type = TimeType.DEPARTING;
        }
        else if(ln_time_type == 1)
        {
            time_type = TimeType.ARRIVING;
        }
        else if(ln_time_type == 2)
        {
            time_type = TimeType.FIRST;
        }
        else if(ln_time_type == 3)
        {
            time_type = TimeType.LAST;
        }

        return time_type;
    }

    /**
     * Every key found in the intent's extras is removed individually. A null intent, or one with
     * no extras, is left as it is.
     */
    static public void removeAllKeys(Intent intent)
    {
        if(intent == null)
        {
            return;
        }

        Bundle bundle = intent.getExtras();
        if(bundle == null)
        {
            return;
        }

        for (String key : bundle.keySet())
        {
            intent.removeExtra(key);
        }
    }
}
