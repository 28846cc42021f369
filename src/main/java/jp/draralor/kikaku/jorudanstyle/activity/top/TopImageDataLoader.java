/*
 * Fetches the top image list from the server as JSON and turns each entry into a TopImageData. The
 * request URL comes from a string resource plus language and limit query parameters. When
 * needBitmap is set, each logo is downloaded with LoadSync and entries whose bitmap could not be
 * loaded are dropped. TopImageManager calls load from an AsyncTask background method.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopImageDataLoader
{
    /**
     * Maximum number of entries requested, sent as the Limit query parameter.
     */
    int Limit = 30;

    public TopImageDataLoader(){
    }

    public List<TopImageData> load(Context c, boolean needBitmap, int size){
        String url = c.getString(R.string.url_topimage_list);

        String reqLangId = CommonUtil.getRequestLanguageId();
        // Japanese is the default, so language_id is only appended for other languages; parameters
        // are added with '&', so the resource URL has to contain a query part already.
        if(!CommonUtil.LANGID_JP.equals(reqLangId))
            url += "&language_id=" + reqLangId;

        url += "&Limit=" + Limit;
        LogManager.d("URL["+url+"]");


        List<TopImageData> retData = null;
        String response = JDSNetworkUtil.getStringFromURL(url);
        // A failed fetch returns null, which differs from the empty list returned for a valid
        // reply with no items.
        if(response == null)
            return null;

        // org.json getString throws when item_id, item_name or logo_img is missing, and any
        // JSONException makes the whole call return null, dropping the items already parsed.
        try{
            retData = new ArrayList<TopImageData>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("AppImgItemDataJSONResult");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject item = jsonArray.getJSONObject(i);

                TopImageData data = new TopImageData();
                data.ItemId = item.getString("item_id");
                data.Title = item.getString("item_name");

                String upd = JSONUtil.getString(item, "upd_date");
                data.UpdateDate = CalendarUtil.string2CalendarYMDHMS(upd);

                String logohash = item.getString("logo_img");
                if(logohash != null && !logohash.isEmpty()){
                    // The logo URL is the data endpoint resource followed by hash=<logo_img>.
                    data.LogoImageUrl = c.getString(R.string.url_topimage_data) + "hash=" + logohash;

                    if(needBitmap){
                        String sizeURL = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, size);
                        data.LogoImageBitmap = JDSImageManager.getInstance().LoadSync(sizeURL);
                    }
                }

                // With needBitmap, only items with a loaded bitmap are kept; without it, every
                // parsed item is kept, even one with no logo URL.
                if(needBitmap){
                    if(data.LogoImageBitmap != null)
                        retData.add(data);
                }else{
                    retData.add(data);
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
            return null;
        }
        return retData;
    }
}
