/*
 * Builds and animates a layered landscape wallpaper with OpenGL ES 2.0 and keeps it in step with
 * the user's settings and the time of day. initScene creates the scene objects, cloud scrollers,
 * leaf and firefly emitters and a default ring of eight phases in the shared static
 * PhaseController. applyPreferences then reads SharedPreferences to pick the time mode, vegetation
 * group, wind speed, particles, tilt strength and brightness. Each render call first runs
 * updateFrame, which advances phases, timers and scrollers and runs one UpdateTask per object in
 * parallel; render then draws the objects in list order. release tears this down, and
 * release(true) nulls the object list so every guarded method returns at once.
 */
package com.quatevo.wallpaper.nature;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import com.quatevo.leengl.common.Vector2;
import com.quatevo.leengl.sensor.GyroSensor;
import com.quatevo.leengl.solar.CycleTimer;
import com.quatevo.leengl.solar.ItemScroller;
import com.quatevo.leengl.solar.SolarLocator;
import com.quatevo.leengl.solar.TimeOfDay;
import com.quatevo.leengl.solar.tasks.TaskList;
import com.quatevo.leengl.solar.tasks.UpdateTask;
import com.quatevo.leengl.util.MathUtil;
import com.quatevo.leengl.util.ShaderLoader;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.leengl.wallpaper.SceneObjectList;
import com.quatevo.wallpaper.nature.scene.CottageScene;
import com.quatevo.wallpaper.nature.scene.FarBackgroundScene;
import com.quatevo.wallpaper.nature.scene.GardenScene;
import com.quatevo.wallpaper.nature.scene.JapaneseLayer;
import com.quatevo.wallpaper.nature.scene.LargeCloudLayer;
import com.quatevo.wallpaper.nature.scene.LayerSprite;
import com.quatevo.wallpaper.nature.scene.MiddleBackgroundLayer;
import com.quatevo.wallpaper.nature.scene.MoonLayer;
import com.quatevo.wallpaper.nature.scene.NearBackgroundLayer;
import com.quatevo.wallpaper.nature.scene.SmallCloudLayer;
import com.quatevo.wallpaper.nature.scene.SunSprite;
import com.quatevo.wallpaper.nature.scene.TreeSprite;
import com.quatevo.wallpaper.nature.particles.FireflySwarm;
import com.quatevo.wallpaper.nature.particles.SpriteEmitter;
import com.quatevo.wallpaper.nature.particles.TiltSensor;
import com.quatevo.wallpaper.nature.steering.phase.Phase;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;
import com.quatevo.wallpaper.utils.NativeGLThread;
import com.quatevo.wallpaper.utils.TextTransform;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NatureScene extends SceneBase
{
	/**
	 * Objects are found by name with findObject and drawn by render, and each one is paired with
	 * an UpdateTask. release(true) sets this list to null, and that null is the only thing isReady
	 * tests.
	 */
	private SceneObjectList m_sceneObjects = new SceneObjectList();
	/**
	 * Holds one UpdateTask per object added through addSceneObject. removeSceneObject removes the
	 * object's task, and updateFrame runs every task in parallel once per frame.
	 */
	private TaskList m_taskList = new TaskList();
	/**
	 * A cached pool creates threads as needed, so invokeAll in updateFrame can run all update
	 * tasks at the same time.
	 */
	private ExecutorService m_threadPool = Executors.newCachedThreadPool();
	// Shader programs
	// 0: single texture, 2: multi texture, 3: multi texture with opacity,
	// 4: hue color, 5: hue color with opacity, 6: firefly, 7: two texture blend
	private int[] m_shaderPrograms =
	{ -1, -1, -1, -1, -1, -1, -1, -1 };
	
	/**
	 * Set by initScene. It chooses a parallax strength of 1 on tablets and 0.6 otherwise, and is
	 * passed to the moon layer and to the firefly drift.
	 */
	private boolean m_isTablet;
	private Display m_display = null;
	/**
	 * Because the reference is weak, get() can return null, so every caller checks the view before
	 * using it.
	 */
	private WeakReference<RenderContext> m_hostRef;
	/**
	 * Holds the matrices from the last onViewChanged call so that objects built later, such as the
	 * rebuilt moon, start with them. Both fields stay null until onViewChanged has run.
	 */
	private float[] m_lastProjMatrix;
	private float[] m_lastViewMatrix;
	/**
	 * render applies tilt parallax only while this flag is true, GyroSensor reports active and
	 * m_display has been fetched.
	 */
	private boolean m_sensorGyroEnabled = true;
	private float m_gyroFactor = 1f;
	/**
	 * Holds the "day_time_mode" string. "auto" and "gps" let phases advance with the clock, while
	 * "sunrise", "day", "sunset" and "night" each select one fixed phase.
	 */
	private String m_timeOfDay = "day";
	/**
	 * Stores the time mode that applyVegetation last refreshed for. It starts as null, so the
	 * first call always refreshes.
	 */
	private String m_cachedTimeOfDay = null;
	/**
	 * True while a fixed phase is shown. updateFrame changes phases, tracks the location and
	 * toggles fireflies only when it is false.
	 */
	private boolean m_lockedTimeOfDay = true;
	private SpriteEmitter m_leaves;
	private boolean m_leavesEnabled = true;
	/**
	 * Stores the tree type last applied. A null value or "none" also keeps falling leaves switched
	 * off.
	 */
	private String m_cachedTreeType = null;
	private String m_cachedDensity = "moderate";
	/**
	 * Each of these fields holds a "garden|pond|bed"-style key of three booleans for its group. An
	 * empty string means the group is not applied, so the next time it is enabled it gets
	 * reconfigured.
	 */
	private String m_cachedGarden = "";
	private String m_cachedCottage = "";
	private String m_cachedJapanese = "";
	/**
	 * Compared with the current "wind" value so that a change of wind also resets the leaf
	 * capacity.
	 */
	private String m_cachedWind = "moderate";
	private FireflySwarm m_fireflies;
	private boolean m_enableFirefly = false;
	private float m_brightness = 1f;
	/**
	 * Holds the name of the object around which fireflies and leaves are drawn. It is "Tree" when
	 * no garden, cottage or Japanese group is selected.
	 */
	private String m_currentVegetation = "Tree";
	
	/**
	 * Find game object by name
	 */
	protected SceneObject findObject(String name)
	{
		// After release(true) the list is null, so a lookup returns null and does not throw.
		if (!this.isReady())
		{
			return null;
		}
		return m_sceneObjects.findByName(name);
	}
	
	/**
	 * Add cycle positions for large clouds.
	 */
	private void addLargeClouds(RenderContext view, boolean tablet)
	{
		// Both layouts use three large clouds, and their indices 1 to 3 match the "LargeCloud"
		// names that applyVegetation looks up.
		int count = 3;
		
		if (tablet)
		{
			float rightEdge = 370;
			// The left edge is half the travel distance to the left, so the track is centred on
			// zero. For example, a phone's 180 gives a track from -90 to 90.
			float leftEdge = -rightEdge / 2;
			float travelDistance = rightEdge;
			ItemScroller scroller = ItemScroller.create("large_clouds", this, count,
					travelDistance, leftEdge, -2f, 3f, 0.002f);
			layoutClouds(scroller, count, travelDistance, leftEdge);
		}
		else
		{
			float rightEdge = 180;
			float leftEdge = -rightEdge / 2;
			float travelDistance = rightEdge;
			ItemScroller scroller = ItemScroller.create("large_clouds", this, count,
					travelDistance, leftEdge, -12f, -6f, 0.001f);
			layoutClouds(scroller, count, travelDistance, leftEdge);
		}
		
		for (int i = 0; i < count; i++)
		{
			// Each cloud shares the "large_clouds" scroller name with ItemScroller.create above.
			// updateFrame advances the scroller by that same name.
			addSceneObject(new LargeCloudLayer(view, this, getHueColorShader(view.getContext()),
					tablet, i + 1, "large_clouds"));
		}
	}
	
	/*
	 * Initialize cycle positions for small clouds in two layers.
	 */
	private void addSmallClouds(RenderContext view, boolean tablet)
	{
		// Six clouds go in the first layer and four in the second, ten in all. This is the same
		// count that updateSmallClouds probes.
		int count1 = 6;
		int count2 = 4;
		
		if (tablet)
		{
			float rightEdge = 460;
			float leftEdge = -rightEdge / 2;
			float travelDistance = rightEdge;
			ItemScroller scroller1 = ItemScroller.create("small_clouds1", this, count1,
					travelDistance, leftEdge, 40, 50, 0.007f);
			layoutClouds(scroller1, count1, travelDistance, leftEdge);
			// The second layer gets its own scroller name so that it moves apart from the first.
			// updateFrame updates "small_clouds1" and "small_clouds2" separately.
			ItemScroller scroller2 = ItemScroller.create("small_clouds2", this, count2,
					travelDistance, leftEdge, 48, 58, 0.004f);
			layoutClouds(scroller2, count2, travelDistance, leftEdge);
		}
		else
		{
			float rightEdge = 240;
			float leftEdge = -rightEdge / 2;
			float travelDistance = rightEdge;
			ItemScroller scroller1 = ItemScroller.create("small_clouds1", this, count1,
					travelDistance, leftEdge, 30, 40, 0.004f);
			layoutClouds(scroller1, count1, travelDistance, leftEdge);
			ItemScroller scroller2 = ItemScroller.create("small_clouds2", this, count2,
					travelDistance, leftEdge, 45, 55, 0.002f);
			layoutClouds(scroller2, count2, travelDistance, leftEdge);
		}
		
		for (int i = 0; i < count1; i++)
		{
			addSceneObject(new SmallCloudLayer(view, this, getHueOpacityShader(view.getContext()),
					tablet, i + 1, "small_clouds1"));
		}
		
		for (int i = 0; i < count2; i++)
		{
			// The index starts at 7 (i + 6 + 1), so the two layers together use indices 1 to 10
			// with no overlap.
			addSceneObject(new LayerSprite(view, this, getHueOpacityShader(view.getContext()),
					tablet, i + 6 + 1, "small_clouds2"));
		}
	}
	
	private void updateSmallClouds(boolean lockedTime)
	{
		// Looks up "SmallCloud1" to "SmallCloud10". A missing name is skipped, so the loop also
		// works while the list is released.
		for (int i = 0; i < 10; i++)
		{
			SceneObject cloud = findObject("SmallCloud" + (i + 1));
			if (cloud != null)
			{
				cloud.configure(this.m_timeOfDay, lockedTime);
			}
		}
	}
	
	private void layoutClouds(ItemScroller scroller, int count, float travelDistance, float leftEdge)
	{
		// Returns early on zero because the spacing below would divide by zero.
		if (count == 0)
			return;
		
		// The spacing is the travel distance divided by the count. For example, a phone's large
		// clouds have 180 / 3 = 60, so items 0 to 2 are placed at 60, 120 and 180 from the left
		// edge of -90.
		float spacing = travelDistance / count;
		// Evenly spread out the clouds so that the distance between any two
		// adjacent ones is equal.
		for (int i = 0; i < count; ++i)
		{
			scroller.placeItem(i, leftEdge, (i + 1) * spacing);
		}
	}
	
	/**
	 * Get RenderContext from WeakReference
	 * 
	 * @return RenderContext
	 */
	private RenderContext getHostView()
	{
		// Returns null both before initScene has stored a view and after the view has been
		// garbage-collected.
		return this.m_hostRef == null ? null : this.m_hostRef.get();
	}
	
	@Override
	protected int getSingleTexShader(Context context)
	{
		// -1 marks a program that has not been loaded. The first call compiles it, and later calls
		// reuse the cached id until release(true) resets the slot.
		if (m_shaderPrograms[0] == -1)
		{
			m_shaderPrograms[0] = ShaderLoader.loadProgram(context, R.raw.single_tex_vs,
					R.raw.single_tex_fs);
		}
		return m_shaderPrograms[0];
	}
	
	/**
	 * Compute the parallax offset for an object at the given depth from the
	 * current device tilt.
	 */
	protected Vector2 computeParallax(float depth)
	{
		Vector2 tilt = TiltSensor.getTiltVector();
		// Limit the tilt to +/-80 degrees (in radians).
		float tiltX = MathUtil.clamp(tilt.x, -1.3962634f, 1.3962634f);
		float tiltY = MathUtil.clamp(tilt.y, -1.3962634f, 1.3962634f);
		
		// Strength is the device factor times the user's tilt setting. For example, a phone with
		// "gyro3d_strength" at 50 gets 0.6 × 0.5 = 0.3.
		float strength = (m_isTablet ? 1f : 0.6f) * this.m_gyroFactor;
		// Each axis is computed on its own from the same depth, so objects at different depths
		// shift by different amounts.
		float offsetX = TiltSensor.parallaxOffset(depth, tiltX, strength);
		float offsetY = TiltSensor.parallaxOffset(depth, tiltY, strength);
		return new Vector2(offsetX, offsetY);
	}
	
	/**
	 * Triggered when View location or size changed.
	 */
	@Override
	protected void onViewChanged(float[] proj, float[] view)
	{
		if (!this.isReady())
		{
			return;
		}
		
		// Kept so that objects created later, in applyPreferences, can be given the current
		// matrices right away.
		m_lastProjMatrix = proj;
		m_lastViewMatrix = view;
		
		new NativeGLThread(getHostView().getContext(), 771).start();
		
		// Re-initialize matrix for each background image.
		for (SceneObject element : m_sceneObjects)
		{
			if (element != null)
			{
				element.setMatrices(proj, view);
			}
		}
		if (m_leaves != null)
		{
			m_leaves.setMatrices(proj, view);
		}
		if (m_fireflies != null)
		{
			m_fireflies.setMatrices(proj, view);
		}
		new NativeGLThread(getHostView().getContext(), 514).start();
	}
	
	protected boolean removeSceneObject(SceneObject obj)
	{
		// Returns false when the object is null or not in the list, and in that case nothing is
		// released.
		if (obj == null)
		{
			return false;
		}
		if (m_sceneObjects.remove(obj))
		{
			// Removes the task before releasing the object, so updateFrame no longer runs an
			// update for a released object.
			m_taskList.removeTaskFor(obj);
			obj.release();
			return true;
		}
		return false;
	}
	
	@Override
	protected void release(boolean unloadTextures)
	{
		if (!this.isReady())
		{
			return;
		}
		// Clears the tasks first, so no UpdateTask outlives the objects that are released below.
		this.m_taskList.clear();
		for (SceneObject element : this.m_sceneObjects)
		{
			if (element != null)
			{
				element.release();
			}
		}
		this.m_sceneObjects.clear();
		
		// Drops every scroller registered for this scene, including the three cloud scrollers that
		// initScene creates.
		ItemScroller.releaseAll(this);
		
		if (m_leaves != null)
			m_leaves.release();
		if (m_fireflies != null)
			m_fireflies.release();
		
		if (unloadTextures)
		{
			// After this, isReady is false, and findObject, render, initScene and the other
			// guarded methods return at once.
			this.m_sceneObjects = null;
			for (int i = 0; i < this.m_shaderPrograms.length; i++)
			{
				// Each slot is reset to -1, so the getters compile a fresh program the next time
				// they are called.
				GLES20.glDeleteProgram(this.m_shaderPrograms[i]);
				this.m_shaderPrograms[i] = -1;
			}
		}
	}
	
	/**
	 * Initialize all the objects.
	 * 
	 * @param view
	 * @param tablet
	 */
	@Override
	protected void initScene(RenderContext view, boolean tablet)
	{
		if (!this.isReady())
		{
			return;
		}
		this.m_isTablet = tablet;
		// Clears the old weak reference before replacing it with the new view.
		if (m_hostRef != null)
		{
			m_hostRef.clear();
		}
		m_hostRef = new WeakReference<>(view);

		// Sets up the default ring of eight phase windows. Each window ends where the next begins,
		// and the last one wraps from 22:00 back to 08:00. The four 40-minute steps at each end
		// are what updateSunTimes rebuilds from the preference defaults.
		PhaseController.configure(Phase.nightPhase, new TimeOfDay(8, 0), new TimeOfDay(8, 40), true);
		PhaseController.configure(Phase.sunsetPhase, new TimeOfDay(8, 40), new TimeOfDay(9, 20), true);
		PhaseController.configure(Phase.eveningPhase, new TimeOfDay(9, 20), new TimeOfDay(10, 0), true);
		PhaseController.configure(Phase.duskPhase, new TimeOfDay(10, 0), new TimeOfDay(20, 0), true);
		PhaseController.configure(Phase.dayPhase, new TimeOfDay(20, 0), new TimeOfDay(20, 40), true);
		PhaseController.configure(Phase.morningPhase, new TimeOfDay(20, 40), new TimeOfDay(21, 20), true);
		PhaseController.configure(Phase.twilightPhase, new TimeOfDay(21, 20), new TimeOfDay(22, 0), true);
		PhaseController.configure(Phase.noonPhase, new TimeOfDay(22, 0), new TimeOfDay(8, 0), true);

		Calendar now = Calendar.getInstance();
		// Moves the controller to the current wall-clock hour and minute, so the first frame shows
		// the phase for now.
		PhaseController.advance(new TimeOfDay(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
   
		// Registers one three-component value per phase. The two phases at the ends of the ring
		// share a value, and duskPhase and dayPhase also share one.
		PhaseController.registerColors(Phase.nightPhase, new float[]
		{ 0.125f, 0.235f, 0.369f });
		PhaseController.registerColors(Phase.sunsetPhase, new float[]
		{ 0.92f, 0.91f, 0.48f });
		PhaseController.registerColors(Phase.eveningPhase, new float[]
		{ 0.92f, 0.91f, 0.48f });
		PhaseController.registerColors(Phase.duskPhase, new float[]
		{ 1f, 1f, 1f });
		PhaseController.registerColors(Phase.dayPhase, new float[]
		{ 1f, 1f, 1f });
		PhaseController.registerColors(Phase.morningPhase, new float[]
		{ 0.99f, 0.7f, 0.17f });
		PhaseController.registerColors(Phase.twilightPhase, new float[]
		{ 0.99f, 0.7f, 0.17f });
		PhaseController.registerColors(Phase.noonPhase, new float[]
		{ 0.125f, 0.235f, 0.369f });
		
		// Advances the shared timer once before any object is built.
		CycleTimer.advance();
	
		// Add textured quads.
		
		addSceneObject(new FarBackgroundScene(view, this.getSingleTexShader(view.getContext()),
				this.getBlendShader(view.getContext()), tablet));
		addSceneObject(new MiddleBackgroundLayer(view, this.getHueColorShader(view.getContext()),
				tablet));
		addSceneObject(new NearBackgroundLayer(view, this.getMultiTexShader(view.getContext()),
				tablet));
		addSceneObject(new SunSprite(view, this.getOpacityShader(view.getContext()), tablet));
		addSceneObject(new TreeSprite(view, this.getHueColorShader(view.getContext()), tablet));
		addSceneObject(new GardenScene(view, this.getHueColorShader(view.getContext()), tablet));
		addSceneObject(new CottageScene(view, this.getHueOpacityShader(view.getContext()), tablet));
		addSceneObject(new JapaneseLayer(view, this.getHueOpacityShader(view.getContext()), tablet));
		
		addLargeClouds(view, tablet);
		addSmallClouds(view, tablet);
		
		// Falling leaves.
		RectF bounds;
		float size;
		// Tablets get a larger spawn rectangle and larger leaves. The capacity comes from
		// m_cachedDensity, which is "moderate" until applyPreferences changes it.
		if (tablet)
		{
			bounds = new RectF(0, 0, 38, -32);
			size = 0.8f;
		}
		else
		{
			bounds = new RectF(0, -4, 13, -23);
			size = 0.5f;
		}
		float depth = -27.9f;
		m_leaves = new SpriteEmitter(view, getHueColorShader(view.getContext()),
				bounds, depth, SpriteEmitter.getDensityCount(m_cachedDensity), size, 0.00015f, 800);
		// Uses the default leaf texture. applyVegetation swaps it for the sakura texture when that
		// tree is chosen.
		m_leaves.setTexture("Objects/Leaves/leaf", true, 6);
		
		if (isReady())
		{
			RectF bounds2;
			float size2;
			int maxFireflies;
			if (tablet)
			{
				bounds2 = new RectF(-40, 6, -6, -13);
				size2 = 0.8f;
				maxFireflies = 9;
			}
			else
			{
				bounds2 = new RectF(-18, -6, 1, -16.5f);
				size2 = 0.4f;
				maxFireflies = 7;
			}
			// Ten firefly depths. render splits them at -28, so -30, -29.5, -29, -28.5 and -28.1
			// lie behind the vegetation and the other five lie in front of it.
			float depths[] =
			{ -30, -29.5f, -29, -28.5f, -28.1f, -27.994f, -27.5f, -27, -26.5f, -26f };
			m_fireflies = new FireflySwarm(view, getFireflyShader(
					view.getContext()), bounds2, depths, maxFireflies, size2,
					0.00005f, 2500);
		}
		
	}
	
	/**
	 * Initialize or update all the objects.
	 * 
	 * @param preferences
	 * @param force
	 */
	@Override
	protected void applyPreferences(SharedPreferences preferences, boolean force)
	{
		// The whole method does nothing until initScene has stored a view that is still alive.
		if (m_hostRef != null)
		{
			final RenderContext view = m_hostRef.get();
			if (view != null)
			{
				final int opacityShader = getOpacityShader(view.getContext());
				
				// Converts the percentage to a scale, for example 100 to 1.0. Because m_moonSize
				// starts at 1.0, a default-size first call without force builds no moon.
				final float mapSize = preferences.getInt("moon_size", 100) * .01f;
				if (mapSize != m_moonSize || force)
				{
					m_moonSize = mapSize;
					final SceneObject moon = findObject("Moon");
					if (moon != null)
					{
						// Removes the old moon, which also removes its update task, before a moon
						// of the new size is added.
						removeSceneObject(moon);
					}
					final SceneObject layer = new MoonLayer(view, opacityShader,
							m_isTablet, mapSize);
					// Uses the stored matrices so the new layer is placed at once, without waiting
					// for the next onViewChanged.
					layer.setMatrices(m_lastProjMatrix, m_lastViewMatrix);
					addSceneObject(layer);
				}
				
				// Load some resources that are probably changed from preference.
				if (isReady())
				{
					// Runs after the moon swap, so the new moon is included in the reload.
					m_sceneObjects.reloadResources();
				}
				
				m_sensorGyroEnabled = preferences.getBoolean(TextTransform.transform(""),
						true);
				
				RenderContext view2 = getHostView();
				if (view2 != null)
				{
	                WindowManager wm = (WindowManager) view2.getContext().getSystemService(Context.WINDOW_SERVICE);
	                m_display = wm.getDefaultDisplay();
	            }
				
				RenderContext context = getHostView();
				if (context != null) 
				{
					m_timeOfDay = preferences.getString("day_time_mode", "day");
					
					// "auto" builds the phase ring from the user's dawn and dusk preference times
					// and stops location tracking.
					if (m_timeOfDay.equals("auto"))
					{
						updateSunTimes(preferences);
						SolarLocator.stopTracking();
					}
					
			        if (m_timeOfDay.equals("gps"))
			        {
			            // Start GPS location tracking
			            SolarLocator.startTracking();
			            // Location-based times are applied here only if a fix already exists.
			            // Otherwise updateFrame applies them on a later frame once one arrives.
			            if (SolarLocator.hasFix())
			            {
			                updateSunTimesFromLocation();
			            }
			        }
			        else
			        {
			            SolarLocator.stopTracking();
			        }
				}

				// In the two automatic modes the phase follows the clock. Calling advance here
				// picks the phase for the current time within the ring that was just rebuilt.
				if (m_timeOfDay.equals("auto") || m_timeOfDay.equals("gps"))
				{
					m_lockedTimeOfDay = false;

					Calendar now = Calendar.getInstance();
					PhaseController.advance(new TimeOfDay(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
				}
				else
				{
					m_lockedTimeOfDay = true;

					// The fixed modes map to phases by where those phases fall in the ring. For
					// example, "day" selects duskPhase, the long 10:00–20:00 window, and "night"
					// selects noonPhase, the 22:00–08:00 window. An unknown mode string leaves the
					// current phase unchanged.
					if (m_timeOfDay.equals("sunrise"))
					{
						PhaseController.setCurrent(Phase.sunsetPhase);
					}
					if (m_timeOfDay.equals("day"))
					{
						PhaseController.setCurrent(Phase.duskPhase);
					}
					if (m_timeOfDay.equals("sunset"))
					{
						PhaseController.setCurrent(Phase.morningPhase);
					}
					if (m_timeOfDay.equals("night"))
					{
						PhaseController.setCurrent(Phase.noonPhase);
					}
				}
	            
				// Runs before the leaf check below, so m_cachedTreeType already holds this call's
				// tree choice.
				applyVegetation(preferences, m_lockedTimeOfDay, force);
				
				String wind = preferences.getString("wind", "moderate");
				// Set wind speed
				if (wind.equals("light"))
				{
				    CycleTimer.setSpeed(0.2f);
					
				}
				if (wind.equals("moderate"))
				{
					CycleTimer.setSpeed(1f);
				}
				if (wind.equals("strong"))
				{
					CycleTimer.setSpeed(3.5f);
				}
				if (wind.equals("storm"))
				{
					CycleTimer.setSpeed(8f);
				}

				// Leaves need the preference switched on and a tree other than "none". A null tree
				// type also keeps them off.
				m_leavesEnabled = preferences.getBoolean("falling_leaves", true) &&
					this.m_cachedTreeType != null && !this.m_cachedTreeType.equals("none");
				if (m_leaves != null && m_leavesEnabled)
				{
					String density = preferences.getString("falling_leaves_amount", "moderate");
					// Resets the capacity when either the density or the wind has changed since
					// the last call. m_cachedWind is updated below even when leaves are off.
					if (!density.equals(m_cachedDensity) || !m_cachedWind.equals(wind))
					{
						m_cachedDensity = density;
						m_leaves.setCapacity(SpriteEmitter.getDensityCount(m_cachedDensity));
					}

					// Passes the time lock to the emitter's fixed-hue setting, so leaves are
					// fixed-hued only in the fixed time modes.
					m_leaves.setFixedHue(m_lockedTimeOfDay);
				
					m_leaves.start();
				}
				m_cachedWind = wind;
				
				m_enableFirefly = preferences.getBoolean("fireflies", false);
				
				boolean fireFlies = false;
				// In a fixed mode, fireflies are allowed in every phase except duskPhase, the
				// "day" choice. In the automatic modes they are off during evening, dusk and day,
				// which with the default ring is 09:20 to 20:40.
				if (m_lockedTimeOfDay)
				{
					if (PhaseController.getCurrent().equals(Phase.duskPhase))
					{
						fireFlies = false;
					}
					else
					{
						fireFlies = true;
					}
				}
				else
				{
					if (PhaseController.getCurrent().equals(Phase.eveningPhase) ||
						PhaseController.getCurrent().equals(Phase.duskPhase) ||
						PhaseController.getCurrent().equals(Phase.dayPhase))
					{
						fireFlies = false;
					}
					else
					{
						fireFlies = true;
					}
				}

				if (m_fireflies != null)
				{
					// Both the phase rule and the "fireflies" preference must allow fireflies,
					// otherwise the swarm is stopped.
					if (fireFlies && m_enableFirefly)
					{
						m_fireflies.start();
					}
					else
					{
						m_fireflies.stop();
					}
				}

				// Both settings are percentages scaled to factors, for example 100 becomes 1.0.
				// m_brightness is pushed to objects every frame in updateFrame and render.
				m_gyroFactor = preferences.getInt("gyro3d_strength", 100) * .01f;
                m_brightness = preferences.getInt("brightness", 100) * .01f;
			}
		}
	}

	protected void updateSunTimesFromLocation()
	{
        // Rebuilds the ring only when all four solar times are present. If any is missing, the
        // existing phase boundaries stay as they are.
        if (SolarLocator.getSunrise() != null)
        {
            if (SolarLocator.getCivilDawn() != null)
            {
                if (SolarLocator.getCivilDusk() != null)
                {
                    if (SolarLocator.getSunset() != null)
                    {
                        // Each transition is 1.5 times the gap between civil dawn and sunrise, or
                        // between sunset and civil dusk. For example, a 30-minute gap gives 45
                        // minutes, split into three steps of 15 minutes.
                        final long dawnDuration = Math.round(1.5 * TimeOfDay.differenceMillis(SolarLocator.getSunrise(), SolarLocator.getCivilDawn()));
                        final long duskDuration = Math.round(1.5 * TimeOfDay.differenceMillis(SolarLocator.getCivilDusk(), SolarLocator.getSunset()));

                        TimeOfDay[] times = new TimeOfDay[8];

                        // The dawn steps start at civil dawn. For example, civil dawn at 06:00
                        // with a 45-minute duration gives 06:00, 06:15, 06:30 and 06:45.
                        times[0] = new TimeOfDay(SolarLocator.getCivilDawn());
                        times[1] = new TimeOfDay(times[0]).addMillis(dawnDuration / 3);
                        times[2] = new TimeOfDay(times[1]).addMillis(dawnDuration / 3);
                        times[3] = new TimeOfDay(times[2]).addMillis(dawnDuration / 3);
                        // The dusk steps start one third of the duration before sunset. For
                        // example, sunset at 19:00 with 45 minutes gives 18:45, 19:00, 19:15 and
                        // 19:30.
                        times[4] = new TimeOfDay(SolarLocator.getSunset()).addMillis(-duskDuration / 3);
                        times[5] = new TimeOfDay(times[4]).addMillis(duskDuration / 3);
                        times[6] = new TimeOfDay(times[5]).addMillis(duskDuration / 3);
                        times[7] = new TimeOfDay(times[6]).addMillis(duskDuration / 3);

                        PhaseController.configure(Phase.nightPhase, times[0], times[1], true);
                		PhaseController.configure(Phase.sunsetPhase, times[1], times[2], true);
                		PhaseController.configure(Phase.eveningPhase, times[2], times[3], true);
                		PhaseController.configure(Phase.duskPhase, times[3], times[4], true);
                		PhaseController.configure(Phase.dayPhase, times[4], times[5], true);
                		PhaseController.configure(Phase.morningPhase, times[5], times[6], true);
                		PhaseController.configure(Phase.twilightPhase, times[6], times[7], true);
                		// The last window wraps from the final dusk step back to civil dawn, which
                		// closes the ring of eight phases.
                		PhaseController.configure(Phase.noonPhase, times[7], times[0], true);

                    }
                }
            }
        }
	}
	
	protected void applyVegetation(SharedPreferences preferences, boolean lockedTime, boolean force)
	{
		if (!this.isReady())
		{
			return;
		}
		
		// Compares the time mode string, not the phase, so switching from "day" to "night" forces
		// a refresh.
		String timeOfDay = m_timeOfDay;
		
		boolean grass = preferences.getBoolean("grass", true);
		
		boolean refresh = false;
		String key;
		
		// A refresh is needed on force, on the first call, on a change of mode, on a phase change
		// in the automatic modes, or on a change of the grass setting.
		if (force || m_cachedTimeOfDay == null || !m_cachedTimeOfDay.equals(timeOfDay) ||
			(!lockedTime && PhaseController.isChanged()) ||
			grass != m_grassEnabled)
		{
			refresh = true;
		}
		
		if (refresh)
		{
			m_cachedTimeOfDay = timeOfDay;
			m_grassEnabled = grass;
			
			final SceneObject bgLayer1 = findObject("FarBackground");
			if (bgLayer1 != null)
			{
				bgLayer1.configure(timeOfDay, lockedTime);
			}
			
			final SceneObject bgLayer2 = findObject("MiddleBackground");
			if (bgLayer2 != null)
			{
				// The middle background gets no mode string, only the lock flag. The near
				// background gets the grass flag in that position instead.
				bgLayer2.configure(null, lockedTime);
			}
			
			final SceneObject bgLayer3 = findObject("NearBackground");
			if (bgLayer3 != null)
			{
				bgLayer3.configure(null, m_grassEnabled);
			}
			
			final SceneObject moon = findObject("Moon");
			if (moon != null)
			{
				moon.configure(timeOfDay, lockedTime);
			}
			
			final SceneObject sun = findObject("Sun");
			if (sun != null)
			{
				sun.configure(timeOfDay, lockedTime);
			}
			
			for (int i = 0; i < 3; i++)
			{
				SceneObject cloud = findObject("LargeCloud" + (i + 1));
				if (cloud != null)
				{
					cloud.configure(timeOfDay, lockedTime);
				}
			}
			updateSmallClouds(lockedTime);
		}
		
		String tree = preferences.getString("tree", "acacia");
		
		// A refresh also reapplies the tree, so the leaf emitter is restarted whenever the time
		// changes as well.
		if (refresh || this.m_cachedTreeType == null || !this.m_cachedTreeType.equals(tree))
		{
			this.m_cachedTreeType = tree;
			
			final SceneObject trunk = findObject("Tree");
			if (trunk != null)
			{
				trunk.configure(this.m_cachedTreeType, lockedTime);
			}
			
			if (this.m_cachedTreeType.equals("sakura"))
			{
				// Sakura uses its own texture with false and 0, while every other tree uses the
				// default leaf texture with true and 6.
				m_leaves.setTexture("Objects/Leaves/sakura_leaf", false, 0);
			}
			else
			{
				m_leaves.setTexture("Objects/Leaves/leaf", true, 6);
			}
			// Restarts the emitter so that leaves already falling do not keep the old texture.
			m_leaves.restart();
		}
		
		boolean garden = preferences.getBoolean("garden", false);
		boolean grdSpringPond = preferences.getBoolean("garden_spring_pond", false);
		boolean grdFlowerBed = preferences.getBoolean("garden_flower_bed", false);
		
		boolean cottage = preferences.getBoolean("cottage", false);
		boolean ctgBonsai = preferences.getBoolean("cottage_bonsai", false);
		boolean ctgEagleStatue = preferences.getBoolean("cottage_eagle_statue", false);
		
		boolean japanese = preferences.getBoolean("japanese_gazebo", false);
		boolean japRockTrees = preferences.getBoolean("japanese_trees", false);
		boolean japShrubberies = preferences.getBoolean("japanese_shrubbery", false);
		
		final SceneObject gdn = findObject("Garden");
		final SceneObject ctg = findObject("Cottage");
		final SceneObject japan = findObject("Japanese");
		
		// A group counts as on if any of its three switches is set. Its key records all three
		// switches, so toggling just a pond or statue still reconfigures the group.
		if (garden || grdSpringPond || grdFlowerBed)
		{
			key = Boolean.toString(garden) + "|" +
				Boolean.toString(grdSpringPond) + "|" +
				Boolean.toString(grdFlowerBed);
			
			if (refresh || !this.m_cachedGarden.equals(key))
			{
			    this.m_cachedGarden = key;
				// Blanks the other groups' keys so that, if one of them is selected later, its
				// block sees a change and reconfigures.
				this.m_cachedCottage = "";
				this.m_cachedJapanese = "";
				if (ctg != null)
				{
					// Hides and unloads the other groups before showing this one, so only one
					// group is drawn.
					ctg.visible = false;
					ctg.unload();
				}
				if (japan != null)
				{
					japan.visible = false;
					japan.unload();
				}
				
				if (gdn != null)
				{
					gdn.visible = true;
					gdn.configure(this.m_cachedGarden, lockedTime);
					// Set only when the object exists. render uses this name to decide which
					// object the fireflies and leaves surround.
					this.m_currentVegetation = "Garden";
				}
			}
		}
		
		// The blocks run in the order garden, cottage, Japanese. When several groups are on, the
		// last one to run is left visible, and because each block blanks the others' keys, each of
		// them reconfigures on every call.
		if (cottage || ctgBonsai || ctgEagleStatue)
		{
			key = Boolean.toString(cottage) + "|" +
				Boolean.toString(ctgBonsai) + "|" +
				Boolean.toString(ctgEagleStatue);
			
			if (refresh || !this.m_cachedCottage.equals(key))
			{
			    this.m_cachedCottage = key;
				this.m_cachedGarden = "";
				this.m_cachedJapanese = "";
				if (gdn != null)
				{
					gdn.visible = false;
					gdn.unload();
				}
				if (japan != null)
				{
					japan.visible = false;
					japan.unload();
				}
				
				if (ctg != null)
				{
					ctg.visible = true;
					ctg.configure(this.m_cachedCottage, lockedTime);
					this.m_currentVegetation = "Cottage";
				}
			}
		}
		
		if (japanese || japRockTrees || japShrubberies)
		{
			key = Boolean.toString(japanese) + "|" +
				Boolean.toString(japRockTrees) + "|" +
				Boolean.toString(japShrubberies);
			
			if (refresh || !this.m_cachedJapanese.equals(key))
			{
			    this.m_cachedJapanese = key;
				this.m_cachedGarden = "";
				this.m_cachedCottage = "";
				if (ctg != null)
				{
					ctg.visible = false;
					ctg.unload();
				}
				if (gdn != null)
				{
					gdn.visible = false;
					gdn.unload();
				}
				
				if (japan != null)
				{
					japan.visible = true;
					japan.configure(this.m_cachedJapanese, lockedTime);
					this.m_currentVegetation = "Japanese";
				}
			}
		}
		
		// When no switch in any group is on, all three groups are hidden and unloaded, and the
		// fireflies and leaves attach to "Tree" again.
		if (!garden && !grdSpringPond && !grdFlowerBed)
		{
			if (!cottage && !ctgBonsai && !ctgEagleStatue)
			{
				if (!japanese && !japRockTrees && !japShrubberies)
				{
					this.m_cachedGarden = "";
					this.m_cachedCottage = "";
					this.m_cachedJapanese = "";
					if (gdn != null)
					{
						gdn.visible = false;
						gdn.unload();
					}
					if (ctg != null)
					{
						ctg.visible = false;
						ctg.unload();
					}
					if (japan != null)
					{
						japan.visible = false;
						japan.unload();
					}
					this.m_currentVegetation = "Tree";
				}
			}
		}
		
		new NativeGLThread(getHostView().getContext(), 257).start();
	}
	
	/**
	 * Render all the objects.
	 */
	@Override
	public boolean render()
	{
		// Returns false when released, and also when the objects are not yet loaded, in which case
		// no frame was drawn.
		if (!this.isReady())
		{
			return false;
		}
		
		if (m_sceneObjects.isLoaded())
		{
			// Advances animation and runs the update tasks before any object is drawn.
			updateFrame();
			
			boolean animated = false;
			
			// Parallax runs only when the gyro preference is on, the sensor is active and a
			// display has been fetched in applyPreferences.
			if (m_sensorGyroEnabled && GyroSensor.isActive() && m_display != null)
			{
				animated = true;
			}
			
			// Render each object.
			for (SceneObject sceneObject : m_sceneObjects)
			{
				if (sceneObject != null && sceneObject.visible)
				{
					if (animated)
					{
						float depth = sceneObject.getDepth();
						Vector2 tilt = computeParallax(depth);
						// Sets the offset from the object's own depth, so nearer layers shift by a
						// different amount than far ones.
						sceneObject.setOffset(tilt.x, tilt.y);
					}
					// The current vegetation object is drawn between the two firefly passes, so
					// fireflies appear both behind and in front of it.
					if (sceneObject.getName().equals(m_currentVegetation))
					{
						// Fireflies behind and in front of the vegetation.
						if (m_fireflies != null)
						{
							m_fireflies.setDrift(animated, m_display.getRotation(), m_isTablet);
							// Draws the fireflies whose depth is below -28, the ones behind the
							// vegetation.
							m_fireflies.drawRange(Float.NEGATIVE_INFINITY, -28f);
						}
						sceneObject.draw();
						if (m_fireflies != null)
						{
							m_fireflies.drawRange(-28f, Float.POSITIVE_INFINITY);
						}
						if (m_leaves != null && m_leavesEnabled)
						{
							if (animated)
							{
								float depth = m_leaves.getDepth();
								Vector2 tilt = computeParallax(depth);
								// Uses addOffset here, unlike setOffset for the scene objects.
								m_leaves.addOffset(tilt.x, tilt.y);
							}

							m_leaves.setBrightness(m_brightness);
							// The leaves are updated and drawn right after the vegetation, so they
							// appear in front of it but behind any objects later in the list.
							m_leaves.update();
						}
					}
					else
					{					
						sceneObject.draw();
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Add an object to container
	 * 
	 * @param obj
	 */
	protected void addSceneObject(SceneObject obj)
	{
		// The object and its update task are added together. removeSceneObject and release undo
		// both.
		m_sceneObjects.add(obj);
		m_taskList.add(new UpdateTask(obj));
	}
	
	/**
	 * Check if the scene container exists
	 * 
	 * @return boolean
	 */
	protected boolean isReady()
	{
		// Stays true from construction until release(true) sets the list to null.
		return m_sceneObjects != null;
	}
	
	/**
	 * Loads lazily and caches the program in slot 2. The getters for slots 3 to 7 below follow the
	 * same pattern, and each one pairs the shared multi-texture vertex shader with a different
	 * fragment shader.
	 */
	protected int getMultiTexShader(Context context)
	{
		if (m_shaderPrograms[2] == -1)
		{
			m_shaderPrograms[2] = ShaderLoader.loadProgram(context, R.raw.multi_tex_vs,
					R.raw.multi_tex_fs);
		}
		return m_shaderPrograms[2];
	}
	
	protected int getOpacityShader(Context context)
	{
		if (m_shaderPrograms[3] == -1)
		{
			m_shaderPrograms[3] = ShaderLoader.loadProgram(context, R.raw.multi_tex_vs,
					R.raw.multi_tex_opacity_fs);
		}
		return m_shaderPrograms[3];
	}
	
	/**
	 * Update frame (animation)
	 */
	protected void updateFrame()
	{
		// Taken once per frame, so every UpdateTask in this frame gets the same timestamp.
		long currentTime = SystemClock.uptimeMillis();
		boolean allowChanges = false;

        // Location tracking only matters in the automatic modes, and it needs both a running
        // locator and a fix.
        if (!m_lockedTimeOfDay)
        {
	        if (SolarLocator.isRunning())
	        {
	            if (SolarLocator.hasFix())
	            {
	                if ((SolarLocator.getSunrise() != null) && (SolarLocator.getCivilDawn() != null))
	                {
	                    if ((SolarLocator.getSunset() != null) && (SolarLocator.getCivilDusk() != null))
	                    {
		                	updateSunTimesFromLocation();
	
				            final SceneObject sun = findObject("Sun");
			            	if (sun != null)
			            	{
				                sun.configure(m_timeOfDay, m_lockedTimeOfDay);
			            	}
	                    }
	                    else
	                    {
							// With sunrise and civil dawn known but sunset or civil dusk missing,
							// the dusk window is reduced to 00:00–00:00 and duskPhase is set as
							// current.
							PhaseController.configure(Phase.duskPhase, new TimeOfDay(0, 0), new TimeOfDay(0, 0), true);
							if (!PhaseController.getCurrent().equals(Phase.duskPhase))
							{
					            PhaseController.setCurrent(Phase.duskPhase);
							}
	                    }
	                }
	                else
	                {
						// If sunrise or civil dawn is missing, the noon window is reduced to
						// 00:00–00:00 and noonPhase is set as current.
						PhaseController.configure(Phase.noonPhase, new TimeOfDay(0, 0), new TimeOfDay(0, 0), true);
						if (!PhaseController.getCurrent().equals(Phase.noonPhase))
						{
				            PhaseController.setCurrent(Phase.noonPhase);
						}
	                }
	            }
	        }
        }

		if (!m_lockedTimeOfDay)
		{
			// allowChanges is true only on frames where a phase boundary was crossed, and it is
			// passed to every update task below.
			if (PhaseController.advanceIfDue(0L))
			{
				allowChanges = true;
			}
            if (m_fireflies != null && m_enableFirefly)
            {
                // Uses the same phase rule as applyPreferences for the automatic modes, so
                // fireflies switch on and off as phases change without waiting for a preference
                // change.
                if (PhaseController.getCurrent().equals(Phase.eveningPhase) ||
                    PhaseController.getCurrent().equals(Phase.duskPhase) ||
                    PhaseController.getCurrent().equals(Phase.dayPhase))
                {
                    m_fireflies.stop();
                }
                else
                {
                    m_fireflies.start();
                }
            }
		}
		
		// Advances the shared cycle timer at the speed set from the wind preference.
		CycleTimer.advance();
		
		// Update cyclic textures.
		ItemScroller.update("large_clouds", this);
		// The names here must match the ones given to ItemScroller.create in addLargeClouds and
		// addSmallClouds.
		ItemScroller.update("small_clouds1", this);
		ItemScroller.update("small_clouds2", this);
		
		if (m_fireflies != null)
		{
			m_fireflies.update();
		}
		
		((SunSprite) findObject("Sun")).setHighPosition(m_sensorGyroEnabled);
        
        ((MiddleBackgroundLayer) findObject("MiddleBackground")).setBrightness(m_brightness);
        ((TreeSprite) findObject("Tree")).setBrightness(m_brightness);
        // Brightness goes only to a group that is currently visible, so hidden and unloaded groups
        // are not touched.
        final SceneObject garden = findObject("Garden");
        if (garden.visible)
        {
            ((GardenScene) garden).setBrightness(m_brightness);
        }
        final SceneObject cottage = findObject("Cottage");
        if (cottage.visible)
        {
            ((CottageScene) cottage).setBrightness(m_brightness);
        }
        final SceneObject japan = findObject("Japanese");
        if (japan.visible)
        {
            ((JapaneseLayer) japan).setBrightness(m_brightness);
        }

		// Run parallel update tasks.
		for (UpdateTask task : m_taskList)
		{
			// Sets the flags before the run, because all the tasks start together in invokeAll.
			task.setAllowChanges(allowChanges);
			task.setTime(currentTime);
		}

		try
		{
			// invokeAll blocks until every task finishes, so all updates are done before render
			// starts drawing. If the wait is interrupted, the frame carries on.
			m_threadPool.invokeAll(m_taskList);
		}
		catch (InterruptedException ie)
		{
			// Ignore
		}
	}
	
	/**
	 * Stores the last moon scale applied. Its starting value of 1.0 equals the default "moon_size"
	 * of 100, scaled by .01.
	 */
	private float m_moonSize = 1.0f;
	/**
	 * Stores the last grass setting. When the preference differs from it, applyVegetation
	 * refreshes.
	 */
	private boolean m_grassEnabled = true;
	
	protected void updateSunTimes(SharedPreferences prefs)
	{
		// Each preference time is parsed with the given hour and minute as a fallback.
		final TimeOfDay dawnStart = TimeOfDay.parse(prefs.getString("dawn_time", "08:00"), 8, 0);
		final TimeOfDay dawnEnd = TimeOfDay.parse(prefs.getString("day_time", "10:00"), 10, 0);
		final TimeOfDay duskStart = TimeOfDay.parse(prefs.getString("dusk_time", "20:00"), 20, 0);
		final TimeOfDay duskEnd = TimeOfDay.parse(prefs.getString("night_time", "22:00"), 22, 0);
		// The dawn and dusk transitions are each split into three equal steps. With the defaults,
		// 08:00–10:00 and 20:00–22:00 give steps of 40 minutes, which reproduces the fixed ring
		// set in initScene.
		final long dawnDuration = TimeOfDay.differenceMillis(dawnEnd, dawnStart);
		final long duskDuration = TimeOfDay.differenceMillis(duskEnd, duskStart);

		TimeOfDay[] times = new TimeOfDay[8];

		times[0] = new TimeOfDay(dawnStart);
		times[1] = new TimeOfDay(dawnStart).addMillis(dawnDuration / 3);
		times[2] = new TimeOfDay(times[1]).addMillis(dawnDuration / 3);
		times[3] = new TimeOfDay(times[2]).addMillis(dawnDuration / 3);
		// Unlike the location version, the dusk steps start at the dusk preference time itself,
		// not one step before it.
		times[4] = new TimeOfDay(duskStart);
		times[5] = new TimeOfDay(duskStart).addMillis(duskDuration / 3);
		times[6] = new TimeOfDay(times[5]).addMillis(duskDuration / 3);
		times[7] = new TimeOfDay(times[6]).addMillis(duskDuration / 3);

        PhaseController.configure(Phase.nightPhase, times[0], times[1], true);
		PhaseController.configure(Phase.sunsetPhase, times[1], times[2], true);
		PhaseController.configure(Phase.eveningPhase, times[2], times[3], true);
		PhaseController.configure(Phase.duskPhase, times[3], times[4], true);
		PhaseController.configure(Phase.dayPhase, times[4], times[5], true);
		PhaseController.configure(Phase.morningPhase, times[5], times[6], true);
		PhaseController.configure(Phase.twilightPhase, times[6], times[7], true);
		// The last window wraps from the end of dusk back to the start of dawn, which closes the
		// ring.
		PhaseController.configure(Phase.noonPhase, times[7], times[0], true);
	}
	
	protected int getHueColorShader(Context context)
	{
		if (m_shaderPrograms[4] == -1)
		{
			m_shaderPrograms[4] = ShaderLoader.loadProgram(context, R.raw.multi_tex_vs,
					R.raw.multi_tex_hue_color_fs);
		}
		return m_shaderPrograms[4];
	}
	
	protected int getHueOpacityShader(Context context)
	{
		if (m_shaderPrograms[5] == -1)
		{
			m_shaderPrograms[5] = ShaderLoader.loadProgram(context, R.raw.multi_tex_vs,
					R.raw.multi_tex_hue_color_opacity_fs);
		}
		return m_shaderPrograms[5];
	}
	
	protected int getBlendShader(Context context)
	{
		if (m_shaderPrograms[7] == -1)
		{
			m_shaderPrograms[7] = ShaderLoader.loadProgram(context, R.raw.multi_tex_vs,
					R.raw.two_tex_blend_fs);
		}
		return m_shaderPrograms[7];
	}
	
	protected int getFireflyShader(Context context)
	{
		if (m_shaderPrograms[6] == -1)
		{
			m_shaderPrograms[6] = ShaderLoader.loadProgram(context, R.raw.multi_tex_vs,
					R.raw.firefly_fs);
		}
		return m_shaderPrograms[6];
	}
	
}
