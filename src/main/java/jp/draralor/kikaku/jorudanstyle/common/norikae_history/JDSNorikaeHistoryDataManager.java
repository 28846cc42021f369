/*
 * Singleton that reads and writes two per-language history lists, route-search history and
 * timetable history, stored as lists of string maps through AppSetting. Each read builds a fresh
 * list of JDSNorikaeHistoryData from the stored maps. Each add reloads the list, removes an entry
 * with the same name, puts the new entry first, keeps at most DATA_MAX entries and writes the
 * whole list back. The instance caches no list, so every call goes to AppSetting.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae_history;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSNorikaeHistoryDataManager {

        /**
         * Cap on stored entries per list; entries past the first DATA_MAX after an insert are
         * dropped.
         */
        public static final int DATA_MAX = 10;

        private static final JDSNorikaeHistoryDataManager ourInstance = new JDSNorikaeHistoryDataManager();

        public static JDSNorikaeHistoryDataManager getInstance() {
                return ourInstance;
        }

        private JDSNorikaeHistoryDataManager() {
        }

        /**
         * 乗り換え履歴取得
         */
        public ArrayList<JDSNorikaeHistoryData> Data(Context context, String lang) {
                // Returns an empty list, never null, when nothing is stored for the language.
                ArrayList<JDSNorikaeHistoryData> res = new ArrayList<JDSNorikaeHistoryData>();
                AppSetting setting = new AppSetting(context);
                if (setting != null) {
                        ArrayList<HashMap<String, String>> array = setting.NorikaeHistory(lang);
                        if (!CommonUtil.isListEmpty(array)) {
                                for(HashMap<String, String> map:array) {
                                        res.add(new JDSNorikaeHistoryData(map));
                                }
                        }
                }

                return res;
        }

        /**
         * 乗り換え履歴追加
         */
        public void DataAdd(Context context, String lang, JDSNorikaeHistoryData data) {
                ArrayList<JDSNorikaeHistoryData> array = Data(context, lang);

                // 同じデータがあったら削除(入れ替え)
                int contains = DataIsContains(context, lang, data);
                if (contains >= 0) {
                        array.remove(contains);
                }

                // 先頭に追加
                array.add(0, data);

                ArrayList<HashMap<String, String>> array2 = new ArrayList<HashMap<String, String>>();
                JDSNorikaeHistoryData elm;
                // Trims to DATA_MAX while converting: with ten stored entries and a new name,
                // array holds eleven and the oldest, at index 10, is not written; re-adding an
                // existing name moves it to the front and keeps the count at ten.
                for (int i = 0; i < array.size() && i < DATA_MAX; i++) {
                        elm = array.get(i);
                        array2.add(elm.map());

                        LogManager.d(String.format("no[%d] %s", i, elm.toString()));
                }

                AppSetting setting = new AppSetting(context);
                // Overwrites the whole stored list for lang with the trimmed one.
                setting.NorikaeHistorySet(lang, array2);

        }

        /**
         * 指定されたデータが存在するか
         */
        private int DataIsContains(Context context, String lang, JDSNorikaeHistoryData data) {
                // Returns the index of the first stored entry whose name equals data's name, or -1
                // when data is null, the list is empty or no name matches.
                int res = -1;

                if (data == null) {
                        res = -1;
                } else {
                        ArrayList<JDSNorikaeHistoryData> array = Data(context, lang);
                        if (!CommonUtil.isListEmpty(array)) {
                                res = array.indexOf(data);
                        }
                }

                return res;
        }

        /**
         * 指定されたデータが時刻表履歴に存在するか
         */
        private int TimetableDataIsContains(Context context, String lang, JDSNorikaeHistoryData data) {
                // Same lookup as DataIsContains but against the timetable list, so a name found in
                // route history alone still gives -1 here.
                int res = -1;

                if (data == null) {
                        res = -1;
                } else {
                        ArrayList<JDSNorikaeHistoryData> array = TimetableData(context, lang);
                        if (!CommonUtil.isListEmpty(array)) {
                                res = array.indexOf(data);
                        }
                }

                return res;
        }

        /**
         * 時刻表履歴取得
         */
        public ArrayList<JDSNorikaeHistoryData> TimetableData(Context context, String lang) {
                ArrayList<JDSNorikaeHistoryData> res = new ArrayList<JDSNorikaeHistoryData>();

                AppSetting setting = new AppSetting(context);
                if (setting != null) {
                        ArrayList<HashMap<String, String>> array = setting.TimetableHistory(lang);
                        if (!CommonUtil.isListEmpty(array)) {
                                for(HashMap<String, String> map:array) {
                                        res.add(new JDSNorikaeHistoryData(map));
                                }
                        }
                }

                return res;
        }

        /**
         * Same replace, move-to-front and trim steps as DataAdd, applied to the timetable history
         * list.
         */
        public void TimetableDataAdd(Context context, String lang, JDSNorikaeHistoryData data) {
                ArrayList<JDSNorikaeHistoryData> array = TimetableData(context, lang);

                // 同じデータがあったら削除(入れ替え)
                int contains = TimetableDataIsContains(context, lang, data);
                if (contains >= 0) {
                        array.remove(contains);
                }

                // 先頭に追加
                array.add(0, data);

                ArrayList<HashMap<String, String>> array2 = new ArrayList<HashMap<String, String>>();
                JDSNorikaeHistoryData elm;
                // Same DATA_MAX limit as the route history: only the first ten entries after the
                // insert are written.
                for (int i = 0; i < array.size() && i < DATA_MAX; i++) {
                        elm = array.get(i);
                        array2.add(elm.map());

                        LogManager.d(String.format("no[%d] %s", i, elm.toString()));
                }

                AppSetting setting = new AppSetting(context);
                setting.TimetableHistorySet(lang, array2);
        }

}
