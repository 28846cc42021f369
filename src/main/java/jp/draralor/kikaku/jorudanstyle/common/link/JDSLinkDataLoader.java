/*
 * Downloads link JSON from the URL in the url_link_special string resource and turns it into a
 * JDSLinkData. The result holds a header, with a language map of names and two progress flags, and
 * a map from each item id to its list of link elements. The call blocks on the network, and the
 * manager runs it on a background thread. A failed fetch or a JSONException returns null instead
 * of partial data.
 */
package jp.draralor.kikaku.jorudanstyle.common.link;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSLinkDataLoader {
	private static final String KEY_PROGRESS_BAR    = "progress_bar";
	private static final String KEY_PROGRESS_DIALOG = "progress_dialog";
	private static final String KEY_ITEMS = "items";
	private static final String KEY_LINKS = "links";
	private static final String KEY_ITEMID = "item_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_TITLE = "title";
	private static final String KEY_DESC = "desc";
	private static final String KEY_URL = "url";

	public JDSLinkData load(Context context) {
		JDSLinkData result = null;
		final String URL = context.getString(R.string.url_link_special);
		LogManager.d("URL:" + URL);
		String json_string = JDSNetworkUtil.getStringFromURL(URL);
		if( json_string != null ) {
			// Language ids used as the keys of every per-language map built below.
			List<String> lang_ids = CommonUtil.LangIDs();
			try {
				result = new JDSLinkData();
				result.mHeader = new JDSLinkDataHeader();
				result.mElementMap = new HashMap<String, ArrayList<JDSLinkDataElement>>();
			
				JSONObject rootObj = new JSONObject(json_string);
				result.mHeader.mNameMap           = JSONUtil.langMap(rootObj,  KEY_NAME, lang_ids);
				result.mHeader.mIsProgressBar     = JSONUtil.getBool(rootObj, KEY_PROGRESS_BAR);
				result.mHeader.mIsProgressDialog  = JSONUtil.getBool(rootObj, KEY_PROGRESS_DIALOG);
				// A missing items array throws JSONException, so the whole result is discarded.
				JSONArray items = rootObj.getJSONArray(KEY_ITEMS);
				for(int i=0; i<items.length(); i++) {
					JSONObject itemObj = JSONUtil.getArrayElement(items, i);
					String itemid = JSONUtil.getString(itemObj, KEY_ITEMID);
					// Items with an empty id are skipped. A repeated id replaces the earlier list
					// with a fresh one, so only the last item with that id keeps its links.
					if( StringUtil.isEmpty(itemid) == false ) {
						result.mElementMap.put(itemid, new ArrayList<JDSLinkDataElement>());
						JSONArray links = itemObj.getJSONArray(KEY_LINKS);
						for(int j=0; j<links.length(); j++) {
							JSONObject linkObj = JSONUtil.getArrayElement(links, j);
							JDSLinkDataElement item = new JDSLinkDataElement();
							item.mImageURL = JSONUtil.getString(linkObj, KEY_IMAGE);
							item.mTitleMap = JSONUtil.langMap(linkObj, KEY_TITLE, lang_ids);
							item.mDescMap = JSONUtil.langMap(linkObj, KEY_DESC, lang_ids);
							item.mURLMap = JSONUtil.langMap(linkObj, KEY_URL, lang_ids);
							// Adds to the list just put under itemid for this item.
							result.mElementMap.get(itemid).add(item);
						}
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				// Drops the partly built object, so callers get either complete data or null.
				result = null;
			}
		}
		else {
			result = null;
		}
		return result;
	}
}
