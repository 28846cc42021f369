/*
 * Builds a shop-search request URL from optional filters, a sort order, the request language and a
 * limit, fetches it, and parses the JSON reply into ShopData items. Callers set filters through
 * the setters or the public fields before calling doLoadShop, and each filter left null is left
 * out of the query. doLoadShop returns null when the fetch or the parse fails, and keeps only
 * items whose position passes WGSLatLon.isValid. landmarkList then re-types a loaded list as
 * LandmarkData for code that works on landmarks.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDataLoader {
    public String mAreaFilter;
    public String mCategoryFilter;
    public WGSLatLon mWgsSort;
    public String mItemId;
    public String keyword;
    /**
     * Maximum item count sent as the Limit parameter; the constructor sets 100, and zero or a
     * negative value leaves the parameter out.
     */
    public int Limit;
    public static final int defaultLimit = 100;

    public enum SORTTYPE {
        UPDATE_DATE_SORT, // 更新順
        JP_SORT,          // 地点名順
        WGS_SORT          // ＧＰＳ近い順
    }
    /**
     * The default order adds no sort parameter to the request.
     */
    private SORTTYPE SortType = SORTTYPE.UPDATE_DATE_SORT;

    public ShopDataLoader() {
        Limit = defaultLimit;
    }

    public void setAreaFilter(String areacode) {
        mAreaFilter = areacode;
    }

    public void setCategoryFilter(String categorycode) {
        mCategoryFilter = categorycode;
    }

    /**
     * Also switches the sort type to WGS_SORT; a later setSortType call overrides this, and a null
     * position adds no sort parameter at all.
     */
    public void setWgsSort(WGSLatLon wgs) {
        SortType = SORTTYPE.WGS_SORT;
        mWgsSort = wgs;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public void setSortType(SORTTYPE t) {
        SortType = t;
    }

    public void setLimit(int limit) {
        Limit = limit;
    }

    public List<ShopData> doLoadShop(Context context) {
        String result = null;
        List<ShopData> list = null;
        String baseurl = context.getString(R.string.url_shop);
        String rootObj = "ShopItemDataJSONResult";
        // Each parameter is appended with a leading '&' straight after the resource URL, so that
        // URL must already contain its query part.
        String Req = baseurl;
        if (mAreaFilter != null) {
            Req += "&area_id=" + mAreaFilter;
        }
        if (mCategoryFilter != null) {
            Req += "&category_id=" + mCategoryFilter;
        }
        if (mItemId != null) {
            Req += "&item_id=" + mItemId;
        }
        // Only the keyword is URL-encoded; the other filter values are appended exactly as set.
        if (keyword != null) {
            String encodeKeyword = JDSNetworkUtil.encodeURL(keyword);
            Req += "&keyword=" + encodeKeyword;
        }
        switch(SortType) {
        case WGS_SORT:
            if (mWgsSort != null) {
                // For example, Lat 35.68 and Lon 139.76 give "&sort=35.68,139.76".
                Req += "&sort=" + mWgsSort.Lat + "," + mWgsSort.Lon;
            }
            break;
        case JP_SORT:
            Req += "&sort=JPSort";
            break;
        case UPDATE_DATE_SORT:
        default:
            break;
        }
        String lang = CommonUtil.getRequestLanguageId();
        // The Japanese language id sends no language parameter; any other id is sent as
        // language_id.
        if (!(CommonUtil.LANGID_JP.equals(lang))) {
            Req += "&language_id=" + lang;
        }
        if (Limit > 0) {
            Req += "&Limit=" + Limit;
        }
        result = JDSNetworkUtil.getStringFromURL(Req);
        // A failed fetch returns null, which differs from the empty list returned for a reply that
        // has no usable items.
        if (result == null) {
            return null;
        }
        try
        {
            // The list is created before parsing, and the catch below sets it back to null so a
            // partly filled list is never returned.
            list = new ArrayList<ShopData>();
            JSONObject all = new JSONObject(result);
            JSONArray spotarray = all.getJSONArray(rootObj);
            for (int i = 0; i < spotarray.length(); ++i){
                JSONObject obj = spotarray.getJSONObject(i);
                ShopData spot = new ShopData();
                spot.ItemId = obj.getString("item_id");
                spot.setImageURLFromHashJSON(context, new JDSJSONObject(obj.toString()));
                spot.Title = obj.getString("item_name");
                // Reading, area and category ids go through JSONUtil, while the fields read with
                // getString throw JSONException when a key is missing, which fails the whole load.
                spot.Yomi = JSONUtil.getString(obj, "yomi");
                spot.MainText = obj.getString("explanation");
                spot.AreaIds = JSONUtil.getStringArray(obj, "area_id");
                spot.CategoryIds = JSONUtil.getStringArray(obj, "category_id");

                String latlon = obj.getString("spot_position");
                if (latlon != null && !(latlon.isEmpty())) {
                    spot.LatLon = new WGSLatLon(latlon);
                }
                // Items without a valid spot_position are dropped, so the result can be shorter
                // than the server's array; the detail fields are filled only for kept items.
                if (WGSLatLon.isValid(spot.LatLon)) {
                    spot.Businesshours = obj.getString("businesshours");
                    spot.Tel = obj.getString("tel");
                    spot.Address = obj.getString("address");
                    spot.Url = obj.getString("url");
                    spot.Holiday = obj.getString("holiday_other");
                    spot.ZipCode = obj.getString("zip_code");
                    // Listに格納
                    list.add(spot);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * Returns an empty list, never null, when shopList is null.
     */
    public static List<LandmarkData> landmarkList(List<ShopData> shopList) {
        List<LandmarkData> res = new ArrayList<LandmarkData>();
        if (shopList != null) {
            for (ShopData shop : shopList) {
                res.add(shop);
            }
        }
        return res;
    }
}
