/*
 * Reads and writes app settings in the default SharedPreferences, with one getter and setter pair
 * per key. Each setter commits right away, so the value is stored when the call returns. Lists and
 * maps are kept as JSON strings and the map center as comma-separated text. Getters parse these
 * back and fall back to empty, null or default results when nothing is stored or parsing fails.
 * Histories and my-spot lists use a separate key per language code, and my-spot lists also one per
 * spot type.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting{
	
	/**
	 * Values kept under SendGPSState; NONE is what sendGPSState returns before anything was set.
	 */
	public static final int SENDGPS_STATE_NONE = 0;
	public static final int SENDGPS_STATE_ENABLE = 1;
	public static final int SENDGPS_STATE_DISABLE = 2;
	
	public static final int _STATE_CONFIRM = 0;
	public static final int _STATE_ENABLE = 1;
	public static final int _STATE_DISABLE = 2;
	
	/**
	 * The context is kept for the package lookup in GetAppVerInt, and the preferences are the
	 * app-wide default file.
	 */
	public AppSetting(Context ct){
		mCt = ct;
		mSp = PreferenceManager.getDefaultSharedPreferences(ct);
	}
	

	public void SetString(String key, String value){
		// commit writes synchronously, unlike apply, so the same pattern in every setter blocks
		// until the value is saved.
		mSp.edit().putString(key, value).commit();
	}
	
	public String GetString(String key){
		// Unlike most getters here, this returns null rather than an empty string for a missing
		// key.
		return mSp.getString(key, null);
	}
	
	public boolean ConfirmPush() {
		return mSp.getBoolean("ConfirmPush",false);
	}
	
	public void SetConfirmPush(boolean confirm) {
		mSp.edit().putBoolean("ConfirmPush", confirm).commit();
	}
	
	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails.
	 */
	public int GetAppVerInt(){
		int app_ver_no = 0;
        PackageInfo packageInfo;
		try {
			packageInfo = mCt.getPackageManager().getPackageInfo(mCt.getPackageName(), 0);
			app_ver_no = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return app_ver_no;
	}

	public String GetPushFCMId() {
		return mSp.getString("PushFCMId",null);
	}
	
	public void SetPushFCMId(String pushid) {
		mSp.edit().putString("PushFCMId",pushid).commit();
	}

	public boolean IsPush() {
		return mSp.getBoolean("IsPush",false);
	}

	public void SetPush(boolean isPush) {
		mSp.edit().putBoolean("IsPush", isPush).commit();
	}
	
	public boolean ConfirmKiyaku() {
		return mSp.getBoolean("ConfirmKiyaku",false);
	}
	
	public void SetConfirmKiyaku(boolean confirm) {
		mSp.edit().putBoolean("ConfirmKiyaku",confirm).commit();
	}
	
	public String DefaultAreaCode() {
		return mSp.getString("DefaultAreaCode","");
	}
	
	public void SetDefaultAreaCode(String areaCode) {
		mSp.edit().putString("DefaultAreaCode",areaCode).commit();
	}
	
	public String PriorityURLWeatherAPI(){
		return mSp.getString("PriorityURLWeatherAPI","");
	}
	
	public void SetPriorityURLWeatherAPI(String url){
		mSp.edit().putString("PriorityURLWeatherAPI",url).commit();
	}
	
	public String PriorityHourWeatherEki() {
		return mSp.getString("PriorityHourWeatherEki","");
	}
	
	public void SetPriorityHourWeatherEki(String id) {
		mSp.edit().putString("PriorityHourWeatherEki",id).commit();
	}
	
	public String FileCleanupAppVersion() {
		return mSp.getString("FileCleanupAppVersion","");
	}
	
	public void SetFileCleanupAppVersion(String ver_name) {
		mSp.edit().putString("FileCleanupAppVersion",ver_name).commit();
	}
	
	public int PriorityWeatherPointNameResId() {
		return mSp.getInt("PriorityWeatherPointNameResId",0);
	}
	
	public void SetPriorityWeatherPointNameResId(int resId) {
		mSp.edit().putInt("PriorityWeatherPointNameResId",resId).commit();
	}
	
	public String PriorityWeatherPointName() {
		return mSp.getString("PriorityWeatherPointName","");
	}
	
	public void SetPriorityWeatherPointName(String name) {
		mSp.edit().putString("PriorityWeatherPointName",name).commit();
	}
	
	public String PriorityWeatherPointName2( String lang_code ) {
		// The stored value is a JSON object mapping language codes to names, written by
		// SetPriorityWeatherPointName2.
		String json_str = mSp.getString("PriorityWeatherPointName2","");
		String res = "";
		if(!StringUtil.isEmpty(json_str)){
			try{
				JSONObject json_obj = new JSONObject( json_str );
				res = JSONUtil.getString(json_obj,lang_code);
			}catch( JSONException ex){ ex.printStackTrace(); }
		}
		// An empty string comes back when nothing is stored or the JSON cannot be parsed.
		return res;
	}
	
	/**
	 * Returns null when nothing is stored. If the JSON fails to parse partway, it returns the map
	 * filled so far, possibly empty.
	 */
	public HashMap<String,String> PriorityWeatherPointName2() {
		String json_str = mSp.getString("PriorityWeatherPointName2","");
		HashMap<String,String> res = null;
		if(!StringUtil.isEmpty(json_str)) {
			res = new HashMap<String,String>();
			try{
				JSONObject json_obj = new JSONObject( json_str );
				Iterator<String> iterator = json_obj.keys();
				while(iterator.hasNext()){
					String k = iterator.next();
					res.put(k,JSONUtil.getString(json_obj,k));
				}
			}catch( JSONException ex){ ex.printStackTrace(); }
		}

		return res;
	}
	
	public void SetPriorityWeatherPointName2( HashMap<String, String> name_hash ) {
		// Only languages listed by CommonUtil.LangIDs are written, so entries in name_hash under
		// other codes are dropped. org.json removes a key when put gets null, so a listed language
		// missing from the map is simply absent.
		List<String> lang_codes = CommonUtil.LangIDs();
		JSONObject json_obj = new JSONObject();
		for( String code : lang_codes ){
			try{							
				json_obj.put(code,name_hash.get(code) );
			}catch( JSONException ex ){ ex.printStackTrace();}
		}
		LogManager.d( json_obj.toString());
		mSp.edit().putString("PriorityWeatherPointName2",json_obj.toString()).commit();
	}
	

	public WGSLatLon PriorityDefaultMapCenter() {
		// Stored as "lat,lon,zoom", for example "35.5,139.7,15.0", which gives WGSLatLon(35.5,
		// 139.7, 15f).
		String center_str = mSp.getString("PriorityDefaultMapCenter","");
		WGSLatLon res = null;
		if(!StringUtil.isEmpty(center_str)){
			String[] args = center_str.split(",");
			// With fewer than three parts the result stays null. A part that is not a number makes
			// parseDouble throw NumberFormatException out of this method.
			if(args.length >= 3){
				res = new WGSLatLon( Double.parseDouble(args[0]), Double.parseDouble(args[1]), (float)Double.parseDouble(args[2]));
			}
		}
		return( res );
	}

	
	public void SetPriorityDefaultMapCenter(WGSLatLon latLon) {
		// A null argument leaves any stored center unchanged.
		if(latLon != null) {
			String center_str = "" + String.valueOf(latLon.Lat) + "," + String.valueOf(latLon.Lon) + "," + String.valueOf(latLon.zoom);
			mSp.edit().putString("PriorityDefaultMapCenter",center_str).commit();
		}
	}
	
	/**
	 * Made on first use and persisted, so later calls return the same id. The random UUID's 36
	 * characters lose their 4 hyphens, leaving 32 hex characters.
	 */
	public String UUID(){
		String UUID = mSp.getString("UUID","");
		if(StringUtil.isEmpty(UUID)){
			UUID = java.util.UUID.randomUUID().toString().replace("-","");
			mSp.edit().putString("UUID", UUID).commit();
		}
		return UUID;
	}
	
	public int sendGPSState(){
		// Returns SENDGPS_STATE_NONE until setSendGPSState has stored a value.
		return mSp.getInt("SendGPSState", SENDGPS_STATE_NONE);
	}
	
	public void setSendGPSState( int state ) {
		mSp.edit().putInt("SendGPSState", state).commit();
	}


	public boolean GoogleFitAlways () {
		return mSp.getBoolean("GoogleFitAlways",false);
	}

	public void GoogleFitAlwaysSet (boolean state ){
		mSp.edit().putBoolean("GoogleFitAlways",state).commit();
	}


	public ArrayList<HashMap<String,String>> stepData(){
		String json_str = mSp.getString("stepData","");
		ArrayList<HashMap<String,String>> res = new ArrayList<HashMap<String,String>>();
		// With nothing stored, the defaults from JDSStepDataManager.DefaultList are returned
		// instead of an empty list.
		if(StringUtil.isEmpty(json_str)){
			res = JDSStepDataManager.DefaultList();
		}else{
			try{
				JSONArray elm_array = new JSONArray(json_str);
				for(int i = 0;i < elm_array.length(); i++ ) {
					JSONObject elm = JSONUtil.getArrayElement(elm_array,i);
					// A raw HashMap is used because elm.get returns Object. A missing date or
					// count makes get throw, which ends the loop and returns the elements read so
					// far.
					HashMap hash = new HashMap();
					hash.put("date",elm.get("date"));
					hash.put("count",elm.get("count"));
					res.add( hash);
				}
			}catch( JSONException ex ){ ex.printStackTrace(); }
		}
		return res;
	}
	
	/**
	 * Replaces the whole stored list. A null date or count is left out of its element by put, so
	 * stepData later stops at that element.
	 */
	public void setStepData( ArrayList<HashMap<String,String>> list ){
		JSONArray list_json = new JSONArray();
		for(int i = 0;i < list.size();i++){
			JSONObject elm_json = new JSONObject();
			HashMap<String,String> hash = list.get(i);
			try{
				elm_json.put("date",hash.get("date"));
				elm_json.put("count",hash.get("count"));
			}catch( JSONException ex ){ ex.printStackTrace(); }
			list_json.put( elm_json );
		}
		mSp.edit().putString("stepData",list_json.toString()).commit();
	}

	
	private String NorikaeHistoryKey( String lang_code ) {
		// For example, lang_code "ja" gives the key NorikaeHistory_ja, so each language keeps its
		// own history.
		String res = _NORIKAE_HISTORY_KEY_ROOT + "_" + lang_code;
		return res;
	}

	private String TimetableHistoryKey( String lang_code ) {
		String res = _TIMETABLE_HISTORY_KEY_ROOT + "_" + lang_code;
		return res;
	}

	/**
	 * Each element is rebuilt with the same six fields NorikaeHistorySet writes. The list is empty
	 * when nothing is stored, and holds the elements read so far if parsing fails.
	 */
	public  ArrayList<HashMap<String,String>> NorikaeHistory( String lang_code ){
		String json_str = mSp.getString(NorikaeHistoryKey( lang_code),"");
		ArrayList<HashMap<String,String>> res = new ArrayList<HashMap<String,String>>();
		if( !StringUtil.isEmpty( json_str )){
			try{
				JSONArray elms_json = new JSONArray( json_str );
				for( int i = 0; i < JSONUtil.getArrayLength(elms_json); i++ ){
					JSONObject elm_json = JSONUtil.getArrayElement( elms_json , i );
					HashMap<String,String> elm_hash = new HashMap<String,String>();
					elm_hash.put("name",JSONUtil.getString(elm_json,"name"));
					elm_hash.put("nr",JSONUtil.getString(elm_json,"nr"));
					elm_hash.put("yomi",JSONUtil.getString(elm_json,"yomi"));
					elm_hash.put("latlng",JSONUtil.getString(elm_json,"latlng"));
					elm_hash.put("type",JSONUtil.getString(elm_json,"type"));
					elm_hash.put("date",JSONUtil.getString(elm_json,"date"));
					res.add(elm_hash);
				}
			}catch( JSONException exp ) { exp.printStackTrace(); }
		}
		return res;
	}
	
	/**
	 * Overwrites the stored history for this language with the list in its given order. Fields
	 * other than the six named ones are not saved.
	 */
	public void NorikaeHistorySet( String lang_code , ArrayList<HashMap<String,String>> list){
		JSONArray list_json = new JSONArray();
		for( int i = 0; i < list.size(); i++ ){
			JSONObject elm_json = new JSONObject();
			HashMap<String,String> elm_hash = list.get( i );
			try{
				elm_json.put("name",elm_hash.get("name"));
				elm_json.put("nr",elm_hash.get("nr"));
				elm_json.put("yomi",elm_hash.get("yomi"));
				elm_json.put("latlng",elm_hash.get("latlng"));
				elm_json.put("type",elm_hash.get("type"));
				elm_json.put("date",elm_hash.get("date"));
			}catch( JSONException ex ) { ex.printStackTrace(); }
			list_json.put( elm_json );
		}
		mSp.edit().putString( NorikaeHistoryKey( lang_code), list_json.toString()).commit();
	}

	/**
	 * Same format and fallbacks as NorikaeHistory, but under the TimetableHistory key for the
	 * language.
	 */
	public  ArrayList<HashMap<String,String>> TimetableHistory( String lang_code ){
		String json_str = mSp.getString( TimetableHistoryKey( lang_code),"");
		ArrayList<HashMap<String,String>> res = new ArrayList<HashMap<String,String>>();
		if( !StringUtil.isEmpty( json_str )){
			try{
				JSONArray elms_json = new JSONArray( json_str );
				for( int i = 0; i < JSONUtil.getArrayLength(elms_json); i++ ){
					JSONObject elm_json = JSONUtil.getArrayElement( elms_json , i );
					HashMap<String,String> elm_hash = new HashMap<String,String>();
					elm_hash.put("name",JSONUtil.getString(elm_json,"name"));
					elm_hash.put("nr",JSONUtil.getString(elm_json,"nr"));
					elm_hash.put("yomi",JSONUtil.getString(elm_json,"yomi"));
					elm_hash.put("latlng",JSONUtil.getString(elm_json,"latlng"));
					elm_hash.put("type",JSONUtil.getString(elm_json,"type"));
					elm_hash.put("date",JSONUtil.getString(elm_json,"date"));
					res.add(elm_hash);
				}
			}catch( JSONException exp ) { exp.printStackTrace(); }
		}
		return res;
	}

	/**
	 * Mirrors NorikaeHistorySet under the TimetableHistory key, so the two histories never
	 * overwrite each other.
	 */
	public void TimetableHistorySet( String lang_code , ArrayList<HashMap<String,String>> list){
		JSONArray list_json = new JSONArray();
		for( int i = 0; i < list.size(); i++ ){
			JSONObject elm_json = new JSONObject();
			HashMap<String,String> elm_hash = list.get( i );
			try{
				elm_json.put("name",elm_hash.get("name"));
				elm_json.put("nr",elm_hash.get("nr"));
				elm_json.put("yomi",elm_hash.get("yomi"));
				elm_json.put("latlng",elm_hash.get("latlng"));
				elm_json.put("type",elm_hash.get("type"));
				elm_json.put("date",elm_hash.get("date"));
			}catch( JSONException ex ) { ex.printStackTrace(); }
			list_json.put( elm_json );
		}
		mSp.edit().putString( TimetableHistoryKey( lang_code), list_json.toString()).commit();
	}

	public ArrayList<String> MyNewsCodeList(){
		String code_list_str = mSp.getString("MyNewsCodeList","");
		ArrayList<String> list = new ArrayList<String>();
		if(!StringUtil.isEmpty(code_list_str)){
			try{
			JSONArray list_json = new JSONArray(code_list_str);
				for(int i = 0;i < list_json.length();i++){
					// optString gives an empty string for an element it cannot read, so the list
					// keeps the stored length.
					String code = list_json.optString(i);
					list.add(code);
				}
			}catch(JSONException ex ){ ex.printStackTrace(); }
		}
		return list;
	}

	/**
	 * Stored as a JSON array of strings in list order; MyNewsCodeList reads it back.
	 */
	public void setMyNewsCodeList( ArrayList<String> code_list){
		JSONArray list_json = new JSONArray();
		for(int i = 0;i < code_list.size();i++){
			String code = code_list.get(i);
			list_json.put( code );
		}
		LogManager.d( list_json.toString());
		mSp.edit().putString("MyNewsCodeList",list_json.toString()).commit();
	}

	public String MyNewsKeyword(){
		String res = mSp.getString("MyNewsKeyword","");
		return res;
	}

	public void setMyNewsKeyword(String keyword){
		LogManager.d( keyword );
		mSp.edit().putString("MyNewsKeyword",keyword).commit();
	}

	/**
	 * Any kind other than LANDMARK or PLACE gives an empty key. MySpot2 and MySpot2Set then skip
	 * storage entirely.
	 */
	private String MySpot2Key( String lang_code , MYSPOT_TYPE kind ){
		String res = "";
		if(kind == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK){
			res = "MySpot2Landmark_" + lang_code;
		}else if( kind == MYSPOT_TYPE.MYSPOT_TYPE_PLACE){
			res = "MySpot2Place_" + lang_code;
		}
		return res;
	}

	/**
	 * Returns an empty list for an unsupported kind or when nothing is stored.
	 */
	public ArrayList<JDSMySpotData> MySpot2( String lang_code , MYSPOT_TYPE kind  ){
		ArrayList<JDSMySpotData> res = new ArrayList<JDSMySpotData>();
		String key = MySpot2Key(lang_code,kind);
		if(!StringUtil.isEmpty(key)) {
			String json_str = mSp.getString(key, "");
			if (!StringUtil.isEmpty(json_str)) {
				try {
					JSONArray elms_json = new JSONArray(json_str);
					for (int i = 0; i < JSONUtil.getArrayLength(elms_json); i++) {
						JSONObject elm_json = JSONUtil.getArrayElement(elms_json, i);
						JDSMySpotData elm_data = new JDSMySpotData();
						elm_data.mName = JSONUtil.getString(elm_json,"Name");
						elm_data.mNameForRouteSearch = JSONUtil.getString(elm_json,"NameForRouteSearch");
						// The position is rebuilt from the string that MySpot2Set wrote with
						// mLatLng.toString, so that format and the WGSLatLon string constructor
						// must stay in step.
						elm_data.mLatLng = new WGSLatLon(JSONUtil.getString(elm_json,"LatLon"));
						elm_data.mItemType = JDSMySpotData.String2Type(JSONUtil.getString(elm_json,"Type"));
						elm_data.mItemID = JSONUtil.getString(elm_json, "ItemID");
						elm_data.mDetailText = JSONUtil.getString(elm_json, "DetailText");
						elm_data.mThumbnailURL = JSONUtil.getString(elm_json, "ThumbnailURL");
						elm_data.mAreaIDs = JSONUtil.getStringArray( elm_json , "AreaIds");
						res.add(elm_data);
					}
				} catch (JSONException exp) {
					exp.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * Replaces the whole list for this language and spot type, writing fields under the same names
	 * MySpot2 reads back.
	 */
	public void MySpot2Set( String lang_code , MYSPOT_TYPE kind , ArrayList<JDSMySpotData> list ){
		String key = MySpot2Key(lang_code,kind);
		if(!StringUtil.isEmpty(key)){
			JSONArray list_json = new JSONArray();
			for(int i = 0;i < CommonUtil.getListSize(list);i++){
				JSONObject elm_json = new JSONObject();
				JDSMySpotData data = list.get(i);
				try {
					elm_json.put("Name",data.mName);
					elm_json.put("NameForRouteSearch",data.mNameForRouteSearch);
					elm_json.put("LatLon",data.mLatLng.toString());
					elm_json.put("Type", JDSMySpotData.Type2String(data.mItemType));
					elm_json.put("ItemID",data.mItemID);
					elm_json.put("DetailText",data.mDetailText);
					elm_json.put("ThumbnailURL",data.mThumbnailURL);
					// Area ids are nested as a JSON array inside each element, and MySpot2 reads
					// them back with getStringArray.
					elm_json.put("AreaIds",JSONUtil.StringArray2JSONArray(data.mAreaIDs));
				}catch( JSONException ex ){ ex.printStackTrace(); }
				list_json.put( elm_json );
			}
			mSp.edit().putString( key, list_json.toString()).commit();
		}
	}

	/**
	 * Shared by every accessor; both are set once in the constructor.
	 */
	Context mCt;
	SharedPreferences mSp;

	/**
	 * Prefixes that NorikaeHistoryKey and TimetableHistoryKey join to a language code with an
	 * underscore.
	 */
	private static final String _NORIKAE_HISTORY_KEY_ROOT = "NorikaeHistory";
	private static final String _TIMETABLE_HISTORY_KEY_ROOT = "TimetableHistory";
}
