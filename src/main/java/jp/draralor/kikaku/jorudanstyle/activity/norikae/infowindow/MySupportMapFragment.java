package jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * SupportMapFragment whose map view is wrapped in a MapWrapperLayout, so that views inside a
 * marker's info window (buttons and the like) can get touches through OnInfoWindowElemTouchListener.
 * The map's activity calls mMapWrapperLayout.init once the map is ready.
 */
public class MySupportMapFragment extends SupportMapFragment {
	/** Set in onCreateView; null until the fragment's view is made. */
	public MapWrapperLayout mMapWrapperLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		mMapWrapperLayout = new MapWrapperLayout(inflater.getContext());
		mMapWrapperLayout.addView(mapView);
		return mMapWrapperLayout;
	}
}
