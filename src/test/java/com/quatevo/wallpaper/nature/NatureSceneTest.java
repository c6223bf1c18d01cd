/*
 * Robolectric tests that build a full NatureScene on a RenderContext for the test application and
 * drive it frame by frame with a shadowed clock. They check which objects exist and show, that
 * clouds move, and which textures the loader asked for. Textures are observed only through the
 * Sprite log tag, so texturesAsked depends on the message shape "texture <name> loaded" or
 * "texture <name> cannot". Another test reads a bundled PKM header directly, and a third checks
 * SpriteEmitter's leaf counts for each amount and wind speed.
 */
package com.quatevo.wallpaper.nature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.solar.CycleTimer;
import com.quatevo.leengl.solar.ItemScroller;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.wallpaper.nature.particles.SpriteEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NatureSceneTest {

    /**
     * Objects that must be registered, and findable by name, after a build in day mode.
     */
    static final String[] SCENE_OBJECTS = {
        "FarBackground", "MiddleBackground", "NearBackground", "Sun", "Moon", "Tree", "Garden",
        "Cottage", "Japanese", "LargeCloud1", "LargeCloud2", "LargeCloud3", "SmallCloud1",
        "SmallCloud6", "SmallCloud7", "SmallCloud10"
    };

    /** The texture names the loader was asked for, read from its log. */
    static Set<String> texturesAsked() {
        Set<String> names = new HashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sprite")) {
            // A Sprite message that lacks both " loaded" and " cannot" makes indexOf return -1,
            // and then substring throws.
            String rest = item.msg.substring("texture ".length());
            names.add(rest.substring(0, rest.indexOf(rest.contains(" loaded") ? " loaded" : " cannot")));
        }
        return names;
    }

    static NatureScene buildScene(SharedPreferences preferences) {
        RenderContext view = new RenderContext(RuntimeEnvironment.getApplication());
        NatureScene scene = new NatureScene();
        scene.initScene(view, false);
        // Preferences are applied after initScene, and onViewChanged supplies both matrices before
        // the first render.
        scene.applyPreferences(preferences, true);
        float[] projection = new float[16];
        float[] viewMatrix = new float[16];
        // A 60-degree field of view, aspect 0.5 (width half the height), and near and far planes
        // at 1 and 150.
        Matrix.perspectiveM(projection, 0, 60f, 0.5f, 1f, 150f);
        Matrix.setIdentityM(viewMatrix, 0);
        scene.onViewChanged(projection, viewMatrix);
        return scene;
    }

    static void frames(NatureScene scene, int count) {
        for (int i = 0; i < count; i++) {
            // Each frame moves the shadowed clock by 40 ms; render must return true on every
            // frame.
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            assertTrue(scene.render());
        }
    }

    @Test
    public void sceneIsBuiltDrawnAndMovesItsClouds() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so buildScene reads day mode.
        preferences.edit().putString("day_time_mode", "day").commit();
        NatureScene scene = buildScene(preferences);
        frames(scene, 3);

        for (String name : SCENE_OBJECTS) {
            assertNotNull(name, scene.findObject(name));
        }
        assertTrue(scene.findObject("Sun").visible);
        assertTrue(scene.findObject("Tree").visible);

        ScrollItem cloud = ItemScroller.getItem("large_clouds", scene, 0);
        float before = cloud.x;
        frames(scene, 5);
        // Compared with no tolerance, so any movement over the five frames passes.
        assertNotEquals(before, ItemScroller.getItem("large_clouds", scene, 0).x, 0.0f);

        Set<String> asked = texturesAsked();
        // Some names carry .pkm and some do not; each must match its logged form exactly.
        for (String name : new String[] { "Background/far_sky_day.pkm", "Clouds/cloud1", "Clouds/cloud1_alpha.pkm",
                "Clouds/large_cloud11", "Sky/sun_day.pkm", "Sky/streak_day_alpha.pkm", "Objects/acacia.pkm",
                "Background/near_grass_p1", "Objects/Leaves/leaf1.pkm" }) {
            assertTrue(name + " in " + asked, asked.contains(name));
        }
    }

    @Test
    public void placeholderHeaderGivesWhatTheLoaderReads() throws IOException {
        // The PKM header: a 6-byte "PKM 10" magic, a 16-bit type of 0 (ETC1 without mipmaps), the
        // padded width and height, then the original size. Here the two sizes are equal.
        try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().getAssets().open("Sky/sun_day.pkm"))) {
            byte[] magic = new byte[6];
            in.readFully(magic);
            assertEquals("PKM 10", new String(magic, "US-ASCII"));
            assertEquals(0, in.readUnsignedShort());
            int width = in.readUnsignedShort();
            int height = in.readUnsignedShort();
            assertEquals(width, in.readUnsignedShort());
            assertEquals(height, in.readUnsignedShort());
            // ETC1 stores each 4x4 block in 8 bytes, so 64x64 needs 16 × 16 × 8 = 2048 bytes after
            // the header.
            assertEquals(width / 4 * (height / 4) * 8, in.available());
        }
        // Built only so the loader logs its own reading of the same file.
        buildScene(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        assertTrue(ShadowLog.getLogsForTag("Sprite").stream().anyMatch(item -> item.msg.equals("texture Sky/sun_day.pkm loaded, 64x64")));
    }

    @Test
    public void leafCountFollowsAmountAndWind() {
        CycleTimer.setSpeed(1f);
        // At speed 1 the counts are the base per amount, and "none" gives 0.
        assertEquals(5, SpriteEmitter.getDensityCount("small"));
        assertEquals(12, SpriteEmitter.getDensityCount("moderate"));
        assertEquals(0, SpriteEmitter.getDensityCount("none"));
        CycleTimer.setSpeed(1.5f);
        // At speed 1.5, 5 × 1.5 = 7.5 gives 8 and the large amount gives 30.
        assertEquals(8, SpriteEmitter.getDensityCount("small"));
        assertEquals(30, SpriteEmitter.getDensityCount("large"));
        // The speed is static and shared, so it is reset for later tests.
        CycleTimer.setSpeed(1f);
    }
}
