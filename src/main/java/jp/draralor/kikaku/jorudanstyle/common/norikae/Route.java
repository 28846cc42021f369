/*
 * Carries the data for one segment between a boarding and an alighting station: line names and
 * IDs, distance, ride, wait and transfer minutes, seat class, fare parts, icon-related flags,
 * departure and arrival as both ints and Dates, platform details and comma-separated station and
 * platform sequences. Path keeps these objects in its routes list. Apart from
 * getFareExceptTagRyoukin, which sums the three surcharge fares, every member is a plain getter or
 * setter with no checks. Each field keeps Java's default (0, or null for references) until it is
 * set.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.util.Date;

public class Route {
	/**
	 * <ul>
	 *	<li>routeNumber        経路番号 (0 or 1 or 2 or 3 ......)
	 *	<li>lineNo             系列番号
	 *	<li>lineNoSub          サブ系列番号
	 *	<li>rosenName          路線名
	 *	<li>fromEkiName        乗車駅名
	 *	<li>toEkiName          降車駅名
	 *	<li>airLineName        航空系列名
	 *	<li>rosenAdd           路線情報
	 *	<li>ekiAdd             駅情報
	 *	<li>ltdCd              乗車駅処理コード
	 *	<li>kyori              駅間距離
	 *	<li>jikan              乗車時間
	 *	<li>machiJikan         待ち時間
	 *	<li>norikaeJikan       乗換時間
	 *	<li>seatDiv            座席区分
	 *	<li>seatFlag           座席種別詳細
	 *	<li>ryoukin            料金
	 *	<li>tokkyuRyoukin      特急料金
	 *	<li>greenRyoukin       グリーン料金
	 *	<li>shindaiRyoukin     寝台料金
	 *	</ul>
	 */
	private int    routeNumber;        // 経路番号       ### 0〜n
	private int    lineNo;             // 系列番号
	private int    lineNoSub;          // サブ系列番号
	private String rosenName;          // 路線名
	private String fromEkiName;        // 出発駅名
	private String toEkiName;          // 到着駅名
	private String airLineName;        // 航空系列名
	private String rosenAdd;
	private String ekiAdd;
	private int    ltdCd;              // 乗車駅処理コード
	/**
	 * These numeric fields have no unit conversion or range checks, and a value of 0 cannot be
	 * told apart from one that was never set, because int fields default to 0.
	 */
	private int    kyori;              // 駅間距離
	private int    jikan;              // 所要時間
	private int    machiJikan;         // 待ち時間
	private int    norikaeJikan;       // 乗り換え時間
	private int    seatDiv;            // 座席区分
	private String seatFlag;           // 座席種別詳細
	/**
	 * getFareExceptTagRyoukin adds only the three surcharges below and leaves ryoukin out, so
	 * callers that need both must add ryoukin themselves.
	 */
	private int    ryoukin;            // 料金
	private int    tokkyuRyoukin;      // 特急料金
	private int    greenRyoukin;       // グリーン料金
	private int    shindaiRyoukin;     // 寝台料金

	/**
	 * Held separately from the flags below; no method derives iconCode from them or the other way
	 * round, so each must be set on its own.
	 */
	private int iconCode; /* ◆　アイコンコード */
	// ####################### アイコン関連 #########################################
	private int oufukuFlag;
	private int tokkyuFlag;
	private int unchinFlag;
	private int ryoukinFlag;
	private int kisetuFlag;
	private int diagramFlag;
	private int useDiagramFlag;
	// ##############################################################################

	private Integer    estimateTimeFromDuration; // 所要時間の予測

	private String keiroDiv;           // 経路区分
	private String keiroName;          // 経路表示名
	private int changeDay;             // 系列日付
	/**
	 * fromTime and toTime are kept apart from fromDateTime and toDateTime; setting one form does
	 * not update the other.
	 */
	private int fromTime;              // 駅出発時間
	private int toTime;                // 駅到着時間
	private int fromDiagramType;       // 進入種別
	private int toDiagramType;         // 進出種別

	private String diagramRosen;       // 作画系列名
	private String selectLine;         // 選択系列名
	private String fromPlatform;       // 乗車ホーム記号
	private String toPlatform;         // 降車ホーム記号
	private String josyaichi;          // 乗車位置

	/**
	 * Both sequences are single strings; splitting on commas is left to callers, and nothing
	 * checks that the two hold the same number of entries.
	 */
	private String platformSequence; // コンマ区切りで出発駅から目的駅までの乗車ホーム記号列
	private String stationSequence;  // コンマ区切りで出発駅から目的駅までの駅名列
	private String metaStr;           // メタ情報文字列
	/**
	 * Signed ints, so negative adjustments can be stored; neither delta is part of
	 * getFareExceptTagRyoukin.
	 */
	private int preFareDelta;      // 前の料金差分
	private int postFareDelta;     // 後の料金差分

	/**
	 * Dates are stored and returned by reference, so changing a Date that was passed in or handed
	 * back also changes this segment.
	 */
	private Date   fromDateTime;       // 出発日時
	private Date   toDateTime;         // 到着日時

	private String fromPlatformImmutableID; // 乗車ホームID
	private String toPlatformImmutableID;   // 降車ホームID
	private String rosenImmutableID;        // 路線
	private String directionName;

	private String airKubun;           // 航空大区分
	private String airUntin;           // 航空運賃種別
	
	// 分割路線数
	private int splitCount;

	// 路線種別
	private String lineType;
	
	/**
	 * @return 特急料金・グリーン料金・寝台料金の合計
	 */
	public int getFareExceptTagRyoukin() {
		// Starts from 0 and adds tokkyuRyoukin, greenRyoukin and shindaiRyoukin. For example, 1630
		// + 1000 + 0 gives 2630. The sum is int arithmetic, so a very large total wraps to a
		// negative value instead of failing.
		int ret = 0;
		ret += tokkyuRyoukin;
		ret += greenRyoukin;
		ret += shindaiRyoukin;
		return ret;
	}

	// #### 経路番号

	public void setRouteNumber(int value) {
		routeNumber = value;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	// #### 系列番号

	public void setLineNo(int value) {
		lineNo = value;
	}

	public int getLineNo() {
		return lineNo;
	}

	// #### サブ系列番号

	public void setLineNoSub(int value) {
		lineNoSub = value;
	}

	public int getLineNoSub() {
		return lineNoSub;
	}

	// #### 路線名

	public void setRosenName(String value) {
		rosenName = value;
	}

	public String getRosenName() {
		return rosenName;
	}

	// #### 乗車駅名

	public void setFromEkiName(String value) {
		fromEkiName = value;
	}

	public String getFromEkiName() {
		return fromEkiName;
	}

	// #### 降車駅名

	public void setToEkiName(String value) {
		toEkiName = value;
	}

	public String getToEkiName() {
		return toEkiName;
	}

	// #### 航空系列名

	public void setAirLineName(String value) {
		airLineName = value;
	}

	public String getAirLineName() {
		return airLineName;
	}

	// #### 路線情報

	public void setRosenAdd(String value) {
		rosenAdd = value;
	}

	public String getRosenAdd() {
		return rosenAdd;
	}

	// #### 駅情報

	public void setEkiAdd(String value) {
		ekiAdd = value;
	}

	public String getEkiAdd() {
		return ekiAdd;
	}

	// #### 乗車駅処理コード

	public void setLtdCd(int value) {
		ltdCd = value;
	}

	public int getLtdCd() {
		return ltdCd;
	}

	// #### 駅間距離

	public void setKyori(int value) {
		kyori = value;
	}

	public int getKyori() {
		return kyori;
	}

	// #### 所要時間

	public void setJikan(int value) {
		jikan = value;
	}

	public int getJikan() {
		return jikan;
	}

	// #### 待ち時間

	public void setMachiJikan(int value) {
		machiJikan = value;
	}

	public int getMachiJikan() {
		return machiJikan;
	}

	// #### 乗り換え時間

	public void setNorikaeJikan(int value) {
		norikaeJikan = value;
	}

	public int getNorikaeJikan() {
		return norikaeJikan;
	}

	// #### 座席区分

	public void setSeatDiv(int value) {
		seatDiv = value;
	}

	public int getSeatDiv() {
		return seatDiv;
	}

	// #### 座席種別詳細

	public void setSeatFlag(String seatFlag) {
		this.seatFlag = seatFlag;
	}

	public String getSeatFlag() {
		return seatFlag;
	}

	// #### 料金

	public void setRyoukin(int value) {
		ryoukin = value;
	}

	public int getRyoukin() {
		return ryoukin;
	}

	// #### 特急料金

	public void setTokkyuRyoukin(int i) {
		this.tokkyuRyoukin = i;
	}

	public int getTokkyuRyoukin() {
		return tokkyuRyoukin;
	}

	// #### グリーン料金

	public void setGreenRyoukin(int i) {
		this.greenRyoukin = i;
	}

	/**
	 * Takes no parameter and returns greenRyoukin without changing it. Among the accessors shown,
	 * this is the only one that reads that field by itself.
	 */
	public int setGreenRyoukin() {
		return greenRyoukin;
	}

	// #### 寝台料金

	public void setShindaiRyoukin(int shindaiRyoukin) {
		this.shindaiRyoukin = shindaiRyoukin;
	}

	public int getShindaiRyoukin() {
		return shindaiRyoukin;
	}

	// #### アイコンコード

	public void setIconCode(int value) {
		iconCode = value;
	}

	public int getIconCode() {
		return iconCode;
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// アイコン
	//
	////////////////////////////////////////////////////////////////////////////////

	// #### 往復フラグ

	public void setOufukuFlag(int value) {
		oufukuFlag = value;
	}

	public int getOufukuFlag() {
		return oufukuFlag;
	}

	// #### 特急フラグ

	public void setTokkyuFlag(int value) {
		tokkyuFlag = value;
	}

	public int getTokkyuFlag() {
		return tokkyuFlag;
	}

	// #### 運賃フラグ

	public void setUnchinFlag(int value) {
		unchinFlag = value;
	}

	public int getUnchinFlag() {
		return unchinFlag;
	}

	// #### 料金フラグ

	public void setRyoukinFlag(int value) {
		ryoukinFlag = value;
	}

	public int getRyoukinFlag() {
		return ryoukinFlag;
	}

	// #### 季節フラグ

	public void setKisetuFlag(int value) {
		kisetuFlag = value;
	}

	public int getKisetuFlag() {
		return kisetuFlag;
	}

	// #### ダイヤフラグ

	public void setDiagramFlag(int value) {
		diagramFlag = value;
	}

	public int getDiagramFlag() {
		return diagramFlag;
	}

	// ### ダイヤ使用フラグ

	public void setUseDiagramFlag(int useDiagramFlag) {
		this.useDiagramFlag = useDiagramFlag;
	}

	public int getUseDiagramFlag() {
		return this.useDiagramFlag;
	}

	// #### 作画系列名

	public void setDiagramRosen(String value) {
		diagramRosen = value;
	}

	public String getDiagramRosen() {
		return diagramRosen;
	}

	// #### 選択系列名
	
	public void setSelectLine(String value) {
		selectLine = value;
	}
	
	public String getSelectLine() {
		return selectLine;
	}

	// #### 系列日付

	public void setChangeDay(int value) {
		changeDay = value;
	}

	public int getChangeDay() {
		return changeDay;
	}

	// #### 進入種別

	public void setFromDiagramType(int value) {
		fromDiagramType = value;
	}

	public int getFromDiagramType() {
		return fromDiagramType;
	}

	// #### 駅出発時間

	public void setFromTime(int value) {
		fromTime = value;
	}

	public int getFromTime() {
		return fromTime;
	}

	// #### 出発日時

	public void setFromDateTime(Date date) {
		this.fromDateTime = date;
	}

	public Date getFromDateTime() {
		return fromDateTime;
	}

	// #### 進出種別

	public void setToDiagramType(int value) {
		toDiagramType = value;
	}

	public int getToDiagramType() {
		return toDiagramType;
	}

	// #### 駅到着時間

	public void setToTime(int value) {
		toTime = value;
	}

	public int getToTime() {
		return toTime;
	}

	// 到着日時

	public void setToDateTime(Date date) {
		this.toDateTime = date;
	}

	public Date getToDateTime() {
		return this.toDateTime;
	}

	/**
	 * An ordinary field, even though it is declared among the methods. It is separate from
	 * rosenName, so setting one leaves the other unchanged.
	 */
	private String lineName;
	/**
	 * 路線名を設定します。
	 * @param str
	 */
	public void setLineName(String str) {
		this.lineName = str;
	}
	/**
	 * 路線名を取得します。
	 * @return 路線名
	 */
	public String getLineName() {
		return this.lineName;
	}

	/**
	 * 路線種別を設定します。
	 * @param str
	 */
	public void setLineType(String str) {
		this.lineType = str;
	}
	/**
	 * 路線種別を取得します。
	 */
	public String getLineType() {
		return this.lineType;
	}

	/**
	 * 分割路線数を設定します。
	 * @param count
	 */
	public void setSplitCount(int count) {
		splitCount = count;
	}

	/**
	 * 分割路線数を返します。
	 * @return 分割路線数
	 */
	public int getSplitCount() {
		return splitCount;
	}

	// #### 航空大区分

	public void setAirKubun(String value) {
		airKubun = value;
	}

	public String getAirKubun() {
		return airKubun;
	}

	// #### 航空運賃種別

	public void setAirUntin(String value) {
		airUntin = value;
	}

	public String getAirUntin() {
		return airUntin;
	}

	// #### 経路区分

	public void setKeiroDiv(String value) {
		keiroDiv = value;
	}

	public String getKeiroDiv() {
		return keiroDiv;
	}

	// #### 経路名

	public void setKeiroName(String value) {
		keiroName = value;
	}

	public String getKeiroName() {
		return keiroName;
	}

	// #### 乗車ホーム記号

	public void setFromPlatform(String value) {
		fromPlatform = value;
	}

	public String getFromPlatform() {
		return fromPlatform;
	}

	// #### 降車ホーム記号

	public void setToPlatform(String value) {
		toPlatform = value;
	}

	public String getToPlatform() {
		return toPlatform;
	}

	// #### 乗車位置

	public void setJosyaichi(String value) {
		josyaichi = value;
	}

	public String getJosyaichi() {
		return josyaichi;
	}

	// #### 乗車ホーム記号のコンマ区切り表現

	public String getPlatformSequence() {
		return platformSequence;
	}

	/**
	 * Stores the string without checking its format or its number of entries.
	 */
	public void setPlatformSequence(String s) {
		platformSequence = s;
	}

	// #### 駅名のコンマ区切り表現

	public String getStationSequence() {
		return stationSequence;
	}

	public void setStationSequence(String s) {
		stationSequence = s;
	}

	/**
	 * Neither delta setter checks range or sign.
	 */
	public void setPreFareDelta(int s) {
		preFareDelta = s;
	}

	public int getPreFareDelta() {
		return preFareDelta;
	}

	public void setPostFareDelta(int s) {
		postFareDelta = s;
	}

	public int getPostFareDelta() {
		return postFareDelta;
	}

	/**
	 * Accepts null, which clears an earlier estimate.
	 */
	public void setEstimateTimeFromDuration(Integer estimateTimeFromDuration) {
		this.estimateTimeFromDuration = estimateTimeFromDuration;
	}

	public Integer getEstimateTimeFromDuration() {
		return estimateTimeFromDuration;
	}

	/**
	 * The immutable IDs are stored apart from the platform symbols and line names; nothing keeps
	 * each ID consistent with its display value.
	 */
	public void setFromPlatformImmutableID(String fromPlatformImmutableID) {
		this.fromPlatformImmutableID = fromPlatformImmutableID;
	}
	public String getFromPlatformImmutableID() {
		return fromPlatformImmutableID;
	}
	public void setToPlatformImmutableID(String toPlatformImmutableID) {
		this.toPlatformImmutableID = toPlatformImmutableID;
	}
	public String getToPlatformImmutableID() {
		return toPlatformImmutableID;
	}
	public void setRosenImmutableID(String rosenImmutableID) {
		this.rosenImmutableID = rosenImmutableID;
	}
	public String getRosenImmutableID() {
		return rosenImmutableID;
	}
	public void setDirectionName(String directionName) {
		this.directionName = directionName;
	}
	public String getDirectionName() {
		return directionName;
	}

	/**
	 * Stored as given; nothing in this class parses the meta string.
	 */
	public void setMetaStr(String str) {
		this.metaStr = str;
	}
	public String getMetaStr() {
		return this.metaStr;
	}
}
