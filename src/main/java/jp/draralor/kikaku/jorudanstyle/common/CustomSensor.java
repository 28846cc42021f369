package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass: works out the heading from the accelerometer and the magnetic field sensor and reports
 * it through DirectionCallBack. Sensors are listened to only between Resume and Pause.
 */
public class CustomSensor implements SensorEventListener {

    /**
     * Receives the heading in degrees, 0 to less than 360, clockwise from north. Called on the main
     * thread.
     */
    public interface DirectionCallBack {
        void onDirectionCallBack(float direction);
    }

    /**
     * Weight of a new reading in the low-pass filter that steadies the heading.
     */
    private static final float FILTER_ALPHA = 0.2f;

    private SensorManager mSensorManager;
    private DirectionCallBack mDirectionCallBack;

    // Filtered readings; null until the first event of each sensor.
    private float[] mGravity;
    private float[] mGeomagnetic;

    private final float[] mRotation = new float[9];
    private final float[] mOrientation = new float[3];

    public CustomSensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setDirectionCallBack(DirectionCallBack callBack) {
        mDirectionCallBack = callBack;
    }

    /**
     * Starts listening. A device without one of the sensors gets no headings.
     */
    public void Resume() {
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null && magnetic != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Stops listening. The next Resume starts the filter afresh.
     */
    public void Pause() {
        mSensorManager.unregisterListener(this);
        mGravity = null;
        mGeomagnetic = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = lowPass(event.values, mGravity);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = lowPass(event.values, mGeomagnetic);
        } else {
            return;
        }
        if (mGravity == null || mGeomagnetic == null) {
            return;
        }
        // Fails while the device is in free fall or the field is unusable; that reading is skipped.
        if (!SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        SensorManager.getOrientation(mRotation, mOrientation);
        // mOrientation[0] is the azimuth in radians, -PI to PI.
        float direction = (float) Math.toDegrees(mOrientation[0]);
        direction = (direction + 360f) % 360f;
        if (mDirectionCallBack != null) {
            mDirectionCallBack.onDirectionCallBack(direction);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static float[] lowPass(float[] input, float[] output) {
        if (output == null) {
            return input.clone();
        }
        for (int i = 0; i < 3; i++) {
            output[i] = output[i] + FILTER_ALPHA * (input[i] - output[i]);
        }
        return output;
    }
}
