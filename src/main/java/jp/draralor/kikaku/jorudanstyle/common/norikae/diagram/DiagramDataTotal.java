package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.io.Serializable;
import java.util.List;

/**
 * 1駅1路線（または乗車駅→降車駅）の時刻表
 * Passed to the timetable dialogs with Bundle.putSerializable.
 */
public class DiagramDataTotal implements Serializable {
	// 出発駅名.
	public String stationNameFrom;
	// 到着駅名.
	public String stationNameTo;
	// 路線の系統.
	public String rosenAdd;
	// 系統名.
	public String lineName;
	// 路線名.
	public String rosenName;
	// 行先方面.
	public String directionName;
	// 時刻順の便リスト.
	public List<DiagramData> dataList;
}
