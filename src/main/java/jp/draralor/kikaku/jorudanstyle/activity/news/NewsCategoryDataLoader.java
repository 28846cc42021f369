/*
 * Fetches the news category list from the url_news_category resource and turns each element of the
 * response's "category" array into a NewsCategoryData holding its title and code. It returns null
 * when the fetch yields null or the JSON cannot be parsed, and an empty list when the array is
 * empty.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュースカテゴリデータのロードと生成を行う
 */
public class NewsCategoryDataLoader {

	/**
	 * 初期ロード
	 *
	 * @param context コンテキスト
	 * @return
	 */
	public ArrayList<NewsCategoryData> load(Context context) {
		// ニュースカテゴリデータの取得
		String url = context.getString(R.string.url_news_category);
		String results = JDSNetworkUtil.getStringFromURL(url);
		if (null == results) {
			return null;
		}

		// json から ニュースカテゴリデータクラスに設定
		try {
			ArrayList<NewsCategoryData> list = new ArrayList<NewsCategoryData>();

			JSONObject json = new JSONObject(results);
			JSONArray jsonArray = JSONUtil.getArray( json, "category");

			// データ処理
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonElm = JSONUtil.getArrayElement( jsonArray, i);
				NewsCategoryData data = new NewsCategoryData(
						JSONUtil.getString( jsonElm, "title"),
						JSONUtil.getString( jsonElm, "code")
						);
				list.add(data);
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

}
