/*
 * A Serializable latitude/longitude pair with an optional zoom, which stays -1 unless a
 * constructor sets it. It can be built from numbers, another instance, a Maps LatLng, or strings,
 * and turned back into a LatLng or a "lat,lon" string. Distance returns the great-circle distance
 * in meters, using the Android Location utility. isValid treats null and an exact (0, 0) as not
 * set.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class WGSLatLon implements Serializable{
    static final private Double ZERO_NUM = new Double(0);

    public double Lat;
    public double Lon;
    public float zoom = -1;

    public WGSLatLon() {
    }
    public WGSLatLon(double lat,double lon) {
        Lat = lat;
        Lon = lon;
    }
    public WGSLatLon(WGSLatLon address) {
        zoom = address.zoom;
        Lat = address.Lat;
        Lon = address.Lon;
    }
    public WGSLatLon(LatLng address) {
        Lat = address.latitude;
        Lon = address.longitude;
    }

    public WGSLatLon(String str) {
        // Reads the "lat,lon" form that toString writes. With fewer than two parts the point stays
        // (0, 0), and a part that is not a number makes Double.valueOf throw.
        String[] latlon = str.split(",");
        if(latlon.length>=2) {
            Lat = Double.valueOf( latlon[0] );
            Lon = Double.valueOf( latlon[1] );
        }
    }

    public WGSLatLon(String slat,String slon) {
        // Empty or unparsable input leaves the point at (0, 0), which isValid then rejects.
        if (StringUtil.isEmpty(slat) || StringUtil.isEmpty(slon))
            return;

        try {
            Lat = Double.valueOf(slat);
            Lon = Double.valueOf(slon);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public WGSLatLon(double lat,double lon,float zoom) {
        Lat = lat;
        Lon = lon;
        this.zoom = zoom;
    }

    public static float Distance(WGSLatLon p1 ,WGSLatLon p2 ) {
        float[] results = new float[1];
        Location.distanceBetween(p1.Lat, p1.Lon, p2.Lat, p2.Lon, results);
        return results[0];
    }

    public String toString() {
        return Lat + "," + Lon;
    }

    public LatLng toLatLng() {
        return new LatLng(Lat , Lon);
    }

    static public boolean isValid(WGSLatLon wgs) {
        if(wgs == null)
            return false;

        // Double.equals compares bit patterns, so only a +0.0 pair is invalid; (-0.0, 0.0) passes.
        if(ZERO_NUM.equals(new Double(wgs.Lat)) && ZERO_NUM.equals(new Double(wgs.Lon))) {
            return false;
        }

        return true;
    }
}
