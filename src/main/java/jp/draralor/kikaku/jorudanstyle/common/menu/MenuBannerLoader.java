/*
 * Fetches the menu banner list from the URL held in the url_menu_banner string resource and turns
 * the JSON "banners" array into MenuBannerData name/URL pairs, returning null when nothing is
 * fetched or parsing fails.
 */
package jp.draralor.kikaku.jorudanstyle.common.menu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuBannerLoader {

    /**
     * メニューバナーの一覧を取得する
     * @param context コンテキスト
     * @return バナー一覧、取得や解析に失敗した場合はnull
     */
    public List<MenuBannerData> load(Context context){
        final String URL = context.getString(R.string.url_menu_banner);
        LogManager.d("URL[" + URL + "]");
        final String results = JDSNetworkUtil.getStringFromURL(URL);

        // A null response yields null, the same result as a parse failure.
        if(results == null){
            return null;
        }

        try {
            // レスポンス解析
            final List<MenuBannerData> list = new ArrayList<>();
            final JSONObject jsonObject = new JSONObject(results);
            // A missing or non-array banners key throws JSONException, so the whole result is null
            // rather than partial, while an empty array gives an empty list.
            final JSONArray array = jsonObject.getJSONArray("banners");
            for (int i = 0; i < array.length(); i++) {
                // 1バナー分のJSONObjectを取得し、dataに格納
                final JSONObject object = array.getJSONObject(i);
                final MenuBannerData data = new MenuBannerData();
                data.mName = JSONUtil.getString(object, "name");
                data.mURL = JSONUtil.getString(object, "url");
                // Entries keep the order of the JSON array.
                list.add(data);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
