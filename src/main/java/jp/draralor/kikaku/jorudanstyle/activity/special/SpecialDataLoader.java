/*
 * Builds a request URL from filters stored by the setters, fetches it and parses the reply's
 * SpecialContentsItemDataJSONResult array into SpecialData records. The setters must be called
 * before doLoadSpecial, which reads the fields when it runs. A failed fetch or a parse error
 * returns null, while a reply with an empty array returns an empty list.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDataLoader {
	public static enum SORTTYPE {
		UPDATE_DATE_SORT,
		JP_SORT,
		WGS_SORT
	};

	public static enum CONTENTS_TYPE {
		TYPE_GROUP_HEADER,
		TYPE_CONTENTS
	};

	public String mGroupId;
	public String mItemId;
	public String mKeyword;
    int Limit = 100;
	private SORTTYPE SortType = SORTTYPE.UPDATE_DATE_SORT;
	CONTENTS_TYPE mContentsType;
	public void setItemId(String itemId) {
		mItemId = itemId;
	}
	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}

	public void setSortType(SORTTYPE sortType) {
		SortType = sortType;
	}

	public void setContentsType(CONTENTS_TYPE contentsType) {
		mContentsType = contentsType;
	}

	public List<SpecialData> doLoadSpecial(Context context) {
    	String url = context.getString(R.string.url_special);
		// Every parameter starts with "&", so url_special must already contain the start of a
		// query. For example, item id "12" and keyword "a b" in Japanese give base +
		// "&item_id=12&keyword=a%20b&Limit=100&uuid=…".
		if (this.mItemId != null) {
			url += "&item_id=" + this.mItemId;
		}
		
		if (mGroupId != null) {
			url += "&scon_group_id=" + mGroupId;
		}
		
		// Only TYPE_GROUP_HEADER adds a parameter; null or TYPE_CONTENTS leave the URL unchanged.
		if (this.mContentsType == CONTENTS_TYPE.TYPE_GROUP_HEADER) {
			url += "&scon_type=HEDER";
		}
		if (this.mKeyword != null) {
			url += "&keyword=" + Uri.encode(this.mKeyword);
		}
		String requestLanguageId = CommonUtil.getRequestLanguageId();
		// The language is sent only when the request language differs from LANGID_JP.
		if (!CommonUtil.LANGID_JP.equals(requestLanguageId)) {
			url += "&language_id=" + requestLanguageId;
		}
		url += "&Limit=" + this.Limit;
		
		// The UUID comes from the application context, not from the context passed in.
		AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
		url += "&uuid=" + appSetting.UUID();
		
		
		
		LogManager.d("URL[" + url + "]");

		String stringData = JDSNetworkUtil.getStringFromURL(url);
		if (stringData == null) {
			return null;
		}

		try {
			List<SpecialData> dataList = new ArrayList<SpecialData>();
			JSONObject json = new JSONObject(stringData);
			JSONArray specialArray = json
					.getJSONArray("SpecialContentsItemDataJSONResult");
			// getString throws when a key is missing, so one element without item_id,
			// contents_img, item_name or explanation aborts the whole list.
			for (int index = 0; index < specialArray.length(); index++) {
				JSONObject object = specialArray.getJSONObject(index);
				SpecialData data = new SpecialData();

				data.ItemId = object.getString("item_id");
				// The element is parsed again from its text because setImageURLFromHashJSON takes
				// a JDSJSONObject.
				data.setImageURLFromHashJSON(context, new JDSJSONObject(object.toString()));
				data.AttachFileUrl = data.hash2Url(context, object.getString("contents_img"));
				
				data.Title = object.getString("item_name");
				data.MainText = object.getString("explanation");
				
				data.LandmarkIds = JSONUtil.getStringArray(object, "landmarks");
				data.EventIds = JSONUtil.getStringArray(object, "events");
				
				
				dataList.add(data);
			}
			return dataList;
		} catch (JSONException e) {
			// 上手くコンバート出来ないなら何かしらエラーを吐くようにする.
			e.printStackTrace();
			// Records already parsed are discarded, so the caller gets the same null as for a
			// failed fetch.
			return null;
		}

	}
}
