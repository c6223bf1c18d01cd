/*
 * Wallpaper service whose engines each own a NatureScene, drawn by a LeenRenderer through an
 * EngineView. EngineView is a RenderContext redirected to the engine's surface holder. onCreate
 * wires the view, renderer and preference listener, and visibility pauses or resumes the GL view
 * together with the orientation and gyro sensors. Any preference change is forwarded to the
 * renderer, and onDestroy undoes each of these steps. SolarLocator gets the application context
 * once, when the service is created, before any engine exists.
 */
package com.quatevo.wallpaper.nature;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quatevo.leengl.sensor.GyroSensor;
import com.quatevo.leengl.sensor.OrientationSensor;
import com.quatevo.leengl.solar.SolarLocator;
import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.RenderContext;

/**
 * The wallpaper's start: each engine shows a NatureScene through a GL view drawing into the
 * engine's surface.
 */
public class NatureWallpaperService extends WallpaperService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any engine is created, so every scene finds the locator ready.
        SolarLocator.setContext(getApplicationContext());
    }

    @Override
    public Engine onCreateEngine() {
        return new NatureEngine();
    }

    class NatureEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        final NatureScene scene = new NatureScene();
        EngineView view;
        LeenRenderer renderer;
        private SharedPreferences preferences;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            view = new EngineView();
            // Requests an OpenGL ES 2 context; GLSurfaceView requires this before setRenderer.
            view.setEGLContextClientVersion(2);
            // Asks to keep the EGL context across onPause, so textures need not be reloaded each
            // time the wallpaper is hidden.
            view.setPreserveEGLContextOnPause(true);
            renderer = new LeenRenderer(view, scene);
            view.setRenderer(renderer);
            // The same default preferences the settings screen writes, so a change there reaches
            // this listener.
            preferences = PreferenceManager.getDefaultSharedPreferences(NatureWallpaperService.this);
            preferences.registerOnSharedPreferenceChangeListener(this);
            setTouchEventsEnabled(true);
        }

        /** A tap on the settings corner opens the settings, in a task of their own. */
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Acts only when the finger lifts, so one tap opens the settings once and a press that
            // is not released does nothing.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && renderer.cornerContains(event.getX(), event.getY())) {
                // A Service context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(NatureWallpaperService.this, NatureSettings.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Context context = NatureWallpaperService.this;
            if (visible) {
                view.onResume();
                // The sensors run only while the wallpaper is visible, and they start after the GL
                // view resumes.
                OrientationSensor.getInstance().start(context);
                GyroSensor.start(context);
            } else {
                view.onPause();
                OrientationSensor.getInstance().stop();
                GyroSensor.stop();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any key, including keys the scene ignores, is passed on.
            renderer.onPreferencesChanged();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregistered before the scene is released, so a late change does not reach a
            // released renderer.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            OrientationSensor.getInstance().stop();
            GyroSensor.stop();
            // Calls the view's window-detach handling directly, because this view is never
            // attached to a window; the scene's resources are released after it.
            view.detach();
            scene.release(true);
        }

        /** The GL view, drawing into the engine's surface. */
        class EngineView extends RenderContext {

            EngineView() {
                super(NatureWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                // Overridden so the GL view renders into the wallpaper's surface instead of a
                // surface of its own.
                return getSurfaceHolder();
            }

            void detach() {
                onDetachedFromWindow();
            }
        }
    }
}
