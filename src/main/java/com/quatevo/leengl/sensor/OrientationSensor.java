/*
 * Keeps the device's latest roll and pitch for readers on other threads. start registers this one
 * shared listener either for the rotation vector sensor or for the accelerometer and magnetometer
 * pair. Each event becomes a rotation matrix, then angles, and store copies roll and pitch under a
 * lock. getOrientation hands out a copy, so callers never hold the live array. Until the first
 * usable event, both angles read 0.
 */
package com.quatevo.leengl.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's roll and pitch, from the rotation vector sensor, or from the accelerometer and the
 * magnetometer where there is none.
 */
public class OrientationSensor implements SensorEventListener {

    private static final OrientationSensor instance = new OrientationSensor();

    /** [0] roll, [1] pitch, in radians. */
    private final float[] orientation = new float[2];
    /**
     * Scratch arrays reused on every event; only the sensor callbacks touch them.
     */
    private final float[] rotation = new float[9];
    private final float[] angles = new float[3];
    /**
     * The last reading of each fallback sensor, null until that sensor has reported once.
     */
    private float[] gravity;
    private float[] geomagnetic;
    private SensorManager manager;

    public static OrientationSensor getInstance() {
        return instance;
    }

    public float[] getOrientation() {
        // The lock and the copy keep roll and pitch from the same update together.
        synchronized (orientation) {
            return orientation.clone();
        }
    }

    public void start(Context context) {
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotationVector = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVector != null) {
            manager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_GAME);
        } else {
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (manager != null) {
            manager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                store();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                // Copied because the framework may reuse the event's values array for later
                // events.
                gravity = event.values.clone();
                storeFromGravityAndField();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone();
                storeFromGravityAndField();
                break;
        }
    }

    /** Once both readings have come, the two together give the rotation. */
    private void storeFromGravityAndField() {
        // getRotationMatrix returns false when the readings give no rotation; the last stored
        // angles then stay.
        if (gravity != null && geomagnetic != null && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            store();
        }
    }

    private void store() {
        // getOrientation fills azimuth, pitch and roll in that order, in radians, so indices 2 and
        // 1 give roll and pitch.
        SensorManager.getOrientation(rotation, angles);
        synchronized (orientation) {
            orientation[0] = angles[2];
            orientation[1] = angles[1];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
