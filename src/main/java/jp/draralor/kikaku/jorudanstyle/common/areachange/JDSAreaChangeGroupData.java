package jp.draralor.kikaku.jorudanstyle.common.areachange;

import java.util.HashMap;

/**
 * One area group, read by JDSAreaChangeDataLoader.loadGroup.
 */
public class JDSAreaChangeGroupData {
    public String mAreaCode;
    /**
     * Group name per language id.
     */
    public HashMap<String, String> mNameMap;
}
