package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.io.Serializable;
import java.util.Date;

/**
 * 時刻表の1行（1本の便）
 * Serializable because it travels inside DiagramDataTotal through a Bundle.
 */
public class DiagramData implements Serializable {
	// 出発時刻.
	public Date fromTime;
	// 到着時刻 (GetDiagramSelectLines only).
	public Date toTime;
	// 系統名.
	public String lineName;
	// 路線の系統.
	public String rosenAdd;
	// 路線種別.
	public String lineType;
	// 発車ホームID (GetDiagramForStation only).
	public String platformImmuTableID;
	// 路線名.
	public String rosenName;
	// 行先方面.
	public String directionName;
}
