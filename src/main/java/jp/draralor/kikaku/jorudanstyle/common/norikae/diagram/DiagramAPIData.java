package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Date;

/**
 * 時刻表APIの1レコード（GetDiagramForStation / GetDiagramSelectLines 共通部分）
 */
public class DiagramAPIData {
	// 路線名.
	public String rosenName;
	// 路線番号.
	public int rosenNo;
	// 路線ID.
	public String rosenImmutableID;
	// 路線の系統.
	public String rosenAdd;
	// 系統名.
	public String lineName;
	// 路線種別.
	public String lineType;
	// 行先方面.
	public String directionName;
	// 選択系列名.
	public String selectLine;
	// 進入種別.
	public int fromDiagramType;
	// 出発時刻.
	public Date fromTime;
}
