package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

/**
 * GetDiagramForStation の1レコード（PARTIALSELECTLINE）
 */
public class GetDiagramForStationAPIData extends DiagramAPIData {
	// 発車ホーム.
	public String platform;
	// 発車ホームコード.
	public int platformCode;
	// 発車ホームID.
	public String platformImmutableID;
}
