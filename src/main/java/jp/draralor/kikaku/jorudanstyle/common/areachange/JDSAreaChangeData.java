package jp.draralor.kikaku.jorudanstyle.common.areachange;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * One area of an area group, read from the group's asset file by JDSAreaChangeDataLoader.
 */
public class JDSAreaChangeData {
    /**
     * Area centre, with the zoom to show it at.
     */
    public WGSLatLon mLatLng;
    public String mStationName;
    /**
     * Area name per language id.
     */
    public HashMap<String, String> mNameMap;
    /**
     * Code of the group the area was loaded for.
     */
    public String mGroupAreaCode;
}
