/*
 * Keeps the saved landmark and shop lists in memory and persists each one in the default
 * SharedPreferences as a JSON string. Each string is stored under its type's preference key and
 * wraps an array under its type's root key. load rebuilds both lists from preferences.
 * writeLandmark serializes a given list and stores it, replacing the in-memory list first.
 * addLandmark and addShop replace the entry with the same ItemId or append a new one, then pass
 * the result to writeLandmark.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * マイスポットデータ管理
 */
public class MyspotDataControl {
	/**
	 * Replaced with new list objects by load, setDatas and writeLandmark, not mutated in place.
	 */
	List<LandmarkData> mLandmarks;
	List<ShopData> mShops;

	/**
	 * Loading in the constructor means getDatas returns non-null lists for both known types as
	 * soon as the object exists.
	 */
	public MyspotDataControl(Context context){
		load(context);
	}

	/**
	 * 判別キー取得
	 * @return ジャンルごとのキー名
	 */
	public String getDataName(MYSPOT_TYPE type){
		// The preference key where each type's JSON string is stored; load and writeLandmark must
		// use the same key.
		if (type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK) {
			return "MYPOST_DATA_JSON";
		} else if(type==MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
			return "MYPOST_DATA_JSON_SHOP";
		}
		return "";
	}
	public String getJSONRootKey(MYSPOT_TYPE type){
		if (type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK) {
			return "MyspotLandmarkItems";
		} else if(type==MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
			return "MyspotShopItems";
		}
		return "";
	}

	/**
	 * Returns the live field, not a copy, so callers that sort or keep it share state with this
	 * object.
	 */
	public List<?> getDatas(MYSPOT_TYPE type) {
		if(type==MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK)
		{
			return mLandmarks;
		}
		else if(type== MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
			return mShops;
		}
		return null;
	}
	/**
	 * The cast is unchecked; the caller must pass a list whose elements match the type.
	 */
	protected void setDatas(MYSPOT_TYPE type,List<?> array){
		if(type==MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK)
		{
			mLandmarks = (List<LandmarkData>)array;
		}
		else if(type== MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
			mShops = (List<ShopData>)array;
		}
	}
	/**
	 * SharedPreferencesよりデータの読み込み
	 * @param context
	 */
	public void load(Context context) {
		// Each type is first reset to a new empty list, so a missing or unreadable entry leaves
		// that list empty rather than holding earlier data.
		MYSPOT_TYPE []types = {MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, MYSPOT_TYPE.MYSPOT_TYPE_SHOP};
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		for (int i=0; i<types.length; i++) {
			List<?> datas = null;
			if (types[i] == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK) {
				datas = new ArrayList<LandmarkData>();
				setDatas(types[i], datas);
			} else if (types[i] == MYSPOT_TYPE.MYSPOT_TYPE_SHOP) {
				datas = new ArrayList<ShopData>();
				setDatas(types[i], datas);
			}
			String dataName = getDataName(types[i]);
			String jsonStr = pref.getString(dataName, null);
			// A missing key (a type never saved) is logged and leaves the empty list.
			if (StringUtil.isEmpty(jsonStr)) {
				LogManager.i("no data:"+types[i].toString());
				continue;
			}
			// Any failure, such as malformed JSON or a missing root key, is printed and leaves the
			// empty list, because the field is assigned only after parsing returns.
			try {
				JSONObject root = new JSONObject(jsonStr);

				String rootKey = getJSONRootKey(types[i]);
				JSONArray array = root.getJSONArray(rootKey);
				if( types[i]== MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK ) {
					mLandmarks = (List<LandmarkData>)JSONArray2Landmarks(array,false);
				}
				else if(types[i]== MYSPOT_TYPE.MYSPOT_TYPE_SHOP){
					mShops = (List<ShopData>)JSONArray2Landmarks(array,true);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Turns each array object into a LandmarkData, wrapping it in ShopData when shop is true. Null
	 * elements and elements whose image data throws JSONException are skipped. For example, an
	 * array of three with a null second element yields two items.
	 */
	private List<?> JSONArray2Landmarks(JSONArray array,boolean shop) {
		List<LandmarkData> resLandmark = new ArrayList<LandmarkData>();
		List<ShopData> resShop = new ArrayList<ShopData>();
		for (int i = 0; i < JSONUtil.getArrayLength(array); i++) {
			JSONObject json = JSONUtil.getArrayElement(array, i);
			if (json == null) {
				continue;
			}
			LandmarkData elm = new LandmarkData();
			// These key names match the keys writeLandmark writes, and they are set before
			// setImageURLFromURLJSON is called on the element.
			elm.setLogoImageUrlKey("LogoImageUrl");
			elm.setImageURLKeys(0, "ImageUrl1");
			elm.setImageURLKeys(1, "ImageUrl2");
			elm.setImageURLKeys(2, "ImageUrl3");
			elm.ItemId = JSONUtil.getString(json, "ItemId");
			try {
				elm.setImageURLFromURLJSON(new JDSJSONObject(json.toString()));
			} catch (JSONException exp) {
				exp.printStackTrace();
				continue;
			}
			elm.Title = JSONUtil.getString(json, "Title");
			elm.MainText = JSONUtil.getString(json, "MainText");
			elm.AreaIds = JSONUtil.getStringArray(json, "AreaIds");
			elm.CategoryIds = JSONUtil.getStringArray(json, "CategoryIds");
			// The position is parsed from the string that writeLandmark stores via
			// LatLon.toString().
			elm.LatLon = new WGSLatLon(JSONUtil.getString(json, "LatLon"));
			elm.Businesshours = JSONUtil.getString(json, "Businesshours");
			elm.Tel = JSONUtil.getString(json, "Tel");
			elm.Address = JSONUtil.getString(json, "Address");
			elm.Url = JSONUtil.getString(json, "Url");
			elm.Holiday = JSONUtil.getString(json, "Holiday");
			elm.ZipCode = JSONUtil.getString(json, "ZipCode");

			if(shop){
				resShop.add(new ShopData(elm));
			}
			else {
				resLandmark.add(elm);
			}

		}
		// ランドマークの場合は同じ戻り値でランドマークのリストを返す
		if(!shop){
			// A raw-type cast returns the landmark list through the shop-typed variable. Generics
			// are erased, so nothing checks it at runtime, and load casts it back to
			// List<LandmarkData>.
			resShop = (List<ShopData>) (List) resLandmark;
		}
		return resShop;
	}
	/**
	 * データをSharedPreferencesに保存
	 * @param context Context
	 * @param items List<?>
	 */
	public void writeLandmark(Context context, MYSPOT_TYPE type, List<?> items) {

		// With a null list, only the in-memory list is reset to empty; preferences are untouched,
		// so the next load brings the stored items back.
		if (items == null) {
			if (type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK) {
				this.setDatas(type, new ArrayList<LandmarkData>());
			} else if (type == MYSPOT_TYPE.MYSPOT_TYPE_SHOP) {
				this.setDatas(type, new ArrayList<ShopData>());
			}
			return;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		// The in-memory list is replaced before serializing. If an exception occurs below, nothing
		// is written, and memory and storage then differ.
		this.setDatas(type,items);
		try {
			JSONObject jsonRootObject = new JSONObject();
			JSONArray jsonMyspotArary = new JSONArray();

			// Every element is read as LandmarkData, shop lists included.
			List<LandmarkData> datas = (List<LandmarkData>)getDatas(type);
			for(LandmarkData data : datas)
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ItemId", data.ItemId);
				jsonObject.put("LogoImageUrl", data.LogoImageUrl);
				jsonObject.put("ImageUrl1", data.ImageURLs[0]);
				jsonObject.put("ImageUrl2", data.ImageURLs[1]);
				jsonObject.put("ImageUrl3", data.ImageURLs[2]);
				jsonObject.put("Title", data.Title);
				jsonObject.put("MainText", data.MainText);
				// When the ids array is null, putting null removes the key from the object, so the
				// entry is stored without it.
				JSONArray areaArray = null;
				if (data.AreaIds != null) {
					areaArray = new JSONArray();
					for (String id : data.AreaIds) {
						areaArray.put(id);
					}
				}
				jsonObject.put("AreaIds", areaArray);
				JSONArray categoryArray = null;
				if (data.CategoryIds != null) {
					categoryArray = new JSONArray();
					for (String id : data.CategoryIds) {
						categoryArray.put(id);
					}
				}
				jsonObject.put("CategoryIds", categoryArray);
				// A null LatLon throws here, and the outer catch then skips the whole write.
				jsonObject.put("LatLon", data.LatLon.toString());
				jsonObject.put("Businesshours", data.Businesshours);
				jsonObject.put("Tel", data.Tel);
				jsonObject.put("Address", data.Address);
				jsonObject.put("Url", data.Url);
				jsonObject.put("Holiday", data.Holiday);
				jsonObject.put("ZipCode", data.ZipCode);
				jsonMyspotArary.put(jsonObject);
			}
			jsonRootObject.put(getJSONRootKey(type), jsonMyspotArary);

			// commit writes synchronously before returning.
			pref.edit().putString(getDataName(type), jsonRootObject.toString()).commit();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * データをSharedPreferencesに追加/上書きする
	 * @param context Context
	 * @param item LandmarkData
	 * @return int 追加した後の保存位置
	 */
	public int addLandmark(Context context, MYSPOT_TYPE type, LandmarkData item){
		// Every entry with the same ItemId is replaced in place and keeps its position; otherwise
		// the item is appended. The return value is the index of the last match or of the appended
		// item. For example, [A,B,C] with B' gives [A,B',C] and 1, and adding D gives index 3.
		List<LandmarkData> newDatasLandmark = new ArrayList<LandmarkData>();
		boolean foundItem = false;
		int res=-1;
		List<LandmarkData> datas = (List<LandmarkData>)getDatas(type);
		for(LandmarkData data : datas)
		{
			if(data.ItemId.equals(item.ItemId))
			{
				newDatasLandmark.add(item);
				foundItem = true;
				res = newDatasLandmark.size()-1;
			}
			else {
				newDatasLandmark.add(data);
			}
		}
		//追加
		if( foundItem == false )
		{
			newDatasLandmark.add(item);
			res = newDatasLandmark.size()-1;
		}
		//保存
		writeLandmark(context,type,newDatasLandmark);
		return res;
	}
	/**
	 * データをSharedPreferencesに追加/上書きする
	 * @param context Context
	 * @param item ShopData
	 * @return int 追加した後の保存位置
	 */
	public int addShop(Context context, MYSPOT_TYPE type, ShopData item){
		// This works the same as addLandmark, but for ShopData entries. The result is also saved
		// through writeLandmark.
		List<ShopData> newDatasShop = new ArrayList<ShopData>();
		boolean foundItem = false;
		int res=-1;
		List<ShopData> datas = (List<ShopData>)getDatas(type);
		for(ShopData data : datas)
		{
			if(data.ItemId.equals(item.ItemId))
			{
				newDatasShop.add(item);
				foundItem = true;
				res = newDatasShop.size()-1;
			}
			else {
				newDatasShop.add(data);
			}
		}
		//追加
		if( foundItem == false )
		{
			newDatasShop.add(item);
			res = newDatasShop.size()-1;
		}
		//保存
		writeLandmark(context, type, newDatasShop);
		return res;
	}
}
