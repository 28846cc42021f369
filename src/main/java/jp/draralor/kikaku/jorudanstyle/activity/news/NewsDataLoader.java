/*
 * Fetches news, flyers or both from the server and parses them into NewsData. Callers set the
 * query through the setters and then call load, which picks the base URL by type, appends the
 * parameters that are set, downloads the response as a top-level JSON array and maps each
 * element's fields. load returns null when the download yields null or the parsing fails.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュースデータのロードと生成を行う
 */
public class NewsDataLoader {

	public enum Type {
		News,
		NewsAndFlayer,
		Flayer
	}

	private String mItemID;
	/**
	 * Default page size; a value of 0 or less leaves the Limit parameter out of the URL.
	 */
	private int    mLimit = 100;
	private String mCategory;
	private String mKeyword;
	/**
	 * With no type set, none of the three bases is used and the URL starts empty.
	 */
	private Type   mType;

	public void setItemID(String itemID) {
		mItemID    = itemID;
	}
	public void setLimit(int limit) {
		mLimit     = limit;
	}
	public void setCategory(String category) {
		mCategory  = category;
	}
	public void setKeyword(String keyword) {
		mKeyword   = keyword;
	}
	public void setType(Type type) {
		mType = type;
	}

	/**
	 * 初期ロード
	 *
	 * @param context コンテキスト
	 * @return
	 */
	public List<NewsData> load(Context context) {

		// ニュースデータの取得
		String url = "";
		if (mType == Type.NewsAndFlayer) {
			url = context.getString(R.string.url_news_flyer);
		}
		if (mType == Type.News) {
			url = context.getString(R.string.url_news);
		}
		if (mType == Type.Flayer) {
			url = context.getString(R.string.url_flyer2);
		}

		String lang = CommonUtil.getRequestLanguageId();
		if (!CommonUtil.LANGID_JP.equals(lang)) {
			url += "&language_id="+lang;
		}
		if (!StringUtil.isEmpty(mItemID)) {
			url += "&item_id="+mItemID;
		}
		if (!StringUtil.isEmpty(mCategory)) {
			// Category and keyword are URL-encoded, while the item id and UUID are appended as
			// they are.
			url += "&category="+ JDSNetworkUtil.encodeURL(mCategory);
		}
		if (mLimit > 0) {
			url += "&Limit="+mLimit;
		}
		if (!StringUtil.isEmpty(mKeyword)) {
			url += "&keyword="+JDSNetworkUtil.encodeURL(mKeyword);
		}
		AppSetting appSetting = new AppSetting(context);
		String UUID = appSetting.UUID();
		if (!StringUtil.isEmpty(UUID)) {
			url += "&uuid="+UUID;
		}

		// "?&" -> "?"
		url = url.replace("?&", "?");

		LogManager.d("URL:" + url);
		String results = JDSNetworkUtil.getStringFromURL(url);
		if (null == results) {
			return null;
		}

		// json array から ニュースデータクラスに設定
		try {
			List<NewsData> list = new ArrayList<NewsData>();

			JSONArray jsonArray = new JSONArray(results);

			// データ処理
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonElm = JSONUtil.getArrayElement( jsonArray, i);
				NewsData data = new NewsData();
				data.mItemID    = JSONUtil.getString( jsonElm, "item_id");
				// A mixed request takes the type from each element, while a single-type request
				// stamps the requested type; with no type set, data.mType stays null.
				if (mType == Type.NewsAndFlayer) {
					data.mType = String2Type(JSONUtil.getString( jsonElm, "type"));
				} else if (mType == Type.News) {
					data.mType = NewsData.Type.News;
				} else if (mType == Type.Flayer) {
					data.mType = NewsData.Type.Flayer;
				}
				// The image fields are set after mType, and NewsData.hash2Url chooses its base URL
				// from mType.
				data.setImageURLFromHashJSON(context, new JDSJSONObject(jsonElm.toString()));
				data.mTitle     = JSONUtil.getString( jsonElm, "item_name");
				data.mMainText  = JSONUtil.getString( jsonElm, "explanation");
				data.mContributor = JSONUtil.getString( jsonElm, "contributor");
				data.mRegistDate = JSONUtil.getString( jsonElm, "reg_date");
				data.mLandmarks = JSONUtil.getStringArray(jsonElm, "landmarks");
				data.mEvents = JSONUtil.getStringArray(jsonElm, "events");
				list.add(data);
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The match ignores case, so "Flyer" or "FLYER" maps to Flayer; any other value falls back to
	 * News.
	 */
	private NewsData.Type String2Type(String typeName) {
		if (StringUtil.isEqualIgnoreCase(typeName, "news")) {
			return NewsData.Type.News;
		}
		if (StringUtil.isEqualIgnoreCase(typeName, "flyer")) {
			return NewsData.Type.Flayer;
		}
		return NewsData.Type.News;
	}

}
