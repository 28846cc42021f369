/*
 * Reads area-change data bundled as JSON assets: one file lists the groups, and each group has its
 * own file of areas. Both loaders open the asset, read it whole, and build one object per array
 * entry, while json2NameMap gives each object a name for every supported language. The area loader
 * also stamps each area with the group code it was loaded for, which the manager uses to link
 * areas back to their group.
 */
package jp.draralor.kikaku.jorudanstyle.common.areachange;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * エリア変更データロード
 */
public class JDSAreaChangeDataLoader {
    /**
     * 読み込み
     *
     * @param assetFileName assetsファイル名
     * @return データ
     */
    public List<JDSAreaChangeGroupData> loadGroup(Context context, String assetFileName) {
        // Returns null when the asset cannot be opened or its text is empty. Once parsing starts,
        // a list is always returned; it holds the entries read before any JSON error, for example
        // an empty list when the "groups" key is missing.
        List<JDSAreaChangeGroupData> res = null;

        InputStream istream = null;
        try {
            istream = context.getAssets().open(assetFileName);
        } catch (IOException ex) {
            ex.printStackTrace();
            return res;
        }
        String json = CommonUtil.readStringInputStream(istream);
        if (StringUtil.isEmpty(json)) {
            LogManager.e("json is empty.");
        } else {
            res = new ArrayList<JDSAreaChangeGroupData>();
            JSONArray listJson;
            try {
                listJson = (new JSONObject(json)).getJSONArray("groups");
                for (int iInd = 0; iInd < listJson.length(); iInd++) {
                    JSONObject obj = listJson.getJSONObject(iInd);
                    JDSAreaChangeGroupData elm = new JDSAreaChangeGroupData();
                    elm.mAreaCode = JSONUtil.getString(obj, "area_code");
                    elm.mNameMap = json2NameMap(obj);

                    res.add(elm);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return res;
    }

    /**
     * 読み込み
     *
     * @param assetFileName assetsファイル名
     * @param groupAreaCode グループエリアコード
     * @return データ
     */
    public List<JDSAreaChangeData> loadArea(Context context, String assetFileName, String groupAreaCode) {
        List<JDSAreaChangeData> res = null;

        // ファイル名
        LogManager.d("fileName[" + assetFileName + "]");

        InputStream istream = null;
        try {
            istream = context.getAssets().open(assetFileName);
        } catch (IOException ex) {
            ex.printStackTrace();
            return res;
        }
        String json = CommonUtil.readStringInputStream(istream);
        if (StringUtil.isEmpty(json)) {
            LogManager.e("json is empty.");
        } else {
            res = new ArrayList<JDSAreaChangeData>();
            JSONArray listJson;
            try {
                listJson = (new JSONObject(json)).getJSONArray("areas");
                for (int iInd = 0; iInd < listJson.length(); iInd++) {
                    JSONObject obj = listJson.getJSONObject(iInd);
                    JDSAreaChangeData elm = new JDSAreaChangeData();
                    // The position comes from the "latlng" string, and each area gets a fixed zoom
                    // of 14.
                    elm.mLatLng = new WGSLatLon(JSONUtil.getString(obj, "latlng"));
                    elm.mLatLng.zoom = 14.0F;
                    elm.mStationName = JSONUtil.getString(obj, "station_name");
                    elm.mNameMap = (json2NameMap(obj));
                    // The group code comes from the caller, not from the JSON, so the file name
                    // and the code passed in must belong to the same group.
                    elm.mGroupAreaCode = groupAreaCode;

                    res.add(elm);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return res;
    }

    /**
     * 名称Map変換(JSON=>MAP)
     *
     * @param src JSON
     * @return 名称Map
     */
    private HashMap<String, String> json2NameMap(JSONObject src) {
        // Adds one entry per language ID from CommonUtil.LangIDs, keyed by that ID and read from
        // the JSON field that CommonUtil.nameKey gives for it. A language whose field is absent
        // still gets an entry, holding whatever JSONUtil.getString returns for a missing key.
        List<String> langIDs = CommonUtil.LangIDs();
        HashMap<String, String> res = new HashMap<String, String>();
        for (String langID : langIDs) {
            // 名称キー
            String nameKey = CommonUtil.nameKey(langID);
            // 値
            String val = JSONUtil.getString(src, nameKey);
            res.put(langID, val);
        }

        return res;
    }
}
