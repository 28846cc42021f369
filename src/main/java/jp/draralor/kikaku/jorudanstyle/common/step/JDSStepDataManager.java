/*
 * Keeps a rolling daily step history in AppSetting as a list of maps holding a date string and a
 * count string, newest day first. Each public read or write first calls updateForDay, which
 * rebuilds the list when its head is no longer today, so increment can treat index 0 as today's
 * entry. increment bumps that head and saves the whole list; count looks up one day. DefaultList
 * and DefaultData build zero-count entries in the same shape, and JDSStepFitAPIUtil emits maps
 * with the same keys.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 *
 * 歩数計のデータを管理する<br>
 * AppSettingのHashMap<String, String>を扱う<br>
 */
public class JDSStepDataManager {

    /** KEY_DATE */
    public static final String KEY_DATE = "date";

    /** KEY_COUNT */
    public static final String KEY_COUNT = "count";

    /** DAY_MAX */
    public static final int DAY_MAX = 31;

    /** ourInstance */
    private static JDSStepDataManager ourInstance = new JDSStepDataManager();

    /**
     *
     * getInstance
     * @return JDSStepDataManager
     */
    public static JDSStepDataManager getInstance() {
        return ourInstance;
    }

    /**
     * コンストラクタ.
     * new不可、シングルトン
     */
    private JDSStepDataManager() {
    }

    /**
     *
     * stepのデータを1増やす
     *
     * @param context context
     */
    public void increment(Context context) {

        // 日跨ぎを処理する
        updateForDay(context);

        AppSetting mSetting;
        mSetting = new AppSetting(context);
        ArrayList<HashMap<String, String>> list;
        list = mSetting.stepData();

        // 先頭(本日分)をincrementする
        HashMap<String, String> head;
        // Expects a non-empty stored list; after updateForDay the head holds today's date.
        head = list.get(0);
        String countStr;
        countStr = head.get(KEY_COUNT);
        Integer i;
        // Counts are stored as decimal strings, so each step parses, adds one and writes back:
        // "41" becomes "42".
        i = Integer.parseInt(countStr);
        head.put(KEY_COUNT, Integer.valueOf(i + 1).toString()); // COUNT++
        list.set(0, head);

        // The full list is saved on each step, so every sensor event costs one read and one write
        // of the whole history.
        mSetting.setStepData(list);

        String log;
        log = "";
        // Builds a debug line listing every entry; it does not change stored data.
        for (int ii = 0; ii < list.size(); ii++) {
            HashMap<String, String> elm;
            elm = list.get(ii);
            log += "DATE[" + elm.get(KEY_DATE) + "]";
            log += " COUNT[" + elm.get(KEY_COUNT) + "]";
            if (ii < (list.size() - 1)) {
                log += ", ";
            }
        }
        LogManager.d(log);
    }

    /**
     * Rebuilds the stored list around today whenever its head date differs from the current day,
     * keeping counts for dates still inside the window.
     */
    public void updateForDay(Context context) {

        AppSetting mSetting;
        mSetting = new AppSetting(context);
        ArrayList<HashMap<String, String>> list;
        list = mSetting.stepData();

        // 日付を確認する
        HashMap<String, String> head;
        head = list.get(0);
        String dateStr;
        dateStr = head.get(KEY_DATE);
        Calendar nowCal;
        nowCal = Calendar.getInstance();
        Calendar headCal;
        headCal = CalendarUtil.string2CalendarYMD(dateStr);
        int dayDiff;
        // Any non-zero difference between now and the head's date, forwards or backwards, leads to
        // a rebuild.
        dayDiff = CalendarUtil.dayDiff(nowCal, headCal);
        if (dayDiff == 0) {
            // 本日と同日つまり変わってない
            return;
        }

        // 本日と違う
        // -> リスト作成する

        LogManager.d("need udpate.");

        ArrayList<HashMap<String, String>> _list;
        _list = new ArrayList<>();

        // 本日のデータ
        HashMap<String, String> _head;
        // Today's entry always starts at 0; a count saved under yesterday's date is carried to
        // index 1 by the loop below.
        _head = new HashMap<>();
        _head.put(KEY_DATE, CalendarUtil.stringNoLocalize(nowCal));
        _head.put(KEY_COUNT, "0");
        _list.add(_head);

        // 31日分作成する
        for (int i = 1; i < DAY_MAX; i++) {
            Calendar calNow;
            // Walks back 1 to DAY_MAX - 1 days, giving DAY_MAX entries in total, each reusing the
            // old entry with a matching date or a zero default. Example: if the old head was 3
            // days ago, old entries for days 3 through 30 back land at indexes 3 through 30, and
            // the three oldest old entries drop out.
            calNow = CommonUtil.getCalendarAddDay(nowCal, -i);
            HashMap<String, String> elm;
            elm = data(list, calNow);
            _list.add(elm);
        }

        mSetting.setStepData(_list);

    }

    /**
     * 指定した日付のcountを取得する.
     * @param context context
     * @param cal 日付
     * @return count
     */
    public int count(Context context, Calendar cal) {

        // 日跨ぎを処理する
        updateForDay(context);

        AppSetting mSetting;
        mSetting = new AppSetting(context);
        ArrayList<HashMap<String, String>> list;
        list = mSetting.stepData();

        HashMap<String, String> map;
        // A date outside the stored window gets a fresh default, so the result is 0 rather than an
        // error.
        map = data(list, cal);
        String countStr;
        countStr = map.get(KEY_COUNT);
        Integer i;
        i = Integer.parseInt(countStr);

        return i;
    }

    /**
     * 歩数計データのデフォルトを取得する。
     *
     * @return ArrayList<HashMap<String, String>>
     */
    public static ArrayList<HashMap<String, String>> DefaultList() {

        ArrayList<HashMap<String, String>> res;
        res = new ArrayList<>();

        Calendar cal;
        cal = Calendar.getInstance();

        // Produces DAY_MAX entries, stepping one day back per iteration with today at index 0.
        for (int i = 0; i < DAY_MAX; i++) {
            if (i > 0) {
                cal = CommonUtil.getCalendarAddDay(cal, -1);
            }
            HashMap<String, String> map;
            map = DefaultData(cal);
            res.add(map);
        }

        return res;
    }

    /**
     * 歩数計データのデフォルトを取得する。
     *
     * @param cal 日付
     * @return HashMap<String, String>
     */
    public static HashMap<String, String> DefaultData(Calendar cal) {

        HashMap<String, String> res;
        res = new HashMap<>();
        res.put(KEY_DATE, CalendarUtil.stringNoLocalize(cal));
        res.put(KEY_COUNT, "0");

        return res;
    }

    /**
     * 歩数計のデータを取得する
     * 存在しない場合はDefaultDataを作成して返却する
     *
     * @param list リスト
     * @param cal  データを取得したい日付
     * @return HashMap<String, String>
     */
    private HashMap<String, String> data(ArrayList<HashMap<String, String>> list, Calendar cal) {

        HashMap<String, String> res;
        // Built up front and returned when the list is empty or no date matches; it is not added
        // to the list, so lookups never grow stored data.
        res = DefaultData(cal);

        if (CommonUtil.isListEmpty(list)) {
            return res;
        }

        // 比較用の日付文字列
        String calStr;
        calStr = CalendarUtil.stringNoLocalize(cal);

        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> map;
            map = list.get(i);

            String dateStr;
            dateStr = map.get(KEY_DATE);

            // Matching is by formatted date string ignoring case, so entries must be written with
            // stringNoLocalize as DefaultData does; the first match wins.
            if (StringUtil.isEqualIgnoreCase(dateStr, calStr)) {
                res = map;
                break;
            }
        }

        return res;
    }

}
