/*
 * Builds an event-search request URL from optional filters, downloads the response and turns its
 * JSON into a list of EventData. Callers set the area, category, item, date range, limit and sort
 * fields through the setters first. doLoadEvent then reads those fields at call time, so the same
 * loader can be reused with different settings. Each filter that is still null adds no query
 * parameter. A missing response or a JSON parse error makes the method return null instead of a
 * partial list.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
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

public class EventDataLoader {

	/**
	 * Both bounds are optional; a null bound adds no From or To parameter.
	 */
	Calendar mFrom;
	Calendar mTo;
	public enum SORTTYPE {
		UPDATE_DATE_SORT,	// 新着ソート
		JP_SORT,	// 地域ソート
	};

	public void setAreaFilter(String areacode) {
		mAreaFilter = areacode;
	}
	public void setCategoryFilter(String categorycode) {
		mCategoryFilter = categorycode;
	}
	public void setItemId(String itemId) {
		mItemId = itemId;
	}
	public void setLimit(int limit) {
		Limit = limit;
	}
	public void setSortType(SORTTYPE sortType) {
		SortType = sortType;
	}

	public String mAreaFilter;
	public String mCategoryFilter;
	public String mItemId;
	/**
	 * With the default of 100, the URL gets "&Limit=100".
	 */
	int Limit = 100;	// 0以下ならLimitパラメータを付けない
	private SORTTYPE SortType = SORTTYPE.UPDATE_DATE_SORT;

	public void setFromTo(Calendar from, Calendar to) {
		mFrom = from;
		mTo = to;
	}

	/**
	 * Appends "&key=value" pairs to the base URL from resources, then fetches and parses it. It
	 * returns null when the download yields null or any required JSON key is missing. It returns
	 * an empty list when the result array is empty.
	 */
	public List<EventData> doLoadEvent(Context context) {
		String url = context.getString(R.string.url_event);

		// 地域フィルター 指定なし = 全地域
		if (mAreaFilter != null) {
			url = url + "&area_id=" + mAreaFilter;
		}

		// カテゴリフィルター 指定あり
		if (mCategoryFilter != null) {
			url = url + "&category_id=" + mCategoryFilter;
		}

		if (mItemId != null) {
			url = url + "&item_id=" + mItemId;
		}

		// Dates are sent as year, month and day digits with no separators, using the device's
		// default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		if (mFrom != null) {
			url = url + "&From=" + df.format(mFrom.getTime());
		}

		if (mTo != null) {
			url = url + "&To=" + df.format(mTo.getTime());
		}
		// Only JP_SORT adds a parameter; update-date sorting sends nothing.
		switch (SortType) {
		case JP_SORT:
			url = url + "&sort=JPSort";
			break;
		case UPDATE_DATE_SORT:
			break;
		default:
			break;
		}

		// The language parameter is sent only when the request language differs from LANGID_JP.
		String lang = CommonUtil.getRequestLanguageId();
		if(!CommonUtil.LANGID_JP.equals(lang)){
			url = url + "&language_id=" + lang;
		}

		if (Limit > 0) {
			url = url + "&Limit=" + Limit;
		}

		// The device UUID is always appended and is read through the application context, not the
		// context passed in.
		url = url + "&uuid=" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID();

		LogManager.d("URL[" + url + "]");

		String results = JDSNetworkUtil.getStringFromURL(url);
		if (results == null) {
			return null;
		}
		try {
			ArrayList<EventData> eventArray = new ArrayList<EventData>();
			JSONObject json = new JSONObject(results);

			// A missing array throws JSONException, which drops the whole load to null.
			JSONArray items = json.getJSONArray("EventItemDataJSONResult");

			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

			for (int i = 0; i < items.length(); ++i){
				JSONObject item = items.getJSONObject(i);
				EventData event = new EventData();

				// getString throws when a key is absent, so one incomplete item fails the entire
				// list.
				event.ItemId = item.getString("item_id");
				event.setImageURLFromHashJSON(context, new JDSJSONObject(item.toString()));
				event.Title = item.getString("item_name");
				event.MainText = item.getString("explanation");
				event.StartDate = CalendarUtil.string2CalendarYMD((String) item.get("date_start"));
				event.EndDate = CalendarUtil.string2CalendarYMD((String) item.get("date_end"));
				event.Holiday = item.getString("holiday_other");
				event.Access = item.getString("access");
				event.Admission = item.getString("admission");
				event.EventDays = item.getString("event_days");
				event.Inquiry = item.getString("inquiry");
				event.Memo = item.getString("memo");
				event.LandmarkIds = JSONUtil.getStringArray(item, "landmarks");
				event.ShopId = JSONUtil.getString(item, "shop_id");
				event.AreaIds = JSONUtil.getStringArray(item, "area_id");
				event.Place = JSONUtil.getString(item, "shop_name");

				// LatLon stays null when the position string is empty.
				String latlon = JSONUtil.getString(item, "spot_position");
				if (!StringUtil.isEmpty(latlon)) {
					event.LatLon = new WGSLatLon(latlon);
					if (!WGSLatLon.isValid(event.LatLon)) {
						// 不正な座標は位置なしとして扱う
						event.LatLon = null;
					}
				}

				eventArray.add(event);
			}
			return eventArray;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
