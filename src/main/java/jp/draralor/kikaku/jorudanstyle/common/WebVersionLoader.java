/*
 * Downloads a query-string-style text from the URL in the app resources and extracts one key's
 * value into valueDBSqliteVersion. load resets the value to null first, so after a failed fetch or
 * a missing key it stays null and load returns false. The value runs from just after the key and
 * its separator up to the next '&' or the end of the text. For example "a=1&<key>=5&b=2" yields
 * "5".
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class WebVersionLoader {

    final String keyDBSqliteVersion = "dbsqlite%3a%3aversion";
    public String valueDBSqliteVersion = null;

    public WebVersionLoader() {
        valueDBSqliteVersion = null;
    }

    public boolean load(Context context) {
        boolean  rtn = false;

        valueDBSqliteVersion = null;

        String result = JDSNetworkUtil.getStringFromURL(context.getString(R.string.url_webversion));

        if( result == null ) {
            LogManager.e("result==null");
        } else {
            int keyindex = result.indexOf(keyDBSqliteVersion);
            // indexOf finds the first occurrence of the key anywhere in the text.
            if(keyindex>=0)
            {
                StringBuilder count = new StringBuilder();
                // skip the key and the following '=' and read up to the next '&'
                for (int i = keyindex + keyDBSqliteVersion.length() + 1; i < result.length(); ++i) {
                    char ch = result.charAt(i);
                    if(ch=='&') break;
                    count.append(ch);
                }
                valueDBSqliteVersion = count.toString();

                LogManager.i(keyDBSqliteVersion + "=" + valueDBSqliteVersion);
                rtn = true;
            } else {
                LogManager.e("key is not found");
            }
        }

        return  rtn;
    }
}
