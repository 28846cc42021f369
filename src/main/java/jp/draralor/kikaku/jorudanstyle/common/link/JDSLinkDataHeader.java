package jp.draralor.kikaku.jorudanstyle.common.link;

import java.util.HashMap;

/**
 * Header of JDSLinkData.
 */
public class JDSLinkDataHeader {
	/**
	 * Section name per language id.
	 */
	public HashMap<String, String> mNameMap;
	public boolean mIsProgressBar;
	public boolean mIsProgressDialog;
}
