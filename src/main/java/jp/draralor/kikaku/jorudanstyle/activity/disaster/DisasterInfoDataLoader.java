/*
 * Builds the disaster information request URL from the public filter fields, fetches the response
 * and parses it into DisasterInfoData items. The activity sets isStar, area and keyword, then
 * calls doLoad on a background thread. doLoad returns null when the URL resource is empty, when
 * the request yields no text, or when the JSON is malformed or lacks a required key. It returns an
 * empty list when the result array is empty.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisasterInfoDataLoader {

    public boolean isStar;
    public String itemID;
    public String area;
    public String keyword;

    public static final int defaultLimit = 100;
    public int Limit = defaultLimit;

    public List<DisasterInfoData> doLoad(Context context)
    {
        String url = this.URL(context);
        // An empty URL resource ends the load with null, which the activity treats like a network
        // failure.
        if (url == null) {
            return null;
        }

        url = context.getString(R.string.url_disasterinfo);
        // Each filter is added only when set, with a leading "&". For example, area "13" with
        // isStar and the Japanese language id gives the base URL +
        // "&area_id=13&level=LEVEL001&Limit=100".
        if (itemID != null) {
            url += "&item_id=" + itemID;
        }
        if (area != null) {
            url += "&area_id=" + area;
        }
        // A non-null keyword is always sent, so the empty text left after clearing the search box
        // still adds the parameter.
        if (keyword != null) {
            String keyword_e = JDSNetworkUtil.encodeURL(keyword);
            url += "&keyword=" + keyword_e;
        }
        if (this.isStar) {
            url += "&level=LEVEL001";
        }

        String lang = CommonUtil.getRequestLanguageId();
        // The language parameter is sent only when the language is not Japanese.
        if (!CommonUtil.LANGID_JP.equals(lang)) {
            url += "&language_id=" + lang;
        }

        // A Limit of zero or less leaves the parameter out.
        if (Limit > 0) {
            url += "&Limit=" + Limit;
        }

        // APIにリクエスト
        String res_string = JDSNetworkUtil.getStringFromURL(url);
        // A null response means the request failed.
        if (res_string == null) {
            return null;
        }

        // JSONを解析
        try {

            List<DisasterInfoData> data = new ArrayList<DisasterInfoData>();

            JSONObject res = new JSONObject(res_string);
            JSONArray jArray = res.getJSONArray("DisasterInfoItemDataJSONResult");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                DisasterInfoData info = new DisasterInfoData();

                // getString throws when a key is missing, so a single incomplete item makes the
                // whole load return null.
                info.ItemId = json_data.getString("item_id");
                info.setImageURLFromHashJSON(context, new JDSJSONObject(json_data.toString()));

                info.itemName      = json_data.getString("item_name");
                info.explanation   = json_data.getString("explanation");

                info.AreaIds = JSONUtil.getStringArray(json_data, "area_id");
                info.LandmarkIds = JSONUtil.getStringArray(json_data, "landmarks");
                // Level text that is not recognised becomes None instead of failing the load.
                info.level           = DisasterInfoData.levelString2Enum(json_data.getString("level"));
                info.updateDate       = CalendarUtil.string2CalendarYMDHMS(json_data.getString("upd_date"));

                data.add(info);
            }

            return data;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    String hash2Url(Context context, String hash)
    {
        if (hash != null && !hash.isEmpty()) {
            return context.getString(R.string.url_disasterinfo_image) + "hash=" + hash;
        } else {
            return null;
        }
    }

    public String URL(Context context) {
        String URL = context.getString(R.string.url_disasterinfo);
        if (URL == null || URL.length() <= 0) {
            URL = null;
        }
        return URL;
    }
}
