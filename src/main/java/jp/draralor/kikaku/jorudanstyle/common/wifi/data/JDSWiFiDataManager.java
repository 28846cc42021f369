/*
 * Keeps the downloaded spot list in app settings as one JSON array string under KEY_WIFI_DATA, and
 * rebuilds JDSWiFiData objects from it on every read. update fetches through JDSWiFiDataLoader and
 * overwrites the stored string only when the fetch returned a list. array and isContainsSSID read
 * the stored copy, so they work without a new download once one update has succeeded.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.data;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSWiFiDataManager {
	static final String KEY_WIFI_DATA = "WiFiData";
	/**
	 * Guards only the AppSetting read and write; JSON building and parsing happen outside the
	 * lock.
	 */
	private Object mLockForData = new Object();
	private static final JDSWiFiDataManager ourInstance = new JDSWiFiDataManager();
	
	public static JDSWiFiDataManager getInstance() {
		return ourInstance;
	}
	
	private JDSWiFiDataManager() {
	}
	public void update() {
		final JDSWiFiDataLoader loader = new JDSWiFiDataLoader();
        // An empty list is still stored and replaces the previous data with an empty array.
        final ArrayList<JDSWiFiData> array = loader.load();
        if (null!=array) {
            set(array);
        }
    }
	/**
	 * An element whose JSON cannot be parsed again is skipped, so the stored array can be shorter
	 * than the input.
	 */
	private void set(ArrayList<JDSWiFiData> array) {
		final JSONArray jsonArray = new JSONArray();
		for (int index = 0;index < CommonUtil.getListSize(array);index++) {
			try {
				final JDSWiFiData elm = array.get(index);
				final String jsonStr = elm.JSONString();
				final JSONObject jsonElm = new JSONObject(jsonStr);
				jsonArray.put(jsonElm);
			} catch (JSONException exp) {
				exp.printStackTrace();
			}
		}
		synchronized (mLockForData) {
			final AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
			setting.SetString(KEY_WIFI_DATA, jsonArray.toString());
		}
	}
	/**
	 * Returns a new list on each call, empty when nothing is stored. A parse error partway through
	 * keeps the elements read before it.
	 */
	public ArrayList<JDSWiFiData> array() {
		final String jsonStr;
		synchronized (mLockForData) {
			String temp = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).GetString(KEY_WIFI_DATA);
			if (StringUtil.isEmpty(temp)) {
				jsonStr = "";
			} else {
				jsonStr = new String(temp);
			}
		}
		final ArrayList<JDSWiFiData> res = new ArrayList<JDSWiFiData>();
		if (!StringUtil.isEmpty(jsonStr)) {
			try {
				final JSONArray jsonArray = new JSONArray(jsonStr);
				for (int index = 0;index < JSONUtil.getArrayLength(jsonArray);index++) {
					final JSONObject json = JSONUtil.getArrayElement(jsonArray, index);
					JDSWiFiData elm = new JDSWiFiData();
					elm.JSONStringSet(json.toString());
					res.add(elm);
				}
			} catch (JSONException exp) {
				exp.printStackTrace();
			}
		}
		return res;
	}
	/**
	 * Uses exact string equality, not the SSID comparison JDSWiFiData.equals uses. It re-reads and
	 * parses the stored data on every call.
	 */
	public boolean isContainsSSID(String SSID) {
		boolean res = false;
		final ArrayList<JDSWiFiData> array = array();
		for (JDSWiFiData elm : array) {
			if (StringUtil.isEqual(elm.mSSID,SSID)) {
				res = true;
				break;
			}
		}
		return res;
	}
}
