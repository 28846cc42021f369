/*
 * Requests the url_question_check address for the user in mUserID and returns the boolean "status"
 * field of the JSON reply. It returns false when there is no reply or the reply is not valid JSON.
 */
package jp.draralor.kikaku.jorudanstyle.activity.question;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDataLoader {

    /**
     * Must be set before doLoad; while empty, doLoad logs an error and returns false without any
     * network call.
     */
    public String mUserID;

    public boolean doLoad(Context context) {

        boolean result = false;
        String URL = context.getString(R.string.url_question_check);

        String lang = CommonUtil.getRequestLanguageId();
        if(!CommonUtil.LANGID_JP.equals(lang)) {
            URL += "&language_id=" + lang;
        }

        if(StringUtil.isEmpty(mUserID)){
            LogManager.e("UserID is empty.");
            return false;
        }

        // Only user_id is added here, whereas QuestionDataLoader2 sends uuid.
        URL += "&user_id=" + mUserID;
        LogManager.d("[URL]"+ URL);

        String results = JDSNetworkUtil.getStringFromURL(URL);

        if(results == null) {
            result = false;

        } else {
            try {
                JSONObject JSON = new JSONObject(results);

                result = JSONUtil.getBool(JSON, "status");
                LogManager.d("res:" + result);

            } catch (JSONException ex) {
                ex.printStackTrace();
                result = false;
            }
        }

        return  result;
    }
}
