package jp.draralor.kikaku.jorudanstyle.common.link;

import java.util.HashMap;

/**
 * One link of JDSLinkData. The maps are keyed by language id.
 */
public class JDSLinkDataElement {
	public String mImageURL;
	public HashMap<String, String> mTitleMap;
	public HashMap<String, String> mDescMap;
	public HashMap<String, String> mURLMap;
}
