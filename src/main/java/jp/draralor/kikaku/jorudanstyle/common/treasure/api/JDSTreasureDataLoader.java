/*
 * Talks to the treasure server: load fetches a JSON array of treasures and turns each entry into a
 * JDSTreasureData, while clear and set send requests whose responses are ignored. Each request URL
 * comes from a string resource, gets its query parameters appended directly and ends with the
 * device UUID from AppSetting. An empty resource URL makes each method log an error and send
 * nothing.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSTreasureDataLoader {

    /**
     * Selects which treasures load asks for; the choice is sent as the type query parameter.
     */
    public enum Type {
        Hant,
        Get,
        All
    }

    /**
     * Returns null when the URL resource is empty, when the fetch gives null or when any JSON
     * parsing step fails. Otherwise it returns a list that may be empty, holding only entries
     * whose position passes WGSLatLon.isValid.
     */
    public ArrayList<JDSTreasureData> load(Context context, Type type, String itemID) {

        ArrayList<JDSTreasureData> result;

        String URL = context.getString(R.string.url_treasure_list);

        if(StringUtil.isEmpty(URL)) {

            LogManager.e("URL is empty.");
            result = null;

        } else {

            // A null type adds no type parameter, so the next parameter then starts with its &
            // separator.
            if(type == Type.Hant) {
                URL += "type=hant";
            } else if(type == Type.Get) {
                URL += "type=get";
            } else if(type == Type.All) {
                URL += "type=all";
            }

            if(!StringUtil.isEmpty(itemID)) {
                URL += "&item_id=" + itemID;
            }

            AppSetting appSetting = new AppSetting(context);

            URL += "&uuid=" + appSetting.UUID();

            LogManager.d("load URL[" + URL + "]");

            String responseJSON = JDSNetworkUtil.getStringFromURL(URL);

            LogManager.d("load end.");

            if (responseJSON == null) {
                result = null;
            } else {

                // The list is created only once a response exists, so a missing response gives
                // null while an empty array gives an empty list.
                result = new ArrayList<>();

                try {

                    JSONArray treasureArray = new JSONArray(responseJSON);

                    int max = treasureArray.length();

                    for (int index = 0; index < max; ++index) {

                        JSONObject treasureJSON = treasureArray.getJSONObject(index);

                        JDSTreasureData data = new JDSTreasureData();

                        data.mItemID = JSONUtil.getString(treasureJSON, "item_id");
                        data.mName = JSONUtil.getString(treasureJSON, "item_name");
                        data.mYomi = JSONUtil.getString(treasureJSON, "yomi");
                        data.mHoliday = JSONUtil.getString(treasureJSON, "holiday_other");
                        data.mBusinessHours = JSONUtil.getString(treasureJSON, "businesshours");
                        data.mExplanation = JSONUtil.getString(treasureJSON, "explanation");
                        data.mURL = JSONUtil.getString(treasureJSON, "url");
                        data.mTel = JSONUtil.getString(treasureJSON, "tel");
                        data.mZipCode = JSONUtil.getString(treasureJSON, "zip_code");
                        data.mAddress = JSONUtil.getString(treasureJSON, "address");

                        String position = JSONUtil.getString(treasureJSON, "spot_position");

                        if(!StringUtil.isEmpty(position)) {
                            data.mLatLon = new WGSLatLon(position);
                        }

                        // Image URLs and Bluetooth settings are read only for entries that are
                        // kept in the result.
                        if (WGSLatLon.isValid(data.mLatLon)) {

                            data.setImageURLFromHashJSON(context, new JDSJSONObject(treasureJSON.toString()));

                            data.mBLEProximityUUID = JSONUtil.getString(treasureJSON, "ble_uuid");
                            data.mBLEMajor = JSONUtil.getString(treasureJSON, "ble_major");
                            data.mBLEMinor = JSONUtil.getString(treasureJSON, "ble_minor");
                            data.mBLERSSICanGet = JSONUtil.getInt(treasureJSON, "ble_rssi_canget");
                            data.mBLERSSIMin = JSONUtil.getInt(treasureJSON, "ble_rssi_min");
                            data.mBLERSSIMax = JSONUtil.getInt(treasureJSON, "ble_rssi_max");
                            // The first element is the Middle threshold and the second the High
                            // threshold used by JDSTreasureUtil.RSSI2Level. An array with fewer
                            // than two numbers throws JSONException, which discards the whole
                            // list.
                            JSONArray levelsArray = JSONUtil.getArray(treasureJSON, "ble_rssi_levels");
                            data.mBLERSSILevelMap = new HashMap<>();
                            data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.Middle, levelsArray.getInt(0));
                            data.mBLERSSILevelMap.put(JDSTreasureRadarLevel.High, levelsArray.getInt(1));
                            data.mBLEScanTimeout = JSONUtil.getInt(treasureJSON, "ble_scan_timeout_msec");
                            data.mBLERSSIAVGNum = JSONUtil.getInt(treasureJSON, "ble_rssi_avg_num_android");

                            result.add(data);
                        }
                    }

                    LogManager.d("num[" + result.size() + "]");

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Sends the clear request for this device's UUID. Neither the response nor any failure is
     * reported to the caller.
     */
    public void clear(Context context) {

        String URL = context.getString(R.string.url_treasure_clear);

        if(StringUtil.isEmpty(URL)) {

            LogManager.e("URL is empty.");

        } else {

            AppSetting appSetting = new AppSetting(context);

            URL += "uuid=" + appSetting.UUID();

            LogManager.d("load URL[" + URL + "]");

            JDSNetworkUtil.getStringFromURL(URL);

            LogManager.d("load end.");
        }

    }

    /**
     * Sends the set request for one item and this device's UUID. An empty item ID logs an error
     * instead of sending.
     */
    public void set(Context context, String itemID) {

        String URL = context.getString(R.string.url_treasure_set);

        if(StringUtil.isEmpty(URL)) {

            LogManager.e("URL is empty.");

        } else {

            if(StringUtil.isEmpty(itemID)) {
                LogManager.e("itemID is empty.");
            } else {

                URL += "item_id=" + itemID;

                AppSetting appSetting = new AppSetting(context);

                URL += "&uuid=" + appSetting.UUID();

                LogManager.d("load URL[" + URL + "]");

                JDSNetworkUtil.getStringFromURL(URL);

                LogManager.d("load end.");
            }
        }
    }
}
