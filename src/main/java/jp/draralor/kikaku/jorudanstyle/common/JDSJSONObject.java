/*
 * JSONObject whose getString returns null for a missing key instead of throwing; all other
 * accessors keep the library behavior.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSJSONObject extends JSONObject {

    public JDSJSONObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public String getString(String keyName) throws JSONException {
        return !has(keyName) ? null : super.getString(keyName);
    }
}
