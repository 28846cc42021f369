package jp.draralor.kikaku.jorudanstyle.common.marker;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A marker held by JDSMarkerManager. mMarker is null while the marker is not on the map.
 */
public class JDSMarker {
    public MarkerOptions mOptions;
    /**
     * Data behind the marker; set as the map marker's tag.
     */
    public Object mObject;
    public Marker mMarker;
}
