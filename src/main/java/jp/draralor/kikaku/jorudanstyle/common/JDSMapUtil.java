/*
 * Pairs two string arrays into a key-to-value map by index.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import java.util.HashMap;

public class JDSMapUtil {

    public static HashMap<String, String> StringArray2Map(String[] keys, String[] values) {
        HashMap<String, String> res = new HashMap<>();

        // If either array is reported as length 0, the result is an empty map.
        if (CommonUtil.lengthStringArray(keys) == 0 || CommonUtil.lengthStringArray(values) == 0) {
            return res;
        }

        // Mismatched lengths also give an empty map rather than a partial pairing.
        if (CommonUtil.lengthStringArray(keys) != CommonUtil.lengthStringArray(values)) {
            return res;
        }

        for (int i = 0; i < CommonUtil.lengthStringArray(keys); i++) {
            String key = keys[i];
            String value = values[i];

            // A repeated key keeps the later value: keys {a, a} with values {1, 2} give {a=2}.
            res.put(key, value);
        }

        return res;
    }

}
