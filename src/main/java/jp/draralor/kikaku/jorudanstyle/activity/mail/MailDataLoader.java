/*
 * Fetches mail JSON over the network and turns it into MailData lists. doLoad reads one object for
 * the current item id, and doLoadList reads an array of items. Both return null when the fetch
 * yields null or parsing throws JSONException, so callers can tell a failure (null) apart from an
 * empty result. setItemId must be called before doLoad, because the id is appended to the URL.
 */
package jp.draralor.kikaku.jorudanstyle.activity.mail;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailDataLoader {

	/**
	 * Appended to the URL exactly as given; if it was never set, Java string concatenation appends
	 * the text "null".
	 */
	public String mItemId;
	public MailDataLoader() {
	}

	public void setItemId( String id ){
		mItemId = id;
	}

	/**
	 * The single object is wrapped in a one-element list, so callers get the same shape as
	 * doLoadList.
	 */
	public List<MailData> doLoad( Context context ) {

		String urlStr = context.getString(R.string.url_mail) + mItemId;
		String result = JDSNetworkUtil.getStringFromURL(urlStr);

		List<MailData> data;
		if (result == null) {
			data = null;
		}else {

			try {
				MailData dat = new MailData();
				JSONObject root = new JSONObject(result);
				// JSONObject.getString throws when a key is missing. Any one missing field
				// therefore turns the whole result into null rather than a partial item.
				dat.ItemId = root.getString("id");
				dat.Title = root.getString("subject");
				dat.MainText = root.getString("content");

				data = new ArrayList<MailData>();
				data.add(dat);

			} catch (JSONException e) {
				e.printStackTrace();
				data = null;
			}
		}

		return data;

	}


	public List<MailData> doLoadList( Context context ) {

		String urlStr = context.getString(R.string.url_mail_list);
		String result = JDSNetworkUtil.getStringFromURL(urlStr);

		List<MailData> data;
		if (result == null) {
			data = null;
			LogManager.d("result == null");
		}else {

			try {
				data = new ArrayList<MailData>();
				JSONArray root = new JSONArray(result);

				// An empty array yields an empty list, not null. An exception on any one element
				// discards the whole list.
				for (int idx = 0; idx < root.length(); ++idx) {
					JSONObject obj = root.getJSONObject(idx);

					MailData dat = new MailData();

					dat.ItemId = JSONUtil.getString(obj, "id");
					// Read with getString, which throws if "received" is absent, so a single item
					// without it makes the call return null.
					dat.Received = CalendarUtil.string2CalendarYMDHMS2(obj.getString("received"));
					dat.Title = JSONUtil.getString(obj, "subject");
					dat.MainText = JSONUtil.getString(obj, "content");

					data.add(dat);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				data = null;
			}
		}

		return data;
	}

}
