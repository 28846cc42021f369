package jp.draralor.kikaku.jorudanstyle.common.GPSLog;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * Holder for one log request; which fields are used depends on mType.
 */
public class JDSGPSRequestParam {

    public JDSGPSLogManager.TYPE mType;

    /**
     * Assigned from 0 to 512 when queued. Requests sent directly keep 0.
     */
    public int mID;

    public String mScreenName;

    public String mScreenItemID;

    public String mScreenItemName;

    public String mWiFiSSID;

    /**
     * Builds a line for log output only; none of it is sent to the server.
     */
    public String description() {

        String res = "[ID]" + mID + " ";

        if(mType == JDSGPSLogManager.TYPE.GPS)
        {
            res += "[TYPE]GPS";
        }
        else if(mType == JDSGPSLogManager.TYPE.SCREEN)
        {
            res += "[TYPE]SCREEN ";
            res += "[NAME]" + mScreenName + " ";
            if(false == StringUtil.isEmpty(mScreenItemID))
                res += "[ITEM-ID]" + mScreenItemID;
            if(false == StringUtil.isEmpty(mScreenItemName))
                res += "[ITEM-NAME]" + mScreenItemName;

        }
        else if(mType == JDSGPSLogManager.TYPE.WIFI_REGIST)
        {
            res += "[TYPE]WIFI_REGIST";
        }
        else if(mType == JDSGPSLogManager.TYPE.WIFI_CONNECT)
        {
            res += "[TYPE]WIFI_CONNECT";
        }

        return res;
    }
}
