package jp.draralor.kikaku.jorudanstyle.common.norikae.station_map;

import java.util.List;

/**
 * 駅構内図データ
 * Only the number of maps is used, so each entry is a placeholder object.
 */
public class JDSNorikaeStationMapData {
	// 構内図リスト
	public List<Object> mMaps;
}
