/*
 * Builds a scene of multi-texture sprites for the cottage, its night overlays, bonsai and eagle
 * parts, with sizes and positions chosen by a quality flag. configure parses a pipe-separated
 * config to show or hide each group, assign texture pairs and bind units 0 and 1 on visible
 * sprites. When live colour is off, update caches a hue blended between the current and next phase
 * colours by phase progress. applyUniforms then sets brightness, hue and opacity per sprite, and
 * night overlays fade with the phase. draw selects the program and the quality-dependent offset
 * before the base draw.
 */
package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.wallpaper.MultiTextureSprite;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.Scene;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.nature.steering.phase.Phase;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

public class CottageScene extends Scene
{
	/**
	 * When true, applyUniforms reads the current phase colour on each call; when false, it uses
	 * the hue that update caches.
	 */
	private boolean liveColor = true;
	/**
	 * RGB hue cached by update while liveColor is false; it holds zeros until update first runs in
	 * that mode.
	 */
	private float[] hueColor = new float[3];
	/**
	 * Sent as the brightness uniform for every sprite; changed through setBrightness, default 1.
	 */
	private float brightness = 1.0f;
	private boolean highQuality;

	public CottageScene(RenderContext context, int programId, boolean highQuality)
	{
		super(programId);

		this.highQuality = highQuality;
		// High quality uses larger sprites: 30 units square instead of 17 for the cottage and
		// bonsai parts.
		float size = highQuality ? 30.0f : 17.0f;

		addSprite(context, "cottage1", size, size);
		placeSprite(lastSprite(), RelativePosition.RightOf, null);
        // Depths are small steps just above -28: cottage +0.002, night overlays +0.003, bonsai
        // +0.004, eagle +0.005, which gives a fixed order among layers at almost the same depth.
        setZ(lastSprite(), -28.0f + 0.002f);
		addSprite(context, "cottage2", size, size);
		placeSprite(lastSprite(), RelativePosition.RightOf, "cottage1");
        setZ(lastSprite(), -28.0f + 0.002f);

        // Night versions sit on top of the day sprites
		addSprite(context, "cottage1_night", size, size);
		// A zero offset anchors cottage1_night exactly on cottage1, so only its depth and opacity
		// differ.
		placeSprite(lastSprite(), ScrollItem.zero(), "cottage1");
        setZ(lastSprite(), -28.0f + 0.003f);
		addSprite(context, "cottage2_night", size, size);
		placeSprite(lastSprite(), RelativePosition.RightOf, "cottage1_night");
        setZ(lastSprite(), -28.0f + 0.003f);

		size = highQuality ? 30.0f : 17.0f;
		addSprite(context, "bonsai1", size, size);
		// bonsai1 is anchored to cottage1 with a y shift of -0.05 in high quality and none
		// otherwise.
		placeSprite(lastSprite(), highQuality ? new ScrollItem(0.0f, -0.05f) : new ScrollItem(0.0f, 0.0f), "cottage1");
        setZ(lastSprite(), -28.0f + 0.004f);
		addSprite(context, "bonsai2", size, size);
		placeSprite(lastSprite(), RelativePosition.RightOf, "cottage1");
        setZ(lastSprite(), -28.0f + 0.004f);

		size = highQuality ? 26.0f : 15.0f;
		addSprite(context, "eagle", size, size);
		// The eagle offset from cottage1 is (40.3, -4.0) in high quality and (23.0, -2.2)
		// otherwise, roughly the same 30:17 ratio as the sprite sizes.
		placeSprite(lastSprite(), highQuality ? new ScrollItem(40.3f, -4.0f) : new ScrollItem(23.0f, -2.2f), "cottage1");
        setZ(lastSprite(), -28.0f + 0.005f);
	}

    @Override
    protected Sprite createSprite(RenderContext context, float width, float height) { return new MultiTextureSprite(context, width, height); }

	@Override
	public void update(long time, boolean allowChanges) {
		// Only the cached hue is maintained; in live mode applyUniforms reads the colour directly,
		// so update does nothing.
		if(!liveColor) {
			if(!PhaseController.getCurrent().isTimeBased()) {
				float[] color = PhaseController.getCurrentColors();
				for(int i = 0; i < 3; i++)
					hueColor[i] = color[i];
			} else {
				// Linear blend by progress t: with current red 1.0, next red 0.2 and t 0.25, red
				// becomes 1.0*0.75 + 0.2*0.25 = 0.8.
				float t = PhaseController.getProgress(0);
				float[] current = PhaseController.getCurrentColors();
				float[] next = PhaseController.getColors(PhaseController.getCurrent().next());
				for(int i = 0; i < 3; i++)
					hueColor[i] = current[i] * (1.0f - t) + next[i] * t;
			}
		}
	}

    @Override
    protected void applyUniforms(String spriteName)
    {
        setFloat("brightness", brightness);
        // Night overlays are not tinted. Their hue is white and only their opacity depends on the
        // phase.
        if(spriteName.contains("night")) {
            setVec3("hueColor", 1.0f, 1.0f, 1.0f);
            // Opacity is 1 in noonPhase, equal to progress in twilightPhase, 1 minus progress in
            // nightPhase and 0 in any other phase. For example, progress 0.3 gives 0.3 in twilight
            // and 0.7 in night.
            if(PhaseController.getCurrent().equals(Phase.noonPhase))
                setFloat("opacity", 1.0f);
            else if(PhaseController.getCurrent().equals(Phase.twilightPhase))
                setFloat("opacity", PhaseController.getProgress(0));
            else if(PhaseController.getCurrent().equals(Phase.nightPhase))
                setFloat("opacity", 1.0f - PhaseController.getProgress(0));
            else
                setFloat("opacity", 0.0f);
        }
        else {
            // Non-night sprites are fully opaque and take either the live phase colour or the
            // cached blend.
            setFloat("opacity", 1.0f);
            if (liveColor) {
                float[] color = PhaseController.getCurrentColors();
                setVec3("hueColor", color[0], color[1], color[2]);
            } else
                setVec3("hueColor", hueColor[0], hueColor[1], hueColor[2]);
        }
    }

	@Override
	public void configure(String config, boolean liveColor)
	{
		this.liveColor = liveColor;

		// Config holds three booleans split on '|', e.g. "true|false|true" shows the cottage and
		// eagle and hides the bonsai. Any text other than "true" (case ignored) counts as false,
		// and fewer than three fields, including trailing empty ones that split drops, throws
		// ArrayIndexOutOfBoundsException.
		String[] components = config.split("\\|");
		boolean showCottage = Boolean.parseBoolean(components[0]);
		boolean showBonsai = Boolean.parseBoolean(components[1]);
		boolean showEagle = Boolean.parseBoolean(components[2]);

		// Textures are assigned only to groups being shown; hidden groups keep whatever textures
		// they already had.
		if(showCottage) {
			getSprite("cottage1").setVisible(true);
			getSprite("cottage2").setVisible(true);
			getSprite("cottage1_night").setVisible(true);
			getSprite("cottage2_night").setVisible(true);
			setSpriteTextures("cottage1", "Objects/Cottage/cottage_p1.pkm", "Objects/Cottage/cottage_p1_alpha.pkm");
			setSpriteTextures("cottage2", "Objects/Cottage/cottage_p2.pkm", "Objects/Cottage/cottage_p2_alpha.pkm");
			setSpriteTextures("cottage1_night", "Objects/Cottage/cottage_night_p1.pkm", "Objects/Cottage/cottage_night_p1_alpha.pkm");
			setSpriteTextures("cottage2_night", "Objects/Cottage/cottage_night_p2.pkm", "Objects/Cottage/cottage_night_p2_alpha.pkm");
		} else {
			getSprite("cottage1").setVisible(false);
			getSprite("cottage2").setVisible(false);
			getSprite("cottage1_night").setVisible(false);
			getSprite("cottage2_night").setVisible(false);
		}

		if(showBonsai) {
			getSprite("bonsai1").setVisible(true);
			getSprite("bonsai2").setVisible(true);
			setSpriteTextures("bonsai1", "Objects/Cottage/cottage_bonsai_p1.pkm", "Objects/Cottage/cottage_bonsai_p1_alpha.pkm");
			setSpriteTextures("bonsai2", "Objects/Cottage/cottage_bonsai_p2.pkm", "Objects/Cottage/cottage_bonsai_p2_alpha.pkm");
		} else {
			getSprite("bonsai1").setVisible(false);
			getSprite("bonsai2").setVisible(false);
		}

		if(showEagle) {
			getSprite("eagle").setVisible(true);
			setSpriteTextures("eagle", "Objects/Cottage/cottage_eagle_statue.pkm", "Objects/Cottage/cottage_eagle_statue_alpha.pkm");
		} else {
			getSprite("eagle").setVisible(false);
		}

		// Runs after the textures are assigned and binds the first and second texture of each pair
		// to units 0 and 1, only on visible sprites.
		for(int i = 0; i < getSpriteCount(); i++) {
			String spriteName = getSpriteName(i);
			if(getSprite(spriteName).isVisible()) {
				getSprite(spriteName).bindTextureToUnit(0, 0);
				getSprite(spriteName).bindTextureToUnit(1, 1);
			}
		}
	}

	/**
	 * Stored as given and used on the next applyUniforms call.
	 */
	public void setBrightness(float value)
	{
		brightness = value;
	}

	/**
	 * Convenience method, returns specified child sprite.
	 */
	@Override
	public Sprite lookupSprite(String name)
	{
		// Delegates to getSprite, which calls the base lookup, so this override does not recurse.
		return getSprite(name);
	}

	/**
	 * Convenience method, returns specified child sprite.
	 */
	public MultiTextureSprite getSprite(String name)
	{
		// The cast holds because createSprite makes every sprite a MultiTextureSprite.
		return (MultiTextureSprite)super.lookupSprite(name);
	}

	@Override
	public void draw()
	{
		// Calls glUseProgram only when a different program is active, which avoids a redundant
		// switch.
		if(getActiveProgram() != getProgram())
			GLES20.glUseProgram(getProgram());
		// Offset is (-3.4, -12.0) in high quality and (-2.0, -16.0) otherwise; it is set on every
		// draw before the base draw.
		setOffset(highQuality ? -3.4f : -2.0f, highQuality ? -12.0f : -16.0f);
		super.draw();
	}

	@Override
	public String getName(){ return "Cottage"; }
}
