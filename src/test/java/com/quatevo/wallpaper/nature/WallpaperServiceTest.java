/*
 * Tests the wallpaper through StartWallpaper's host: that it draws and moves clouds, that a tap on
 * the settings corner opens the settings activity, and that rotation-sensor tilt moves a
 * background layer only while the wallpaper is visible. Each test starts its own StartWallpaper,
 * draws frames, acts on the engine and stops it; the sensors are added to the shadow sensor
 * manager before the wallpaper starts.
 */
package com.quatevo.wallpaper.nature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.quatevo.leengl.solar.ItemScroller;
import com.quatevo.wallpaper.nature.scene.MiddleBackgroundLayer;
import com.quatevo.wallpaper.utils.ShadowNativeGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    @Test
    public void serviceBuildsAndDrawsTheScene() {
        StartWallpaper.store("day_time_mode=day");
        StartWallpaper run = new StartWallpaper().start();
        // Three frames come first, so the cloud is sampled once the scene has drawn.
        run.frames(3);
        float before = ItemScroller.getItem("small_clouds1", run.engine.scene, 0).x;
        ShadowNativeGL.framesDrawn = 0;
        run.frames(10);
        // Every one of the ten frames must report that the scene drew.
        assertEquals(10, ShadowNativeGL.framesDrawn);
        for (String name : StartWallpaper.OBJECTS) {
            assertNotNull(name, run.engine.scene.findObject(name));
        }
        // A delta of 0 means any movement of the cloud passes.
        assertNotEquals(before, ItemScroller.getItem("small_clouds1", run.engine.scene, 0).x, 0f);
        run.stop();
    }

    private static void tap(StartWallpaper run, float x, float y) {
        // A down at 0 ms and an up at 80 ms at the same point make a short tap.
        run.engine.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0));
        run.engine.onTouchEvent(MotionEvent.obtain(0L, 80L, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapOnTheSettingsCornerOpensTheSettings() {
        StartWallpaper run = new StartWallpaper().start();
        run.frames(1);
        // the 720 x 1280 surface shows the corner's sprite round (609, 111)
        tap(run, 360f, 1000f);
        // A tap in the lower middle must start no activity.
        assertNull(shadowOf(run.service).getNextStartedActivity());
        tap(run, 609f, 111f);
        Intent started = shadowOf(run.service).getNextStartedActivity();
        assertEquals(NatureSettings.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        run.stop();
    }

    /**
     * One Sensor object is shared, so the events built with it reach the listeners registered for
     * it.
     */
    private final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);

    private ShadowSensorManager sensors() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        // A gyroscope is added too, so both sensor types are present.
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        shadow.addSensor(rotation);
        return shadow;
    }

    /** Sends a rotation of the given angle about the device's y axis (a roll). */
    private void tilt(ShadowSensorManager shadow, double radians) {
        // Rotation-vector values are the quaternion's axis times sin(angle / 2): 0.4 rad gives y =
        // sin(0.2), about 0.199.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation)
                .setValues(new float[] { 0f, (float) Math.sin(radians / 2), 0f })
                .setTimestamp(1L)
                .build());
    }

    private static float offsetX(StartWallpaper run) {
        MiddleBackgroundLayer layer = (MiddleBackgroundLayer) run.engine.scene.findObject("MiddleBackground");
        // In a column-major 4 x 4 matrix, element 12 is the x translation.
        return layer.findSprite("1").getModelMatrix()[12];
    }

    @Test
    public void tiltMovesLayersOnlyWhileVisible() {
        ShadowSensorManager shadow = sensors();
        StartWallpaper run = new StartWallpaper().start();
        run.frames(1);
        float level = offsetX(run);
        tilt(shadow, 0.4);
        run.frames(1);
        float tilted = offsetX(run);
        // A change under 0.001 would count as no movement.
        assertNotEquals(level, tilted, 1e-3f);

        // Once hidden, the -0.6 rad tilt must leave the offset exactly as it was.
        run.engine.onVisibilityChanged(false);
        tilt(shadow, -0.6);
        run.frames(1);
        assertEquals(tilted, offsetX(run), 0f);
        run.stop();
    }
}
