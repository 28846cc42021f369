package jp.draralor.kikaku.jorudanstyle.common.link;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Link list read by JDSLinkDataLoader: a header and the links of each item id.
 */
public class JDSLinkData {
	public JDSLinkDataHeader mHeader;
	/**
	 * Links per item id.
	 */
	public HashMap<String, ArrayList<JDSLinkDataElement>> mElementMap;
}
