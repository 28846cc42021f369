/*
 * Builds a map from IDs to readings, kept in the static mMap, from one of two sources: a JSON
 * object fetched from the URL in a string resource, or the yomi entries of LangDictLoader's
 * localize map. Whichever load method first finishes with a non-empty result fills mMap. While
 * mMap is set, both methods return at once, so neither replaces it. get reads from mMap and
 * returns an empty string when the key is empty, nothing has loaded or the ID is absent.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IDに対するよみがなを保持する。
 */
public class YomiganaLoader {
	/**
	 * Static and public, so all instances and any other code share one map; null means no load has
	 * succeeded yet.
	 */
	public static Map<String, String> mMap = null;

	// ネットワークから読込む
	public void doLoadNetwork(Context context) {
		LogManager.i("start");

		if(mMap != null) {
			return;
		}

		// URL が存在しなければエラー
		String URL_YOMIGANA = context.getString(R.string.url_yomigana);
		// An empty URL resource leaves mMap null, so only the LangDictLoader path can fill it.
		if(StringUtil.isEmpty(URL_YOMIGANA)) {
			LogManager.i("URL length is zero");
			return;
		}

		// ネットワークからデータ取得
		String json = JDSNetworkUtil.getStringFromURL(URL_YOMIGANA);
		if(json == null) {
			LogManager.e("getStringFromURL is null");
			return;
		}

		// データ加工
		Map<String, String> map = new HashMap<String, String>();
		JSONObject j;
		// If the text is not a JSON object, the partly filled map is discarded and mMap stays
		// null, so a later call can try again.
		try {
			j = new JSONObject(json);
			Iterator<String> i = j.keys();
			while(i.hasNext()) {
				String key = i.next();

				map.put(key, JSONUtil.getString(j, key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// データが無くてエラー
		if(map.size() == 0) {
			// 配列の要素数が「0」
			LogManager.e("yomigana is empty.");
			return;
		}

		// Assigned only after the map is built and found non-empty; every failure above returns
		// first and leaves mMap as it was.
		mMap = map;

		LogManager.i("map.size() == " + map.size());
		LogManager.i("end");
	}
	
	// LangDictLoaderから読込む
	public void doLoadLangDictLoader() {
		LogManager.i("start");

		if(mMap != null) {
			return;
		}

		// Constructed only for what its constructor does; the result is then read from the static
		// sLocalizeMap.
		new LangDictLoader();
		
		// LangDictLoaderがnullでエラー
		if(LangDictLoader.sLocalizeMap == null) {
			return;
		}

		// LangDictLoaderの内容を順番に項目ごとに加工
		Map<String, Map<String, String>> srcMap = LangDictLoader.sLocalizeMap;
		Map<String, String> targetMap = new HashMap<String, String>();
		for(String id : srcMap.keySet()) {
			// 項目内によみがながあれば登録する
			Map<String, String> destMap = srcMap.get(id);
			String yomi = destMap.get(CommonUtil.LANGID_YOMI);
			// IDs whose entry has no yomi value, or an empty one, are left out of the map.
			if(!StringUtil.isEmpty(yomi)) {
				targetMap.put(id, yomi);
			}
		}

		// データが無くてエラー
		if(targetMap.size() == 0) {
			// 配列の要素数が「0」
			LogManager.e("yomigana is empty.");
			return;
		}

		mMap = targetMap;

		LogManager.i("map.size() == " + targetMap.size());
		LogManager.i("end");
	}

	/**
	 * For example, get("x") returns "" before any load has succeeded, as well as for an ID that is
	 * not in the map.
	 */
	public String get(String key) {
		// パラメータが異常ならエラー
		if(StringUtil.isEmpty(key)) {
			return "";
		}

		// データが無くてエラー
		if(mMap == null) {
			return "";
		}

		String value = mMap.get(key);
		return (value != null) ? value : "";
	}
}
