/*
 * Orders DiagramDataTotal entries by DiagramDataLoader.getGroupName with String.compareTo, so the
 * build flag that picks the grouping key also sets the sort key.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Comparator;

/**
 * グループ名順に並べるComparator
 * 
 */
public class DiagramDataTotalCompartor implements Comparator<DiagramDataTotal> {
	@Override
	public int compare(DiagramDataTotal v1, DiagramDataTotal v2) {
		String name1 = DiagramDataLoader.getGroupName(v1);
		String name2 = DiagramDataLoader.getGroupName(v2);
		int res = name1.compareTo(name2);
		return res;
	}
}
