/*
 * Fetches the tab configuration from the URL in R.string.url_news_tab and turns each element of
 * its "tabs" array into a NewsTabData, keeping array order. It returns null when the fetch yields
 * null or the JSON cannot be parsed. The fetch runs synchronously inside load, so the caller
 * decides which thread does the network work.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュースDok.タブデータ ローダー
 */
public class NewsTabDataLoader {

    public List<NewsTabData> load(Context context) {

        String url = context.getString(R.string.url_news_tab);
        String results = JDSNetworkUtil.getStringFromURL(url);
        // A null response is passed up as null, with no attempt to parse it.
        if (results == null) {
            return null;
        }

        List<NewsTabData> list;
        try {
            list = new ArrayList<>();

            // データ取得
            JSONObject jsonObject = new JSONObject(results);
            // Tabs are read from the "tabs" key of the top-level object.
            JSONArray jsonArray = JSONUtil.getArray(jsonObject, "tabs");
            for (int i= 0; i < jsonArray.length(); i++) {
                JSONObject jsonElm = JSONUtil.getArrayElement(jsonArray, i);

                // Keys map to constructor arguments in order. An invalid "color" throws
                // IllegalArgumentException from the constructor, which the JSONException catch
                // below does not handle.
                NewsTabData data = new NewsTabData(
                    context,
                    JSONUtil.getString(jsonElm, "title"),
                    JSONUtil.getString(jsonElm, "type"),
                    JSONUtil.getString(jsonElm, "color"),
                    JSONUtil.getString(jsonElm, "text_color"),
                    JSONUtil.getString(jsonElm, "focus_color"),
                    JSONUtil.getString(jsonElm, "category_code"),
                    JSONUtil.getString(jsonElm, "url")
                );

                list.add(data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from any element discards the tabs parsed so far, so callers get
            // either the full list or null.
            list = null;
        }

        return list;
    }
}
