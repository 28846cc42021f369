/*
 * Holds one search result: its position among the results and their count, travel minutes, fare,
 * distance, eight boolean icon flags, walking minutes at both ends with the matching times, a raw
 * data string and a list of Route objects. Every member is a plain field with a getter and setter.
 * No method derives or checks a value, so whoever fills a Path must keep fields such as minute
 * consistent with its routes.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Path {
	/**
	 * Zero-based, so with routeCount 3 the numbers in use are 0, 1 and 2; nothing here checks that
	 * it stays below routeCount.
	 */
	private int     routeNumber; // 0〜n
	private int     routeCount;        // 経路数
	private int     minute;            // 所要時間（分）
	private int     fare;              // 料金
	private boolean icon1;             // アイコン 0番目
	private boolean icon2;             // アイコン 1番目
	private boolean icon3;             // アイコン 2番目
	private boolean icon4;             // アイコン 3番目
	private boolean icon5;             // アイコン 4番目
	private boolean icon6;             // アイコン 5番目
	private boolean icon7;             // アイコン 6番目
	private boolean icon8;             // アイコン 7番目
	
	private int   kyori; // 距離
	private int   firstWalkingDurationInMinutes;  // 最初の徒歩時間（分）
	private int   lastWalkingDurationInMinutes;   // 最後の徒歩時間（分）
	/**
	 * Both Date fields are stored and returned by reference, so changing a Date that was passed in
	 * or handed back also changes this path's time.
	 */
	private Date  timeBeforeFirstWalk;      // 出発地出発時刻
	private Date  timeAfterLastWalk;        // 目的地着時刻
	
	/**
	 * Kept as given; nothing in this class parses it or keeps it in step with routes or the other
	 * fields.
	 */
	private String  routeData;
	
	/*
	 * routes : list of route
	 */
	private List<Route> routes = new ArrayList<Route>();
	
	// #### 経路数 & 経路番号
	
	
	public void setRouteNumber(int value) {
		routeNumber = value;
	}
	
	public int getRouteNumber() {
		return routeNumber;
	}
	
	public void setRouteCount(int value) {
		routeCount = value;
	}
	
	public int getRouteCount() {
		return routeCount;
	}
	
	// #### 所要時間
	
	public void setMinute(int value) {
		minute = value;
	}
	
	public int getMinute() {
		return minute;
	}
	
	// #### 料金
	
	public void setFare(int value) {
		fare = value;
	}
	
	public int getFare() {
		return fare;
	}
	
	// #### アイコン
	
	public void setIcon1(boolean value) {
		icon1 = value;
	}
	
	public boolean getIcon1() {
		return icon1;
	}
	
	public void setIcon2(boolean value) {
		icon2 = value;
	}
	
	public boolean getIcon2() {
		return icon2;
	}
	
	public void setIcon3(boolean value) {
		icon3 = value;
	}
	
	public boolean getIcon3() {
		return icon3;
	}
	
	public void setIcon4(boolean value) {
		icon4 = value;
	}
	
	public boolean getIcon4() {
		return icon4;
	}
	
	public void setIcon5(boolean value) {
		icon5 = value;
	}
	
	public boolean getIcon5() {
		return icon5;
	}
	
	public void setIcon6(boolean value) {
		icon6 = value;
	}
	
	public boolean getIcon6() {
		return icon6;
	}
	
	public void setIcon7(boolean value) {
		icon7 = value;
	}
	
	public boolean getIcon7() {
		return icon7;
	}
	
	public void setIcon8(boolean value) {
		icon8 = value;
	}
	
	public boolean getIcon8() {
		return icon8;
	}
	
	// #### 距離
	
	public void setDistance(int value) {
		kyori = value;
	}
	
	public int getDistance() {
		return kyori;
	}
	
	// #### 徒歩時間(分)
	
	public void setFirstWalkingDurationInMinutes(int v){
		firstWalkingDurationInMinutes = v;
	}
	
	public int getFirstWalkingDurationInMinutes() {
		return firstWalkingDurationInMinutes;
	}
	
	public void setLastWalkingDurationInMinutes(int v){
		lastWalkingDurationInMinutes = v;
	}
	
	public int getLastWalkingDurationInMinutes() {
		return lastWalkingDurationInMinutes;
	}
	
	// #### 出発地出発時刻, 目的地着時刻
	
	public void setTimeBeforeFirstWalk(Date t) {
		this.timeBeforeFirstWalk = t;
	}
	
	public Date getTimeBeforeFirstWalk() {
		return this.timeBeforeFirstWalk;
	}
	
	public void setTimeAfterLastWalk(Date t) {
		this.timeAfterLastWalk = t;
	}
	
	public Date getTimeAfterLastWalk() {
		return this.timeAfterLastWalk;
	}
	
	// #### 経路リスト
	
	public void setRoutes(List<Route> value) {
		// Replaces the list reference instead of copying its entries, so the initial empty list is
		// dropped, and a null argument makes getRoutes return null.
		this.routes = value;
	}
	
	/**
	 * Returns the held list itself, so a caller that adds or removes entries changes this path.
	 */
	public List<Route> getRoutes() {
		return routes;
	}
	
	// #### 経路データ
	
	public void setRouteData(String value) {
		routeData = value;
	}
	
	public String getRouteData() {
		return routeData;
	}
}
