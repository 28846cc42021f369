/*
 * Downloads a landmark code list for each language as JSON and turns it into CodeData lists keyed
 * by language id. The public load walks CommonUtil.LangIDs and calls the private load for each id.
 * That method appends the id and "/code.json" to the R.string.url_code resource, fetches the
 * result through JDSNetworkUtil and hands the parsed object to JSON2ListLandmark.
 * JSON2ListLandmark reads the "landmark" array and maps the text size and scene strings to
 * CodeData enums. A failed download or unparseable reply gives an empty list, so every language id
 * still gets a key in the result.
 */
package jp.draralor.kikaku.jorudanstyle.common.code;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeDataLoader {

    private static final String FILENAME = "code.json";
    private static final String KEY_LANDMARK = "landmark";
    private static final String KEY_CODE = "code";
    private static final String KEY_NAME = "name";
    private static final String KEY_TEXTSIZE = "textsize";
    private static final String KEY_ENABLESCENE = "enable_scene";
    private static final String VALUE_TEXTSIZE_SMALL = "small";
    private static final String VALUE_ENABLESCENE_ALL = "all";
    private static final String VALUE_ENABLESCENE_AROUNDMAP = "aroundmap";
    private static final String VALUE_ENABLESCENE_LANDMARK = "landmark";

    /**
     * Builds one map entry per id from LangIDs. The null guard means a language whose load gave
     * nothing is still present, with an empty list, so callers can look up any language without a
     * null check on the map value.
     */
    public HashMap<String,List<CodeData>> load(Context context) {
        HashMap<String,List<CodeData>> res = new HashMap<>();
        List<String> langs = CommonUtil.LangIDs();
        for(String lang : langs ) {
            List<CodeData> list = load(context,lang);
            if(list == null) {
                list = new ArrayList<>();
            }
            res.put(lang,list);
        }
        return res;
    }

    /**
     * The resource value is used as a plain prefix, so it must end with its own separator: a
     * prefix ending in "/" with lang "en" gives "<prefix>en/code.json". An empty resource or a
     * null response returns the empty list. A JSON parse error prints the stack trace and also
     * returns the empty list.
     */
    private List<CodeData> load(Context context,String lang) {
        List<CodeData> res = new ArrayList<>();
        String URL = context.getString(R.string.url_code);
        if(StringUtil.isEmpty(URL) == false) {
            URL = URL + lang + "/" + FILENAME;
            String resp = JDSNetworkUtil.getStringFromURL(URL);
            if (resp != null) {
                JSONObject json;
                try {
                    json = new JSONObject(resp);
                }
                catch(JSONException ex) {
                    ex.printStackTrace();
                    return res;
                }
                res =  JSON2ListLandmark(json);
            }
        }
        return res;
    }

    /**
     * Each element of the "landmark" array becomes one CodeData, in array order. If the array is
     * absent, the result is empty. The code and name fields hold whatever JSONUtil.getString gives
     * for a missing key.
     */
    private List<CodeData> JSON2ListLandmark(JSONObject json) {
        List<CodeData> res = new ArrayList<>();
        JSONArray array = JSONUtil.getArray(json, KEY_LANDMARK);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject elm = JSONUtil.getArrayElement(array, i);
                CodeData data = new CodeData();
                data.mCode = JSONUtil.getString(elm, KEY_CODE);
                data.mName = JSONUtil.getString(elm, KEY_NAME);
                data.mTextSize = String2TextSize(JSONUtil.getString(elm,KEY_TEXTSIZE));
                data.mEnableScene = String2EnableScene(JSONUtil.getString(elm,KEY_ENABLESCENE));
                res.add(data);
            }
        }
        return res;
    }

    /**
     * Only "small", in any letter case, gives SMALL. Any other value, including an absent one,
     * gives NORMAL.
     */
    private CodeData.TEXT_SIZE String2TextSize(String str) {
        CodeData.TEXT_SIZE res = CodeData.TEXT_SIZE.NORMAL;
        if(StringUtil.isEqualIgnoreCase(str,VALUE_TEXTSIZE_SMALL) == true) {
            res = CodeData.TEXT_SIZE.SMALL;
        }
        return res;
    }

    /**
     * The result starts as ALL, so an explicit "all" and any unrecognised or missing value both
     * end as ALL. Matching ignores case, so "AroundMap" selects AROUNDMAP.
     */
    private CodeData.ENABLE_SCENE String2EnableScene(String str) {
        CodeData.ENABLE_SCENE res = CodeData.ENABLE_SCENE.ALL;
        if(StringUtil.isEqualIgnoreCase(str,VALUE_ENABLESCENE_ALL) == true) {
            res = CodeData.ENABLE_SCENE.ALL;
        }
        else if(StringUtil.isEqualIgnoreCase(str,VALUE_ENABLESCENE_AROUNDMAP) == true) {
            res = CodeData.ENABLE_SCENE.AROUNDMAP;
        }
        else if(StringUtil.isEqualIgnoreCase(str,VALUE_ENABLESCENE_LANDMARK) == true) {
            res = CodeData.ENABLE_SCENE.LANDMARK;
        }
        return res;
    }

}
