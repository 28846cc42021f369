package jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * A View.OnTouchListener to make the given View respond like a normal Button.
 * <p/>
 * The formal Button, when used in a Marker Window as in
 * GoogleMap.setInfoWindowAdapter, is not clickable: it causes the InfoWindow to close before the touch can be recorded.
 * <p/>
 * Your subclass of this class needs to implement the onClickConfirmed() method, which will be called when the user
 * presses and releases the View - essentially, a click action.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
	private final View mView;
	private final MapWrapperLayout mMapWrapperLayout;
	private Handler mHandler = new Handler();

	private boolean mPressed = false;

	/*
	 * Create a new touch listener for map info window elements. You need to supply both the View that will receive
	 * touches and the MapWrapperLayout that contains both this View and your map.
	 */
	public OnInfoWindowElemTouchListener(View view, MapWrapperLayout mapWrapperLayout) {
		mView = view;
		mMapWrapperLayout = mapWrapperLayout;
	}

	/*
	 * Your subclass needs to implement this method. It should execute whatever action one would ordinarily perform
	 * when clicking on the View.
	 */
	protected abstract void onClickConfirmed();

	@Override
	public boolean onTouch(View vv, MotionEvent event) {
		// Always false, so the event is never consumed here.
		boolean ret = false;
		boolean isEventOnInfoWindow;
		isEventOnInfoWindow = mMapWrapperLayout.isEventOnInfoWindowChildView(event, mView);
		if (isEventOnInfoWindow) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startPress();
				break;
			case MotionEvent.ACTION_CANCEL:
				endPress();
				break;
			case MotionEvent.ACTION_UP:
				// Confirm the click after a short delay
				mHandler.postDelayed(confirmClickRunnable, 150);
				break;
			}
		} else {
			// Any touch outside the view ends the press, which also drops a pending confirmation.
			endPress();
		}
		return ret;
	}

	// Runnables
	private final Runnable confirmClickRunnable = new Runnable() {
		public void run() {
			// endPress() returns true only once per press, so a press gives at most one click.
			if (endPress()) {
				onClickConfirmed();
			}
		}
	};

	/**
	 * This is called when a press starts on the View
	 */
	private void startPress() {
		if (!mPressed) {
			mPressed = true;
			// A new press drops any confirmation still pending from an earlier release.
			mHandler.removeCallbacks(confirmClickRunnable);
		}
	}

	/**
	 * This is called either when the click is unsuccessful(ex. dragged off the target or cancelled) or
	 * after the click is complete
	 */
	private boolean endPress() {
		if (mPressed) {
			mPressed = false;
			mHandler.removeCallbacks(confirmClickRunnable);
			return true;
		} else
			return false;
	}

}
