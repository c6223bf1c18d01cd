/*
 * Records, when started, only whether the device reports a default gyroscope; no listener is
 * registered here, and stop just clears the flag until the next start.
 */
package com.quatevo.leengl.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Whether tilt input is running: the device has a gyroscope and the tilt sensors are started.
 */
public final class GyroSensor {

    /**
     * Static, so one flag serves the whole process; false until start runs.
     */
    private static boolean active;

    public static void start(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        active = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    public static void stop() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
