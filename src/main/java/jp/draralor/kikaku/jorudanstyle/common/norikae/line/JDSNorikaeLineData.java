package jp.draralor.kikaku.jorudanstyle.common.norikae.line;

import java.util.HashMap;

/**
 * 路線データ
 */
public class JDSNorikaeLineData {
	// 路線ID
	public String mID;
	// 事業者名
	public String mAgencyName;
	// 路線名 (言語ID → 名前)
	public HashMap<String, String> mNameMap;
}
