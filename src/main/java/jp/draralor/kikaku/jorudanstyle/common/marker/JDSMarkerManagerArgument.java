package jp.draralor.kikaku.jorudanstyle.common.marker;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Argument of JDSMarkerManager.set. The two lists are paired by index, and start empty.
 */
public class JDSMarkerManagerArgument {
    public ArrayList<MarkerOptions> mMarkerOptions = new ArrayList<>();
    public ArrayList<Object> mObjects = new ArrayList<>();
}
