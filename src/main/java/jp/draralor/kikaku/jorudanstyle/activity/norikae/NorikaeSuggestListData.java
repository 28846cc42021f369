package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * 乗換入力サジェストリストの1行
 * The flags say what kind of row it is; a plain suggestion leaves them all false.
 */
public class NorikaeSuggestListData {
	public String text;                        // 表示文字列
	public WGSLatLon latLon;                   // 位置
	public NorikaeMarker.ITEM_TYPE itemType;   // 種別
	public String nameForRouteSearch;          // 経路検索用の名前

	public boolean isSectionHeader;            // セクション見出し
	public boolean isEmpty;                    // 該当なし行
	public boolean isHistory;                  // 履歴・現在地・マイスポット
	public boolean isCurrentPos;               // 現在地
	public boolean isMyspot;                   // マイスポット
	public boolean isPhone;                    // 電話番号検索結果

	public NorikaeSuggestListData(String text, WGSLatLon latLon, NorikaeMarker.ITEM_TYPE itemType, String nameForRouteSearch) {
		this.text = text;
		this.latLon = latLon;
		this.itemType = itemType;
		this.nameForRouteSearch = nameForRouteSearch;
	}
}
