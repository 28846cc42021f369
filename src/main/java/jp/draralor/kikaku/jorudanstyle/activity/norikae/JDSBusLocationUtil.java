/*
 * Decides whether a route-detail row offers a bus location link, and opens that link.
 * BusLocationIsEnable checks a build flag and the row above the given position. BusLocationWebOpen
 * builds a query URL from the row at the position and the row above it, then passes it to the
 * activity's browser launcher.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class JDSBusLocationUtil {

    /**
     * 経路詳細 バスロケーションボタン
     */
    public static boolean BusLocationIsEnable(int position, NorikaeDetailAdapter adapter)
    {
        // Returns true only when the build flag is on, the row is neither the first nor the last,
        // and the row above has iconFlag 5. For example, with 4 rows only positions 1 and 2 can
        // qualify.
        if (JDSBuildConfig.isEnableNorikaeBusLocationLink()) {
            if (position > 0 && (position + 1) < adapter.getCount()) {
                NorikaeDetailData prevData = adapter.getItem(position - 1);
                if (prevData.iconFlag == 5) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * バスロケーションボタン用URL作成
     * @return URL
     */
    private static String BusLocationWebURL(int position, NorikaeDetailAdapter adapter)
    {
        String url = "";
        String poleID = "0";
        NorikaeDetailData data = adapter.getItem(position);
        NorikaeDetailData prevData = adapter.getItem(position - 1);
        // A missing row yields an empty URL, which BusLocationWebOpen still logs and launches.
        if (data == null) {
            return url;
        }
        if (prevData == null) {
            return url;
        }
        
        // 停留所IDを取り出す
        if (StringUtil.isEmpty(data.fromPlatformImmutableID) == false) {
            // The pole ID is the second '#'-separated part, so "A#123#B" gives "123". With no '#'
            // the ID stays "0".
            String[] array = data.fromPlatformImmutableID.split("#");
            if (CommonUtil.lengthStringArray(array) > 1) {
                poleID = array[1];
            }
        }
        
        // 停留所・乗車停留所ID・路線IDのURL作成
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        String baseUrl = context.getResources().getString(R.string.url_norikae_buslocation_link);
        // Each parameter is appended straight after the resource string, with no separator added
        // here. Only the station name is URL-encoded.
        url = String.format("%slang=%s",baseUrl,CommonUtil.getRequestLanguageId());
        url = String.format("%s&stationName=%s",url,JDSNetworkUtil.encodeURL(prevData.ekiDepNoLocalize));
        url = String.format("%s&poleId=%s",url,poleID);
        url = String.format("%s&rosenImmutableId=%s",url,data.rosenImmutableID);
        
        return url;
    }

    /**
     * バスロケーションWeb参照
     */
    public static void BusLocationWebOpen(CommonActivity activity, int position, NorikaeDetailAdapter adapter)
    {
        String url = BusLocationWebURL(position, adapter);
        LogManager.d(url);
        activity.launchWebBrowser(url);
    }

}
