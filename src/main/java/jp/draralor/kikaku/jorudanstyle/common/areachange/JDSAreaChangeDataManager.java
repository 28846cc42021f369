/*
 * Holds the area-change groups and their areas in memory and uses them to update the user's
 * default area settings. init must run before load, because load writes into the area map that
 * init creates. load reads the group file once, then reads one area file per group code and stores
 * each area list under its group code. The lookup methods walk these structures, and
 * AppSettingInit and AppSettingUpdate connect them to AppSetting by matching the Japanese area
 * name.
 */
package jp.draralor.kikaku.jorudanstyle.common.areachange;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * エリア変更情報 manager
 */
public class JDSAreaChangeDataManager {
    private static final String FILENAME_GROUP = "AREA_GROUP.json";
    private static JDSAreaChangeDataManager ourInstance = new JDSAreaChangeDataManager();

    public static JDSAreaChangeDataManager getInstance() {
        return ourInstance;
    }

    /** グループ情報 */
    private List<JDSAreaChangeGroupData> mGroups;

    /** エリア情報(key:groupAreaCode value:データ) */
    private HashMap<String, List<JDSAreaChangeData>> mAreas;

    private JDSAreaChangeDataManager() {
    }

    /**
     * 初期化
     */
    public void init() {
        LogManager.d("init");
        mGroups = new ArrayList<JDSAreaChangeGroupData>();
        mAreas = new HashMap<String, List<JDSAreaChangeData>>();
    }

    public void load(Context context) {
        // すでに読み込み済みの場合は終了
        if (CommonUtil.isListEmpty(groups())) {
            LogManager.d("");
            JDSAreaChangeDataLoader loader = new JDSAreaChangeDataLoader();

            // グループ情報ロード
            mGroups = loader.loadGroup(context, FILENAME_GROUP);

            // エリア情報ロード(key:groupAreaCode value:エリア情報)
            for (String groupAreaCode : groupAreaCodes()) {
                // 地域テーブルファイル
                String fileName = String.format("%s.json", groupAreaCode);
                List<JDSAreaChangeData> listData = loader.loadArea(context, fileName, groupAreaCode);
                mAreas.put(groupAreaCode, listData);
            }
        }
    }

    /**
     * グループ情報データ取得
     *
     * @return グループ情報データ
     */
    public List<JDSAreaChangeGroupData> groups() {
        return mGroups;
    }

    /**
     * グループ情報データ取得
     *
     * @param groupAreaCode グループエリアコード
     * @return グループ情報データ
     */
    public JDSAreaChangeGroupData groupByAreaCode(String groupAreaCode) {
        JDSAreaChangeGroupData res = null;
        // Returns the first group whose code equals the argument, or null when none does.
        for (JDSAreaChangeGroupData elm : groups()) {
            // エリアコードが一致する場合は、返却
            if (StringUtil.isEqual(elm.mAreaCode, groupAreaCode)) {
                res = elm;
                break;
            }
        }

        return res;
    }

    /**
     * グループエリアコード取得
     *
     * @return グループエリアコード
     */
    public List<String> groupAreaCodes() {
        List<String> res = new ArrayList<String>();
        for (JDSAreaChangeGroupData elm : groups()) {
            String areaCode = elm.mAreaCode;
            res.add(areaCode);
        }
        return res;
    }

    /**
     * エリア情報Map取得
     *
     * @return エリア情報Map
     */
    public HashMap<String, List<JDSAreaChangeData>> areasMap() {
        return mAreas;
    }

    /**
     * エリア情報Mapから、グループエリアコードのエリア一覧取得
     *
     * @param groupAreaCode グループエリアコード
     * @return エリア一覧
     */
    public List<JDSAreaChangeData> areaByAreaCode(String groupAreaCode) {
        HashMap<String, List<JDSAreaChangeData>> areas = areasMap();
        // Null for a code that was not loaded.
        List<JDSAreaChangeData> res = areas.get(groupAreaCode);

        return res;
    }

    /**
     * エリアデータ名称(non-Localize)から、データ取得
     *
     * @param nameNoLocalize エリアデータ名称(NON-Localize)
     * @return エリアデータ
     */
    public JDSAreaChangeData areaByNameNoLocalize(String nameNoLocalize) {
        JDSAreaChangeData res = null;
        for (String groupAreaCode : areasMap().keySet()) {
            for (JDSAreaChangeData elm : areaByAreaCode(groupAreaCode)) {
                // The Japanese name serves as the language-independent key, so this search matches
                // on the LANGID_JP entry of each name map.
                if (StringUtil.isEqual(nameNoLocalize, elm.mNameMap.get(CommonUtil.LANGID_JP))) {
                    res = elm;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * グループのエリア一覧から、Localize名称カンマ連結文字列取得
     *
     * @param groupAreaCode グループエリアコード
     * @return 連結文字列
     */
    public String areasJoinedString(String groupAreaCode) {
        // Names are taken in the request language; for areas named "A" and "B", the loop builds
        // "A,B," and the trailing comma is then cut to give "A,B".
        String lang = CommonUtil.getRequestLanguageId();
        String res = "";

        for (JDSAreaChangeData elm : areaByAreaCode(groupAreaCode)) {
            String name = elm.mNameMap.get(lang);
            res += name + ",";
        }
        // 名称存在時、最後のカンマ削除
        if (!StringUtil.isEmpty(res)) {
            // An empty result means the group has no areas, and then there is no comma to cut.
            res = res.substring(0, res.length() - 1);
        }

        return res;
    }

    /**
     * AppSettingの初期化
     *
     * @param defaultName 設定がない場合の地点名称(non-Localize)
     */
    public void AppSettingInit(Context context, String defaultName) {
        AppSetting conf = new AppSetting(context);

        // 地点名称(NO-Localize) 日本語でAppSetting(PriorityWeatherPointName2)取得
        String weatherPointNameNoLocalize = conf.PriorityWeatherPointName2(CommonUtil.LANGID_JP);

        String nameNoLocalize = StringUtil.isEmpty(weatherPointNameNoLocalize) ? defaultName : weatherPointNameNoLocalize;

        AppSettingUpdate(context, nameNoLocalize);
    }

    /**
     * AppSettingを更新
     *
     * @param newNameNoLocalize 地域名称(non-Localize)
     */
    public void AppSettingUpdate(Context context, String newNameNoLocalize) {
        JDSAreaChangeData newData = areaByNameNoLocalize(newNameNoLocalize);
        // When no area matches, nothing is written and the settings keep their previous values.
        if (newData == null) {
            LogManager.e("area is null.");
        } else {
            AppSetting conf = new AppSetting(context);

            // グループのエリアコード
            conf.SetDefaultAreaCode(newData.mGroupAreaCode);

            // 地点名称(NO-Localize)
            conf.SetPriorityWeatherPointName2(newData.mNameMap);

            // 駅
            conf.SetPriorityHourWeatherEki(newData.mStationName);

            // 地図中心
            conf.SetPriorityDefaultMapCenter(newData.mLatLng);
        }
    }
}
