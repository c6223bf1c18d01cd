/*
 * Runs the wallpaper service under Robolectric with no GL thread, playing the host's part. store
 * writes preferences, start creates the engine, shows it and calls the renderer's surface
 * callbacks, frames moves the shadow clock before each onDrawFrame, and stop destroys the engine
 * and then the service, so calls go in that order. The package's other tests reuse these steps and
 * OBJECTS. run prints each object's visibility and depth, how far the first large cloud moved in
 * 25 frames, and which textures the Sprite log tag reported as loaded or not opened.
 */
package com.quatevo.wallpaper.nature;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatevo.leengl.solar.ItemScroller;
import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.leengl.wallpaper.SpriteLayer;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;
import com.quatevo.wallpaper.utils.ShadowNativeGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Starts the wallpaper with Robolectric as its host and prints what the scene holds and shows:
 *
 *   mvn -q -B test -Dtest=StartWallpaper -Dsurefire.failIfNoSpecifiedTests=false \
 *       -Dwallpaper.prefs="day_time_mode=night tree=sakura"
 *
 * Robolectric creates the service and its engine; having no EGL, it cannot run the GL thread, so
 * the host calls the renderer's three callbacks itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {

    /**
     * Names looked up with scene.findObject: run prints each one, and WallpaperServiceTest asserts
     * that each exists, so a name the scene does not hold fails that test.
     */
    static final String[] OBJECTS = {
        "FarBackground", "MiddleBackground", "NearBackground", "Sun", "Moon", "Tree", "Garden", "Cottage",
        "Japanese", "LargeCloud1", "LargeCloud2", "LargeCloud3", "SmallCloud1", "SmallCloud2", "SmallCloud3",
        "SmallCloud4", "SmallCloud5", "SmallCloud6", "SmallCloud7", "SmallCloud8", "SmallCloud9", "SmallCloud10"
    };

    /**
     * Made per instance, so every new StartWallpaper has its own service and engine, and the cast
     * requires onCreateEngine to return a NatureEngine.
     */
    final NatureWallpaperService service = Robolectric.setupService(NatureWallpaperService.class);
    final NatureWallpaperService.NatureEngine engine = (NatureWallpaperService.NatureEngine) service.onCreateEngine();

    /** Stores "key=value" pairs as the settings screen does: true/false and numbers as such. */
    static void store(String pairs) {
        // Pairs go into the application's default SharedPreferences, the store the engine is given
        // through the Robolectric application.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // After trim, an empty input splits into one empty string, which is skipped, so store("")
        // writes nothing but still commits.
        for (String pair : pairs.trim().split("\\s+")) {
            if (pair.isEmpty()) continue;
            // Only the first '=' splits, so "a=b=c" stores key a with value "b=c"; a pair with no
            // '=' gives indexOf -1, and substring then throws.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // For example tree=sakura is stored as a String, show=true as a boolean and speed=12
            // as an int; "-1" and "1.5" don't match \d+ and stay strings, and digits beyond int
            // range make parseInt throw.
            if (value.equals("true") || value.equals("false")) editor.putBoolean(key, Boolean.parseBoolean(value));
            else if (value.matches("\\d+")) editor.putInt(key, Integer.parseInt(value));
            else editor.putString(key, value);
        }
        // commit writes synchronously, so the values are stored before start() calls onCreate.
        editor.commit();
    }

    /** The engine is made and shown, and its surface comes (portrait, 720 x 1280). */
    StartWallpaper start() {
        // Steps follow the order a real host uses: create, become visible, then surface created
        // before surface changed.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // The GL10 and EGLConfig arguments are null because there is no EGL to supply them.
        engine.renderer.onSurfaceCreated(null, null);
        // WallpaperServiceTest's tap coordinates assume this 720 x 1280 size.
        engine.renderer.onSurfaceChanged(null, 720, 1280);
        return this;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame moves SystemClock on by 40 ms, so 25 frames span one simulated second
            // even though the loop runs at once.
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            engine.renderer.onDrawFrame(null);
        }
    }

    void stop() {
        engine.onDestroy();
        service.onDestroy();
    }

    /** Visible, and for a layer also enabled (a layer that is not draws nothing). */
    static boolean shown(SceneObject object) {
        try {
            // The field is looked up even for objects that are not layers, so if it is renamed,
            // every call throws IllegalStateException.
            Field enabled = SpriteLayer.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // A non-layer needs only to be visible; the reflective read happens only for
            // SpriteLayer instances.
            return object.visible && (!(object instanceof SpriteLayer) || enabled.getBoolean(object));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each matching message is cut between its leading "texture " and outcome, so "texture sky.png
     * loaded" with outcome " loaded" gives sky.png; the TreeSet sorts the names and counts a
     * texture logged twice once.
     */
    static Set<String> textures(String outcome) {
        Set<String> names = new TreeSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sprite")) {
            if (item.msg.contains(outcome)) {
                names.add(item.msg.substring("texture ".length(), item.msg.indexOf(outcome)));
            }
        }
        return names;
    }

    @Test
    public void run() {
        // Without the property, store gets "" and the defaults stand.
        store(System.getProperty("wallpaper.prefs", ""));
        start();
        float cloudBefore = ItemScroller.getItem("large_clouds", engine.scene, 0).x;
        // The counter is reset after start, so only the 25 frames below are counted.
        ShadowNativeGL.framesDrawn = 0;
        frames(25);
        // The phase is printed after the frames, once the renderer has had 25 draws to set it.
        System.out.println("Scene built; phase " + PhaseController.getCurrent().getClass().getSimpleName());
        for (String name : OBJECTS) {
            SceneObject object = engine.scene.findObject(name);
            System.out.printf("  %-17s %-7s depth %8.3f%n", name, shown(object) ? "shown" : "hidden", object.getDepth());
        }
        System.out.println("Frames drawn through NativeGL's stand-in: " + ShadowNativeGL.framesDrawn + " of 25");
        System.out.println("Large cloud 1 moved from x " + cloudBefore + " to x " + ItemScroller.getItem("large_clouds", engine.scene, 0).x);
        System.out.println("Textures opened: " + textures(" loaded").size() + " " + textures(" loaded"));
        Set<String> missing = textures(" cannot be opened");
        System.out.println("Textures not opened: " + missing.stream().map(name -> '"' + name + '"').collect(Collectors.toList()));
        stop();
    }
}
