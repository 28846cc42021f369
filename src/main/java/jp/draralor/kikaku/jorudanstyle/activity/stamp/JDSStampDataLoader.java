/*
 * Builds requests for a stamp service, parses the stamp-list JSON into JDSStampAPIData objects,
 * and posts pre-registration and app-registration forms. Callers set the item, group, keyword and
 * contents type through the setters before doLoad, which reads those fields to assemble its query,
 * so the instance carries request state between calls. doPreRegist returns a pre_id, and the
 * app-registration form sends data.mPreID. Both forms turn indices into text taken from
 * string-array resources and change some fields by build target. A null response or a parse error
 * comes back as null, an empty string or false, not as an exception.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampVariableEnqueteData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSStampDataLoader {

    public enum SORTTYPE {
        UPDATE_DATE_SORT,
        JP_SORT,
        WGS_SORT
    }

    public enum CONTENTS_TYPE {
        TYPE_GROUP_HEADER,
        TYPE_CONTENTS
    }

    /**
     * Sent as "&Limit=100" on every list request; package-private, so code in the same package can
     * change it before doLoad.
     */
    int Limit = 100;

    private JDSStampDataLoader.SORTTYPE SortType = JDSStampDataLoader.SORTTYPE.UPDATE_DATE_SORT;

    public String mItemId;
    public String mGroupId;
    /**
     * Only TYPE_GROUP_HEADER changes the query; null or TYPE_CONTENTS add nothing.
     */
    CONTENTS_TYPE mContentsType;
    public String mKeyword;

    public void setItemId(String ID) {
        mItemId = ID;
    }

    public void setGroupId(String ID) {
        mGroupId = ID;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setSortType(JDSStampDataLoader.SORTTYPE type) {
        SortType = type;
    }

    public void setContentsType(CONTENTS_TYPE type) {
        mContentsType = type;
    }

    /**
     * Returns null when there is no response or when the top-level JSON or any required item key
     * fails to parse, and an empty list when the array has no entries. For example, group "G1",
     * the header type and Japanese as the language give base +
     * "&scon_group_id=G1&scon_type=HEDER&Limit=100".
     */
    public List<JDSStampAPIData> doLoad(Context context) {
        String targetUrl = context.getString(R.string.url_stamp_list);
        // Every parameter begins with "&", so it is appended after whatever query the resource URL
        // already holds. A null field leaves its parameter out.
        if (mItemId != null) {
            targetUrl += "&item_id=" + mItemId;
        }
        if (mGroupId != null) {
            targetUrl += "&scon_group_id=" + mGroupId;
        }
        if (mContentsType == CONTENTS_TYPE.TYPE_GROUP_HEADER) {
            targetUrl += "&scon_type=HEDER";
        }
        if (mKeyword != null) {
            // Only the keyword is URI-encoded; the IDs are appended as given.
            targetUrl += "&keyword=" + Uri.encode(mKeyword);
        }
        String langId = CommonUtil.getRequestLanguageId();
        // language_id is sent only when the request language is not Japanese.
        if (!(CommonUtil.LANGID_JP.equals(langId))) {
            targetUrl += "&language_id=" + langId;
        }
        String targetFullUrl = "";
        targetFullUrl += targetUrl;
        targetFullUrl += "&Limit=" + Limit;
        String jsonString = JDSNetworkUtil.getStringFromURL(targetFullUrl);
        List<JDSStampAPIData> stampDataList = null;
        if (jsonString == null) {
            return stampDataList;
        }
        JSONArray argArray;
        JSONObject jsonObject;
        try {
            stampDataList = new ArrayList<JDSStampAPIData>();
            jsonObject = new JSONObject(jsonString);
            // A missing result array, or a missing item_id, contents_img, item_name or explanation
            // in any item, throws. The catch below then discards every item already parsed.
            argArray = jsonObject.getJSONArray("StampItemDataJSONResult");
            for (int i = 0; i < argArray.length(); i++) {
                JSONObject data = argArray.getJSONObject(i);

                JDSStampAPIData d = new JDSStampAPIData();
                d.ItemId = data.getString("item_id");
                // The image URL is resolved from hash fields in a JDSJSONObject built from this
                // item's JSON text.
                d.setImageURLFromHashJSON(context, new JDSJSONObject(data.toString()));
                d.AttachFileUrl = d.hash2Url(context, data.getString("contents_img"));
                d.Title = data.getString("item_name");
                d.LandmarkIds = JSONUtil.getStringArray(data, "landmarks");
                d.ShopIds = JSONUtil.getStringArray(data, "shops");
                d.EventIds = JSONUtil.getStringArray(data, "events");
                String expl = data.getString("explanation");
                d.MainText = expl;
                // These defaults stay for "SCA" items, and also when the explanation is not JSON.
                // In that case MainText stays the raw explanation text.
                d.SettingStampNum = 999;
                d.enquets = new ArrayList<JDSStampVariableEnqueteData>();
                // Items other than "SCA..." carry a JSON settings object in their explanation
                if(!d.ItemId.startsWith("SCA")) {
                    // A parse failure here is only logged, and the item is still added. Fields
                    // assigned before the exception keep their new values; the rest keep the
                    // defaults.
                    try {
                        JSONObject json = new JSONObject(expl);
                        d.MainText = JSONUtil.getString(json, "MESSAGE");
                        d.SettingStampNum = JSONUtil.getInt(json, "SETTING-STAMP-NUM");
                        JSONArray array = JSONUtil.getArray(json, "ENQUETES");
                        if (array != null) {
                            for (int j=0; j<array.length(); j++) {
                                JSONObject enquete = array.getJSONObject(j);
                                // Enquetes for which create returns null are skipped, so the list
                                // may be shorter than the array.
                                JDSStampVariableEnqueteData ev = JDSStampVariableEnqueteData.create(enquete);
                                if (ev != null) {
                                    d.enquets.add(ev);
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        LogManager.e(ex.toString());
                    }
                }
                stampDataList.add(d);
            }
        } catch (JSONException e1) {
            // Any JSON failure outside the per-item settings block discards the partial list.
            e1.printStackTrace();
            return null;
        }
        return stampDataList;
    }

    /**
     * Both values are appended unencoded. The response is only logged, so callers learn nothing
     * about success.
     */
    public void doStampAccess(Context context, String preID, String contentID) {
        String targetUrl = context.getString(R.string.url_stamp_access);
        targetUrl += "&pre_id=" + preID;
        targetUrl += "&code=" + contentID;
        String jsonString = JDSNetworkUtil.getStringFromURL(targetUrl);
        if (jsonString == null) {
            return;
        }
        LogManager.d("res: " + jsonString);
    }

    /**
     * Returns "" for null data, no response, a parse error or result false, so an empty string
     * means failure. preId starts as "" and is assigned only after getBool succeeds.
     */
    public String doPreRegist(Context context, JDSStampSettingData data) {
        if (data == null) {
            return "";
        }

        String targetUrl = context.getString(R.string.url_stamp_preregist);
        HashMap<String, String> dataDic = getPreRegistMap(context, data);
        LogManager.d("params : " + dataDic.toString());

        String jsonString = JDSNetworkUtil.postFormData(targetUrl, dataDic);
        if (jsonString == null) {
            return "";
        }

        String preId = "";
        JSONObject jsonObject;
        boolean res = false;
        try {
            jsonObject = new JSONObject(jsonString);
            res = JSONUtil.getBool(jsonObject, "result");
            preId = JSONUtil.getString(jsonObject, "pre_id");
            // A pre_id the server sends alongside a false result is dropped.
            if (!res) {
                preId = "";
            }
            LogManager.d("pre_id : " + preId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return preId;
    }

    /**
     * The build target picks the variant. doAppRegist also calls this, but only to reuse text02.
     */
    private HashMap<String, String> getPreRegistMap(Context context, JDSStampSettingData data) {
        return JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman
                ? getPreRegistMapYamaman(context, data)
                : getPreRegistMapGeneral(context, data);
    }

    private HashMap<String, String> getPreRegistMapGeneral(Context context, JDSStampSettingData data) {
        String[] genderlist = context.getResources().getStringArray(R.array.send_stamp_genders);
        // mRegistGender and mRegistArea are used directly as array indices and have no range
        // guard. An out-of-range value throws ArrayIndexOutOfBoundsException.
        String gender = genderlist[data.mRegistGender];
        String[] arealist = context.getResources().getStringArray(R.array.send_stamp_areas);
        String area = arealist[data.mRegistArea];

        HashMap<String, String> dataDic = new HashMap<String, String>();
        dataDic.put("group_id", data.mGroupID);
        dataDic.put("text01", gender);
        dataDic.put("text02", area);
        dataDic.put("text03", data.mRegistForeign);
        dataDic.put("text04", data.mRegistStartDate);
        return dataDic;
    }

    /**
     * Differs from the general map in two ways: text02 comes from send_stamp_place indexed by
     * mRegistPlace, and text05 carries mRegistFP.
     */
    private HashMap<String, String> getPreRegistMapYamaman(Context context, JDSStampSettingData data) {
        String[] genderlist = context.getResources().getStringArray(R.array.send_stamp_genders);
        String gender = genderlist[data.mRegistGender];
        String[] arealist = context.getResources().getStringArray(R.array.send_stamp_place);
        String area = arealist[data.mRegistPlace];

        HashMap<String, String> dataDic = new HashMap<String, String>();
        dataDic.put("group_id", data.mGroupID);
        dataDic.put("text01", gender);
        dataDic.put("text02", area);
        dataDic.put("text03", data.mRegistForeign);
        dataDic.put("text04", data.mRegistStartDate);
        dataDic.put("text05", data.mRegistFP);
        return dataDic;
    }

    /**
     * Sends the full registration with personal fields, enquete answers and stamps. Returns true
     * only when the server's "result" is true. Null data, no response or unparsable JSON give
     * false.
     */
    public boolean doAppRegist(Context context, JDSStampSettingData data) {
        if (data == null) {
            return false;
        }
        String targetUrl = context.getString(R.string.url_stamp_appregist);
        String[] genderlist = context.getResources().getStringArray(R.array.send_stamp_genders);
        String gender = genderlist[data.mRegistGender];
        // text02 is what pre-registration sent: the place on Yamaman, else the area.
        String area = getPreRegistMap(context, data).get("text02");
        String enquete1 = "";
        String enquete2 = "";
        // A negative index means no answer and sends an empty string. It is not used as an index.
        if (data.mEnquete >= 0) {
            String[] enquetelist1 = context.getResources().getStringArray(R.array.send_stamp_enquete1);
            enquete1 = enquetelist1[data.mEnquete];
        }
        if (data.mEnquete2 >= 0) {
            String[] enquetelist2 = context.getResources().getStringArray(R.array.send_stamp_enquete2);
            enquete2 = enquetelist2[data.mEnquete2];
        }

        // The first key for enquete answers. It moves to 11 below because the Yamaman build also
        // uses text10.
        int enqKeyNo = 10;
        HashMap<String, String> dataDic = new HashMap<String, String>();
        dataDic.put("pre_id", data.mPreID);
        dataDic.put("group_id", data.mGroupID);
        dataDic.put("text01", gender);
        dataDic.put("text02", area);
        dataDic.put("text03", data.mRegistForeign);
        dataDic.put("text04", data.mRegistStartDate);
        dataDic.put("text05", data.mRegistName);
        dataDic.put("text06", data.mZipCode);
        dataDic.put("text07", data.mHome);
        dataDic.put("text08", data.mTel);
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) { // Yamaman固有
            dataDic.put("text09", data.mBirth);
            dataDic.put("text10", data.mRegistFP);
            enqKeyNo = 11;
        } else {
            dataDic.put("text09", data.mAge);
        }

        // アンケートデータ格納(ここから、開始するキーの番号がビルドターゲットの固有により異なる)
        JDSStampUtil.EnqueteType type = JDSStampUtil.enqueteType();
        // Fixed enquetes use three consecutive keys in this order: mEnquete3, the first list
        // answer, the second list answer. The key numbers are 10, 11 and 12 on the general build
        // and 11, 12 and 13 on Yamaman.
        if (type == JDSStampUtil.EnqueteType.Fixed) {
            String key = JDSStampUtil.getSendTextKey(enqKeyNo);
            dataDic.put(key, data.mEnquete3);
            key = JDSStampUtil.getSendTextKey(++enqKeyNo);
            dataDic.put(key, enquete1);
            key = JDSStampUtil.getSendTextKey(++enqKeyNo);
            dataDic.put(key, enquete2);
        } else { // 可変アンケート: キー番号は10(Yamamanは11)から始まり、15以降は使わない
            // The loop stops once the key number reaches 15, so the general build sends at most 5
            // answers and Yamaman at most 4. For example, Yamaman with 6 answers fills 11 to 14,
            // breaks at 15 and drops the last two.
            for (String enquete : data.mEnquetes) {
                String key = JDSStampUtil.getSendTextKey(enqKeyNo);
                dataDic.put(key, enquete);
                enqKeyNo++;
                if (enqKeyNo >= 15) {
                    break;
                }
            }
        }


        // The stamp list is serialized by the settings object and sent under its own key.
        String stamps = data.getAPIParamStamps();
        dataDic.put("stamps", stamps);
        LogManager.d("params : " + dataDic.toString());

        boolean res = false;
        String jsonString = JDSNetworkUtil.postFormData(targetUrl, dataDic);
        if (jsonString == null) {
            return res;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            // If getBool throws, res keeps its initial false, so a parse failure also reports
            // failure.
            res = JSONUtil.getBool(jsonObject, "result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogManager.d("res: " + res);
        return res;
    }
}
