/*
 * Builds a landmark query URL from the filters, sort, language, limit and device UUID held on the
 * instance, fetches it, and parses the returned JSON array into LandmarkData objects. Callers set
 * the public fields or call the setters first, then call doLoadLandmark, which reads that state on
 * each call. The setters only store values, so a later change affects only the next load. The
 * static multi-image flag is reset and recomputed by every load, so it describes only the most
 * recent result.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ランドマークの一覧を読み出すクラス
 * 
 */
public class LandmarkDataLoader {

	/**
	 * Default cap on results; it is sent as the Limit parameter unless Limit is replaced by 0 or
	 * less, which leaves the parameter out.
	 */
	public static final int defaultLimit = 100;

	/**
	 * API Type
	 * 
	 */
	public enum APIType {
		/** デフォルト */
		Default,
		/** 交通 */
		Transport,
	}

	/**
	 * APIタイプ
	 */
	public APIType apiType = APIType.Default;

	/**
	 * エリア絞込み
	 */
	public String mAreaFilter;
	/**
	 * エリア絞込み(設定)
	 * 
	 * @param areacode
	 *            絞込みを行うエリアコード
	 */
	public void setAreaFilter(String areacode) {
		mAreaFilter = areacode;
	}

	/**
	 * カテゴリ絞込み
	 */
	public String mCategoryFilter;
	/**
	 * カテゴリ絞込み(設定)
	 * 
	 * @param categorycode
	 *            絞込みを行うカテゴリコード
	 */
	public void setCategoryFilter(String categorycode) {
		mCategoryFilter = categorycode;
	}

	/**
	 * ソートの種類
	 */
	public enum SORTTYPE {
		/**
		 * 更新日順
		 */
		UPDATE_DATE_SORT,
		/**
		 * あいうえお順
		 */
		JP_SORT,
		/**
		 * 距離順
		 */
		WGS_SORT
	}

	/**
	 * Starts as update-date order, which adds no sort parameter; setWgsSort and setSortType
	 * overwrite it.
	 */
	private SORTTYPE SortType = SORTTYPE.UPDATE_DATE_SORT;
	/**
	 * ソートの基準情報
	 */
	public WGSLatLon mWgsSort;

	/**
	 * 距離順でのソート基準の指定
	 * 
	 * @param wgs
	 *            ソートのWGS基準
	 */
	public void setWgsSort(WGSLatLon wgs) {
		// Switches to distance order as well as storing the point, so no separate setSortType call
		// is needed; a null point keeps WGS_SORT but adds no sort parameter.
		SortType = SORTTYPE.WGS_SORT;
		mWgsSort = wgs;
	}

	/**
	 * itemidの指定
	 */
	public String mItemId;

	/**
	 * itemidの指定
	 * 
	 * @param itemId
	 *            itemid文字列
	 */
	public void setItemId(String itemId) {
		this.mItemId = itemId;
	}

	/**
	 * キーワード検索のキーワード
	 */
	public String keyword;

	/**
	 * 取得件数制限の値
	 */
	public int Limit = defaultLimit;

	/**
	 * ソートを指定する
	 * 
	 * @param type
	 *            ソートタイプ
	 */
	public void setSortType(SORTTYPE type) {
		SortType = type;
	}

	/**
	 * 取得上限数を指定する
	 * 
	 * @param limit
	 *            取得上限数
	 */
	public void setLimit(int limit) {
		Limit = limit;
	}

	/**
	 * API Type の指定
	 * 
	 * @param type
	 *            API Type
	 */
	public void setApiType(APIType type) {
		this.apiType = type;
	}

	/**
	 * マルチイメージフラグ
	 */
	public static boolean landmarkDetailMultiImagesFlg = false;

	/**
	 * ランドマーク一覧のデータを読み出す
	 * 
	 * @param ctx
	 *            コンテキスト
	 * @return　ランドマークデータ一覧。エラー時はnull。
	 */
	public List<LandmarkData> doLoadLandmark(Context ctx) {

		String URL = "";
		String rootObj = "";

		// Cleared before each load so a flag from an earlier result does not carry over; being
		// static, it is shared by all loader instances.
		landmarkDetailMultiImagesFlg = false;

		// APITypeが「Transport」の場合
		if (apiType == APIType.Transport) {
			URL = ctx.getString(R.string.url_landmark_transport);
			rootObj = "TransportItemDataJSONResult";
		}

		// URLが空の場合はランドマークURLを使う
		boolean useDefault = false;
		if (URL == null || URL.length() == 0) {
			useDefault = true;
		}
		// Also taken when apiType is Transport but its URL resource is empty: the landmark URL and
		// root key are used, yet apiType stays Transport, so the detail fields below are still
		// skipped.
		if (apiType == APIType.Default || useDefault) {
			URL = ctx.getString(R.string.url_landmark);
			rootObj = "LandmarkItemDataJSONResult";
		}

		// 前処理
		String selectedAreaFilter = mAreaFilter;
		String selectedCategoryFilter = mCategoryFilter;
		// キーワードの有無をチェック
		if (StringUtil.isEmpty(keyword) == false) {
			// A keyword search drops the area and category filters but keeps item id, sort and
			// limit; for example, keyword "cafe" with area "A1" adds "&keyword=" plus the encoded
			// keyword and no area_id.
			String encodeKeyword = JDSNetworkUtil.encodeURL(keyword);
			URL += "&keyword=" + encodeKeyword;
			selectedAreaFilter = null;
			selectedCategoryFilter = null;
		}

		// エリアフィルタがある場合
		if (StringUtil.isEmpty(selectedAreaFilter) == false)
			URL += "&area_id=" + selectedAreaFilter;
		// カテゴリフィルタがある場合
		if (StringUtil.isEmpty(selectedCategoryFilter) == false)
			URL += "&category_id=" + selectedCategoryFilter;
		// itemid指定
		if (!StringUtil.isEmpty(mItemId)) {
			URL += "&item_id=" + mItemId;
		}

		// ソートの種別をURLに加える
		switch (SortType) {
			case WGS_SORT:
				// WGS_SORTの場合は基準点の指定も必要
				if (mWgsSort != null) {
					// Appends the latitude and longitude joined by a comma, for example
					// "&sort=35.1,139.2" for a point at 35.1, 139.2.
					URL += "&sort=" + mWgsSort.Lat + "," + mWgsSort.Lon;
				}
				break;
			case JP_SORT:
				// あいうえお順
				URL += "&sort=JPSort";
				break;
			case UPDATE_DATE_SORT:
			default:
				// 更新日順がデフォルトなので、URLへは何も付けない
				break;
		}

		// 言語指定(日本語以外の場合)
		String language_id = CommonUtil.getRequestLanguageId();

		// 日本語の場合は「language_id」パラメータを付与しない。
		if (!CommonUtil.LANGID_JP.equals(language_id)) {
			URL += "&language_id=" + language_id;
		}

		// Limitが0より大きい場合のみ指定する
		if (Limit > 0) {
			// With the default limit this appends "&Limit=100".
			URL += "&Limit=" + Limit;
		}
		URL += "&uuid=" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID();

		// URL読み出し
		LogManager.d("load URL[" + URL + "]");
		// A null result ends the load with null, which differs from the empty list returned when
		// the array has no entries.
		String results = JDSNetworkUtil.getStringFromURL(URL);
		LogManager.d("load end.");
		if (results == null) {
			// 失敗時は×
			LogManager.e("results is null.");
			return null;
		}

		// データの解析
		try {
			JSONObject root = new JSONObject(results);
			// The key must match the URL chosen above; a missing key throws JSONException, and the
			// method then returns null.
			JSONArray landmarks = root.getJSONArray(rootObj);
			int num = landmarks.length();
			List<LandmarkData> list = new ArrayList<LandmarkData>(num);
			for (int i = 0; i < num; i++) {
				JSONObject json = landmarks.getJSONObject(i);
				LandmarkData data = new LandmarkData();
				data.ItemId = JSONUtil.getString(json, "item_id");
				data.Title = JSONUtil.getString(json, "item_name");
				data.Yomi = JSONUtil.getString(json, "yomi");
				data.CategoryIds = JSONUtil.getStringArray(json, "category_id");

				String latlon = JSONUtil.getString(json, "spot_position");
				// 位置情報がない場合は非表示
				if (!StringUtil.isEmpty(latlon)) {
					data.LatLon = new WGSLatLon(latlon);
				}

				// Entries that fail this position check are not added, so the returned list can be
				// shorter than the JSON array; LatLon stays null when spot_position is empty.
				if (WGSLatLon.isValid(data.LatLon)) {

					// The contents included in the response is different by a service.
					if (apiType == APIType.Default) {
						// Only default-API entries get images and detail text; Transport entries
						// keep just id, name, reading, categories and position.
						data.setImageURLFromHashJSON(ctx, new JDSJSONObject(json.toString()));
						// マルチイメージ対応処理。イメージが2つ以上あればフラグを立てる。
						if (data.ImageURLs[1] != null) {
							// Set when any kept entry has a second image URL, and not cleared
							// again during this load.
							landmarkDetailMultiImagesFlg = true;
						}

						data.MainText = JSONUtil.getString(json, "explanation");
						data.AreaIds = JSONUtil.getStringArray(json, "area_id");
						data.Businesshours = JSONUtil.getString(json, "businesshours");
						data.Tel = JSONUtil.getString(json, "tel");
						data.Address = JSONUtil.getString(json, "address");
						data.Url = JSONUtil.getString(json, "url");
						data.Holiday = JSONUtil.getString(json, "holiday_other");
						data.ZipCode = JSONUtil.getString(json, "zip_code");
					}
					list.add(data);
				}
			}
			LogManager.d("num[" + list.size() + "]");
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a JSON parse failure.
		return null;
	}
}
