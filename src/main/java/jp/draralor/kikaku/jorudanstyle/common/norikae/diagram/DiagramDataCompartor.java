/*
 * Orders DiagramData by departure Date, ascending, so the earliest fromTime comes first when a
 * timetable is sorted.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Comparator;

/**
 * 出発時刻順に並べるComparator
 * 
 */
public class DiagramDataCompartor implements Comparator<DiagramData> {
	@Override
	public int compare(DiagramData v1, DiagramData v2) {
		int res = v1.fromTime.compareTo(v2.fromTime);
		return res;
	}
}
