/*
 * Shows Google Map markers only near the camera by sorting them into a latitude/longitude grid of
 * cells ParamBlockUnit degrees wide. set has BlockInit size the grid from the bounding box of the
 * options. MarkerInit then files each option into its cell without touching the map. Each update
 * runs BlockUpdate, then MarkerUpdate. BlockUpdate finds the camera's cell, keeps the surrounding
 * 3x3 window in mBlockAddedArray, and removes map markers of cells that leave it. MarkerUpdate
 * adds and shows the window's markers above the zoom limit, or hides them below it. mUpdateFlag
 * carries the cell-change signal between the two steps, and initialize must supply the map before
 * update reads its camera.
 */
package jp.draralor.kikaku.jorudanstyle.common.marker;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class JDSMarkerManager {
    /**
     * Bit in mUpdateFlag set when the camera enters a different cell; MarkerUpdate treats it as a
     * reason to refresh even when the visibility state is unchanged.
     */
    protected static final byte APP_UPDATE_FLAG_POINT = 0x01;

    //-------------------------------------------------------------------------
    protected GoogleMap           mMap;


    //-------------------------------------------------------------------------
    protected byte                mUpdateFlag;
    /**
     * Caller's on/off switch, set true by initialize; even when true, markers appear only above
     * ParamZoomLimit.
     */
    protected boolean             mVisible;

    /**
     * Last state applied by MarkerUpdate; null until the first update, so that update always
     * counts as a state change.
     */
    protected MarkerState         mState;

    //ブロック格子
    protected Point               mBlockPointCurrent;
    /**
     * Cells whose markers currently take part: the camera cell and those of its eight neighbours
     * inside the grid, at most nine.
     */
    protected ArrayList<Point>    mBlockAddedArray;
    /**
     * Number of lists in mBlockArray, mBlockNumLat * mBlockNumLng.
     */
    protected int                 mBlockNum;
    protected int                 mBlockNumLat;
    protected int                 mBlockNumLng;
    /**
     * One marker list per cell, stored row by row by longitude index: cell (x = latitude index, y
     * = longitude index) sits at y * mBlockNumLat + x.
     */
    protected ArrayList<ArrayList<JDSMarker>>   mBlockArray;
    /**
     * Bounding corners of the valid marker positions; the SW corner is the grid origin used by
     * BlockCoodinate2No.
     */
    protected LatLng              mBlockEndCoordNE;
    protected LatLng              mBlockEndCoordSW;

    //-------------------------------------------------------------------------
    public void initialize(GoogleMap map) {
        mMap = map;
        VisibleSet(true);
    }

    /**
     * Markers already on the map from an earlier set are removed before the grid is rebuilt;
     * arg.mObjects is read by index alongside arg.mMarkerOptions.
     */
    public void set(JDSMarkerManagerArgument arg) {
        BlockInit(arg.mMarkerOptions);
        MarkerInit(arg.mMarkerOptions, arg.mObjects);
    }

    public void update() {
        // Cleared on each call; only BlockUpdate sets it afterwards, so it must run before
        // MarkerUpdate reads it.
        mUpdateFlag = 0;
        // Nothing to do until set has built the grid.
        if(CommonUtil.isListEmpty(mBlockArray)) {
            return;
        }

        BlockUpdate();
        MarkerUpdate();
    }

    /**
     * Cell size in degrees on both axes; subclasses override this hook and the zoom limit.
     */
    protected double ParamBlockUnit() { return 0.05; }
    /**
     * MarkerUpdate shows markers only when the zoom is strictly greater than this.
     */
    protected float ParamZoomLimit() {
        return 14.0f;
    }



    //-------------------------------------------------------------------------
    public void VisibleSet(boolean flag) {
        mVisible = flag;
    }

    public boolean Visible(){
        return mVisible;
    }


    //-------------------------------------------------------------------------
    protected void BlockInit(ArrayList<MarkerOptions> optionsArray) {
        //すべてのマーカーを削除
        ArrayList<JDSMarker>  array = MarkerArray();
        for(JDSMarker elm : array) {
            // Walks the grid of the previous set; on the first call mBlockNumLng is still 0, so no
            // cell is read.
            MarkerRemove2MapIfNeed(elm);
        }
        //地図座標のブロック格子
        mBlockAddedArray = new ArrayList<Point>();
        // Sentinel cell (-1, -1), so the first BlockUpdate normally sees a change and fills the
        // window.
        mBlockPointCurrent = new Point(-1, -1);
        //マーカーの端点座標
        ArrayList<LatLng> endPointArray = MarkerArray2EndPoint(optionsArray);
        mBlockEndCoordNE    = endPointArray.get(0);
        mBlockEndCoordSW    = endPointArray.get(1);
        //ブロック
        mBlockNumLat        = (int)(Math.abs(mBlockEndCoordNE.latitude - mBlockEndCoordSW.latitude) / ParamBlockUnit()) + 1;
        mBlockNumLng        = (int)(Math.abs(mBlockEndCoordNE.longitude - mBlockEndCoordSW.longitude) / ParamBlockUnit()) + 1;
        if(mBlockNumLat == 0) mBlockNumLat = 1;
        if(mBlockNumLng == 0) mBlockNumLng = 1;
        mBlockNum           = mBlockNumLat * mBlockNumLng;
        LogManager.d(String.format("blockNumLat[%d] blockNumLng[%d]", mBlockNumLat, mBlockNumLng));
        mBlockArray = new ArrayList<ArrayList<JDSMarker>>();
        // Outer loop over longitude so the list order matches the index formula in BlockPoint2No.
        for (int i = 0; i < mBlockNumLng; i++) {
            for (int j = 0; j < mBlockNumLat; j++) {
                mBlockArray.add(new ArrayList<JDSMarker>());
            }
        }
    }

    protected void BlockUpdate() {
        float zoom = mMap.getCameraPosition().zoom;
        LatLng pos = mMap.getCameraPosition().target;

        LogManager.d(String.format("zoom[%.3f] pos[%s]",
                zoom,
                new WGSLatLon(pos).toString()));

        Point blockPoint = BlockCoodinate2No(pos);
        //ブロックの変化で更新
        if(!mBlockPointCurrent.equals(blockPoint)) {
            mBlockPointCurrent = blockPoint;
            mUpdateFlag |= APP_UPDATE_FLAG_POINT;

            //更新された周りのブロック
            ArrayList<Point> aroundBlockArray = BlockAroundArray(mBlockPointCurrent);
            BlockAddedArraySet(aroundBlockArray);
        }
    }

    protected int BlockPoint2No(Point point) {
        // With 3 latitude cells, point (1, 2) gives 2 * 3 + 1 = 7; clamping sends any out-of-range
        // index to the first or last cell instead of throwing.
        int no = point.y * mBlockNumLat + point.x;
        no = CommonUtil.clampInt(no, 0, mBlockNum-1);
        return no;
    }

    /**
     *  ブロック座標の周り9にあるブロック座標を取得
     *  格子の外にある場合は、排除される
     */
    //return
    //  0   1   2
    //  3  [4]  5
    //  6   7   8
    ArrayList<Point> BlockAroundArray(Point blockPoint) {
        ArrayList<Point> array = new ArrayList<Point>();
        if(blockPoint.x-1 >= 0 && blockPoint.x-1 < mBlockNumLat && blockPoint.y-1 >= 0 && blockPoint.y-1 < mBlockNumLng) {
            array.add(new Point(blockPoint.x-1, blockPoint.y-1));
        }
        if(blockPoint.x-1 >= 0 && blockPoint.x-1 < mBlockNumLat && blockPoint.y >= 0 && blockPoint.y < mBlockNumLng) {
            array.add(new Point(blockPoint.x-1, blockPoint.y));
        }
        if(blockPoint.x-1 >= 0 && blockPoint.x-1 < mBlockNumLat && blockPoint.y+1 >= 0 && blockPoint.y+1 < mBlockNumLng) {
            array.add(new Point(blockPoint.x-1, blockPoint.y+1));
        }

        if(blockPoint.x >= 0 && blockPoint.x < mBlockNumLat && blockPoint.y-1 >= 0 && blockPoint.y-1 < mBlockNumLng) {
            array.add(new Point(blockPoint.x, blockPoint.y-1));
        }
        if(blockPoint.x >= 0 && blockPoint.x < mBlockNumLat && blockPoint.y >= 0 && blockPoint.y < mBlockNumLng) {
            array.add(new Point(blockPoint.x, blockPoint.y));
        }
        if(blockPoint.x >= 0 && blockPoint.x < mBlockNumLat && blockPoint.y+1 >= 0 && blockPoint.y+1 < mBlockNumLng) {
            array.add(new Point(blockPoint.x, blockPoint.y+1));
        }

        if(blockPoint.x+1 >= 0 && blockPoint.x+1 < mBlockNumLat && blockPoint.y-1 >= 0 && blockPoint.y-1 < mBlockNumLng) {
            array.add(new Point(blockPoint.x+1, blockPoint.y-1));
        }
        if(blockPoint.x+1 >= 0 && blockPoint.x+1 < mBlockNumLat && blockPoint.y >= 0 && blockPoint.y < mBlockNumLng) {
            array.add(new Point(blockPoint.x+1, blockPoint.y));
        }
        if(blockPoint.x+1 >= 0 && blockPoint.x+1 < mBlockNumLat && blockPoint.y+1 >= 0 && blockPoint.y+1 < mBlockNumLng) {
            array.add(new Point(blockPoint.x+1, blockPoint.y+1));
        }
        return array;
    }


    protected Point BlockCoodinate2No(LatLng latlng) {
        // Offsets from the SW corner; the int cast truncates toward zero, so an offset of -0.03
        // gives cell 0 while -0.07 gives -1. x is the latitude index, y the longitude index.
        LatLng latlng2 = new LatLng(latlng.latitude - mBlockEndCoordSW.latitude, latlng.longitude -mBlockEndCoordSW.longitude);
        int no1 = (int)(latlng2.latitude / ParamBlockUnit());
        int no2 = (int)(latlng2.longitude / ParamBlockUnit());
        return new Point(no1, no2);
    }

    protected void BlockAddedArraySet(ArrayList<Point> blockAroundArray) {
        // Iterates a copy because entries are removed from mBlockAddedArray inside the loop;
        // Point.equals compares coordinates, so indexOf matches cells by value.
        ArrayList<Point> blockAddedArrayCopy = new ArrayList<Point>(mBlockAddedArray);
        for(Point pcopy: blockAddedArrayCopy) {
            int index = blockAroundArray.indexOf(pcopy);
            if(index < 0) {
                ArrayList<JDSMarker>  array = MarkerArray(pcopy);
                // Markers of cells leaving the window are removed from the map, not just hidden,
                // and are created again if the cell returns.
                for(JDSMarker marker : array) {
                    MarkerRemove2MapIfNeed(marker);
                }
                mBlockAddedArray.remove(pcopy);
            }
        }
        // Cells already in the window are not added twice.
        for(Point p: blockAroundArray) {
            int index = mBlockAddedArray.indexOf(p);
            if(index < 0) {
                mBlockAddedArray.add(p);
            }
        }
    }

    //-------------------------------------------------------------------------
    //マーカーのすべてリストを追加
    protected void MarkerInit(ArrayList<MarkerOptions> optionsArray, ArrayList<Object> objects) {
        // objects must have at least as many entries as optionsArray, paired by index.
        for(int i = 0; i < optionsArray.size(); i++) {
            MarkerOptions options = optionsArray.get(i);
            Object        object  = objects.get(i);
            MarkerAdd(options, object);
        }
    }

    //マーカーの表示更新
    protected void MarkerUpdate() {
        float zoom = mMap.getCameraPosition().zoom;
        MarkerState needState = MarkerState.InVisible;
        if(zoom > ParamZoomLimit()
                && Visible()) {
            needState = MarkerState.Visible;
        }
        boolean stateChange = mState != needState;
        boolean updatePosition = (mUpdateFlag & APP_UPDATE_FLAG_POINT) != 0;
        // Work is done only when the cell changed or the state flips, so repeated updates with a
        // steady camera touch no markers.
        if(updatePosition || stateChange) {
            mState = needState;

            ArrayList<JDSMarker> array = MarkerAddedArray();
            // Markers are created on the map the first time they are needed, then shown.
            if(mState == MarkerState.Visible) {
                for (JDSMarker marker : array) {
                    MarkerAdd2MapIfNeed(marker);
                    marker.mMarker.setVisible(true);
                }
            }
            else {
                // Existing map markers are hidden but kept; markers never shown have no map marker
                // to hide.
                for (JDSMarker marker : array) {
                    if(marker.mMarker != null) {
                        marker.mMarker.setVisible(false);
                    }
                }
            }
        }


    }
    //return [0] NE, [1] SW
    protected ArrayList<LatLng> MarkerArray2EndPoint(ArrayList<MarkerOptions> array) {
        LogManager.d("start");

        // Each corner starts at the opposite extreme so the first valid coordinate sets both;
        // coordinates failing isValid are skipped.
        final WGSLatLon coordNE = new WGSLatLon(-90.0, -180.0);
        final WGSLatLon coordSW = new WGSLatLon(90.0, 180.0);

        for(MarkerOptions options : array) {
            WGSLatLon coord = new WGSLatLon(options.getPosition());
            if(WGSLatLon.isValid(coord)) {
                if (coord.Lat > coordNE.Lat) {
                    coordNE.Lat = coord.Lat;
                }
                if (coord.Lon > coordNE.Lon) {
                    coordNE.Lon = coord.Lon;
                }
                if (coord.Lat < coordSW.Lat) {
                    coordSW.Lat = coord.Lat;
                }
                if (coord.Lon < coordSW.Lon) {
                    coordSW.Lon = coord.Lon;
                }
            }
        }
        ArrayList<LatLng> res = new ArrayList<LatLng>(){
                {
                    add(coordNE.toLatLng());
                    add(coordSW.toLatLng());
                }
        };
        return res;
    }

    //すべてのマーカー
    public ArrayList<JDSMarker> MarkerArray() {
        ArrayList<JDSMarker> array = new ArrayList<JDSMarker>();
        // The result is a new list, but its elements are the stored marker objects themselves.
        for(int no2 = 0; no2 < mBlockNumLng; no2++) {
            for(int no1 = 0; no1 < mBlockNumLat; no1++) {
               array.addAll(MarkerArray(new Point(no1, no2)));
            }
        }
        return array;
    }

    //ブロックに含まれるマーカー
    protected ArrayList<JDSMarker> MarkerArray(Point blockPoint) {
        int blockNo = BlockPoint2No(blockPoint);
        // Returns the live cell list, so adding to it files a marker into that cell.
        ArrayList<JDSMarker> array = mBlockArray.get(blockNo);
        return array;
    }

    //追加されたブロックのマーカー
    protected ArrayList<JDSMarker>  MarkerAddedArray() {
        ArrayList<JDSMarker>  array = new ArrayList<JDSMarker>();
        for(Point p : mBlockAddedArray) {
           ArrayList<JDSMarker> array2 = MarkerArray(p);
            array.addAll(array2);
        }
        return array;
    }

    protected void MarkerAdd(MarkerOptions options, Object object) {
        // A position outside the grid still lands in a cell, through the clamp in BlockPoint2No.
        Point pos = BlockCoodinate2No(options.getPosition());
        ArrayList<JDSMarker> array = MarkerArray(pos);
        JDSMarker marker    = new JDSMarker();
        marker.mOptions     = options;
        marker.mObject      = object;
        array.add(marker);
    }

    public void MarkerAdd2MapIfNeed(JDSMarker marker) {
        if(marker.mMarker == null) {
            // Created once per marker; the tag lets the attached object be read back from the map
            // marker.
            marker.mMarker = mMap.addMarker(marker.mOptions);
            marker.mMarker.setTag(marker.mObject);
        }
    }

    protected void MarkerRemove2MapIfNeed(JDSMarker marker) {
        if(marker.mMarker != null) {
            marker.mMarker.remove();
            marker.mMarker = null;
        }
    }

    protected enum MarkerState {
        Visible,
        InVisible,
    }
    //検索用
    public JDSMarker MarkerLandmarkID2Marker(String landmarkID) {
        JDSMarker marker = null;
        // Linear scan over every cell; the first case-insensitive ItemId match wins, markers whose
        // object is not LandmarkData are skipped, and null is returned when none match.
        for(JDSMarker mk : MarkerArray()) {
            Object obj = mk.mObject;
            if (!(obj instanceof LandmarkData)) {
                continue;
            }
            LandmarkData data = (LandmarkData)obj;
            if(StringUtil.isEqualIgnoreCase(data.ItemId, landmarkID)) {
                marker = mk;
                break;
            }
        }
        return marker;
    }


}
