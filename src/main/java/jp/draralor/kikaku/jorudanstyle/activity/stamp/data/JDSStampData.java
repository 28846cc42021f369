/*
 * One stamp collected by the user: the content ID it belongs to and when it was stamped, logged
 * and later serialized through JDSStampSettingData's "yyyy/MM/dd HH:mm" format.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.data;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * スタンプデータクラス
 */
public class JDSStampData {
    // 地域・コンテンツID
    public String mContentID;
    // スタンプ日時
    public Calendar mCalendar;

    public JDSStampData(String contentID, Calendar cal){
        this.mContentID = contentID;
        this.mCalendar  = cal;
    }

    public void log(){
        LogManager.d("CONTENT_ID : " + mContentID);
        LogManager.d("CALENDER : " + JDSStampSettingData.getDateStringForRegist(mCalendar));
    }

}
