/*
 * Downloads a JSON array of agencies from a URL held in a string resource and turns each element
 * into a JDSNorikaeAgencyData. Each item gets the element's "id" string and its "name" object
 * converted to a map. The fetch, the parse and the mapping all run in one synchronous call to
 * load. Every failure returns null rather than an empty list.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.agency;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JDSNorikaeAgencyDataを読み込むクラス
 * 
 */
public class JDSNorikaeAgencyDataLoader {
	// 企業IDキー
	private static final String KEY_ID = "id";
	// 企業名キー
	private static final String KEY_NAME = "name";

	/**
	 * 企業リストの読み込み
	 * @return 読み込んだ企業リスト
	 */
	public ArrayList<JDSNorikaeAgencyData> load() {
		String URL = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_agency_list);
		LogManager.d("URL[" + URL + "]");

		String results = JDSNetworkUtil.getStringFromURL(URL);

		// An empty response gives null, so callers cannot tell a failed request from a reply with
		// no data.
		if (StringUtil.isEmpty(results)) {
			LogManager.e("response is empty.");
			return null;
		}
		LogManager.d("load end.");

		ArrayList<JDSNorikaeAgencyData> list = null;
		try {
			JSONArray jsonArray = new JSONArray(results);
			// A JSON array with no elements also returns null, never an empty list.
			if (JSONUtil.getArrayLength(jsonArray) == 0) {
				return null;
			}
			list = new ArrayList<JDSNorikaeAgencyData>();
			JSONObject jsonObject;
			// 取得した企業から、企業データリストを作成
			for (int i = 0; i < JSONUtil.getArrayLength(jsonArray); i++) {
				jsonObject = JSONUtil.getArrayElement(jsonArray, i);
				JDSNorikaeAgencyData elm = new JDSNorikaeAgencyData();
				elm.mID = JSONUtil.getString(jsonObject, KEY_ID);
				elm.mNameMap = JSONUtil.getMap(JSONUtil.getJSONObject(jsonObject, KEY_NAME));
				list.add(elm);
			}
	        LogManager.d("create array end.");
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

}
