/*
 * Asks a server whether the point in mLatLng lies inside an area, building the request from a URL
 * string resource plus latitude and longitude parameters and reading the reply as a boolean.
 * mLatLng must be set before load is called.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class IsInsideAreaDataLoader {
    public LatLng mLatLng;

    public boolean load(Context context) {
        boolean res = false;

        String URL = context.getString(R.string.url_norikae_is_inside_area);
        URL += "&latitude=" + mLatLng.latitude;
        URL += "&longitude=" + mLatLng.longitude;
        LogManager.d("URL["+URL+"]");

        String results = null;
        results = JDSNetworkUtil.getStringFromURL(URL);

        // An empty reply is logged and gives false.
        if (StringUtil.isEmpty(results))  {
            LogManager.e("response is empty.");
        }
        else{
            // Boolean.valueOf returns true only for "true" in any letter case; any other reply
            // gives false.
            res = Boolean.valueOf(results);
        }

        return res;
    }
}
