/*
 * Downloads a JSON object from the URL in the url_phone_number64 resource and flattens it into a
 * list of number strings. Each key is a prefix whose array holds integer suffixes, and each suffix
 * is zero-padded to four digits and appended to its prefix. An empty URL, empty response or
 * unparsable JSON yields an empty list, not null.
 */
package jp.draralor.kikaku.jorudanstyle.common.phonenumber;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSPhoneNumber64DataLoader
{
	public ArrayList<String> load(Context context)
	{
		ArrayList<String> res = new ArrayList<String>();

		// 設定 URL の取得
		final String URL = context.getString(R.string.url_phone_number64);
		if(StringUtil.isEmpty(URL))
		{
			LogManager.e( "URL is empty." );
			return res;
		}
		LogManager.d( URL );

		// JSON取得
		String jsonStr = JDSNetworkUtil.getStringFromURL(URL);
		if(StringUtil.isEmpty(jsonStr))
		{
			LogManager.e( "jsonStr is empty." );
			return res;
		}

		// JSONオブジェクトを生成する
		JSONObject jsonObj = null;
		try
		{
			jsonObj = new JSONObject(jsonStr);
			if(jsonObj == null)
			{
				LogManager.e( "json is null." );
				return res;
			}
		}
		catch (JSONException exp)
		{
			exp.printStackTrace();
			return res;
		}

		// 読み込み
		for(Iterator<?> prefixes = jsonObj.keys(); prefixes.hasNext();)
		{
			String prefix = (String)prefixes.next();
			JSONArray jsonArray = JSONUtil.getArray(jsonObj, prefix);
			for (int i = 0; i < JSONUtil.getArrayLength(jsonArray); ++i)
			{
				// optInt gives 0 for a non-numeric element, which then becomes 0000.
				int suffixNo = jsonArray.optInt(i);
				// Example: key 12 with array [34, 5678] gives 120034 and 125678; a suffix above
				// 9999 is not cut, so 12345 gives 1212345.
				String suffixStr = String.format("%04d", suffixNo);
				String noStr = prefix + suffixStr;
				res.add(noStr);
			}
		}

		return res;
	}
}
