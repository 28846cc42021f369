// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap, written from the
// project's calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a SupportMapFragment. Nothing is drawn: the map keeps the markers, lines, tile
 * overlays, camera, settings and listeners it is given and hands them back.
 * <p>
 * Camera moves take effect at once; the camera listener hears of them on the main looper, after a
 * moveCamera at once and after an animateCamera when its duration is over, when the animation's
 * callback gets onFinish. A move made before then cancels the animation (onCancel). Showing a
 * marker's info window asks the InfoWindowAdapter for its view and lays that view out, as the real
 * map does to draw it. Taps and drags on the view are not turned into map events.
 * <p>
 * Not in the library: getMarkers, getPolylines and getTileOverlays, so that tests can read what
 * was added.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;

	static final float MIN_ZOOM = 2.0f;
	static final float MAX_ZOOM = 21.0f;
	/** Length of an animateCamera without a duration, in ms. */
	private static final int DEFAULT_ANIMATION_DURATION = 300;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		/** The whole window, or null to use the default frame around getInfoContents. */
		View getInfoWindow(Marker marker);

		/** The inside of the default frame, or null for the default title and snippet. */
		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private final ArrayList<Polyline> mPolylines = new ArrayList<Polyline>();
	private final ArrayList<TileOverlay> mTileOverlays = new ArrayList<TileOverlay>();

	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private boolean mIndoorEnabled = true;
	private MapStyleOptions mMapStyle;

	private OnMapClickListener mOnMapClickListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMarkerDragListener mOnMarkerDragListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnCameraChangeListener mOnCameraChangeListener;
	private InfoWindowAdapter mInfoWindowAdapter;

	/** The marker whose info window is shown, and the window's view (null for the default one). */
	private Marker mInfoWindowMarker;
	private View mInfoWindow;

	private CancelableCallback mAnimationCallback;
	private Runnable mAnimationEnd;

	private final Marker.Host mMarkerHost = new Marker.Host() {
		@Override
		public void remove(Marker marker) {
			hideInfoWindow(marker);
			mMarkers.remove(marker);
		}

		@Override
		public void showInfoWindow(Marker marker) {
			if (!mMarkers.contains(marker) || !marker.isVisible()) {
				return;
			}
			View window = null;
			if (mInfoWindowAdapter != null) {
				window = mInfoWindowAdapter.getInfoWindow(marker);
				if (window == null) {
					window = mInfoWindowAdapter.getInfoContents(marker);
				}
			}
			// The default window shows the title; without one there is nothing to show.
			if (window == null && marker.getTitle() == null) {
				return;
			}
			if (window != null) {
				window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
			}
			mInfoWindowMarker = marker;
			mInfoWindow = window;
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (mInfoWindowMarker == marker) {
				mInfoWindowMarker = null;
				mInfoWindow = null;
			}
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return mInfoWindowMarker == marker;
		}
	};

	GoogleMap(View view) {
		mView = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkerHost, options);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(mPolylines, options);
		mPolylines.add(polyline);
		return polyline;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(mTileOverlays, options);
		mTileOverlays.add(overlay);
		return overlay;
	}

	/** Not in the library: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
	}

	/** Not in the library: the polylines on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<Polyline>(mPolylines));
	}

	/** Not in the library: the tile overlays on the map, in the order they were added. */
	public List<TileOverlay> getTileOverlays() {
		return Collections.unmodifiableList(new ArrayList<TileOverlay>(mTileOverlays));
	}

	public final CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void moveCamera(CameraUpdate update) {
		cancelAnimation();
		mCamera = clampZoom(update.apply(this));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cameraChanged();
			}
		});
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, DEFAULT_ANIMATION_DURATION, null);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		cancelAnimation();
		mCamera = clampZoom(update.apply(this));
		mAnimationCallback = callback;
		mAnimationEnd = new Runnable() {
			@Override
			public void run() {
				CancelableCallback cb = mAnimationCallback;
				mAnimationEnd = null;
				mAnimationCallback = null;
				cameraChanged();
				if (cb != null) {
					cb.onFinish();
				}
			}
		};
		mHandler.postDelayed(mAnimationEnd, durationMs);
	}

	/** Ends a running animation where it is: the listener hears of the move, the callback gets onCancel. */
	private void cancelAnimation() {
		if (mAnimationEnd == null) {
			return;
		}
		mHandler.removeCallbacks(mAnimationEnd);
		CancelableCallback cb = mAnimationCallback;
		mAnimationEnd = null;
		mAnimationCallback = null;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cameraChanged();
			}
		});
		if (cb != null) {
			cb.onCancel();
		}
	}

	private void cameraChanged() {
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
		}
	}

	private static CameraPosition clampZoom(CameraPosition position) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		return zoom == position.zoom ? position : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
	}

	public Projection getProjection() {
		return new Projection(mCamera, width(), height(), density());
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/** Always possible here, so true. */
	public boolean setIndoorEnabled(boolean enabled) {
		mIndoorEnabled = enabled;
		return true;
	}

	/** false, keeping the old style, when the JSON is not an array of rules; null clears the style. */
	public boolean setMapStyle(MapStyleOptions style) {
		if (style != null) {
			try {
				new JSONArray(style.getJson());
			} catch (JSONException e) {
				return false;
			}
		}
		mMapStyle = style;
		return true;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/** The map view's size; before the view is laid out, the map is taken to fill the screen. */
	int width() {
		int w = mView.getWidth();
		return w > 0 ? w : displayMetrics().widthPixels;
	}

	int height() {
		int h = mView.getHeight();
		return h > 0 ? h : displayMetrics().heightPixels;
	}

	float density() {
		return displayMetrics().density;
	}

	private DisplayMetrics displayMetrics() {
		return mView.getResources().getDisplayMetrics();
	}

	@Override
	public String toString() {
		return "GoogleMap{camera=" + mCamera + ", mapType=" + mMapType + ", markers=" + mMarkers.size()
				+ ", polylines=" + mPolylines.size() + ", tileOverlays=" + mTileOverlays.size()
				+ ", myLocation=" + mMyLocationEnabled + ", indoor=" + mIndoorEnabled + ", style=" + (mMapStyle != null)
				+ ", infoWindow=" + mInfoWindowMarker + (mInfoWindow != null ? " (adapter view)" : "") + "}";
	}
}
