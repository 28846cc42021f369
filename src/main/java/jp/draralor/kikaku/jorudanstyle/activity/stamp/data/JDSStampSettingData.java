/*
 * Per-group stamp registration record: the user's registration answers, the configured number of
 * stamps and the stamps collected so far, with the group's state derived from these fields. The
 * no-argument constructor marks every answer unset (-1 or ""); the factories fill the fields for
 * the standard or Yamaman layout. Gson in JDSStampSettingDataManager serializes whole instances,
 * so field names form the stored format. getAPIParamStamps and getDateStringForRegist produce the
 * strings sent with stamps.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * スタンプ設定データクラス
 */
public class JDSStampSettingData {
    // グループID
    public String mGroupID;

    // 登録時の性別
    public int mRegistGender;
    // 登録時のエリア
    public int mRegistArea;
    // yamaman登録時のエリア
    public int mRegistPlace;
    // 特記事項
    public String mRegistForeign;
    // yamaman登録時のFP
    public String mRegistFP;
    // 登録日
    public String mRegistStartDate;
    // スタンプ設定個数
    public int mSettingStampNum;

    // 登録ID
    public String mPreID;
    // 登録時氏名
    public String mRegistName;
    // 郵便番号
    public String mZipCode;
    // 自宅最寄駅
    public String mHome;
    // 電話番号
    public String mTel;
    // 年齢
    public String mAge;
    // 生年月日
    public String mBirth;

    // スタンプデータ
    public ArrayList<JDSStampData> mStamps;

    // アンケート
    public int mEnquete;

    // アンケート2(yamaman仕様)
    public int mEnquete2;

    // アンケート3(yamaman仕様)
    public String mEnquete3;

    // 変動アンケート(yamaman仕様)
    public ArrayList<String> mEnquetes;

    /**
     * -1 and "" mean "not answered"; isStateRegistered relies on -1 failing its ">= 0" checks.
     * Gson also builds instances through this constructor, so fields missing from stored JSON keep
     * these defaults.
     */
    public JDSStampSettingData(){
        mRegistGender = -1;
        mRegistArea = -1;
        mRegistPlace = -1;
        mRegistForeign = "";
        mRegistFP = "";
        mRegistStartDate = "";
        mSettingStampNum = -1;
        mRegistName = "";
        mZipCode = "";
        mHome = "";
        mTel = "";
        mAge = "";
        mBirth = "";
        mEnquete = -1;
        mEnquete2 = -1;
        mEnquete3 = "";
        mStamps = new ArrayList<JDSStampData>();
        mEnquetes = new ArrayList<String>();
    }



    /*             state            */
    public enum GROUPSTATE{
        UNREGISTERD,
        QR,
        SUBSCRIBE
    }

    public GROUPSTATE getState() {
        // SUBSCRIBE is tested before QR; for a registered record the two are complementary, so
        // UNREGISTERD is returned only when isStateRegistered is false.
        return isStateSubscribe() ? GROUPSTATE.SUBSCRIBE : isStateQR() ? GROUPSTATE.QR : GROUPSTATE.UNREGISTERD;
    }

    /**
     * 登録済みかどうか
     * @return 登録済みの場合 true
     */
    public boolean isStateRegistered(){
        // The Yamaman target checks mRegistPlace and other targets check mRegistArea, so a record
        // from create only passes on non-Yamaman builds and one from createYamaman only on Yamaman
        // builds, since each leaves the other field at -1.
        if( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            return
                    mRegistGender >= 0 &&
                    mRegistPlace >= 0 &&
                    !StringUtil.isEmpty(mRegistStartDate) &&
                    !StringUtil.isEmpty(mPreID);
        }else{
            return
                    mRegistGender >= 0 &&
                    mRegistArea >= 0 &&
                    !StringUtil.isEmpty(mRegistStartDate) &&
                    !StringUtil.isEmpty(mPreID);
        }
    }

    /**
     * QR状態かどうか
     * @return Trueの場合、QR状態
     */
    public boolean isStateQR(){
        if( !isStateRegistered() ){ return false; }

        // Fewer stamps than configured means collection is still open: with mSettingStampNum 5,
        // three stamps give true.
        int stampNum = mStamps.size();
        if( stampNum < mSettingStampNum ){
            return true;
        }
        return false;
    }

    /**
     * 申し込み終了状態
     * @return Trueの場合、申し込み終了状態
     */
    public boolean isStateSubscribe(){
        if( !isStateRegistered() ){ return false; }

        // Reaching or passing the configured count ends collection: with mSettingStampNum 5, five
        // or more stamps give true. If mSettingStampNum is still the default -1, any registered
        // record lands here.
        int stampNum = mStamps.size();
        if( stampNum >= mSettingStampNum ){
            return true;
        }
        return false;
    }


    /**
     * インスタンス生成
     * @param groupID
     * @param gender
     * @param area
     * @param specialNote
     * @param startDate
     * @param settingStampNum
     * @return
     */
    public static JDSStampSettingData create(String groupID
                                            ,int gender
                                            ,int area
                                            ,String specialNote
                                            ,String startDate
                                            ,int settingStampNum ){

        // A null or empty note is stored as "" so the field is never null. mPreID is not set here,
        // yet isStateRegistered requires it.
        JDSStampSettingData res = new JDSStampSettingData();
        res.mGroupID = groupID;
        res.mRegistGender = gender;
        res.mRegistArea = area;
        res.mRegistForeign = "";
        if( !StringUtil.isEmpty(specialNote)){
            res.mRegistForeign = specialNote;
        }
        res.mRegistStartDate = startDate;
        res.mSettingStampNum = settingStampNum;

        res.mStamps = new ArrayList<JDSStampData>();
        res.mEnquetes = new ArrayList<String>();

        return res;
    }

    /**
     * インスタンス生成(yamaman仕様)
     * @param groupID
     * @param gender
     * @param place
     * @param specialNote
     * @param fp
     * @param startDate
     * @param settingStampNum
     * @return
     */
    public static JDSStampSettingData createYamaman(String groupID
                                            ,int gender
                                            ,int place
                                            ,String specialNote
                                            ,String fp
                                            ,String startDate
                                            ,int settingStampNum ){

        // Same as create but fills mRegistPlace and mRegistFP instead of mRegistArea; empty fp
        // becomes "".
        JDSStampSettingData res = new JDSStampSettingData();
        res.mGroupID = groupID;
        res.mRegistGender = gender;
        res.mRegistPlace = place;
        res.mRegistForeign = "";
        if( !StringUtil.isEmpty(specialNote)){
            res.mRegistForeign = specialNote;
        }
        res.mRegistFP = "";
        if( !StringUtil.isEmpty(fp)){
            res.mRegistFP = fp;
        }
        res.mRegistStartDate = startDate;
        res.mSettingStampNum = settingStampNum;

        res.mStamps = new ArrayList<JDSStampData>();
        res.mEnquetes = new ArrayList<String>();

        return res;
    }


    /**
     * 登録時の日付文字列を 「yyyy/MM/dd HH:mm」形式に変換する
     * @param cal
     * @return
     */
    public static String getDateStringForRegist(Calendar cal){
        // A new formatter is built per call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return format.format(cal.getTime());
    }

    public void log() {
        LogManager.d("GROUP ID : " + mGroupID);
        LogManager.d("GENDER : " + mRegistGender);
        LogManager.d("AREA : " + mRegistArea);
        LogManager.d("PLACE : " + mRegistPlace);
        LogManager.d("NOTE : " + mRegistForeign);
        LogManager.d("START DATE : " + mRegistStartDate);
        LogManager.d("SETTING NUM : " + mSettingStampNum);
        LogManager.d("REGIST ID : " + mPreID);
        // Only a header is written here; the stamp entries follow after the enquete lines.
        LogManager.d("STAMPS : ");
        LogManager.d("ENQUETE : " + mEnquete);
        LogManager.d("ENQUETE2 : " + mEnquete2);
        LogManager.d("ENQUETE3 : " + mEnquete3);

        for( JDSStampData stamp : mStamps ){
            stamp.log();
        }
        if( mEnquetes != null ){
            for(int cnt = 0; cnt < mEnquetes.size(); cnt++ ){
                LogManager.d("ENQUETES " + cnt + ":" + mEnquetes.get(cnt));
            }
        }
    }

    /**
     * Builds "contentID@yyyy/MM/dd HH:mm;" for each stamp in list order, so two stamps give
     * "A@…;B@…;" with a trailing ";", and no stamps give "".
     */
    public String getAPIParamStamps(){
        String res = "";

        for(JDSStampData stamp : mStamps) {
            res += stamp.mContentID + "@";
            res += getDateStringForRegist(stamp.mCalendar) + ";";
        }

        return res;
    }
}
