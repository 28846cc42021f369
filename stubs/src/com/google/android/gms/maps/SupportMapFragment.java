// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment, written from
// the project's calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A fragment holding a map. Its view is a plain FrameLayout (nothing draws the map); the
 * GoogleMap is made with the view and lives until the view is destroyed.
 */
public class SupportMapFragment extends Fragment {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<OnMapReadyCallback> mWaiting = new ArrayList<OnMapReadyCallback>();
	private GoogleMap mMap;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		mMap = new GoogleMap(view);
		for (OnMapReadyCallback callback : mWaiting) {
			post(callback);
		}
		mWaiting.clear();
		return view;
	}

	@Override
	public void onDestroyView() {
		mHandler.removeCallbacksAndMessages(null);
		mMap = null;
		super.onDestroyView();
	}

	/**
	 * Calls back on the main looper with the map: after this call returns if the map exists, else
	 * once the fragment's view is made.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (mMap != null) {
			post(callback);
		} else {
			mWaiting.add(callback);
		}
	}

	private void post(final OnMapReadyCallback callback) {
		final GoogleMap map = mMap;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
