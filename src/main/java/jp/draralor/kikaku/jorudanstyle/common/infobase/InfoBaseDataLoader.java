/*
 * Builds a query URL from the public fields, fetches it, and parses the reply into InfoBaseData
 * items. Callers set the base URL, JSONRoot and any filters before doLoad. doLoad makes a network
 * call, and the activities shown here run it inside doInBackground. A null result means the fetch
 * or the JSON parse failed, while an empty list means the array held no items.
 */
package jp.draralor.kikaku.jorudanstyle.common.infobase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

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

public class InfoBaseDataLoader {
    /**
     * Sent as the "&Limit=" parameter on every request.
     */
    public int Limit = 100;
    public String APIURL;
    /**
     * When non-empty, this replaces APIURL as the base of the query.
     */
    public String APIURLPriority;
    /**
     * Key of the item array in the reply; if the key is missing, getJSONArray throws and doLoad
     * returns null.
     */
    public String JSONRoot;
    /**
     * Read only for WGS_SORT; a null value adds no sort parameter.
     */
    public WGSLatLon mWgsSort;
    public String mAreaFilter;
    public String mCategoryFilter;
    public String mItemId;

    public enum SORTTYPE{
        UPDATE_DATE_SORT,
        JP_SORT,
        WGS_SORT,
    }
    /**
     * UPDATE_DATE_SORT adds no sort parameter; only the other two values change the URL.
     */
    private SORTTYPE SortType = SORTTYPE.UPDATE_DATE_SORT;

    public InfoBaseDataLoader(){

    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public List<InfoBaseData> doLoad(Context context){
        // Every parameter below is appended with "&", so the chosen base must already carry the
        // start of the query string.
        String url = new String(APIURL);
        if( !StringUtil.isEmpty(APIURLPriority) ) {
            url = new String(APIURLPriority);
        }
        // Each filter is appended only when non-null; an empty string is still sent, for example
        // as "&area_id=".
        if (mAreaFilter != null){
            url += "&area_id=" + mAreaFilter;
        }
        if (mCategoryFilter != null){
            url += "&category_id=" + mCategoryFilter;
        }
        if (mItemId != null){
            url += "&item_id=" + mItemId;
        }

        switch (SortType){
            case JP_SORT:
                url += "&sort=JPSort";
                break;
            case WGS_SORT:
                if (mWgsSort != null){
                    url += "&sort=" + mWgsSort.Lat + "," + mWgsSort.Lon;
                }
                break;
        }

        String lang = CommonUtil.getRequestLanguageId();
        // The language parameter is sent only when the request language is not the Japanese id.
        if( !CommonUtil.LANGID_JP.equals(lang) ) {
            url += "&language_id=" + lang;
        }

        url += "&Limit=" + Limit;

        // The uuid comes from the application-wide context, not from the context passed in.
        url += "&uuid=" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID();

        LogManager.d("URL[" + url + "]");
        String results = JDSNetworkUtil.getStringFromURL(url);
        // A null response is passed up as null, which both activities report as a network error.
        if (results == null){
            return null;
        }
        List<InfoBaseData> list = null;
        try {
            // Built inside the try, so a JSONException on any element throws away the items
            // already parsed.
            list = new ArrayList<InfoBaseData>();
            JSONObject root = new JSONObject(results);
            JSONArray landmarks = root.getJSONArray(JSONRoot);
            for (int i = 0; i < landmarks.length(); i++) {
                JSONObject o = landmarks.getJSONObject(i);
                InfoBaseData l = new InfoBaseData();
                l.ItemId = JSONUtil.getString(o, "item_id");
                l.setImageURLFromHashJSON(context, new JDSJSONObject(o.toString()));
                // Unlike the JSONUtil helpers, o.getString throws when "upd_date" is absent, so
                // one item without a date makes the whole load return null.
                l.UpdateDate = CalendarUtil.string2CalendarYMD(o.getString("upd_date"));
                l.Title = JSONUtil.getString(o, "item_name");
                l.MainText = JSONUtil.getString(o, "explanation");
                l.CategoryId = JSONUtil.getString(o, "category_id");
                l.LandmarkIds = JSONUtil.getStringArray(o, "landmarks");
                l.ShopId = JSONUtil.getString(o, "shop_id");
                // Place is filled from "shop_name"; ShopName stays unset here and is set later by
                // the detail screen.
                l.Place = JSONUtil.getString(o, "shop_name");
                list.add(l);
            }
        }catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

}
