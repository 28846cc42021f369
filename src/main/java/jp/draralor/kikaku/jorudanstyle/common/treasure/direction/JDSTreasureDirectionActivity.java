/*
 * Guides the user toward one treasure spot with a rotating arrow and a distance readout, then
 * hands off to the radar screen once its beacon is heard strongly enough. onCreate reads the start
 * position, heading and target record from the intent, draws the first frame without animation,
 * and starts the heading sensor and location updates. Every heading or position change then
 * redraws through UIUpdate, limited to one redraw per 200 ms. BLE results reaching onScan are
 * matched against the target's major and minor values, and a strong enough match stops scanning
 * and opens JDSTreasureRadarActivity.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.direction;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEScanActivity;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarActivity;

public class JDSTreasureDirectionActivity extends JDSBLEScanActivity implements JDSBLEManager.OnScanCallback {
	/**
	 * Minimum gap in milliseconds between two redraws. Updates arriving sooner are dropped rather
	 * than queued.
	 */
	private static final int UIUPDATE_DURATION = 200;
	
	private CustomSensor mSensor;
	/**
	 * Device heading in degrees, first taken from the DIRECTION extra and afterwards from the
	 * sensor callback.
	 */
	private float mCurrentDirection;
	/**
	 * Stays null until the first redraw, so that first redraw is never throttled.
	 */
	private Date mUIUpdateLastDate;
	private WGSLatLon mCurrentLatlng;

	private JDSTreasureData mTargetData;
	/**
	 * Arrow angle after the last animation, kept in 0 to 360. The next rotation starts from here,
	 * so the arrow turns on from where it stopped.
	 */
	private float mAnimLastDirection = 0;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_treasure_direction,false);
		BundleInit();
		UIInit();
		// The first draw passes false, so the arrow jumps straight to its angle with zero duration
		// instead of turning in from 0.
		UIUpdate(false);
		SensorInit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SensorOnPause();
	}

	@Override
	public void onLocationChangedWGS(WGSLatLon location) {
		// Null fixes are ignored, so the last known position stays in use for the distance and
		// angle math.
		if (location != null) {
			mCurrentLatlng = location;
			UIUpdate(true);
		}
	}

	// Initialize 
	/////////////////////////////////////////////////////////////////////////////////////////////////

	private void BundleInit() {
		Bundle bundle = getIntent().getExtras();
		mCurrentLatlng = JDSBundleUtil.getWGSLatLon(bundle, "FROM_LATLON");
		// A missing FROM_LATLON closes the screen. DIRECTION and DATA are read only when a
		// position is present.
		if (mCurrentLatlng == null) {
			finish();
		} else {
			// Bundle.getFloat returns 0 when DIRECTION is absent.
			mCurrentDirection = bundle.getFloat("DIRECTION");
			mTargetData = (JDSTreasureData) JDSBundleUtil.getSerializable(bundle, "DATA");
			if (mTargetData == null) {
				finish();
			}
		}
	}

	private void SensorInit() {
		mSensor = new CustomSensor(this);
		mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
			@Override
			public void onDirectionCallBack(float direction) {
				mCurrentDirection = direction;
				UIUpdate(true);
			}
		});
		// Location updates arrive through onLocationChangedWGS, which redraws just like the
		// heading callback.
		initLocationService();
	}

	private void SensorOnResume() {
		if (mSensor != null) {
			mSensor.Resume();
		}
	}

	private void SensorOnPause() {
		if (mSensor != null) {
			mSensor.Pause();
		}
	}

	private void UIInit() {
		((TextView)findViewById(R.id.textview_distance)).setText("");
		((TextView)findViewById(R.id.textview_title)).setText(mTargetData.mName);
	}

	private void UIUpdate(boolean isAnim) {

		boolean isUpdate = false;
		Date date = new Date();
		if (mUIUpdateLastDate == null) {
			isUpdate = true;
		} else {
			// A redraw happens only if more than UIUPDATE_DURATION ms have passed since the last
			// one. For example, updates at 0, 150 and 250 ms redraw at 0 and 250.
			if (CommonUtil.diffMilliSecond(mUIUpdateLastDate, date) > UIUPDATE_DURATION) {
				isUpdate = true;
			}
		}

		if (isUpdate) {
			mUIUpdateLastDate = date;

			// 距離更新.
			int distance = (int) CommonUtil.getLatLngDistance(mCurrentLatlng.toLatLng(),mTargetData.mLatLon.toLatLng());
			String distanceMessage = this.getString(R.string.treasure_distance_message);
			// Integer division truncates the kilometre value, so 1999 is shown as "1km" and 999 as
			// "999m"; the result replaces the "%1" placeholder in the message.
			if (distance >= 1000) {
				String distanceString = StringUtil.formattedNumber(distance/1000);
				distanceMessage = distanceMessage.replace("%1", distanceString + "km");
			} else {
				String distanceString = StringUtil.formattedNumber(distance);
				distanceMessage = distanceMessage.replace("%1", distanceString + "m");
			}
			((TextView)findViewById(R.id.textview_distance)).setText(distanceMessage);

			// 角度更新.
			// ターゲット方向と端末の向きの差を0〜360°に正規化し、近い向きに回るよう補正してアニメーションで回転

			float direction = CommonUtil.getDirection(mCurrentLatlng.toLatLng(), mTargetData.mLatLon.toLatLng());
			// The arrow angle is the target bearing relative to the heading. With a bearing of 30
			// and a heading of 350: (30 - 350 + 360) % 360 = 40. Adding 360 keeps Java's % from
			// returning a negative value when the heading exceeds the bearing.
			float direction2 = (direction - mCurrentDirection + 360f) % 360f;
			float directionTo = direction2;
			float directionFrom = mAnimLastDirection;

			// This makes the arrow take the short way round. From 350 to 10 the gap is 340, so
			// from becomes -10 and the arrow turns 20 degrees. From 10 to 350, to becomes -10
			// instead.
			if (Math.abs(directionFrom - directionTo) > 180) {
				if (directionFrom < directionTo) {
					directionTo -= 360;
				} else if (directionFrom > directionTo) {
					directionFrom -= 360;
				}
			}

			// Pivot at the view's centre (0.5, 0.5) so the arrow spins in place.
			RotateAnimation anim = new RotateAnimation(directionFrom, directionTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			LogManager.d(String.format("%.0f[%.0f] -> %.0f[%.0f]",directionFrom,mAnimLastDirection, directionTo,direction2));
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			if (isAnim) {
				anim.setDuration(100);
			} else {
				anim.setDuration(0);
			}
			// RotateAnimation only changes drawing, so fillAfter keeps the arrow at its end angle
			// once the animation finishes.
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			findViewById(R.id.imageview_arrow).startAnimation(anim);
			// The unshifted 0 to 360 value is stored, so the next comparison starts from a
			// normalised angle.
			mAnimLastDirection = direction2;
		}
	}

	@Override
	public void onScan(JDSBLEPeripheral peripheral) {
		LogManager.d(peripheral.toString());

		// Only major and minor are compared against the target record.
		if (StringUtil.isEqual(mTargetData.mBLEMajor, peripheral.mMajor)
				&&
				StringUtil.isEqual(mTargetData.mBLEMinor, peripheral.mMinor)) {
			if (peripheral.mRSSI>=mTargetData.mBLERSSIMin) {
				// Scanning stops first, which ends the flow of results that could otherwise start
				// the radar screen again.
				ScanStop();
				Intent intent = new Intent(this,JDSTreasureRadarActivity.class);
				intent.putExtra("DATA", mTargetData);
				// FLAG_ACTIVITY_NO_HISTORY keeps the radar activity off the back stack once the
				// user leaves it.
				startIntent(intent, true,Intent.FLAG_ACTIVITY_NO_HISTORY);
			}
		}
	}
}
