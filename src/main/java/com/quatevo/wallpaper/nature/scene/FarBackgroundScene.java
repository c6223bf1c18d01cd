/*
 * Renders the far sky as one large StaticSprite in one of two modes. In static mode, configure
 * loads one named sky texture and uses the static program. In cycling mode, it loads the current
 * and next sky textures on units 0 and 1 and uses the blend program during time-based phases, and
 * applyUniforms passes phase progress as transitionFactor. update switches back to one texture and
 * the static program when a phase is not time-based. The constructor registers a texture pair for
 * each phase with PhaseController, which later supplies the sky textures.
 */
package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.Scene;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.nature.sprites.StaticSprite;
import com.quatevo.wallpaper.nature.steering.phase.Phase;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

public class FarBackgroundScene extends Scene
{
	/**
	 * staticProgram draws a single texture; blendProgram is used with both units during time-based
	 * phases.
	 */
	private int staticProgram, blendProgram;
    /**
     * True for a fixed sky chosen by name; false makes the sky follow the phase cycle.
     */
    private boolean staticSky = true;

	public FarBackgroundScene(RenderContext context, int staticProgram, int blendProgram, boolean highQuality) {
        // Starts with program 0; the end of the constructor sets the real program.
        super(0);

		// The single sprite is 640 units square in high quality and 400 otherwise.
		addSprite(context, "main", highQuality ? 640.0f : 400.0f, highQuality ? 640.0f : 400.0f);
		placeSprite(lastSprite(), RelativePosition.RightOf, null);
        setZ(-100.0f);

        this.staticProgram = staticProgram;
        this.blendProgram = blendProgram;

        // Each phase gets a (current, next) texture pair, and phases listed together share one.
        // For example, sunsetPhase and eveningPhase both use far_sky_sunrise then far_sky_day.
        PhaseController.registerSkyTextures(Phase.sunsetPhase, "Background/far_sky_sunrise.pkm", "Background/far_sky_day.pkm");
        PhaseController.registerSkyTextures(Phase.eveningPhase, "Background/far_sky_sunrise.pkm", "Background/far_sky_day.pkm");
        PhaseController.registerSkyTextures(Phase.duskPhase, "Background/far_sky_day.pkm", "Background/far_sky_sunset.pkm");
        PhaseController.registerSkyTextures(Phase.dayPhase, "Background/far_sky_day.pkm", "Background/far_sky_sunset.pkm");
        PhaseController.registerSkyTextures(Phase.morningPhase, "Background/far_sky_sunset.pkm", "Background/far_sky_night.pkm");
        PhaseController.registerSkyTextures(Phase.twilightPhase, "Background/far_sky_sunset.pkm", "Background/far_sky_night.pkm");
        PhaseController.registerSkyTextures(Phase.noonPhase, "Background/far_sky_night.pkm", "Background/far_sky_sunrise.pkm");
        PhaseController.registerSkyTextures(Phase.nightPhase, "Background/far_sky_night.pkm", "Background/far_sky_sunrise.pkm");

        // Starts on the static program; configure then picks the program for the chosen mode.
        setProgram(staticProgram);
    }

    @Override
    protected Sprite createSprite(RenderContext context, float width, float height) { return new StaticSprite(context, width, height); }

	@Override
	public void update(long time, boolean allowChanges) {
        // Acts only in cycling mode and only when changes are allowed, as after a phase change.
        if(!staticSky && allowChanges) {
            if(!PhaseController.getCurrent().isTimeBased()) {
                // A phase that is not time-based shows one texture: unit 1 off, frame 0, static
                // program.
                getSprite("main").enableTexture(1, false);
                setTextureFrame("main", 0);
                // Loads only the texture returned by getNextSkyTexture as the sprite's single
                // texture.
                setSpriteTextures("main", new String[]{ PhaseController.getNextSkyTexture() });
                setProgram(staticProgram);
            } else {
                // Time-based phases turn unit 1 back on and switch to the blend program; no
                // textures are reloaded here.
                getSprite("main").enableTexture(1, true);
                setProgram(blendProgram);
            }
        }
	}

    @Override
    protected void applyUniforms(String spriteName)
    {
		// transitionFactor is set only for a cycling sky in a time-based phase; otherwise this
		// method sets no uniform.
		if(!staticSky && PhaseController.getCurrent().isTimeBased())
			setFloat("transitionFactor", PhaseController.getProgress(0));
    }

	@Override
	public void configure(String skyName, boolean staticSky)
	{
        this.staticSky = staticSky;
        if(staticSky) {
            // For example, skyName "night" loads Background/far_sky_night.pkm.
            setSpriteTextures("main", new String[] { "Background/far_sky_" + skyName + ".pkm" });
            setProgram(staticProgram);
            getSprite("main").bindTextureToUnit(0, 0);
        }
        else {
            // Current and next sky textures are loaded in that order, matching units 0 and 1 bound
            // below.
            setSpriteTextures("main", PhaseController.getSkyTexture(), PhaseController.getNextSkyTexture());
            setProgram(blendProgram);
            getSprite("main").bindTextureToUnit(0, 0);
            getSprite("main").bindTextureToUnit(1, 1);

            // The second unit is enabled only for time-based phases; otherwise the static program
            // is used.
            if(PhaseController.getCurrent().isTimeBased())
                getSprite("main").enableTexture(1, true);
            else {
                setProgram(staticProgram);
                getSprite("main").enableTexture(1, false);
            }
        }
	}

	/**
	 * Convenience method, returns specified child sprite.
	 */
	@Override
	public Sprite lookupSprite(String name)
	{
		return getSprite(name);
	}

	/**
	 * Convenience method, returns specified child sprite.
	 */
	public StaticSprite getSprite(String name)
	{
		// The cast holds because createSprite makes every sprite a StaticSprite.
		return (StaticSprite)super.lookupSprite(name);
	}

	@Override
	public void draw()
	{
		if(getActiveProgram() != getProgram())
			GLES20.glUseProgram(getProgram());
		// Zero offset, unlike the quality-dependent offsets of the object scenes.
		setOffset(0.0f, 0.0f);
		super.draw();
	}

	@Override
	public String getName(){ return "FarBackground"; }
}
