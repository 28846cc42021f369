/*
 * Accessors over org.json types that tolerate null. A getter returns a fixed fallback (0, false,
 * 0.0, null or an empty map) when the container is null, the key is absent, or the value cannot be
 * converted. In the last case it prints the exception, so callers check results rather than
 * catching. Also converts between string arrays and JSONArray, joins arrays, flattens an object
 * into a string map, and builds per-language value maps that fall back to a base key.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static int getInt(JSONObject jsonObject, String key) {
        int result = 0;
        // has() is checked first, so an absent key gives the default without an exception; a
        // present key of the wrong type goes through the catch and also yields 0.
        if (jsonObject != null && jsonObject.has(key) == true) {
            try {
                result = jsonObject.getInt(key);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public static boolean getBool(JSONObject jsonObject, String key) {
        boolean result = false;
        if (jsonObject != null && jsonObject.has(key) == true) {
            try {
                result = jsonObject.getBoolean(key);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public static double getDouble(JSONObject jsonObject, String key) {
        // The fallback is 0.0; the f suffix only widens a float zero.
        double result = 0.0f;
        if (jsonObject != null && jsonObject.has(key) == true) {
            try {
                result = jsonObject.getDouble(key);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public static String getString(JSONObject jsonObject, String key) {
        String result = null;
        if (jsonObject != null && jsonObject.has(key) == true) {
            try {
                result = jsonObject.getString(key);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public static JSONArray getArray(JSONObject jsonObject, String key) {
        JSONArray array = null;
        if (jsonObject != null && jsonObject.has(key) == true) {
            try {
                array = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public static JSONObject getArrayElement(JSONArray jsonArray, int no) {
        JSONObject result = null;
        // Indexes at or past the end return null without a lookup; an element that is not an
        // object also gives null.
        if (jsonArray != null && jsonArray.length() != 0 && no < jsonArray.length()) {
            try {
                result = jsonArray.getJSONObject(no);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public static int getArrayLength(JSONArray array) {

        // Null counts as length 0, so loops over it run zero times.
        return array == null ? 0 : array.length();
    }

    public static String[] getStringArray(JSONObject jsonObject, String key) {
        String[] res = null;

        if (jsonObject == null) {
            return res;
        }

        if (!jsonObject.has(key)) {
            return res;
        }

        try {
            JSONArray array = jsonObject.getJSONArray(key);
            List<String> sl = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // JSON nulls and empty strings are dropped: ["a", null, "", "b"] gives {"a", "b"}.
                String v = array.isNull(i) ? null : array.getString(i);
                if (v != null && v.length() > 0) {
                    sl.add(v);
                }
            }
            // If every entry is dropped the result is an empty array. A missing key, or a value
            // that is not an array, gives null instead.
            res = sl.toArray(new String[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    public static JSONArray StringArray2JSONArray(String[] array) {
        JSONArray res = null;

        // Null or empty input gives null, not an empty JSONArray.
        if (array == null || array.length == 0) {
            return res;
        }

        res = new JSONArray();
        for (String str : array) {
            res.put(str);
        }

        return res;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        JSONObject result = null;
        if (jsonObject != null && jsonObject.has(key) == true) {
            try {
                result = jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static JSONArray concat(JSONArray arr1, JSONArray arr2) {
        // Elements of arr1 come first, then those of arr2, in order. If a read fails, the elements
        // copied so far are returned.
        JSONArray result = new JSONArray();
        try {
            for (int i = 0; i < arr1.length(); i++) {
                result.put(arr1.get(i));
            }
            for (int i = 0; i < arr2.length(); i++) {
                result.put(arr2.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static HashMap<String, String> getMap(JSONObject jsonObject) {
        HashMap<String, String> res = new HashMap<>();
        if (jsonObject != null) {
            // keys() is used through an untyped Iterator here, hence the cast to String.
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    // Each value is read as a string; a key whose value cannot be read is skipped,
                    // and the rest are still copied.
                    String value = jsonObject.getString(key);
                    res.put(key, value);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return res;
    }

    public static HashMap<String, String> langMap(JSONObject json, String key, List<String> langs) {
        HashMap<String, String> res = new HashMap<>();

        if (json == null || StringUtil.isEmpty(key)) {
            return res;
        }

        // The base value is read once. It fills in for any language without its own non-empty
        // entry, and it may itself be null.
        String value = JSONUtil.getString(json, key);
        for (String lang : langs) {
            // Example: key "title", langs [en, ja] and JSON {"title":"A","title_en":"B"} give
            // {en=B, ja=A}.
            String value2 = JSONUtil.getString(json, key + "_" + lang);
            if (StringUtil.isEmpty(value2)) {
                value2 = value;
            }

            res.put(lang, value2);
        }

        return res;
    }

}
