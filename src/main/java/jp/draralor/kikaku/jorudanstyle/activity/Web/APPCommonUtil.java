package jp.draralor.kikaku.jorudanstyle.activity.Web;

import android.net.Uri;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class APPCommonUtil {
	public static final String APPSettingKeyInstalledTaskFinished = "APPSettingKeyInstalledTaskFinished";
	public static boolean APPLoginActivityIsVisible = false;

	/**
	 * Get Query Param From URL.
	 * @param URL URL
	 * @param key key of query param
	 * @return value of query param(if does not exist .return null)
	 */
	public static String QueryParam(String URL, String key) {
		// A null or empty URL returns null without being parsed.
		if (!StringUtil.isEmpty(URL)) {
			Uri URI = Uri.parse(URL);
			if (URI != null) {
				// This gives the decoded value of the first matching parameter, or null if the key
				// is absent.
				return URI.getQueryParameter(key);
			}
		}
		return null;
	}
}
