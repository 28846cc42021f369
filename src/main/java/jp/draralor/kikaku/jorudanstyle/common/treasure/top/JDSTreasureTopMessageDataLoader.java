/*
 * Fetches the treasure top-screen message. It reads the URL from a string resource, downloads it,
 * and returns the "message" field of the JSON reply.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.top;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSTreasureTopMessageDataLoader {

	/**
	 * Returns null when the URL resource is empty, the download gives null, or the reply is not
	 * valid JSON. The download result comes back directly, so DataLoad calls this from
	 * doInBackground.
	 */
	public String load(Context context) {
		String URL = context.getString(R.string.url_treasure_top_message);
		if(StringUtil.isEmpty(URL)){
			LogManager.e("URL is empty.");
			return null;
		}
		LogManager.d("load URL[" + URL + "]");
		String results = JDSNetworkUtil.getStringFromURL(URL);
		LogManager.d("load end.");
		if (results == null) {
			return null;
		}
		String message = null;
		try {
			final JSONObject jsonroot = new JSONObject(results);
			message = JSONUtil.getString(jsonroot, "message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

}
