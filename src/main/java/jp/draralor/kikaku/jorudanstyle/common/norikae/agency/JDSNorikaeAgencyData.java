package jp.draralor.kikaku.jorudanstyle.common.norikae.agency;

import java.util.HashMap;

/**
 * 事業者データ
 */
public class JDSNorikaeAgencyData {
	// 事業者ID
	public String mID;
	// 事業者名 (言語ID → 名前)
	public HashMap<String, String> mNameMap;
}
