/*
 * A static helper collection for the app: clamping and easing math, density unit conversions,
 * null-tolerant list, map and array checks, package and service queries, geographic distance and
 * bearing, ZIP extraction, and date, picker and preference wiring. Request language IDs are chosen
 * from the device locale under build-configuration flags, and that choice also steers how
 * getCalenderToString formats dates, times and weekdays. Day classification combines the holiday
 * lookup with the weekday, and getNearDayFromDayType steps forward day by day on top of it.
 * Timetable and recommendation checks reduce route legs to a test on the departure station or
 * platform name, with separate rules for Kobe builds. The only mutable shared state is the public
 * static language ID fields, which the language methods read.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.holiday.KtHoliday;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

public class CommonUtil {

    /**
     * Zero marks "no resource": the preference initializers return at once when given it, and
     * AreaImageIDFromString returns 0 for an unknown area.
     */
    public static final int INVALID_RESID = 0;
    /**
     * Classification of a date produced by getDayType; a holiday outranks the weekday, so a
     * holiday that falls on a Sunday is reported as Holiday.
     */
    public enum DayType {
        Weekday,    //平日
        Saturday,   //土曜
        Sunday,     //日曜
        Holiday,    //祝日
    }

    public enum VisibleState {
        Visible,
        Invisible,
        FadeIn,
        FadeOut,
    }

    public enum State {
        None,
        Ready,
        Processing,
        Complete,
    }


    /**
     * The upper bound is applied first, then the lower one, so when min exceeds max the result is
     * min. Example: clampInt(12, 0, 9) gives 9, clampInt(-1, 0, 9) gives 0.
     */
    public static int clampInt(int val, int min, int max) {
        if (val > max) val = max;
        return (val < min) ? min : val;
    }

    /**
     * Same bounding for any Comparable, ordered by compareTo; val must be non-null because
     * compareTo is called on it, and min and max are passed to it as arguments.
     */
    public static <T extends Comparable<T>> T clamp(T val, T min, T max) {
        return (val.compareTo(min) < 0) ? min : (val.compareTo(max) > 0) ? max : val;
    }

    /**
     * Wraps instead of clamping: below min jumps to max, above max jumps to min. With min 0 and
     * max 6, -1 becomes 6 and 7 becomes 0; values further out are not reduced modulo the range, so
     * -5 also becomes 6.
     */
    public static int roundInt(int val, int min, int max) {
        if (val < min) val = max;
        return (val > max) ? min : val;
    }

    /**
     * Shows a short toast with a fixed Japanese message on the given Context.
     */
    public static void showInDevToast(Context context) {
        Toast.makeText(context, "開発中です。", Toast.LENGTH_SHORT).show();
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncation to round to the nearest
     * pixel; at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21.
     */
    static public int DPToPX(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Inverse of DPToPX with the same half-up rounding; at density 3.0, 46 px gives 15.33 + 0.5,
     * so 15.
     */
    static public int PXToDP(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font-size setting, and returns the unrounded
     * float, unlike the dp helpers.
     */
    static public float SPToPX(Context context, float sp) {
        float px;

        px = sp * context.getResources().getDisplayMetrics().scaledDensity;
        return px;
    }

    /**
     * Divides by scaledDensity without rounding, so PXToSP(SPToPX(x)) returns x up to float error.
     */
    static public float PXToSP(Context context, float px) {
        float sp;

        sp = px / context.getResources().getDisplayMetrics().scaledDensity;
        return sp;
    }

    /**
     * Null and zero-size lists both count as empty, letting callers skip a separate null check.
     */
    public static boolean isListEmpty(List<?> list) {
        if (list == null) return true;
        if (list.size() == 0) return true;
        return false;
    }

    /**
     * Returns 0 for null, so the result can serve as a loop bound without a null check.
     */
    public static int getListSize(List<?> list) {
        int size = 0;
        if (isListEmpty(list)) return size;
        size = list.size();
        return size;
    }

    /**
     * Returns null when the list is null, empty or no is past the end; a null element inside the
     * range also comes back as null, so the two cases cannot be told apart.
     */
    public static Object getListSafe(List<?> list, int no) {
        Object obj = null;
        if (isListEmpty(list)) return obj;
        if (no >= getListSize(list)) return obj;
        obj = list.get(no);
        return obj;
    }

    /**
     * Emptiness is judged by the key set size, with a null map treated as empty.
     */
    public static boolean isMapEmpty(Map<?, ?> map) {
        if (map == null) return true;
        if (map.keySet().size() == 0) return true;
        return false;
    }

    /**
     * Reads this app's own package info; on NameNotFoundException the trace is printed and 0 is
     * returned.
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();

        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Same lookup as getVersionCode, returning an empty string when the package is not found.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();

        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The Lerp functions map progress x in 0..1 to an eased value; this one is linear and returns
     * x unchanged.
     */
    public static double LerpST(double x) {
        return x;
    }

    /**
     * Starts fast and slows toward the end: 0 at x=0, sin 45° ≈ 0.707 at x=0.5, 1 at x=1.
     */
    public static double LerpFS(double x) {
        return Math.sin(Math.toRadians(90 * x));
    }

    /**
     * Starts slow and speeds up: 1 − cos 45° ≈ 0.293 at x=0.5, reaching 1 at x=1.
     */
    public static double LerpSF(double x) {
        return 1.0d - Math.cos(Math.toRadians(90 * x));
    }

    /**
     * Rises and falls back: 0 at both ends and 1 at x=0.5, so anything driven by it returns to its
     * start.
     */
    public static double LerpARC(double x) {
        return Math.sin(Math.toRadians(180 * x));
    }

    /**
     * Fast, slow, fast: the first half climbs to 0.5 along a sine (0.354 at x=0.25), the second
     * half goes from 0.5 at x=0.5 to 1 at x=1 as the sine falls (0.646 at x=0.75).
     */
    public static double LerpFSF(double x) {
        return (x < 0.5d) ? (0.5d * Math.sin(Math.toRadians(180 * x))) : (1.0d - (Math.sin(Math.toRadians(180 * x)) * 0.5d));
    }

    /**
     * Slow, fast, slow: both branches give 0.5 − 0.5·cos(180x), so the value is 0 at x=0, 0.5 at
     * x=0.5 and 1 at x=1, changing fastest in the middle.
     */
    public static double LerpSFS(double x) {
        return (x < 0.5d) ? ((1.0d - Math.cos(Math.toRadians(180 * x))) * 0.5d) : (0.5d + (Math.cos(Math.toRadians(180 * x)) * -0.5d));
    }

    /**
     * Installation is detected by whether getApplicationInfo succeeds; NameNotFoundException means
     * not installed.
     */
    public static boolean PackageIsInstalled(Context context, String id) {
        boolean installed = false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(id, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Opens the store page through a market: URI; startActivity throws ActivityNotFoundException
     * if no installed app handles that scheme.
     */
    public static void PackageOpenGooglePlay(Context context, String id) {
        Uri uri = Uri.parse("market://details?id=" + id);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Asks the system uninstaller to remove the package named by id through an ACTION_DELETE
     * intent with a package: URI; the user confirms in the system UI.
     */
    public static void PackageUninstall(Context context, String id) {
        Intent intent = new Intent(Intent.ACTION_DELETE,Uri.parse("package:" + id));
        context.startActivity(intent);
    }

    /**
     * Returns null for an empty name and for a class that cannot be loaded, printing the trace in
     * the latter case.
     */
    public static Class<?> getClassFromName(String name) {

        Class<?> clazz = null;

        if (name.length() == 0) return clazz;

        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return clazz;
    }

    /**
     * Planar approximation: the latitude difference is divided by 0.0111 and the longitude
     * difference by 0.0091, the Euclidean length of those two ratios is taken and multiplied by
     * 1000. Example: a latitude difference of 0.0111 with equal longitudes gives 1 × 1000 = 1000.
     */
    public static float getLatLngDistanceFast(double lat1, double lon1, double lat2, double lon2) {

        float meter = (float) Math.sqrt(Math.pow(((lat1 - lat2) / 0.0111d), 2.0d) + Math.pow(((lon1 - lon2) / 0.0091d), 2.0d));
        meter *= 1000.0f;

        return Math.abs(meter);
    }

    /**
     * Delegates to Location.distanceTo, which returns meters on the WGS84 ellipsoid; the provider
     * strings passed to Location are only labels.
     */
    public static float getLatLngDistance(LatLng p1, LatLng p2) {

        Location l1 = new Location("point A");
        l1.setLatitude(p1.latitude);
        l1.setLongitude(p1.longitude);

        Location l2 = new Location("point B");
        l2.setLatitude(p2.latitude);
        l2.setLongitude(p2.longitude);

        float distance = l1.distanceTo(l2);

        return distance;
    }

    /**
     * Computes the initial great-circle bearing from p1 to p2: atan2 of the east and north
     * components gives degrees in −180..180, adding 360 and taking the remainder moves it into
     * 0..360, and the cast truncates to a whole degree. Example: a point due east gives about 90,
     * due west gives about 270.
     */
    public static int getDirection(LatLng p1, LatLng p2) {
        int sX = 0;

        double y1 = Math.toRadians(p1.latitude);
        double y2 = Math.toRadians(p2.latitude);
        double x1 = Math.toRadians(p1.longitude);
        double x2 = Math.toRadians(p2.longitude);

        double dx = (x2 - x1);

        double y = Math.sin(dx) * Math.cos(y2);
        double x = Math.cos(y1) * Math.sin(y2) - Math.sin(y1) * Math.cos(y2) * Math.cos(dx);

        double radians = Math.toDegrees(Math.atan2(y, x));
        double direction = (radians + 360.0) % 360.0;

        sX = (int) (0.0 + Math.abs(direction));

        return sX;
    }

    /**
     * Extracts every entry of the stream into zipDir and returns true only when the whole archive
     * was read without an IOException; a failure prints the trace and returns false, possibly
     * after some files were already written. Closing the ZipInputStream also closes the caller's
     * inputStream.
     */
    public static boolean unzip(InputStream inputStream, File zipDir) {
        boolean result = false;
        ZipInputStream zipIn = null;
        try {
            zipIn = new ZipInputStream(inputStream);
            ZipEntry entry = null;
            while ((entry = zipIn.getNextEntry()) != null) {

                // Only the last path component of the entry name is kept, so nested entries are
                // flattened into zipDir and entries sharing a base name overwrite each other in
                // archive order.
                File newfile = new File(entry.getName());

                File outputFile = new File(zipDir, newfile.getName());
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
                try {
                    int len;
                    // read on a ZipInputStream returns -1 at the end of the current entry rather
                    // than the archive, so this loop copies exactly one entry per outer iteration.
                    byte[] buffer = new byte[16384];
                    while ((len = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }

                    zipIn.closeEntry();
                } finally {
                    // The output file is closed even if copying throws, before the exception
                    // reaches the outer catch.
                    out.close();
                }
            }

            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Reads the whole stream as text in the platform default charset, line by line; each line,
     * including the last, gets a trailing newline, and \r\n endings become \n. Returns null for a
     * null stream, an empty string for an empty one and the text read so far if an IOException
     * occurs. The stream is left open.
     */
    public static String readStringInputStream(InputStream istream) {

        if (istream == null) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
        StringBuilder sb = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Builds the app identifier for requests by appending _Android to the package name.
     */
    public static String getRequestParamAppID(Context context) {

        String res = context.getPackageName() + "_Android";

        return res;
    }

    /**
     * True when any bit of the mask is set in data; for data 0x06 and bit 0x03 the AND is 0x02, so
     * true.
     */
    public static boolean hasBit(final byte data, final byte bit) {
        return ((data & bit) != 0) ? true : false;
    }

    /**
     * Signed shortest turn from angle A to angle B in degrees. The difference is first reduced to
     * 0..360 with floor, then values above 180 become negative. Example: A=350, B=10 gives −340 →
     * 20; A=10, B=350 gives 340 → −20. The result lies in −180..180 with 180 kept positive.
     */
    public static float rotateSub(float rotateA, float rotateB) {

        float sub = rotateB - rotateA;

        sub -= (Math.floor(sub / 360.0) * 360.0);

        if (sub > 180.0f) {
            sub -= 360.0f;
        }

        return sub;
    }

    /**
     * Null and zero-length arrays count as empty; an array holding only empty strings does not.
     */
    public static boolean isEmptyStringArray(String[] list) {

        if (list == null) return true;
        if (list.length == 0) return true;

        return false;
    }

    /**
     * Array length with null counted as 0.
     */
    public static int lengthStringArray(String[] list) {
        int result = 0;

        if (list == null) return result;

        result = list.length;

        return result;
    }

    /**
     * Counts entries that StringUtil.isEmpty does not report as empty; a null array gives 0.
     */
    public static int lengthStringArrayNoEmpty(String[] list) {
        int count = 0;

        if (list == null) return count;

        for (int i = 0; i < list.length; i++) {
            if (StringUtil.isEmpty(list[i])) continue;

            count++;
        }

        return count;
    }

    /**
     * Linear search returning the first matching index or −1; isIgnoreCase selects
     * StringUtil.isEqualIgnoreCase over StringUtil.isEqual. Null and empty arrays give −1.
     */
    public static int indexOfStringArray(String[] list, String data, boolean isIgnoreCase) {

        int index = -1;

        if (lengthStringArray(list) == 0) return index;

        for (int i = 0; i < lengthStringArray(list); i++) {
            String listText = list[i];

            if (isIgnoreCase) {
                if (StringUtil.isEqualIgnoreCase(listText, data)) {
                    index = i;
                    break;
                }
            } else {
                if (StringUtil.isEqual(listText, data)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Milliseconds from dateFrom to dateTo, negative when dateTo is earlier and 0 if either is
     * null. The long difference is narrowed to int, so only spans within about ±24.8 days keep
     * their value.
     */
    public static int diffMilliSecond(Date dateFrom, Date dateTo) {
        int result = 0;

        if (dateFrom == null || dateTo == null) return result;

        long dateTimeFrom = dateFrom.getTime();
        long dateTimeTo = dateTo.getTime();
        result = (int) (dateTimeTo - dateTimeFrom);

        return result;
    }

    /**
     * Current time in whole seconds since the epoch; integer division drops the milliseconds.
     */
    public static long UnixTime() {
        long result = 0;

        result = System.currentTimeMillis() / 1000L;

        return result;
    }

    /**
     * Language IDs sent as request parameters and used as map keys; they are public and not final,
     * so assigning one changes what the language methods here return.
     */
    public static String LANGID_JP = "ja-JP";
    public static String LANGID_EN = "en-US";
    public static String LANGID_KO = "ko-KR";
    public static String LANGID_ZN_CN = "zh-Hans-CN";
    public static String LANGID_ZN_HK = "zh-Hant-HK";
    public static String LANGID_TH = "th-TH";

    /**
     * Not part of LangIDs and never chosen by getRequestLanguageId.
     */
    public static String LANGID_YOMI = "ja-YOMIGANA";

    // LangIDs で返される言語IDを変更する場合、下記のメソッドも上により実装を変更する必要有り。
    public static String getRequestLanguageId() {

        // The first enabled build restriction wins, checked in the order JA only, JA+EN, JA+EN+CN;
        // with none enabled the locale-based default applies.
        if (JDSBuildConfig.isEnableJAOnly()) {
            return getRequestLanguageIdJAOnly();
        }
        else if (JDSBuildConfig.isEnableJAENOnly()) {
            return getRequestLanguageIdJAENOnly();
        }
        else if (JDSBuildConfig.isEnableJAENCNOnly()) {
            return getRequestLanguageIdJAENCNOnly();
        }

        return getRequestLanguageIdDefault();
    }

    /**
     * Maps the device locale: ja, ko and zh are matched by language; zh with country CN gives
     * simplified Chinese and any other zh country, including none, gives the Hong Kong traditional
     * ID. Thai is returned only when the build enables it; any other language, or an empty one,
     * falls back to English.
     */
    private static String getRequestLanguageIdDefault() {
        Locale local = Locale.getDefault();
        String lang = local.getLanguage();
        if (lang == null || lang.isEmpty()) return LANGID_EN;

        String id;

        if (lang.equalsIgnoreCase("ja")) {
            id = LANGID_JP;
        } else if (lang.equalsIgnoreCase("ko")) {
            id = LANGID_KO;
        } else if (lang.equalsIgnoreCase("zh")) {
            String country = Locale.getDefault().getCountry();
            if (country.equalsIgnoreCase("CN")) {
                id = LANGID_ZN_CN;
            } else {
                id = LANGID_ZN_HK;
            }
        } else if (JDSBuildConfig.isEnableTH() && lang.equalsIgnoreCase("th")) {
            id = LANGID_TH;
        } else {
            id = LANGID_EN;
        }

        return id;
    }

    private static String getRequestLanguageIdJAOnly() {
        return LANGID_JP;
    }

    /**
     * Restricted to Japanese and English: only ja maps to Japanese, every other language to
     * English.
     */
    private static String getRequestLanguageIdJAENOnly() {
        Locale local = Locale.getDefault();
        String lang = local.getLanguage();
        if (lang == null || lang.isEmpty()) return LANGID_EN;

        String id;

        if (lang.equalsIgnoreCase("ja")) {
            id = LANGID_JP;
        } else {
            id = LANGID_EN;
        }

        return id;
    }

    /**
     * Same mapping as the default but without Korean and Thai, which fall to English.
     */
    private static String getRequestLanguageIdJAENCNOnly() {
        Locale local = Locale.getDefault();
        String lang = local.getLanguage();
        if (lang == null || lang.isEmpty()) return LANGID_EN;

        String id;

        if (lang.equalsIgnoreCase("ja")) {
            id = LANGID_JP;
        } else if (lang.equalsIgnoreCase("zh")) {
            String country = Locale.getDefault().getCountry();
            if (country.equalsIgnoreCase("CN")) {
                id = LANGID_ZN_CN;
            } else {
                id = LANGID_ZN_HK;
            }
        } else {
            id = LANGID_EN;
        }

        return id;
    }

    /**
     * Compares the chosen request ID rather than the raw locale, so in a JA-only build this is
     * always true.
     */
    public static boolean isRequestLanguageIDJP() {

        return StringUtil.isEqual(getRequestLanguageId(), LANGID_JP);
    }

    /**
     * Returns the bare ISO language code such as ja, not the request ID form, and an empty string
     * if no default locale is available.
     */
    public static String getCurrentLanguageID() {
        String lang = "";

        Locale local = Locale.getDefault();
        if (local != null) {
            lang = local.getLanguage();
        }

        return lang;
    }

    /**
     * Builds the full list in display order and appends Thai when enabled; each enabled
     * restriction then replaces the whole list, and none of the restricted lists contains Thai. If
     * more than one restriction flag were set, the last check, JA+EN+CN, would decide the result.
     */
    public static List<String> LangIDs() {

        List<String> langs = new ArrayList<String>() {
            {
                add(LANGID_JP);
                add(LANGID_EN);
                add(LANGID_KO);
                add(LANGID_ZN_CN);
                add(LANGID_ZN_HK);
            }
        };

        // タイ語
        if (JDSBuildConfig.isEnableTH()) {
            langs.add(LANGID_TH);
        }

        if (JDSBuildConfig.isEnableJAOnly()) {
            langs = new ArrayList<String>() {
                {
                    add(LANGID_JP);
                }
            };
        }

        if (JDSBuildConfig.isEnableJAENOnly()) {
            langs = new ArrayList<String>() {
                {
                    add(LANGID_JP);
                    add(LANGID_EN);
                }
            };
        }

        if (JDSBuildConfig.isEnableJAENCNOnly()) {
            langs = new ArrayList<String>() {
                {
                    add(LANGID_JP);
                    add(LANGID_EN);
                    add(LANGID_ZN_CN);
                    add(LANGID_ZN_HK);
                }
            };
        }

        return langs;
    }

    /**
     * Key for a localized name field, for example name_ja-JP for LANGID_JP.
     */
    public static String nameKey(String langID) {

        return "name_" + langID;
    }


    /**
     * Looks up text for langID with fallback: Japanese has no fallback, English falls back to
     * Japanese, and any other ID tries itself, then English, then Japanese. Example: ko-KR against
     * a map holding only en-US returns the English text. The ID is compared to JP and EN ignoring
     * case, but other IDs are looked up with their exact case. A null map gives an empty string,
     * while a missing final key yields null from HashMap.get.
     */
    public static String localizedStringFromMap(HashMap<String, String> map, String langID) {

        String res = "";

        if (map == null) return res;

        if (StringUtil.isEqualIgnoreCase(langID, LANGID_JP)) {

            res = map.get(LANGID_JP);
        }
        else if (StringUtil.isEqualIgnoreCase(langID, LANGID_EN)) {
            res = map.get(LANGID_EN);

            if (StringUtil.isEmpty(res)) res = map.get(LANGID_JP);
        }
        else {
            res = map.get(langID);

            if (StringUtil.isEmpty(res)) {
                res = map.get(LANGID_EN);

                if (StringUtil.isEmpty(res)) res = map.get(LANGID_JP);
            }
        }

        return res;
    }


    /**
     * Finds the picker's inner year, month or day view by the framework's android id names and
     * sets its visibility; any other elem value leaves the picker untouched. The lookup depends on
     * the platform's DatePicker layout using those id names.
     */
    public static void setDatePickerVisibility(DatePicker dp, int elem, int visibility) {

        if (dp == null) return;

        int id = -1;

        switch (elem) {
            case Calendar.YEAR:  id = Resources.getSystem().getIdentifier("year", "id", "android"); break;
            case Calendar.MONTH: id = Resources.getSystem().getIdentifier("month", "id","android"); break;
            case Calendar.DAY_OF_MONTH: id = Resources.getSystem().getIdentifier("day", "id","android"); break;
            default: break;
        }

        if (id < 0) return;

        dp.findViewById(id).setVisibility(visibility);
    }

    /**
     * Copies year, month and date into the picker; Calendar months are 0-based, matching what
     * DatePicker.updateDate expects.
     */
    public static void setCalenderToDatePicker(Calendar cal, DatePicker datePicker) {
        if (datePicker == null) return;

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        datePicker.updateDate(year, month, day);
    }

    /**
     * Copies hour of day and minute through the Integer-based setters; a null picker is only
     * logged.
     */
    public static void setCalenderToTimePicker(Calendar cal, TimePicker timePicker) {
        if (timePicker == null) { LogManager.i("null"); return; }

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    /**
     * Starts from the current moment, so only year, month and day come from the picker while hour,
     * minute, second and millisecond stay at now; a null picker returns the current time.
     */
    public static Calendar convertDatePickerToCalendar(DatePicker datePicker) {
        Calendar cal = Calendar.getInstance();

        if (datePicker == null) {
            return cal;
        }

        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);

        return cal;
    }

    /**
     * Only hour and minute come from the picker; date, second and millisecond keep the current
     * time.
     */
    public static Calendar convertTimePickerToCalendar(TimePicker timePicker) {
        Calendar cal = Calendar.getInstance();

        if (timePicker == null) {
            return cal;
        }

        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        return cal;
    }

    /**
     * Combines date and time pickers; if either is null neither is read and the current time is
     * returned. Seconds and milliseconds stay at their current values.
     */
    public static Calendar convertPickerToCalendar(DatePicker datePicker, TimePicker timePicker) {
        Calendar cal = Calendar.getInstance();

        if (datePicker == null || timePicker == null) {
            return cal;
        }

        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();

        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        return cal;
    }

    /**
     * Sets the date and the change listener in one init call; a null picker is ignored.
     */
    public static void initDatePicker(DatePicker datePicker, Calendar cal, DatePicker.OnDateChangedListener changeListener) {

        if (datePicker == null) {
            return;
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        datePicker.init(year, month, day, changeListener);
    }

    /**
     * Returns a copy moved by day days (negative moves back) with the time set to 00:00:01.000;
     * the input calendar is not changed. Example: 2 applied to a 15th at 18:30 gives the 17th at
     * 00:00:01.
     */
    public static Calendar getCalendarAddDay(Calendar cal, int day) {
        Calendar ret = (Calendar) cal.clone();
        ret.add(Calendar.DATE, day);


        ret.set(Calendar.HOUR_OF_DAY, 0);
        ret.set(Calendar.MINUTE, 0);
        ret.set(Calendar.SECOND, 1);
        ret.set(Calendar.MILLISECOND, 0);

        return ret;
    }

    /**
     * Holidays are checked first so they take precedence over Saturday and Sunday; if the holiday
     * lookup throws ParseException the trace is printed and classification continues by weekday.
     */
    public static DayType getDayType(Calendar cal) {
        try {
            String name = KtHoliday.getHolidayName(cal);
            if (name != null && name.length() > 0) {
                return DayType.Holiday;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return DayType.Sunday;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return DayType.Saturday;
        }

        return DayType.Weekday;
    }

    /**
     * Searches forward from cal's day, including cal itself, for the first day of the given type
     * and returns that copy with cal's time of day kept. Offsets 0 through 366 are tried; if none
     * match, an error is logged and an unchanged copy of cal is returned. The caller's calendar is
     * never modified.
     */
    public static Calendar getNearDayFromDayType(DayType type, Calendar cal) {
        Calendar ret = (Calendar) cal.clone();

        int safeCnt = 0;
        Calendar calWork = (Calendar) cal.clone();
        while (true) {

            DayType work = getDayType(calWork);
            if (work == type) {
                ret = calWork;
                break;
            }

            // safeCnt is tested before it increments, so the break happens only after the day at
            // offset 366 has been checked.
            if (safeCnt++ > 365) { LogManager.e("!!! safeCnt > 365 !!!"); break; }
            calWork.add(Calendar.DATE, 1);
        }

        return ret;
    }

    /**
     * Earliest selectable timetable date: today minus the resource range in days, at 00:00:01.
     * With a range of 7 on the 10th this is the 3rd at 00:00:01. A null context returns the
     * current moment unchanged.
     */
    public static Calendar getEnableRangeCalendarMin(Context context) {
        Calendar ret = Calendar.getInstance();

        if (context == null) return ret;

        int enableRange = context.getResources().getInteger(R.integer.timetable_enable_range);

        ret.add(Calendar.DATE, -enableRange);


        ret.set(Calendar.HOUR_OF_DAY, 0);
        ret.set(Calendar.MINUTE, 0);
        ret.set(Calendar.SECOND, 1);
        ret.set(Calendar.MILLISECOND, 0);

        return ret;
    }

    /**
     * Latest selectable date: today plus the range at 23:59:00, so with a range of 7 on the 10th
     * it is the 17th at 23:59:00.
     */
    public static Calendar getEnableRangeCalendarMax(Context context) {
        Calendar ret = Calendar.getInstance();

        if (context == null) return ret;

        int enableRange = context.getResources().getInteger(R.integer.timetable_enable_range);

        ret.add(Calendar.DATE, enableRange);


        ret.set(Calendar.HOUR_OF_DAY, 23);
        ret.set(Calendar.MINUTE, 59);
        ret.set(Calendar.SECOND, 0);
        ret.set(Calendar.MILLISECOND, 0);

        return ret;
    }

    /**
     * Label for the search time type from string resources; any other value, or a null context,
     * gives an empty string.
     */
    public static String getTimeTypeString(Context context, TimeType timeType) {
        String str = "";

        if (context == null) return str;

        switch (timeType) {
            case DEPARTING: str = context.getString(R.string.common_timetype_departing); break;
            case ARRIVING:  str = context.getString(R.string.common_timetype_arriving); break;
            case FIRST: str = context.getString(R.string.common_timetype_first); break;
            case LAST: str = context.getString(R.string.common_timetype_last); break;
            default: break;
        }

        return str;
    }

    /**
     * DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so the empty string at index 0 lets the value
     * index the array directly.
     */
    public static String getWeekdayString(Context context, Calendar cal) {
        String str = "";

        if (context == null) return str;

        int weekday = cal.get(Calendar.DAY_OF_WEEK);

        String[] arr = new String[] {
                "",
                context.getString(R.string.common_short_sun),
                context.getString(R.string.common_short_mon),
                context.getString(R.string.common_short_tue),
                context.getString(R.string.common_short_wed),
                context.getString(R.string.common_short_thu),
                context.getString(R.string.common_short_fri),
                context.getString(R.string.common_short_sat)
        };

        str = arr[weekday];

        return str;
    }

    /**
     * Convenience overload with isNowTime false.
     */
    public static Object getCalenderToString(Context context, Calendar cal, TimeType timeType, boolean isContainsTypeStr, boolean isSpannable) {

        return getCalenderToString(context, cal, timeType, isContainsTypeStr, isSpannable, false);
    }

    /**
     * Formats cal as a date and time label; a Japanese request language uses month, day, hour and
     * minute numbers with unit characters, other languages use English day,month text such as
     * 05,Mar and 24-hour HH:mm. Returns a SpannableStringBuilder when isSpannable is set and a
     * String otherwise, or an empty String for a null context.
     */
    public static Object getCalenderToString(Context context, Calendar cal, TimeType timeType, boolean isContainsTypeStr, boolean isSpannable, boolean isNowTime) {
        Object ret = "";

        if (context == null) return ret;

        String timeTypeStr = "";
        if (isContainsTypeStr) {
            timeTypeStr = getTimeTypeString(context, timeType);
        }

        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String weekday = getWeekdayString(context, cal);

        // Zero-pads minutes to two digits, so hour 9 minute 5 reads 9時05分 while the hour stays
        // unpadded.
        String minuteFmt = "%1$02d";

        String langId = getRequestLanguageId();

        // Locale.ENGLISH fixes month names and digits whatever the device locale; both formatters
        // render the calendar's instant in the default time zone.
        java.text.DateFormat sdfM_D = new java.text.SimpleDateFormat("dd,MMM", Locale.ENGLISH);
        String modDay = sdfM_D.format(cal.getTime());

        java.text.DateFormat sdfH_M = new java.text.SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String hourMinute = sdfH_M.format(cal.getTime());

        // Spannable form: the time type label and each unit character are shrunk to 75% size while
        // the numbers stay full size.
        if (isSpannable) {

            float span = 0.75f;

            SpannableStringBuilder spannable = new SpannableStringBuilder();
            int runIndex;

            if (timeTypeStr.length() > 0) {

                spannable.append(timeTypeStr);

                spannable.setSpan(new RelativeSizeSpan(span), 0, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // A space separates the label from the date even when there is no label, so the text
            // then starts with a space.
            spannable.append(" ");

            // Each span runs from the length before the unit character is appended to the length
            // after it, covering just that character. Example: month 3 appends 3 then 月, shrinking
            // only 月.
            if (langId.equals(LANGID_JP)) {
                spannable.append(Integer.toString(month));
                runIndex = spannable.toString().length(); spannable.append("月");
                spannable.setSpan(new RelativeSizeSpan(span), runIndex, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.append(Integer.toString(day));
                runIndex = spannable.toString().length(); spannable.append("日");
                spannable.setSpan(new RelativeSizeSpan(span), runIndex, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                runIndex = spannable.toString().length(); spannable.append("(");
                spannable.setSpan(new RelativeSizeSpan(span), runIndex, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                runIndex = spannable.toString().length(); spannable.append(weekday);
                spannable.setSpan(new RelativeSizeSpan(span), runIndex, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                runIndex = spannable.toString().length(); spannable.append(")");
                spannable.setSpan(new RelativeSizeSpan(span), runIndex, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                // Non-Japanese spannable output shows only the dd,MMM date, without a weekday.
                spannable.append(modDay);
            }



            // In the spannable form the now-time text is appended for any time type, while the
            // clock time itself is added only for DEPARTING and ARRIVING.
            if (isNowTime) {
                spannable.append(" ");
                spannable.append(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_nowtime));
            }
            else if (timeType == TimeType.DEPARTING || timeType == TimeType.ARRIVING) {

                spannable.append(" ");

                if (langId.equals(LANGID_JP)) {
                    spannable.append(Integer.toString(hour));
                    runIndex = spannable.toString().length(); spannable.append("時");
                    spannable.setSpan(new RelativeSizeSpan(span), runIndex, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannable.append(String.format(minuteFmt, minute));
                    runIndex = spannable.toString().length(); spannable.append("分");
                    spannable.setSpan(new RelativeSizeSpan(span), runIndex, spannable.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {

                    spannable.append(hourMinute);
                }
            }

            ret = spannable;

        } else {

            // Plain String form: the label is followed by two spaces. Example for a departure at
            // month 3, day 5, 9:07: Japanese gives label + "  3月5日(" + weekday + ") 9時07分";
            // English gives label + "  05,Mar(" + weekday + ") 09:07".
            if (timeType == TimeType.DEPARTING || timeType == TimeType.ARRIVING) {
                if (langId.equals(LANGID_JP)) {
                    if (isNowTime){
                        ret = timeTypeStr + "  " + String.valueOf(month) + "月" + String.valueOf(day) + "日" + "(" + weekday + ")" + " " + JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_nowtime);
                    }
                    else {
                        ret = timeTypeStr + "  " + String.valueOf(month) + "月" + String.valueOf(day) + "日" + "(" + weekday + ")" + " " + String.valueOf(hour) + "時" + String.format(minuteFmt, minute) + "分";
                    }
                } else {

                    if (isNowTime){
                        ret = timeTypeStr + "  " + modDay + "(" + weekday + ")" + " " + JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_nowtime);
                    }
                    else {
                        ret = timeTypeStr + "  " + modDay + "(" + weekday + ")" + " " + hourMinute;
                    }
                }
            } else {
                // FIRST and LAST show only the date and weekday; isNowTime has no effect here.
                if (langId.equals(LANGID_JP)) {
                    ret = timeTypeStr + "  " + String.valueOf(month) + "月" + String.valueOf(day) + "日" + "(" + weekday + ")";
                } else {

                    ret = timeTypeStr + "  " + modDay + "(" + weekday + ")";
                }
            }
        }

        return ret;
    }

    /**
     * Kobe builds use only the fixed substring test. Otherwise the station name must end with an
     * agency from the timetable_enable_agencys array in parentheses; for agency A, a name ending
     * in (A) passes. A missing or empty array enables every station.
     */
    public static boolean isTimetableEnableWithStationName(Context context, String stationName) {
        boolean isEnable = true;

        if (JDSBuildConfig.isKindOfKobe()) {
            // 神戸市営
            isEnable = isTimetableEnableWithStationNameKamomen(stationName);
        } else {

            String[] agencys = context.getResources().getStringArray(R.array.timetable_enable_agencys);
            if (agencys == null || agencys.length <= 0) return isEnable;

            isEnable = false;

            for (String agency : agencys) {
                if (stationName.endsWith("(" + agency + ")")) {
                    isEnable = true;
                    break;
                }
            }
        }

        return isEnable;
    }

    /**
     * True when the name contains the fixed agency string anywhere in it, not only as a suffix.
     */
    public static boolean isTimetableEnableWithStationNameKamomen(String stationName) {
        boolean isEnable = true;

        String[] arr = new String[] {
                "神戸市営",
        };

        if (arr.length == 0) return isEnable;

        isEnable = false;

        for (String name : arr) {

            int pos = stationName.indexOf(name);
            if (pos < 0) continue;

            isEnable = true;
            break;
        }

        return isEnable;
    }


    /**
     * Decides whether a route leg gets a timetable link: never for the NagoyaKotsu and
     * HyogoEKenmin build targets, a null leg, icon code 4 or an empty departure station; otherwise
     * the departure station name is tested and, for icon codes 1 to 3, the departure platform as a
     * second chance.
     */
    public static boolean isTimetableEnableWithLine(Context context, Route line) {
        boolean ret = false;

        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) return ret;
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin) return ret;

        if (line == null) return ret;
        if (line.getIconCode() == 4) return ret;

        String fromStation = line.getFromEkiName();

        if (fromStation == null || fromStation.length() == 0) return ret;

        boolean depEnable = false;
        boolean depEnableEx = false;

        depEnable = isTimetableEnableWithStationName(context, fromStation);

        // アイコン種別が 1〜3 の場合のみ、出発ホーム名も参照する。
        if (!depEnable &&
                (line.getIconCode() == 1
                        || line.getIconCode() == 2
                        || line.getIconCode() == 3
        ) ) {
            // The platform is checked only after the station name failed, so a passing station
            // skips this lookup.
            depEnableEx = isTimetableEnableWithStationName(context, line.getFromPlatform());
        }

        // 時刻表アイコンがつけるかどうかは、出発する駅（またはホーム）の一致のみで判断する。
        ret = (depEnable || depEnableEx);

        return ret;
    }

    /**
     * Recommendation mark for a list of detail rows; non-Kobe builds always return false.
     */
    public static boolean isOsusume(Context context, int elemIndex, List<NorikaeDetailData> norikaeList) {
        boolean ret = false;

        if (JDSBuildConfig.isKindOfKobe()) {
            // 神戸市営
            ret = isOsusumeKamomen(context, elemIndex, norikaeList);
        }

        return ret;
    }

    /**
     * Only the first element (elemIndex 0) can be recommended. Rows are scanned in order and the
     * first one whose icon 5 departure station, or icon 1 to 3 departure platform, passes the
     * timetable test makes the result true; rows with other icon codes are skipped.
     */
    public static boolean isOsusumeKamomen(Context context, int elemIndex, List<NorikaeDetailData> norikaeList) {
        boolean ret = false;

        if (elemIndex != 0) return ret;

        boolean depEnable = false;
        boolean depEnableEx = false;

        for(NorikaeDetailData data: norikaeList) {

            // アイコン種別 5 は出発駅名を参照
            depEnable = (data.iconFlag == 5) ? isTimetableEnableWithStationName(context, data.ekiDepNoLocalize) : false;
            if (depEnable) { ret = true; break;}

            // 出発ホーム名を参照
            depEnableEx = (data.iconFlag == 1
                    || data.iconFlag == 2
                    || data.iconFlag == 3) ? isTimetableEnableWithStationName(context, data.fromPlatform) : false;

            if (depEnableEx) { ret = true; break;}
        }

        return ret;
    }

    /**
     * Same rule as the detail-list overload, applied to the legs of a route search result.
     */
    public static boolean isOsusume(Context context, int elemIndex, JDSNorikaeRouteResult routeResultSet) {
        boolean ret = false;

        if (JDSBuildConfig.isKindOfKobe()) {
            // 神戸市営
            ret = isOsusumeKamomen(context, elemIndex, routeResultSet);
        }

        return ret;
    }

    /**
     * Returns false for elemIndex other than 0, a null result or a path with no legs; otherwise
     * each Route is tested like a detail row, using getFromEkiName for icon 5 and getFromPlatform
     * for icons 1 to 3.
     */
    public static boolean isOsusumeKamomen(Context context, int elemIndex, JDSNorikaeRouteResult routeResultSet) {
        boolean ret = false;

        if (elemIndex != 0) return ret;

        if (routeResultSet == null) return ret;

        if (routeResultSet.NorikaePath == null || routeResultSet.NorikaePath.getRoutes() == null || routeResultSet.NorikaePath.getRoutes().size() == 0) {
            return ret;
        }

        List<Route> routeList = routeResultSet.NorikaePath.getRoutes();

        boolean depEnable = false;
        boolean depEnableEx = false;

        for(Route resultRoute: routeList) {

            // アイコン種別 5 は出発駅名を参照
            depEnable = (resultRoute.getIconCode() == 5) ? isTimetableEnableWithStationName(context, resultRoute.getFromEkiName()) : false;
            if (depEnable) { ret = true; break;}

            // 出発ホーム名を参照
            depEnableEx = (resultRoute.getIconCode() == 1
                        || resultRoute.getIconCode() == 2
                        || resultRoute.getIconCode() == 3) ? isTimetableEnableWithStationName(context, resultRoute.getFromPlatform()) : false;

            if (depEnableEx) { ret = true; break;}
        }

        return ret;
    }

    /**
     * Reads a float resource; the true argument resolves references, so an alias to another float
     * resource yields the final value.
     */
    public static float getResourceFloat(Context context, int resId) {
        TypedValue outValue = new TypedValue();
        context.getResources().getValue(resId, outValue, true);
        return outValue.getFloat();
    }

    /**
     * Walking label, extended with a taxi hint when the build enables it, the walk lasts at least
     * the configured minute threshold and taxiMinute is positive. Minutes come from the absolute
     * millisecond gap with the remainder dropped, so the order of from and to does not matter.
     * Example: a 40-minute walk with threshold 30 and taxiMinute 12 gives the walking label, a
     * newline and the taxi text with %1 replaced by 12.
     */
    public static String getWalkString(Context context, Date from, Date to, int taxiMinute) {

        String walkStr = "";

        if (!JDSBuildConfig.isEnableTaxiByLongDistanceWalk()) {
            walkStr = context.getString(R.string.common_walking_route);
            return walkStr;
        }

        int milli = diffMilliSecond(from, to);

        int minute = Math.abs(milli) / (1000 * 60);

        if (minute < JDSAppConfigManager.getInstance().Data().mTaxiByLongDistanceWalkMinute) {
            walkStr = context.getString(R.string.common_walking_route);
            return walkStr;
        }

        if (taxiMinute <= 0) {
            walkStr = context.getString(R.string.common_walking_route);
            return walkStr;
        }

        String fmt = context.getString(R.string.norikae_use_taxi_time);
        // The format holds a literal %1 placeholder filled by plain text replacement, not by
        // String.format.
        String taxiTime = fmt.replace("%1", String.valueOf(taxiMinute));

        String walkTime = context.getString(R.string.common_walking_route);

        walkStr = walkTime + "\n" + taxiTime;

        return walkStr;
    }

    /**
     * A null activity counts as destroyed, so callers can guard UI work with one check;
     * isDestroyed requires API level 17.
     */
    public static boolean ActivityIsDestroyed(Activity activity) {
        if (activity == null) return true;

        return activity.isDestroyed();
    }

    /**
     * Overload that adds no extra height.
     */
    public static void updateListViewHeight(ListView listView, BaseAdapter adapter) {
        updateListViewHeight(listView, adapter, 0);
    }

    /**
     * Sizes a ListView to show all rows without scrolling: each row view is created through the
     * adapter, measured against the list's current width, and the heights, addHeight and one
     * divider between each pair of rows are summed into the layout height. The list's width bounds
     * the measurement, so it should already have been laid out.
     */
    public static void updateListViewHeight(ListView listView, BaseAdapter adapter, int addHeight) {

        int addItemHeight = addHeight;

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        totalHeight += addItemHeight;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 48 px with 1 px dividers give 144 + 2 = 146 px, plus addHeight.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Binds a ListPreference whose key is the string resource sharedPrefResID: when progResF is
     * set the summary shows the entry for the stored value, and a listener keeps the summary in
     * step with later choices. INVALID_RESID returns without doing anything.
     */
    public static void ListPreferenceInit(PreferenceFragment fragment, int sharedPrefResID, boolean progResF) {
        if (sharedPrefResID == INVALID_RESID) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());

        // ListPreferenceの設定
        final ListPreference pref = (ListPreference) fragment.findPreference(fragment.getString(sharedPrefResID));

        // サマリ（＝現在の値）を表示
        if (progResF) {
            String val = sharedPref.getString(fragment.getString(sharedPrefResID), "");
            int index = pref.findIndexOfValue(val);
            // findIndexOfValue returns −1 for an unknown or empty stored value; clamping maps that
            // to 0, so the first entry is shown.
            index = CommonUtil.clampInt(index, 0, pref.getEntries().length - 1);
            pref.setSummary(pref.getEntries()[index]);
        }

        // 選択したらサマリ変更
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false rejects a null value so nothing is saved; true lets the
                // preference store the new value after the summary is updated.
                if (newValue == null) return false;

                ListPreference listPref = (ListPreference) preference;
                int index = listPref.findIndexOfValue((String) newValue);
                CharSequence[] entries = listPref.getEntries();

                preference.setSummary(entries[index]);
                return true;
            }
        });
    }

    /**
     * Binds an EditTextPreference so its summary shows the stored text, empty when unset, and
     * follows each accepted edit.
     */
    public static void EditTextPreferenceInit(PreferenceFragment fragment, int sharedPrefResID) {
        if (sharedPrefResID == INVALID_RESID) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());

        // EditTextPreferenceの設定
        final EditTextPreference pref = (EditTextPreference) fragment.findPreference(fragment.getString(sharedPrefResID));

        // サマリ（＝現在の値）を表示
        String val = sharedPref.getString(fragment.getString(sharedPrefResID), "");
        pref.setSummary(val);

        // 選択したらサマリ変更
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue == null) return false;

                EditTextPreference editPref = (EditTextPreference) preference;
                String text = (String) newValue;

                editPref.setSummary(text);

                return true;
            }
        });
    }

    /**
     * Builder preset with cancelability, title and message; the caller adds buttons and calls
     * show.
     */
    public static AlertDialog.Builder AlertDialogBuilder(
            Context context,
            boolean cancelable,
            String title,
            String message_str) {

        AlertDialog.Builder ret = new AlertDialog.Builder(context);
        ret.setCancelable(cancelable);
        ret.setTitle(title);
        ret.setMessage(message_str);
        return ret;
    }


    /**
     * Scans running services comparing each one's fully qualified class name with name; on newer
     * API levels getRunningServices reports only the caller's own services.
     */
    public static boolean isStartedService(Context context, String name) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);

        boolean ret = false;
        for (ActivityManager.RunningServiceInfo curr : runningServices) {
            if (curr.service.getClassName().equals(name)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * A null intent gives null; otherwise the extra stored under name, or null when absent.
     */
    public static Serializable IntentGetSerializable(Intent intent, String name) {

        if (intent == null) return null;
        return intent.getSerializableExtra(name);
    }

    /**
     * The station saved in AppSetting takes precedence; when it is empty the default from the
     * url_hour_weather_eki string resource is returned.
     */
    public static String currentHourWeatherEki(Context context) {
        String baseEki = context.getString(R.string.url_hour_weather_eki);
        AppSetting m_appSetting = new AppSetting(context);
        String priorityEki = m_appSetting.PriorityHourWeatherEki();
        if (StringUtil.isEmpty(priorityEki)) {
            return baseEki;
        } else {
            return priorityEki;
        }
    }

    /**
     * Maps AREA1 to AREA15 to their drawables by exact match; any other ID gives 0, the same value
     * as INVALID_RESID.
     */
    public static int AreaImageIDFromString(String areaID) {

        int resID = 0;

        if (StringUtil.isEqual(areaID, "AREA1"))        { resID = R.drawable.area1; }
        else if (StringUtil.isEqual(areaID, "AREA2"))   { resID = R.drawable.area2; }
        else if (StringUtil.isEqual(areaID, "AREA3"))   { resID = R.drawable.area3; }
        else if (StringUtil.isEqual(areaID, "AREA4"))   { resID = R.drawable.area4; }
        else if (StringUtil.isEqual(areaID, "AREA5"))   { resID = R.drawable.area5; }
        else if (StringUtil.isEqual(areaID, "AREA6"))   { resID = R.drawable.area6; }
        else if (StringUtil.isEqual(areaID, "AREA7"))   { resID = R.drawable.area7; }
        else if (StringUtil.isEqual(areaID, "AREA8"))   { resID = R.drawable.area8; }
        else if (StringUtil.isEqual(areaID, "AREA9"))   { resID = R.drawable.area9; }
        else if (StringUtil.isEqual(areaID, "AREA10"))  { resID = R.drawable.area10; }
        else if (StringUtil.isEqual(areaID, "AREA11"))  { resID = R.drawable.area11; }
        else if (StringUtil.isEqual(areaID, "AREA12"))  { resID = R.drawable.area12; }
        else if (StringUtil.isEqual(areaID, "AREA13"))  { resID = R.drawable.area13; }
        else if (StringUtil.isEqual(areaID, "AREA14"))  { resID = R.drawable.area14; }
        else if (StringUtil.isEqual(areaID, "AREA15"))  { resID = R.drawable.area15; }

        return resID;
    }

    /**
     * Hex MD5 of the text's bytes in the platform default charset, as 32 lowercase digits; & 0xff
     * turns each signed byte into 0..255 so %02x prints two digits without sign extension. An
     * empty string is returned if MD5 is unavailable.
     */
    public static String MD5(String strText) {
        String strMD5Text = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strText.getBytes());
            byte[] digest = md.digest();

            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < digest.length; i++) {
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            strMD5Text = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return strMD5Text;
    }

    /**
     * Both ids are read with getString, so they must name string resources holding color text, not
     * color resources.
     */
    public static StateListDrawable SimpleStateDrawableList(Context context, int normalColorId, int selectColorId) {

        return SimpleStateDrawableList(context.getString(normalColorId), context.getString(selectColorId));
    }

    /**
     * Colors are parsed with Color.parseColor, which accepts forms such as #RRGGBB and throws
     * IllegalArgumentException on text it cannot parse.
     */
    public static StateListDrawable SimpleStateDrawableList(String normalColor, String selectColor) {

        Drawable norm = new ColorDrawable(Color.parseColor(normalColor));
        Drawable select = new ColorDrawable(Color.parseColor(selectColor));

        StateListDrawable res = new StateListDrawable();
        // StateListDrawable uses the first state set that matches: pressed always shows select,
        // selected but not pressed shows select, and only the state with neither shows norm.
        res.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_selected }, norm);
        res.addState(new int[] { android.R.attr.state_pressed }, select);
        res.addState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_selected }, select);

        return res;
    }

    /**
     * Same state mapping as the color version, using the given drawables directly.
     */
    public static StateListDrawable SimpleStateDrawableList(GradientDrawable normal, GradientDrawable select) {

        StateListDrawable res = new StateListDrawable();
        res.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_selected }, normal);
        res.addState(new int[] { android.R.attr.state_pressed }, select);
        res.addState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_selected }, select);

        return res;
    }

}
