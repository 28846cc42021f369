/*
 * Process-wide singleton holding the list of JDSStampSettingData, one per group ID, persisted as a
 * Gson JSON array in AppSetting under the key from the stamp_setting_key string resource. load
 * replaces the in-memory list from storage and must run before get or getGroupState return saved
 * data; set and remove change the list and save it straight away; clear writes an empty string,
 * which load reads back as an empty list. An empty key resource turns load, save and clear into
 * no-ops that still return true.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * スタンプ設定データ管理クラス
 */
public class JDSStampSettingDataManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static JDSStampSettingDataManager ourInstance = new JDSStampSettingDataManager();

    public static JDSStampSettingDataManager getInstance() {
        return ourInstance;
    }

    // データリスト
    private ArrayList<JDSStampSettingData> mList;

    //コンストラクタ
    private JDSStampSettingDataManager() {
        mList = new ArrayList<JDSStampSettingData>();
    }

    /**
     * 設定のロードメソッド
     * @param context コンテキスト
     * @return　常にtrue
     */
    public boolean load(Context context) {
        LogManager.d("");
        AppSetting appSetting = new AppSetting(context);

        String settingKey = context.getString(R.string.stamp_setting_key);
        if( StringUtil.isEmpty(settingKey) ){ return true; }

        String settingValue = appSetting.GetString(settingKey);
        // An empty stored value, including the one clear writes, gives an empty list.
        if( StringUtil.isEmpty(settingValue) ){
            // 空の場合　キーは存在するがそもそも動作しない設定
            mList = new ArrayList<JDSStampSettingData>();
            log();
        }else {
            // 値あり　リストに格納
            mList = new ArrayList<JDSStampSettingData>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<JDSStampSettingData>>(){}.getType();

            // The whole list is replaced by the decoded array; in-memory changes not yet saved are
            // lost.
            mList = (ArrayList<JDSStampSettingData>)gson.fromJson(settingValue, type);
            log();
        }
        return true;
    }

    /**
     * 設定の保持メソッド
     * @param context
     * @return　成功時はtrue
     */
    public boolean save(Context context){
        String settingKey = context.getString(R.string.stamp_setting_key);
        if( StringUtil.isEmpty(settingKey) ){ return true; }

        //シリアライズ
        Gson gson = new Gson();
        // The entire list is written on every save, replacing the previous value under the key.
        String jsonArrayStr = gson.toJson(mList);

        //保存
        AppSetting appSetting = new AppSetting(context);
        appSetting.SetString(settingKey, jsonArrayStr);

        log();
        return true;
    }

    /**
     * 設定の削除メソッド
     * @param context
     * @return　成功時はtrue
     */
    public boolean clear(Context context){
        LogManager.d("");

        String settingKey = context.getString(R.string.stamp_setting_key);
        if( StringUtil.isEmpty(settingKey) ){ return true; }

        // 保存
        String jsonArrayStr = "";
        AppSetting appSetting = new AppSetting(context);
        appSetting.SetString(settingKey, jsonArrayStr);

        // 全てのデータを削除
        mList = new ArrayList<JDSStampSettingData>();

        return true;
    }

    /**
     * アプリのログ出力
     */
    private void log(){
        if( mList != null ) {
            LogManager.d(" - - -  LIST - - - ");
            int cnt = 0;
            for( JDSStampSettingData data : mList ) {
                LogManager.d("NO:" + cnt);
                data.log();
                LogManager.d("");
                cnt ++;
            }
            LogManager.d(" - - -  - - - - - ");
        }
    }

    /**
     * スタンプ設定データを取得する
     * @param groupID
     * @return スタンプ設定データ(未登録の場合はnull)
     */
    public JDSStampSettingData get(String groupID) {
        // Linear search by mGroupID returning the first match; null means the group is not
        // registered.
        for( JDSStampSettingData item : mList ){
            if( item.mGroupID.equals(groupID) ){
                return item;
            }
        }
        return null;
    }

    /**
     * スタンプ設定データを設定登録する
     * @param context
     * @param data 設定登録データ
     */
    public void set(Context context, JDSStampSettingData data) {
        // 同グループIDのデータを削除
        for( JDSStampSettingData item : mList ){
            if( item.mGroupID.equals(data.mGroupID) ){
                mList.remove(item);
                break;
            }
        }

        mList.add(data);

        save(context);
    }

    /**
     * スタンプ設定データを削除する
     * @param context
     * @param data
     */
    public void remove(Context context,JDSStampSettingData data) {
        // JDSStampSettingData does not override equals, so only the same instance is removed; an
        // unknown instance leaves the list unchanged, but it is still saved.
        mList.remove(data);

        save(context);
    }

    /**
     * 指定団体のステートを取得する
     * @param groupID
     * @return GROUPSTATE
     */
    public JDSStampSettingData.GROUPSTATE getGroupState(String groupID) {
        // A group with no record counts as UNREGISTERD; otherwise the record's own field checks
        // decide.
        JDSStampSettingData item = get(groupID);
        if( item == null ){
            return JDSStampSettingData.GROUPSTATE.UNREGISTERD;
        }
        return item.getState();
    }

    /**
     * 指定団体がユーザ登録済みかどうか
     * @param groupID
     * @return　登録済みの場合はtrue
     */
    public boolean isRegisterd(String groupID) {
        // A record can exist yet be unregistered, for example when its gender is still -1.
        JDSStampSettingData item = get(groupID);
        if( item == null ){
            return false;
        }
        return item.isStateRegistered();
    }
}
