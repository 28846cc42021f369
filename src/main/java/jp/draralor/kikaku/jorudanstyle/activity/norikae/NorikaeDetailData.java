/*
 * Holds one row of the route-detail list, filled elsewhere and read by NorikaeDetailAdapter to
 * draw time, name, fare, marker and links. Point rows and line rows share this one type, and the
 * adapter decides by pointType and by which fields are non-null.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import java.util.Date;

/**
 * 経路詳細表示用データ
 */
public class NorikaeDetailData {


    /**
     * none marks a point with no ride on that side; the adapter draws a transfer marker only when
     * both sides are not none.
     */
    public enum NorikaeDetailItemRideType {
        none,
        rail,
        bus,
        walk,
        ferry,
        car,
        taxi,
        bicycle
    }

    public enum NorikaeDetailItemPointType {
        NorikaePoint,
        PassPoint
    }

    public String rosenName;
    public String rosenImmutableID;
    public String directionName;
    public Date arrTime;
    public Date depTime;
    public String ekiArr;
    public String ekiArrNoLocalize;
    public String toPlatform;
    public String toPlatformImmutableID;
    public String ekiDep;
    public String ekiDepNoLocalize;
    public String fromPlatform;
    public String fromPlatformImmutableID;
    public String lineType;
    public String lineTypeNoLocalize;
    public String lineName;
    public String lineNameNoLocalize;
    public String metaStr;
    public String keiroDiv;
    public boolean isThrough;
    public int iconFlag;
    public NorikaeDetailItemPointType pointType;
    /**
     * Ride type arriving at and leaving this row; these select the marker's from and to colors.
     */
    public NorikaeDetailItemRideType rideTypeArr;
    public NorikaeDetailItemRideType rideTypeDep;

    public int durationMin;
    public int yen;
    public int preFareDelta;
    public int postFareDelta;
    public int fareExceptTagRyoukin;
    public int machiJikan;
    public int splitCount;
    public boolean isOSMTaxi;
    /**
     * Boxed so that a missing estimate can be held as null.
     */
    public Integer estimateTimeFromDuration;
}
