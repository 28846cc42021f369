/*
 * Builds the place-search suggestions for the transfer screen and answers the NorikaeAnnai yes/no
 * checks on routes. A keyword first goes through matchMap, which picks matching markers by
 * localized name, normalized reading or English name. One of the createSuggestListFor* builders
 * then splits the matches into station, bus and landmark lists, with prefix hits ahead of partial
 * hits. createSuggestListForView flattens those lists into one adapter list with section headers
 * and "no match" rows. Nothing is stored between calls, but callers must pass output lists that
 * the builders clear and refill.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker.ITEM_TYPE;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NormalizeYomiganaManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Path;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.phonenumber.PhoneNumberData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * Has no fields and only static methods, so every call works only on its arguments and on the
 * shared singleton managers it reads.
 */
public class NorikaeUtil {
	/**
	 * Tests each marker in turn and returns the hits keyed by route-search name. A one-character
	 * non-kanji keyword uses prefix matching; any longer keyword, or one starting with kanji, uses
	 * substring matching. Each test is tried with the raw keyword and then with its normalized
	 * form. The map is new on every call and is empty for a null or empty keyword.
	 */
	public static HashMap<String, NorikaeMarker> matchMap(List<NorikaeMarker> markerList, String keyword) {
		HashMap<String, NorikaeMarker> matchMap = new HashMap<String, NorikaeMarker>();
		
		// Second form of the keyword; each name or reading test below runs again with it so the
		// caller's spelling and the normalized spelling both count.
		String keyword2 = StringUtil.normalize(keyword);
		
		// Returns before any marker is looked at, so an empty keyword gives an empty map, not
		// every marker.
		if (keyword == null || keyword.length() == 0) return matchMap;
		
		String nowLocale = CommonUtil.getRequestLanguageId();
		boolean isENMatch = false;
		// When the request language is not English, a marker that fails every other test gets one
		// more chance against its English name.
		if (!nowLocale.equals(CommonUtil.LANGID_EN)) isENMatch = true;
		
		boolean isMultiMatch = false;
		// Picks the mode from the first character and the length. For example, "s" uses prefix
		// mode, while "sa" and a single kanji such as "駅" use substring mode, since one Latin or
		// kana letter would hit too many names as a substring.
		if (!StringUtil.isKanji(keyword.charAt(0)) && keyword.length() <= 1) {
			isMultiMatch = false;
		}
		else {
			isMultiMatch = true;
		}
				
		HashMap<String, String> yomiMap = NormalizeYomiganaManager.getInstance().getMap();
		
		for(NorikaeMarker item : markerList)
		{
			boolean isMatch = false;
			// Reading from the normalization map, looked up by the marker's own yomi; it can be
			// null or empty, so every reading test below checks isEmpty first.
			String yomi = yomiMap.get(item.yomi);
			
			if (!isMultiMatch) {
				// 先頭一致
				String localizedStr = JDSTranslateDataManager.getInstance().localizedString(item.nameForRouteSearch);
				
				if (localizedStr.toLowerCase().startsWith(keyword.toLowerCase()))
				{
					isMatch = true;
				}
				else if (localizedStr.toLowerCase().startsWith(keyword2.toLowerCase()))
				{
					isMatch = true;
				}
				else if (!StringUtil.isEmpty(yomi) && yomi.startsWith(keyword))
				{
					isMatch = true;
				}
				else if (!StringUtil.isEmpty(yomi) && yomi.startsWith(keyword2))
				{
					isMatch = true;
				}
				
				if (!isMatch && isENMatch) {
					String localizedStr2 = JDSTranslateDataManager.getInstance().localizedString(item.nameForRouteSearch, CommonUtil.LANGID_EN);
					if (localizedStr2.toLowerCase().startsWith(keyword.toLowerCase()))
					{
						isMatch = true;
					}
				}
			}
			else {
				// 部分一致
				String localizedStr = JDSTranslateDataManager.getInstance().localizedString(item.nameForRouteSearch);
			
				// Name tests go through isMultiMatch, which rejects hits inside a trailing
				// parenthesis. The reading tests that follow use plain indexOf and can only turn a
				// miss into a match.
				isMatch = isMultiMatch(keyword, localizedStr);
				
				if (!isMatch) {
					isMatch = isMultiMatch(keyword2, localizedStr);
				}
				
				if (!StringUtil.isEmpty(yomi) && yomi.indexOf(keyword) >= 0)
				{
					isMatch = true;
				}
				else if (!StringUtil.isEmpty(yomi) && yomi.indexOf(keyword2) >= 0)
				{
					isMatch = true;
				}

				if (!isMatch && isENMatch) {
					String localizedStr2 = JDSTranslateDataManager.getInstance().localizedString(item.nameForRouteSearch, CommonUtil.LANGID_EN);
					isMatch = isMultiMatch(keyword, localizedStr2);
				}
			}
				
			
			if (isMatch) {
				// Markers that share a route-search name collapse to a single entry, and the one
				// iterated last wins.
				matchMap.put(item.nameForRouteSearch, item);
			}
		}
		
		
		
		return matchMap;
	}
	
	
	/**
	 * Case-insensitive substring test that only counts a hit starting before the last "(".
	 * Example: for "Sannomiya (Hankyu)", "sanno" hits at 0, which is before "(" at 10, so it
	 * matches. "hankyu" hits at 11, which is after 10, so it does not.
	 */
	private static boolean isMultiMatch(String keyword, String str) {
		boolean result = false;
		
		int matchIndex = str.toLowerCase().indexOf(keyword.toLowerCase());
		if (matchIndex >= 0) {
			// 小括弧内にマッチの場合はOKとしない
			int kakkoIndex = str.lastIndexOf("(");
			if (matchIndex >= 0) {
				// A kakkoIndex of -1 (no parenthesis) or 0 (parenthesis at the very start) accepts
				// a hit at any position.
				if (matchIndex < kakkoIndex || kakkoIndex <= 0) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * The Kobe build uses the Kamomen builder, which ignores the keyword and does no prefix or
	 * length sorting. Every other build uses the General builder.
	 */
	public static void createSuggestListForBusLandmark(HashMap<String, NorikaeMarker> matchMap, List<NorikaeSuggestListData> busList, List<NorikaeSuggestListData> landmarkList, String keyword) {
		if (JDSBuildConfig.isKindOfKobe()) {
			// カモメンなら神戸市営バスを優先させる
			createSuggestListForBusLandmarkKamomen(matchMap, busList, landmarkList);
		}
		else {
			createSuggestListForBusLandmarkGeneral(matchMap, busList, landmarkList, keyword);
		}
	}
	
	/**
	 * Uses the NGT builder, which gives stations their own list instead of putting them in
	 * busList.
	 */
	public static void createSuggestListForStationBusLandmark(HashMap<String, NorikaeMarker> matchMap, List<NorikaeSuggestListData> stationList, List<NorikaeSuggestListData> busList, List<NorikaeSuggestListData> landmarkList, String keyword) {
		createSuggestListForBusLandmarkNGT(matchMap, stationList, busList, landmarkList, keyword);
	}
	
	/**
	 * Refills busList with stations and then bus stops and ferries, and refills landmarkList with
	 * landmarks. In each group, names that start with the keyword come first, then the rest, and
	 * each part is sorted by length.
	 */
	public static void createSuggestListForBusLandmarkGeneral(HashMap<String, NorikaeMarker> matchMap, List<NorikaeSuggestListData> busList, List<NorikaeSuggestListData> landmarkList, String keyword) {
		// If either output list is null, both are left untouched.
		if (busList == null || landmarkList == null) return;
		
		// Both lists are cleared first, so anything the caller left in them from a previous
		// keyword is dropped.
		busList.clear();
		landmarkList.clear();
		
		List<NorikaeSuggestListData> ekiListTemp = new ArrayList<NorikaeSuggestListData>();
		List<NorikaeSuggestListData> busListTemp = new ArrayList<NorikaeSuggestListData>();
		List<NorikaeSuggestListData> landmarkListTemp = new ArrayList<NorikaeSuggestListData>();
		
		// HashMap iteration order is unspecified, and Collections.sort is stable, so names of
		// equal length keep that arbitrary order.
		for (String key : matchMap.keySet())
		{
			NorikaeMarker item =  matchMap.get(key);
			
			NorikaeSuggestListData data = new NorikaeSuggestListData(JDSTranslateDataManager.getInstance().localizedString(item.nameForRouteSearch), new WGSLatLon(item.position()), item.itemType, item.nameForRouteSearch);
			
			// Markers of any other type are dropped here and appear in no output list.
			if (item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {
				ekiListTemp.add(data);
			}
			else if (item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP || item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {
				busListTemp.add(data);
			}
			else if (item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
				landmarkListTemp.add(data);
			}
		}
		
		// Station List
		// 先頭一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : ekiListTemp) {
				// The prefix test uses only the localized display text. A marker that matched only
				// through its reading or English name therefore lands in the partial-match part.
				// Example: with keyword "三宮", "三宮" and "三宮駅前" come first, then "神戸三宮".
				if (StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			Collections.sort(tempList, getSuggestComparator());
			// Stations are written into busList, ahead of all bus stops and ferries.
			busList.addAll(tempList);
		}
		
		// 部分一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : ekiListTemp) {
				if (!StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			busList.addAll(tempList);
		}

		// Bus List
		// 先頭一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : busListTemp) {
				if (StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			busList.addAll(tempList);
		}
	
		// 部分一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : busListTemp) {
				if (!StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			busList.addAll(tempList);
		}
		
		// Landmark List
		// 先頭一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : landmarkListTemp) {
				if (StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			landmarkList.addAll(tempList);
		}
		
		
		// 部分一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : landmarkListTemp) {
				if (!StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			landmarkList.addAll(tempList);
		}
	}
	
	/**
	 * Same bucketing and prefix-then-length ordering as the General builder, but stations fill
	 * stationList. Nothing is touched if any of the three output lists is null.
	 */
	public static void createSuggestListForBusLandmarkNGT(HashMap<String, NorikaeMarker> matchMap,
														  List<NorikaeSuggestListData> stationList,
														  List<NorikaeSuggestListData> busList,
														  List<NorikaeSuggestListData> landmarkList,
														  String keyword) {
		if (stationList == null || busList == null || landmarkList == null) return;
		
		stationList.clear();
		busList.clear();
		landmarkList.clear();
		
		List<NorikaeSuggestListData> ekiListTemp = new ArrayList<NorikaeSuggestListData>();
		List<NorikaeSuggestListData> busListTemp = new ArrayList<NorikaeSuggestListData>();
		List<NorikaeSuggestListData> landmarkListTemp = new ArrayList<NorikaeSuggestListData>();
		
		for (String key : matchMap.keySet())
		{
			NorikaeMarker item =  matchMap.get(key);
			
			NorikaeSuggestListData data = new NorikaeSuggestListData(JDSTranslateDataManager.getInstance().localizedString(item.nameForRouteSearch), new WGSLatLon(item.position()), item.itemType, item.nameForRouteSearch);
			
			if (item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {
				ekiListTemp.add(data);
			}
			else if (item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP || item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {
				busListTemp.add(data);
			}
			else if (item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
				landmarkListTemp.add(data);
			}
		}
		
		// Station List
		// 先頭一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : ekiListTemp) {
				if (StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			Collections.sort(tempList, getSuggestComparator());
			// Unlike the General builder, station hits stay in their own list here.
			stationList.addAll(tempList);
		}
		
		// 部分一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : ekiListTemp) {
				if (!StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			stationList.addAll(tempList);
		}
		
		// Bus List
		// 先頭一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : busListTemp) {
				if (StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			busList.addAll(tempList);
		}
		
		// 部分一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : busListTemp) {
				if (!StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			busList.addAll(tempList);
		}
		
		// Landmark List
		// 先頭一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : landmarkListTemp) {
				if (StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			landmarkList.addAll(tempList);
		}
		
		
		// 部分一致
		{
			List<NorikaeSuggestListData> tempList = new ArrayList<NorikaeSuggestListData>();
			for (NorikaeSuggestListData elm : landmarkListTemp) {
				if (!StringUtil.hasPrefix(elm.text, keyword)) {
					tempList.add(elm);
				}
			}
			
			Collections.sort(tempList, getSuggestComparator());
			landmarkList.addAll(tempList);
		}
	}
	
	
	/**
	 * Returns a new raw-typed comparator on each call; the unchecked warning comes from passing it
	 * to Collections.sort on typed lists.
	 */
	@SuppressWarnings("unchecked")
	private static Comparator getSuggestComparator() {
		return new Comparator<NorikaeSuggestListData>() {
			@Override
			public int compare(NorikaeSuggestListData a, NorikaeSuggestListData b) {
				// Orders by text length only, shortest first, with no tie-breaker. For example,
				// lengths 4, 2, 4 sort to 2, 4, 4, and the two 4s keep their input order.
				return (StringUtil.length(a.text) < StringUtil.length(b.text)) ? -1 : (StringUtil.length(a.text) > StringUtil.length(b.text)) ? 1 : 0;
			}
		};
	}
	
	
	
	/**
	 * Turns phone-number results into suggestion rows flagged isPhone.
	 */
	public static void createSuggestListForPhone(List<PhoneNumberData> list, List<NorikaeSuggestListData> suggestList ) {
		if (suggestList == null) return;
		
		// The list is cleared before the feature and empty checks, so a disabled feature or an
		// empty input leaves suggestList empty, not stale.
		suggestList.clear();
		
		if (!JDSBuildConfig.isEnablePhoneNumber()) return;
		if (CommonUtil.isListEmpty(list)) return;
		
		for (PhoneNumberData elm :  list) {
			// Each phone entry is typed as a landmark, and its name is used both as the display
			// text and as the route-search name.
			NorikaeSuggestListData data = new NorikaeSuggestListData(elm.mName, elm.mLatLon, ITEM_TYPE.ITEM_TYPE_LANDMARK, elm.mName);
			data.isPhone = true;
			suggestList.add(data);
		}
	}
	
	
	/**
	 * Fills busList and landmarkList in HashMap iteration order with no sorting. At most one stop
	 * whose raw name contains "神戸市営" is then moved to the top of busList.
	 */
	public static void createSuggestListForBusLandmarkKamomen(HashMap<String, NorikaeMarker> matchMap, List<NorikaeSuggestListData> busList, List<NorikaeSuggestListData> landmarkList) {
		if (busList == null || landmarkList == null) return;
		
		busList.clear();
		landmarkList.clear();
		
		NorikaeSuggestListData firstData = null;
		for (String key : matchMap.keySet())
		{
			NorikaeMarker item =  matchMap.get(key);
			
			NorikaeSuggestListData data = new NorikaeSuggestListData(JDSTranslateDataManager.getInstance().localizedString(item.nameForRouteSearch), new WGSLatLon(item.position()), item.itemType, item.nameForRouteSearch);
			
			// Stations, bus stops and ferries all share busList in this variant.
			if (item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION || item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP || item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {
				busList.add(data);
				
				if (firstData == null) {
					// Only the first qualifying item found is kept, and the test uses the marker's
					// raw name, not the localized text.
					if (item.name.indexOf("神戸市営") >= 0) {
						firstData = data;
					}
				}
			}
			else if (item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
				landmarkList.add(data);
			}
		}
		
		if (firstData != null) {
			// The chosen row is removed from its old position and put back at index 0, so it
			// appears once, at the top.
			busList.remove(firstData);
			busList.add(0, firstData);
		}
	}
	
	
	/**
	 * Flattens the bus and landmark lists, plus phone results if that feature is enabled, into one
	 * list. Each group gets a header row, and an empty group gets a not-matched row. busList and
	 * landmarkList must not be null, since their sizes are read directly.
	 */
	public static List<NorikaeSuggestListData> createSuggestListForView(Context context, List<NorikaeSuggestListData> busList, List<NorikaeSuggestListData> landmarkList, List<NorikaeSuggestListData> phoneList) {
		List<NorikaeSuggestListData> resultList = new ArrayList<NorikaeSuggestListData>();

		// True only when the phone feature is on, phone results exist, and both place lists are
		// empty. In that case the empty sections are left out entirely. Example: with no bus or
		// landmark hits and two phone hits, the result is [tel header, p1, p2].
		boolean isOnlyPhone = false;
		if (JDSBuildConfig.isEnablePhoneNumber()) {
			if (!CommonUtil.isListEmpty(phoneList)) {
				if (busList.size() == 0 && landmarkList.size() == 0) {
					isOnlyPhone = true;
				}
			}
		}
		

		// Header and placeholder rows carry a (0,0) position, UNKNOWN type and an empty route
		// name; the list uses isSectionHeader and isEmpty to tell them apart.
		NorikaeSuggestListData sectionHeader = new NorikaeSuggestListData(context.getString(R.string.norikae_category_station), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
		sectionHeader.isSectionHeader = true;
		resultList.add(sectionHeader);
		
		if (busList.size() > 0) {
			resultList.addAll(busList);
		}
		else {
			if (!isOnlyPhone)
			{
				NorikaeSuggestListData emptyData = new NorikaeSuggestListData(context.getString(R.string.err_msg_notmatch_station), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
				emptyData.isEmpty = true;
				resultList.add(emptyData);
			}
			else {
				// Takes back the header just added, so a phone-only result has no station section.
				resultList.remove(sectionHeader);
			}
		}
		
		

		sectionHeader = new NorikaeSuggestListData(context.getString(R.string.norikae_category_landmark), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
		sectionHeader.isSectionHeader = true;
		resultList.add(sectionHeader);
		
		// The landmark section follows the same rule. With one landmark, no bus hits and some
		// phone hits, the result is [station header, not-matched row, landmark header, l1, tel
		// header, phones...].
		if (landmarkList.size() > 0) {
			resultList.addAll(landmarkList);
		}
		else {
			if (!isOnlyPhone)
			{
				NorikaeSuggestListData emptyData = new NorikaeSuggestListData(context.getString(R.string.err_msg_notmatch_station), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
				emptyData.isEmpty = true;
				resultList.add(emptyData);
			}
			else {
				resultList.remove(sectionHeader);
			}
		}
		
		// The phone section is added last and only when it has rows, so there is never an empty
		// phone header.
		if (JDSBuildConfig.isEnablePhoneNumber()) {
			if (!CommonUtil.isListEmpty(phoneList)) {
				sectionHeader = new NorikaeSuggestListData(context.getString(R.string.detail_tel), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
				sectionHeader.isSectionHeader = true;
				resultList.add(sectionHeader);
				
				resultList.addAll(phoneList);
			}
		}
		
		return resultList;
	}

	/**
	 * Four-section version of the flattener, with separate station and bus-stop headers. The
	 * isOnlyPhone rule now needs all three place lists to be empty, and none of them may be null.
	 */
	public static List<NorikaeSuggestListData> createSuggestListForView(Context context, List<NorikaeSuggestListData> stationList, List<NorikaeSuggestListData> busList, List<NorikaeSuggestListData> landmarkList, List<NorikaeSuggestListData> phoneList) {
		List<NorikaeSuggestListData> resultList = new ArrayList<NorikaeSuggestListData>();

		boolean isOnlyPhone = false;
		if (JDSBuildConfig.isEnablePhoneNumber()) {
			if (!CommonUtil.isListEmpty(phoneList)) {
				if (stationList.size() == 0 && busList.size() == 0 && landmarkList.size() == 0) {
					isOnlyPhone = true;
				}
			}
		}
		
		NorikaeSuggestListData sectionHeader = new NorikaeSuggestListData(context.getString(R.string.station), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
		sectionHeader.isSectionHeader = true;
		resultList.add(sectionHeader);
		
		if (stationList.size() > 0) {
			resultList.addAll(stationList);
		}
		else {
			if (!isOnlyPhone)
			{
				NorikaeSuggestListData emptyData = new NorikaeSuggestListData(context.getString(R.string.err_msg_notmatch_station), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
				emptyData.isEmpty = true;
				resultList.add(emptyData);
			}
			else {
				resultList.remove(sectionHeader);
			}
		}
				
		sectionHeader = new NorikaeSuggestListData(context.getString(R.string.busstop), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
		sectionHeader.isSectionHeader = true;
		resultList.add(sectionHeader);
		
		if (busList.size() > 0) {
			resultList.addAll(busList);
		}
		else {
			if (!isOnlyPhone) {
				NorikaeSuggestListData emptyData = new NorikaeSuggestListData(context.getString(R.string.err_msg_notmatch_station), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
				emptyData.isEmpty = true;
				resultList.add(emptyData);
			}
			else {
				resultList.remove(sectionHeader);
			}
		}
		

		sectionHeader = new NorikaeSuggestListData(context.getString(R.string.norikae_category_landmark), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
		sectionHeader.isSectionHeader = true;
		resultList.add(sectionHeader);
		
		if (landmarkList.size() > 0) {
			resultList.addAll(landmarkList);
		}
		else {
			if (!isOnlyPhone) {
				NorikaeSuggestListData emptyData = new NorikaeSuggestListData(context.getString(R.string.err_msg_notmatch_station), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
				emptyData.isEmpty = true;
				resultList.add(emptyData);
			}
			else {
				resultList.remove(sectionHeader);
			}
		}
		
		if (JDSBuildConfig.isEnablePhoneNumber()) {
			if (!CommonUtil.isListEmpty(phoneList)) {
				sectionHeader = new NorikaeSuggestListData(context.getString(R.string.detail_tel), new WGSLatLon(0, 0), ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
				sectionHeader.isSectionHeader = true;
				resultList.add(sectionHeader);
				
				resultList.addAll(phoneList);
			}
		}
		
		return resultList;
	}
	
	/**
	 * Builds the list shown before any keyword is typed. The current-position row always comes
	 * first, then saved history, then my-spot landmarks, then my-spot places. Every row is flagged
	 * isHistory.
	 */
	public static List<NorikaeSuggestListData> createHistoryListForView(Context context, WGSLatLon currentLatlng) {
		List<NorikaeSuggestListData> resultList = new ArrayList<NorikaeSuggestListData>();
		
		// The current-position row is added even when currentLatlng is null, since the value is
		// passed through unchecked.
		NorikaeSuggestListData current = new NorikaeSuggestListData(context.getString(R.string.common_mypos), currentLatlng, ITEM_TYPE.ITEM_TYPE_UNKNOWN, "");
		current.isHistory = true;
		current.isCurrentPos = true;
		resultList.add(current);
		
		// History is read for the current request language, so switching language can show a
		// different set.
		ArrayList<JDSNorikaeHistoryData> historyArray= JDSNorikaeHistoryDataManager.getInstance().Data(context, CommonUtil.getRequestLanguageId());
		if (!CommonUtil.isListEmpty(historyArray)) {
			for (JDSNorikaeHistoryData history : historyArray) {
				NorikaeSuggestListData data = new NorikaeSuggestListData(history.mName, history.mLatLng, history.mItemType, history.mNameForRouteSearch);
				data.isHistory = true;
				resultList.add(data);
			}
		}
		
		ArrayList<JDSMySpotData> myspotLandmarks = JDSMySpotDataManager.getInstance().Data(context, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
		if (!CommonUtil.isListEmpty(myspotLandmarks)) {
			for (JDSMySpotData landmark : myspotLandmarks) {
				// My-spot landmarks are forced to the landmark type with an empty route-search
				// name. Places keep their own stored type and route name.
				NorikaeSuggestListData data = new NorikaeSuggestListData(landmark.mName, landmark.mLatLng, ITEM_TYPE.ITEM_TYPE_LANDMARK, "");
				data.isHistory = true;
				data.isMyspot = true;
				resultList.add(data);
			}
		}

		ArrayList<JDSMySpotData> myspotPlaces = JDSMySpotDataManager.getInstance().Data(context, MYSPOT_TYPE.MYSPOT_TYPE_PLACE);
		if (!CommonUtil.isListEmpty(myspotPlaces)) {
			for (JDSMySpotData place : myspotPlaces) {
				NorikaeSuggestListData data = new NorikaeSuggestListData(place.mName, place.mLatLng, place.mItemType, place.mNameForRouteSearch);
				data.isHistory = true;
				data.isMyspot = true;
				resultList.add(data);
			}
		}
		
		return resultList;
	}
	
	
	/**
	 * True when the route's keiroDiv passes the keiroDiv check or its duration-estimate value
	 * passes the duration check; each check is gated by its own build flag.
	 */
	public static boolean isNorikaeAnnaiRoute(Route route) {
		if (isNorikaeAnnaiKeiroDiv(route.getKeiroDiv())) return true;
		if (isNorikaeAnnaiEstimateTimeFromDuration(route.getEstimateTimeFromDuration())) return true;
		
		return false;
	}
	
	/**
	 * Same two checks as isNorikaeAnnaiRoute, applied to the copied fields of a detail row instead
	 * of a Route.
	 */
	public static boolean isNorikaeAnnaiNorikaeDetailData(NorikaeDetailData data) {
		if (isNorikaeAnnaiKeiroDiv(data.keiroDiv)) return true;
		if (isNorikaeAnnaiEstimateTimeFromDuration(data.estimateTimeFromDuration)) return true;
		
		return false;
	}
	
	/**
	 * When the build flag is off, this is false whatever the value. Otherwise it is true only for
	 * "NAN" in any letter case.
	 */
	public static boolean isNorikaeAnnaiKeiroDiv(String keiroDIV) {
		if (!JDSBuildConfig.isEnableNorikaeAnnaiLinkKeiroDIV()) return false;
		else return StringUtil.isEqualIgnoreCase(keiroDIV, "NAN");
	}
	
	public static boolean isNorikaeAnnaiEstimateTimeFromDuration(Integer estimateTimeFromDuration) {
		if (!JDSBuildConfig.isEnableNorikaeAnnaiLinkEstimateTimeFromDuration()) return false;
		
		// The null check comes before the comparison with 1, which unboxes the Integer and would
		// throw on null.
		if (estimateTimeFromDuration == null) return false;
		else if (estimateTimeFromDuration == 1) return true;
		else return false;
	}
	
	
	/**
	 * True as soon as any row passes the keiroDiv check; a null adapter gives false.
	 */
	public static boolean isNorikaeAnnaiKeiroDIVAdapter(ArrayAdapter adapter) {
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); ++i) {
				// Every item in the adapter must be a NorikaeDetailData, or the cast throws
				// ClassCastException.
				NorikaeDetailData elm = (NorikaeDetailData)adapter.getItem(i);
				if (NorikaeUtil.isNorikaeAnnaiKeiroDiv(elm.keiroDiv)) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same scan as the keiroDiv version, testing each row's duration-estimate value instead.
	 */
	public static boolean isNorikaeAnnaiEstimateTimeFromDurationAdapter(ArrayAdapter adapter) {
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); ++i) {
				NorikaeDetailData elm = (NorikaeDetailData)adapter.getItem(i);
				if (NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDuration(elm.estimateTimeFromDuration)) return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * True if any route in the path passes isNorikaeAnnaiRoute. A null path gives false, but
	 * getRoutes() itself is iterated without a null check.
	 */
	public static boolean isNorikaeAnnaiPath(Path path) {
		if (path != null) {
			for (Route route : path.getRoutes()) {
				if (NorikaeUtil.isNorikaeAnnaiRoute(route)) return true;
			}
		}
		
		return false;
	}
}
