/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees, reports it to
 * an optional listener and rotates an optional view to match. start registers this object for both
 * sensors and stop unregisters it. In between, each sensor event low-pass filters that sensor's
 * own vector, rebuilds the rotation matrix from both filtered vectors and derives the heading from
 * it. The filter state, matrices and heading are fields shared across events, updated while
 * holding this object's lock.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;

public class CompassSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private long lastTimestamp = 0;
    /**
     * Both filtered vectors start at zero, so early events move them only 3% of the way toward
     * real readings; until they build up, getRotationMatrix may return false and no heading is
     * produced.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    private float[] orientation = new float[3];
    private float azimuth = 0;
    private float smoothedAzimuth = 0;
    private AzimuthListener listener;
    private boolean enabled = false;

    /**
     * Set from outside; updateArrow does nothing while it is null.
     */
    public View arrowView = null;

    public CompassSensor(Context ctx) {
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void start() {
        // isEnabled reports only this flag, which is set before registration is attempted.
        enabled = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        enabled = false;
        sensorManager.unregisterListener(this);
    }

    private void updateArrow() {
        if (arrowView == null) return;

        Log.d("Compass", "adjustArrow: ");
        // Negated so the view turns against the device heading, e.g. a heading of 90 rotates the
        // view by -90 degrees.
        arrowView.setRotation(-azimuth);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each new reading contributes 3% and the old filtered value 97%, e.g. a stored 0 and a
        // reading of 10 give 0.3.
        final float alpha = 0.97f;

        synchronized (this) {
            // Only the event's own sensor vector changes; the other keeps its last filtered value,
            // so the matrix below combines the latest filtered value of each.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues[0] = alpha * accelerometerValues[0] + (1 - alpha) * event.values[0];
                accelerometerValues[1] = alpha * accelerometerValues[1] + (1 - alpha) * event.values[1];
                accelerometerValues[2] = alpha * accelerometerValues[2] + (1 - alpha) * event.values[2];
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetometerValues[0] = alpha * magnetometerValues[0] + (1 - alpha) * event.values[0];
                magnetometerValues[1] = alpha * magnetometerValues[1] + (1 - alpha) * event.values[1];
                magnetometerValues[2] = alpha * magnetometerValues[2] + (1 - alpha) * event.values[2];
            }


            // Recomputed on every event from either sensor, not only after both have reported.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
                    accelerometerValues, magnetometerValues);

            if (success) {
                SensorManager.getOrientation(rotationMatrix, orientation);

                // orientation[0] is radians in -pi..pi; after conversion, adding 360 and taking
                // the remainder maps -90 to 270 and leaves 90 as 90.
                azimuth = (float) Math.toDegrees(orientation[0]);
                azimuth = (azimuth + 360) % 360;

                // Called while holding the lock on this object, on the thread delivering sensor
                // events.
                if (listener != null) {
                    listener.onAzimuthChanged(azimuth);
                }

                updateArrow();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Replaces any earlier listener; passing null stops heading reports.
     */
    public void setOnAzimuthChangedListener(AzimuthListener listener) {
        this.listener = listener;
    }

    public interface AzimuthListener {
        void onAzimuthChanged(float azimuth);
    }
}
