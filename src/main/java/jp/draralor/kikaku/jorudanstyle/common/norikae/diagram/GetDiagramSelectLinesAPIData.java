package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Date;

/**
 * GetDiagramSelectLines の1レコード（SELECTLINE）
 */
public class GetDiagramSelectLinesAPIData extends DiagramAPIData {
	// 到着時刻.
	public Date toTime;
	// 乗車駅名.
	public String fromEkiName;
	// 降車駅名.
	public String toEkiName;
}
