/*
 * Downloads a word dictionary once into a static map shared by every instance and translates
 * display strings through it. doLoad must succeed before any lookup translates; until then every
 * lookup returns its input. The map is keyed by source text, then by language id, and the
 * single-argument lookups use the request language captured when the instance was created.
 * getLocalizeStrForLine splits a trailing bracketed part off a line name, translating the line
 * part through getLocalizeStrForLine2 and the bracket part through getLocalizeStr.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LangDictLoader {

    /**
     * Null until a download yields at least one entry. doLoad skips the network whenever it is
     * non-null, so doLoad never refreshes a loaded dictionary.
     */
    public static Map<String, Map<String, String>> sLocalizeMap = null;

    /**
     * Captured once per instance at construction, so a later language change needs a new loader.
     */
    private String locale = CommonUtil.getRequestLanguageId(); // リクエスト言語 (ex: ja )

    // 実行
    public void doLoad(Context context) {
        LogManager.i("start");
        while(true) {
            boolean isLoad = false;
            if (sLocalizeMap == null) isLoad = true;
            if (isLoad == false) {
                LogManager.i("no load.");
                break;
            }

            // URL作成
            String url = context.getString(R.string.url_norikae_lang);
            // An empty URL resource ends the attempt without touching the map.
            if (StringUtil.isEmpty(url)) {
                LogManager.d("URL is empty.");
                break;
            }

            // load
            String results = JDSNetworkUtil.getStringFromURL(url);
            if (results == null) {
                LogManager.e("getStringFromURL is null");
                break;
            }
            LogManager.d("load end.");

            // json
            Map<String, Map<String, String>> map = new HashMap<>();
            try {
                JSONObject root = new JSONObject(results);
                Iterator<String> keys = root.keys();
                while(keys.hasNext()){
                    String key = keys.next();

                    // The entry is added before its value type is checked. A key whose value is
                    // not an object therefore still exists with an empty language map, and lookups
                    // on it count as misses.
                    Map<String, String> wordmap = new HashMap<>();
                    map.put(key, wordmap);

                    if (root.get(key) instanceof JSONObject) {
                        JSONObject word = (JSONObject) root.get(key);
                        Iterator<String> obj_key = word.keys();
                        while (obj_key.hasNext()) {
                            String lang = obj_key.next();
                            // Any JSONException here abandons the whole download and leaves
                            // sLocalizeMap as it was.
                            String value = word.getString(lang);
                            wordmap.put(lang, value);
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }

            // An empty result is not stored, so sLocalizeMap stays null and the next doLoad call
            // tries the download again.
            if (map.size() == 0) {
                LogManager.e("map.size() == 0");
                break;
            }

            LogManager.d("create map end.");

            // 成功
            sLocalizeMap = map;
            LogManager.i("end");

            break;
        }
    }

    /**
     * Has three outcomes. It returns the input itself when the dictionary is missing or the input
     * is null or empty. It returns the translation when the key has an entry for the locale. It
     * returns null when the dictionary is loaded but has no such entry, and callers use that null
     * to try a fallback.
     */
    private String getLocalizeStrNullable(String str) {

        while (true) {
            // 辞書が読み込まれていない場合は入力文字をそのまま返す
            if (sLocalizeMap == null) break;

            // 文字がない場合はそのまま返す
            if (str == null) break;
            if (str.isEmpty() == true) break;

            // 辞書から国際化語句を検索
            Map<String, String> word = sLocalizeMap.get(str);

            if (word != null) {
                if (word.containsKey(locale)) {
                    str = word.get(locale);
                    break;
                }
            }

            // Reached only when the key or its locale entry is missing.
            str = null;
            break;
        }

        return str;
    }

    // 言語ID文字を言語文字列に変換  エラーの場合入力文字をそのまま返す
    public String getLocalizeStr(String str) {

        String res = getLocalizeStrNullable(str);
        // Both a null miss and an empty translation fall back to the original text, so an unknown
        // key returns the key itself.
        if (StringUtil.isEmpty(res)) {
            res = str;
        }
        return res;
    }
    // 言語ID文字を言語文字列に変換  エラーの場合入力文字をそのまま返す
    public String getLocalizeStr(String str, String loc/*言語指定*/) {

        while (true) {
            // 辞書が読み込まれていない場合は入力文字をそのまま返す
            if (sLocalizeMap == null) break;

            // 文字がない場合は入力文字をそのまま返す
            if (str == null) break;
            if (str.isEmpty() == true) break;

            // 言語指定がない場合は入力文字をそのまま返す
            if (loc == null) break;
            if (loc.isEmpty() == true) break;

            // 辞書から国際化語句を検索
            Map<String, String> word = sLocalizeMap.get(str);
            if (word != null) {
                if (word.containsKey(loc)) {
                    str = word.get(loc); // 変換
                    break;
                }
            }
            break;
        }
        return str;
    }

    // 言語ID文字を言語文字列に変換 (路線名末尾の括弧部分は別に変換する)
    public String getLocalizeStrForLine(String lineName, String rosenName) {

        while(true) {
            if (sLocalizeMap == null) break;

            // 1. 括弧付
            // 列行-列車形態
            // ()対応
            if (StringUtil.isEmpty(lineName) == false) {

                // Scanning from the end, parenCount counts unclosed ')' and stays -1 until the
                // first ')' is seen. A '(' met before any ')' drops it below -1, so it cannot
                // reach 0. Example: "A(B(C))" counts 1, 2, back to 1 at the inner '(', then 0 at
                // index 1, so the nested part stays whole as kigo "B(C)".
                int parenCount = -1;
                int index = -1;
                for (int i = lineName.length()-1; i >= 0 ; i--) {
                    char ch = lineName.charAt(i);
                    switch (ch){
                        case ')': // スタート
                            if (parenCount < 0) {
                                parenCount = 1;
                            } else {
                                parenCount = parenCount + 1;
                            }
                            break;
                        case '(':
                            parenCount = parenCount - 1;
                            break;
                        default:
                            break;
                    }
                    if (parenCount == 0) {
                        index = i;
                        break;
                    }
                }
                // Without a balanced bracket group, the name is returned unchanged and rosenName
                // is not used.
                if (index < 0) { // なし
                    break;
                }
                String lineStr = lineName.substring(0, index); // 路線
                // Drops the '(' at index and the final character, taking the last character as the
                // closing ')'. For "X(Y)" this gives lineStr "X" and kigo "Y".
                String kigo = lineName.substring(index+1, lineName.length()-1);// ( 無視

                // 路線部分
                lineStr = getLocalizeStrForLine2(lineStr, rosenName);
                // 記号
                kigo = getLocalizeStr(kigo);
                // 変換
                lineName = lineStr + "(" + kigo + ")";

                break; // 明示
            }

            // 2. 括弧なし 路線
            lineName = rosenName;

            break; // 明示
        }

        return lineName;
    }
    // 言語ID文字を言語文字列に変換 (括弧を除いた路線名の処理)
    public String getLocalizeStrForLine2(String lineName, String rosenName) {
        // Priority order: an empty lineName is replaced by the raw rosenName; otherwise a
        // translation of lineName, then a translation of rosenName, and finally lineName
        // unchanged.
        while(true) {
            if (sLocalizeMap == null) break;

            // 1.
            if (StringUtil.isEmpty(lineName)) {
                lineName = rosenName;
                break;
            }

            // 2. ねこ電優先
            String nameLoc = null;
            // The nullable lookup lets a missing translation be detected so rosenName can be tried
            // next; getLocalizeStr would return the input and stop here.
            nameLoc = getLocalizeStrNullable(lineName);
            if (StringUtil.isEmpty(nameLoc) == false) {
                lineName = nameLoc;
                break;
            }

            // 3. 以下なし
            // 無い path.line <- rosen

            // a.)路線から
            nameLoc = getLocalizeStrNullable(rosenName);
            if (StringUtil.isEmpty(nameLoc) == false) {
                lineName = nameLoc;
                break;
            }

            // b.)経路のまま
            break;
        }

        return lineName;
    }
}
