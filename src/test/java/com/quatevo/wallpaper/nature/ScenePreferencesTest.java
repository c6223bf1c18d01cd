/*
 * Robolectric tests that start the wallpaper through StartWallpaper, render a few frames, and
 * check what the scene does with each setting. They cover the phase and sky for each time-of-day
 * mode, phases taken from clock times, tree type, wind, leaves, fireflies, moon size, brightness,
 * grass and sprite placement. Texture use is judged from the Sprite log, so a test that asks
 * whether a texture was opened either clears ShadowLog first or relies on a fresh build. Several
 * settings are changed mid-run with store followed by one frame, which shows that a change applies
 * on the next frame.
 */
package com.quatevo.wallpaper.nature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.solar.CycleTimer;
import com.quatevo.leengl.solar.ItemScroller;
import com.quatevo.leengl.solar.TimeOfDay;
import com.quatevo.wallpaper.nature.scene.GardenScene;
import com.quatevo.wallpaper.nature.scene.MiddleBackgroundLayer;
import com.quatevo.wallpaper.nature.scene.MoonLayer;
import com.quatevo.wallpaper.nature.scene.NearBackgroundLayer;
import com.quatevo.wallpaper.nature.steering.phase.Phase;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Calendar;

/** The wallpaper's settings, each applied from the service as a person would choose them. */
@RunWith(RobolectricTestRunner.class)
public class ScenePreferencesTest {

    /**
     * Stores the settings, starts an engine and renders three frames before any check.
     */
    private static StartWallpaper running(String preferences) {
        StartWallpaper.store(preferences);
        StartWallpaper run = new StartWallpaper().start();
        run.frames(3);
        return run;
    }

    private static boolean opened(String texture) {
        // Only textures whose load succeeded count; a failed open does not.
        return StartWallpaper.textures(" loaded").contains(texture);
    }

    private static boolean leavesSpawn(StartWallpaper run) {
        // Clearing the log means only leaves loaded during these 40 frames count, not the textures
        // the tree loaded earlier.
        ShadowLog.clear();
        run.frames(40);
        return StartWallpaper.textures(" loaded").stream().anyMatch(name -> name.startsWith("Objects/Leaves/"));
    }

    private static float[] moonPlace(StartWallpaper run) {
        // android.opengl.Matrix matrices are column-major, so the translation sits at indices 12,
        // 13 and 14.
        float[] model = ((MoonLayer) run.engine.scene.findObject("Moon")).findSprite("moon").getModelMatrix();
        return new float[] { model[12], model[13], model[14] };
    }

    @Test
    public void fixedTimeOfDaySetsPhaseSkySunAndMoon() {
        String[][] modes = { { "sunrise", "far_sky_sunrise" }, { "day", "far_sky_day" }, { "sunset", "far_sky_sunset" }, { "night", "far_sky_night" } };
        // phases[i] is the phase expected for modes[i].
        Phase[] phases = { Phase.sunsetPhase, Phase.duskPhase, Phase.morningPhase, Phase.noonPhase };
        for (int i = 0; i < modes.length; i++) {
            ShadowLog.clear();
            StartWallpaper run = running("day_time_mode=" + modes[i][0]);
            // assertSame checks that the current phase is the very same object.
            assertSame(modes[i][0], phases[i], PhaseController.getCurrent());
            assertTrue(modes[i][0], opened("Background/" + modes[i][1] + ".pkm"));
            boolean night = modes[i][0].equals("night");
            assertEquals(modes[i][0].equals("day"), run.engine.scene.findObject("Sun").visible);
            // the moon is drawn (placed at its depth) only at night
            assertEquals(night ? -99f : 0f, moonPlace(run)[2], 0f);
            if (night) {
                assertArrayEquals(new float[] { 0.125f, 0.235f, 0.369f }, PhaseController.getCurrentColors(), 0f);
            }
            run.stop();
        }
    }

    @Test
    public void clockSettingsGiveThePhases() {
        Calendar now = Calendar.getInstance();
        // day is now minus 2 h and dusk is now plus 2 h, so the current time lies from day to dusk
        // and the phase is duskPhase. At 14:30, for example, the times are 11:30, 12:30, 16:30 and
        // 17:30. Times near midnight wrap, which isBetween allows.
        TimeOfDay time = new TimeOfDay(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        TimeOfDay day = new TimeOfDay(time).addHours(-2);
        TimeOfDay dusk = new TimeOfDay(time).addHours(2);
        // format(false) gives the 24-hour text the preferences hold.
        StartWallpaper run = running("day_time_mode=auto dawn_time=" + new TimeOfDay(time).addHours(-3).format(false)
                + " day_time=" + day.format(false) + " dusk_time=" + dusk.format(false)
                + " night_time=" + new TimeOfDay(time).addHours(3).format(false));
        assertSame(Phase.duskPhase, PhaseController.getCurrent());
        // A compareWith result of 0 means the same time of day.
        assertEquals(0, Phase.duskPhase.getStartTime().compareWith(day));
        assertEquals(0, Phase.duskPhase.getEndTime().compareWith(dusk));
        // the sky blends the day's texture into the sunset's
        assertTrue(opened("Background/far_sky_day.pkm"));
        assertTrue(opened("Background/far_sky_sunset.pkm"));
        run.stop();
    }

    @Test
    public void treeTypeChangesTreeAndLeaves() {
        StartWallpaper run = running("day_time_mode=day tree=sakura");
        assertTrue(opened("Objects/sakura.pkm"));
        // Leaves spawn from a tree, and sakura also swaps the leaf texture below.
        assertTrue(leavesSpawn(run));
        assertTrue(opened("Objects/Leaves/sakura_leaf.pkm"));
        run.stop();

        run = running("day_time_mode=day tree=none");
        // With no tree, the Tree object is hidden and no leaf texture is loaded.
        assertFalse(run.engine.scene.findObject("Tree").visible);
        assertFalse(leavesSpawn(run));
        run.stop();
    }

    @Test
    public void windSpeedsTheClouds() {
        StartWallpaper run = running("day_time_mode=day wind=light");
        // Five frames first, so the measurement starts on moving clouds.
        run.frames(5);
        float start = ItemScroller.getItem("small_clouds1", run.engine.scene, 0).x;
        run.frames(10);
        float light = Math.abs(ItemScroller.getItem("small_clouds1", run.engine.scene, 0).x - start);

        // Changed mid-run; one frame applies it, and storm sets the speed to 8.
        StartWallpaper.store("wind=storm");
        run.frames(1);
        assertEquals(8f, CycleTimer.getSpeed(), 0f);
        start = ItemScroller.getItem("small_clouds1", run.engine.scene, 0).x;
        run.frames(10);
        float storm = Math.abs(ItemScroller.getItem("small_clouds1", run.engine.scene, 0).x - start);
        // The check asks only for more than five times the light distance over the same ten
        // frames.
        assertTrue(light + " then " + storm, storm > 5 * light);
        run.stop();
        // The speed is static, so it is reset for later tests.
        CycleTimer.setSpeed(1f);
    }

    @Test
    public void fallingLeavesCanBeTurnedOff() {
        StartWallpaper run = running("day_time_mode=day falling_leaves=true falling_leaves_amount=large");
        assertTrue(leavesSpawn(run));
        // twenty leaves take the six leaf textures in turn, leaf1 to leaf6
        run.frames(100);
        assertTrue(ShadowLog.getLogsForTag("Sprite").stream().filter(item -> item.msg.contains("Leaves/leaf")).count() >= 24);
        // No leaf texture, or any other, failed to open.
        assertTrue(StartWallpaper.textures(" cannot be opened").isEmpty());
        run.stop();
        run = running("day_time_mode=day falling_leaves=false");
        assertFalse(leavesSpawn(run));
        run.stop();
    }

    @Test
    public void firefliesFlyOnlyAtNightWhenOn() {
        String[] settings = { "day_time_mode=night fireflies=true", "day_time_mode=day fireflies=true", "day_time_mode=night fireflies=false" };
        for (int i = 0; i < settings.length; i++) {
            ShadowLog.clear();
            StartWallpaper run = running(settings[i]);
            run.frames(5);
            // The mask is opened only in the first case: at night with fireflies on.
            assertEquals(settings[i], i == 0, opened("Objects/firefly_mask.pkm"));
            run.stop();
        }
    }

    @Test
    public void moonSizeBrightnessAndGrass() throws ReflectiveOperationException {
        StartWallpaper run = running("day_time_mode=night moon_size=150 brightness=50 grass=false");
        // A moon_size of 150 scales the base width of 70 by 1.5, giving 105.
        assertEquals(70f * 1.5f, ((MoonLayer) run.engine.scene.findObject("Moon")).findSprite("moon").getSize().x, 1e-3f);
        // Read through reflection because brightness is a private field; 50 is stored as 0.5.
        Field brightness = MiddleBackgroundLayer.class.getDeclaredField("brightness");
        brightness.setAccessible(true);
        assertEquals(0.5f, brightness.getFloat(run.engine.scene.findObject("MiddleBackground")), 1e-6f);
        NearBackgroundLayer grass = (NearBackgroundLayer) run.engine.scene.findObject("NearBackground");
        // A z of 0 means the grass sprite was not placed at its depth; with grass on it stands at
        // -5.
        assertEquals(0f, grass.findSprite("1").getModelMatrix()[14], 0f);

        StartWallpaper.store("grass=true");
        run.frames(1);
        assertEquals(-5f, grass.findSprite("1").getModelMatrix()[14], 0f);
        run.stop();
    }

    @Test
    public void spritesArePlacedBesideOrFromEachOther() {
        StartWallpaper run = running("day_time_mode=day garden=true garden_flower_bed=true");
        MiddleBackgroundLayer hills = (MiddleBackgroundLayer) run.engine.scene.findObject("MiddleBackground");
        // "2" is right of "1", edge to edge (34 wide); the layer stands at (0, -18)
        assertEquals(34f, hills.findSprite("2").getModelMatrix()[12] - hills.findSprite("1").getModelMatrix()[12], 1e-4f);
        assertEquals(-18f, hills.findSprite("1").getModelMatrix()[13], 1e-4f);
        GardenScene garden = (GardenScene) run.engine.scene.findObject("Garden");
        float[] bed = garden.getSprite("flowerBed").getModelMatrix();
        float[] trees = garden.getSprite("garden1").getModelMatrix();
        // The flower bed's offset from garden1 is checked in x and y; its z must match -28 plus
        // 0.004 to within 1e-5.
        assertEquals(19f, bed[12] - trees[12], 1e-4f);
        assertEquals(-4.5f, bed[13] - trees[13], 1e-4f);
        assertEquals(-28f + 0.004f, bed[14], 1e-5f);
        run.stop();
    }
}
