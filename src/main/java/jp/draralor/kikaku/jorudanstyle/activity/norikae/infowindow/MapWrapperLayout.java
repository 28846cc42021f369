/*
 * Wraps a map so touches can reach views drawn inside a marker's info window, which the map
 * otherwise treats as a flat image. init gives the map and a default icon height,
 * setMarkerWithInfoWindow names the marker and its window, and ClickableViewAdd registers views to
 * test. While that window is shown, dispatchTouchEvent forwards a touch to the first registered
 * view it lands on and consumes it; other touches go to the map.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Iterator;

public class MapWrapperLayout extends FrameLayout {

	private GoogleMap mMap;
	private Marker mMarker;
	private ViewGroup mInfoWindow;
	private int mDefaultIconHeight;
	private int mMarkerIconHeight;
	private ArrayList<View> mClickableViews = new ArrayList<View>();

	public MapWrapperLayout(Context context) {
		super(context);
	}

	/**
	 * MapWrapperLayoutの初期化
	 * @param map アタッチされたGoogleMap
	 * @param defaultIconHeight デフォルトアイコンの高さ
	 **/
	public void init(GoogleMap map, int defaultIconHeight) {
		mMap = map;
		mDefaultIconHeight = defaultIconHeight;
		// -1 marks that no marker-specific height is set, so hit tests use the default.
		mMarkerIconHeight = -1;
	}

	/**
	 * マーカーとInfoWindowをセットする
	 * @param marker GoogleMapに追加されたMarker
	 * @param infoWindow addMarkerの後にLayoutInflaterで取得したView
	 * @param markerIconHeight マーカーのアイコンの高さ
	 */
	public void setMarkerWithInfoWindow(Marker marker, ViewGroup infoWindow, int markerIconHeight) {
		mMarker = marker;
		mInfoWindow = infoWindow;
		mMarkerIconHeight = markerIconHeight;
	}

	/**
	 * closeボタン等、Touchイベントを検知したいViewを追加する
	 */
	public void ClickableViewAdd(View v) {
		mClickableViews.add(v);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// Make sure that the infoWindow is shown and we have all the needed references
		if (mMarker != null && mMarker.isInfoWindowShown() && mMap != null && mInfoWindow != null) {
			// Views are tried in the order added, and the first hit ends the loop, so one touch
			// reaches at most one view.
			for(View v : mClickableViews) {
				ret = dispatchTouchEventToView(ev, v);
				if(ret) break; //クリックされたらbreak
			}
		}
		if (!ret) {
			// If the touch can't be inside the InfoWindow, return the touch to the SupportMapFragment.
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	public boolean dispatchTouchEventToView(MotionEvent ev, View view) {
		boolean ret = false;
		if(view == null) {
			return ret; }
		if(view.getVisibility()!=View.VISIBLE) {
			return ret;
		}

		// The view gets a copy of the event with the same coordinates, recycled once dispatch
		// returns.
		MotionEvent offsetEvent = MotionEvent.obtain(ev);
		ret = isEventOnInfoWindowChildView(offsetEvent, view);
		if(ret) {
			view.dispatchTouchEvent(offsetEvent);
		}
		offsetEvent.recycle();

    	return ret;
	}

	/**
	 * タッチイベントがInfoWindow内の子Viewの上にあるか判定する
	 */
	public boolean isEventOnInfoWindowChildView(MotionEvent ev, View child) {
		// convert event touches to be within the coordinate system of the InfoWindow
		int iconHeight = mDefaultIconHeight;
		// Any height of 0 or less, such as the -1 from init, falls back to the default icon
		// height.
		if (mMarkerIconHeight > 0) {
			iconHeight = mMarkerIconHeight;
		}
		// Needs map, marker and info window set. Example: marker at screen (500, 800), icon height
		// 60 and a 300x200 window give top-left (350, 540); a 40x40 child at (250, 10) then hits
		// for x 600 to 640 and y 550 to 590, edges included.
		Point markerPosAdjust = mMap.getProjection().toScreenLocation(mMarker.getPosition());
		markerPosAdjust.y -= iconHeight;
		Point markerLeftTopPosAdjust = new Point(markerPosAdjust.x - mInfoWindow.getWidth() / 2, markerPosAdjust.y - mInfoWindow.getHeight());

		Rect closeRect = new Rect();
		child.getGlobalVisibleRect(closeRect);
		Point closeBtnMapPosition = new Point(markerLeftTopPosAdjust.x + closeRect.left,
				markerLeftTopPosAdjust.y + closeRect.top);

		if (ev.getX() < closeBtnMapPosition.x ||
				ev.getX() > closeBtnMapPosition.x + (closeRect.right - closeRect.left) ||
				ev.getY() < closeBtnMapPosition.y ||
				ev.getY() > closeBtnMapPosition.y + (closeRect.bottom - closeRect.top)) {
			return false;
		}
		return true;
	}
}
