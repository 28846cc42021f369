package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

/**
 * Singleton with no cached state. Every call re-reads the list from AppSetting for the current
 * request language and type, and every change writes the whole list back.
 */
public class JDSMySpotDataManager {

    // インスタンス
    private static final JDSMySpotDataManager ourInstance = new JDSMySpotDataManager();

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static JDSMySpotDataManager getInstance() {
        return ourInstance;
    }

    /**
     * コンストラクタ
     */
    private JDSMySpotDataManager() {
    }

    /**
     * 保持しているデータを取得する
     *
     * @param context      Context
     * @param mySpot_TYPE マイスポット種別
     * @return データ
     */
    public ArrayList<JDSMySpotData> Data(Context context, MYSPOT_TYPE mySpot_TYPE) {

        // 戻り値
        ArrayList<JDSMySpotData> res = new ArrayList<JDSMySpotData>();

        // AppSetting
        AppSetting setting = new AppSetting(context);
        if (setting == null) {
            return res;
        }

        // 戻す
        ArrayList<JDSMySpotData> settingArray = setting.MySpot2(CommonUtil.getRequestLanguageId(), mySpot_TYPE);

        // Callers edit this list and save it with MySpot2Set; nothing is stored until then.
        res = settingArray;

        return res;

    }

    /**
     * 保持しているデータに追加する
     *
     * @param context      Context
     * @param mySpot_TYPE マイスポット種別
     * @param item         追加するデータ
     * @return データのインデックス
     */
    public int DataAdd(Context context, MYSPOT_TYPE mySpot_TYPE, JDSMySpotData item) {
        // 取得
        ArrayList<JDSMySpotData> array = Data(context, mySpot_TYPE);

        // Duplicates are not added. An existing match returns its index and nothing is saved.
        int contains = DataIndexOf(context, mySpot_TYPE, item);
        if (contains < 0) {
            // 追加する
            array.add(item);

            // AppSetting
            AppSetting setting = new AppSetting(context);
            // 保存する
            setting.MySpot2Set(CommonUtil.getRequestLanguageId(), mySpot_TYPE, array);

            // The new item is appended, so its index is the last one: a size of 5 after adding
            // gives 4.
            contains = CommonUtil.getListSize(array) - 1;
        }

        return contains;

    }

    /**
     * 保持しているデータと置き替える
     *
     * @param context      Context
     * @param mySpot_TYPE マイスポット種別
     * @param item         置き替えるデータ
     */
    public void DataReplace(Context context, MYSPOT_TYPE mySpot_TYPE, JDSMySpotData item) {

        // 取得
        ArrayList<JDSMySpotData> array = Data(context, mySpot_TYPE);

        // The slot is found via equals, so an entry with the same ID, or the same name and type
        // when it has no ID, is overwritten in place. An item with no match is ignored.
        int contains = DataIndexOf(context, mySpot_TYPE, item);
        if (contains >= 0) {
            // 置き替える
            array.set(contains, item);

            // AppSetting
            AppSetting setting = new AppSetting(context);
            // 保存する
            setting.MySpot2Set(CommonUtil.getRequestLanguageId(), mySpot_TYPE, array);
        }

    }

    /**
     * 保持しているデータから削除する
     *
     * @param context      Context
     * @param mySpot_TYPE マイスポット種別
     * @param item         削除するデータ
     */
    public void DataRemove(Context context, MYSPOT_TYPE mySpot_TYPE, JDSMySpotData item) {
        // 取得
        ArrayList<JDSMySpotData> array = Data(context, mySpot_TYPE);

        // Only the first matching entry is removed. If none matches, storage is left untouched.
        int contains = DataIndexOf(context, mySpot_TYPE, item);
        if (contains >= 0) {
            // 削除する
            array.remove(contains);

            // AppSetting
            AppSetting setting = new AppSetting(context);
            // 保存する
            setting.MySpot2Set(CommonUtil.getRequestLanguageId(), mySpot_TYPE, array);
        }

    }

    /**
     * 保持しているデータのインデックスを取得する
     *
     * @param context      Context
     * @param mySpot_TYPE マイスポット種別
     * @param item         対象データ
     * @return インデックス
     */
    private int DataIndexOf(Context context, MYSPOT_TYPE mySpot_TYPE, JDSMySpotData item) {

        // -1 means not found, and is also returned for a null item or an empty list.
        int index = -1;

        // 対象データがnullの場合は何もしない
        if (item == null) {
            return index;
        }

        // 取得
        ArrayList<JDSMySpotData> array = Data(context, mySpot_TYPE);

        // ListがnullもしくはListの中にデータがないなら何もしない
        if (CommonUtil.isListEmpty(array)) {
            return index;
        }

        // 合致している中で最小のインデックス
        index = array.indexOf(item);

        return index;

    }

    /**
     * アイテムIDが合致しているデータを抽出する
     *
     * @param context      Context
     * @param MySpot_TYPE マイスポット種別
     * @param itemID       アイテムID
     * @return データ
     */
    public JDSMySpotData ItemID2Data(Context context, MYSPOT_TYPE MySpot_TYPE, String itemID) {

        // とりあえず対象インスタンスを作成
        JDSMySpotData data = new JDSMySpotData();
        // A probe with only the ID set. With a non-empty ID, equals compares IDs alone.
        data.mItemID = itemID;

        // 取得
        ArrayList<JDSMySpotData> array = Data(context, MySpot_TYPE);

        // Listのインデックスを取得する
        int contains = array.indexOf(data);
        // If no entry has this ID, null is returned.
        if (contains < 0) {
            return null;
        }

        // 戻す
        return array.get(contains);

    }

    /**
     * List内に存在する全てのアイテムIDを取得する。
     *
     * @param context      Context
     * @param mySpot_TYPE マイスポット種別
     * @return アイテムIDのリスト
     */
    public ArrayList<String> ItemIDArray(Context context, MYSPOT_TYPE mySpot_TYPE) {

        ArrayList<JDSMySpotData> array = Data(context, mySpot_TYPE);

        // アイテムIDを抽出
        ArrayList<String> res = new ArrayList<String>();
        for (JDSMySpotData data : array) {
            // An entry without an ID adds null here.
            res.add(data.mItemID);
        }

        return res;

    }

}
