package jp.draralor.kikaku.jorudanstyle.common.company_link;

import java.util.HashMap;

/**
 * Link to a railway company page for a station and line, read by CompanyLinkDataLoader.
 */
public class CompanyLinkData {
    public String mStationName;
    public String mLineName;
    /**
     * URL per language id.
     */
    public HashMap<String, String> mURLMap;
}
