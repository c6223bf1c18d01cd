/*
 * Builds a scene of multi-texture sprites for the garden trees, a pond and a flower bed, with
 * sizes and positions chosen by a quality flag. configure parses a pipe-separated config to show
 * or hide each group, assign texture pairs and bind units 0 and 1 on visible sprites. When live
 * colour is off, update caches a hue blended between the current and next phase colours by phase
 * progress. applyUniforms gives every sprite the same brightness and hue. draw selects the program
 * and the quality-dependent offset before the base draw.
 */
package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.wallpaper.MultiTextureSprite;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.Scene;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

public class GardenScene extends Scene
{
	/**
	 * When true, applyUniforms reads the current phase colour on each call; when false, it uses
	 * the hue cached by update.
	 */
	private boolean liveColor = true;
	/**
	 * RGB hue cached by update while liveColor is false; it holds zeros until update first runs in
	 * that mode.
	 */
	private float[] hueColor = new float[3];
	private float brightness = 1.0f;
    private boolean highQuality;

    public GardenScene(RenderContext context, int programId, boolean highQuality) {
		super(programId);

        this.highQuality = highQuality;
		// High quality uses 30-unit sprites for the garden and pond parts; otherwise they are 17
		// units.
		float size = highQuality ? 30.0f : 17.0f;

		addSprite(context, "garden1", size, size);
		placeSprite(lastSprite(), RelativePosition.RightOf, null);
        // Depths step up from just above -28: garden +0.002, pond +0.003, flower bed +0.004, which
        // fixes their order.
        setZ(lastSprite(), -28.0f + 0.002f);
		addSprite(context, "garden2", size, size);
		placeSprite(lastSprite(), RelativePosition.RightOf, "garden1");
        setZ(lastSprite(), -28.0f + 0.002f);

		size = highQuality ? 30.0f : 17.0f;
		addSprite(context, "pond1", size, size);
		// pond1 is anchored to garden1 with a y shift of -0.05 in high quality and none otherwise.
		placeSprite(lastSprite(), highQuality ? new ScrollItem(0.0f, -0.05f) : new ScrollItem(0.0f, 0.0f), "garden1");
        setZ(lastSprite(), -28.0f + 0.003f);
		addSprite(context, "pond2", size, size);
		placeSprite(lastSprite(), RelativePosition.RightOf, "pond1");
        setZ(lastSprite(), -28.0f + 0.003f);

		// The flower bed is smaller: 12.5 units in high quality, 7 otherwise.
		size = highQuality ? 12.5f : 7.0f;
		addSprite(context, "flowerBed", size, size);
		// Offset from garden1 is (40.0, -8.5) in high quality and (19.0, -4.5) otherwise.
		placeSprite(lastSprite(), highQuality ? new ScrollItem(40.0f, -8.5f) : new ScrollItem(19.0f, -4.5f), "garden1");
        setZ(lastSprite(), -28.0f + 0.004f);
    }

    /**
     * Makes each sprite a MultiTextureSprite, which the cast in getSprite relies on.
     */
    @Override
    protected Sprite createSprite(RenderContext context, float width, float height) { return new MultiTextureSprite(context, width, height); }

	@Override
	public void update(long time, boolean allowChanges) {
		// In live mode applyUniforms reads the colour directly, so update only maintains the
		// cached hue.
		if(!liveColor) {
			if(!PhaseController.getCurrent().isTimeBased()) {
				float[] color = PhaseController.getCurrentColors();
				for(int i = 0; i < 3; i++)
					hueColor[i] = color[i];
			} else {
				// Linear blend by progress t: with current green 0.6, next green 0.2 and t 0.5,
				// green becomes 0.3 + 0.1 = 0.4.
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
        // spriteName is not used; every sprite gets the same brightness and hue, and no opacity is
        // set.
        setFloat("brightness", brightness);
        if(liveColor) {
            float[] color = PhaseController.getCurrentColors();
            setVec3("hueColor", color[0], color[1], color[2]);
        }
        else
            setVec3("hueColor", hueColor[0], hueColor[1], hueColor[2]);
    }

	@Override
	public void configure(String config, boolean liveColor)
	{
		this.liveColor = liveColor;

		// Three booleans split on '|', e.g. "false|true|true" hides the trees and shows the pond
		// and flower bed. Any text other than "true" (case ignored) is false, and fewer than three
		// fields throws ArrayIndexOutOfBoundsException.
		String[] components = config.split("\\|");
		boolean showGarden = Boolean.parseBoolean(components[0]);
		boolean showPond = Boolean.parseBoolean(components[1]);
		boolean showFlowerBed = Boolean.parseBoolean(components[2]);

		// Textures are assigned only to groups being shown; hidden groups keep whatever textures
		// they had.
		if(showGarden) {
			getSprite("garden1").setVisible(true);
			getSprite("garden2").setVisible(true);
			setSpriteTextures("garden1", "Objects/Garden/garden_trees_p1.pkm", "Objects/Garden/garden_trees_p1_alpha.pkm");
			setSpriteTextures("garden2", "Objects/Garden/garden_trees_p2.pkm", "Objects/Garden/garden_trees_p2_alpha.pkm");
		} else {
			getSprite("garden1").setVisible(false);
			getSprite("garden2").setVisible(false);
		}

		if(showPond) {
			getSprite("pond1").setVisible(true);
			getSprite("pond2").setVisible(true);
			setSpriteTextures("pond1", "Objects/Garden/garden_spring_pond_p1.pkm", "Objects/Garden/garden_spring_pond_p1_alpha.pkm");
			setSpriteTextures("pond2", "Objects/Garden/garden_spring_pond_p2.pkm", "Objects/Garden/garden_spring_pond_p2_alpha.pkm");
		} else {
			getSprite("pond1").setVisible(false);
			getSprite("pond2").setVisible(false);
		}

		if(showFlowerBed) {
			getSprite("flowerBed").setVisible(true);
			setSpriteTextures("flowerBed", "Objects/Garden/garden_flower_bed.pkm", "Objects/Garden/garden_flower_bed_alpha.pkm");
		} else {
			getSprite("flowerBed").setVisible(false);
		}

		// Runs after the textures are assigned and binds units 0 and 1 only on visible sprites.
		for(int i = 0; i < getSpriteCount(); i++) {
			String spriteName = getSpriteName(i);
			if(getSprite(spriteName).isVisible()) {
				getSprite(spriteName).bindTextureToUnit(0, 0);
				getSprite(spriteName).bindTextureToUnit(1, 1);
			}
		}
	}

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
		// Calls glUseProgram only when a different program is active.
		if(getActiveProgram() != getProgram())
			GLES20.glUseProgram(getProgram());
		// Offset is (-10.0, -12.5) in high quality and (-3.0, -16.0) otherwise, and it is set on
		// every draw.
		setOffset(highQuality ? -10.0f : -3.0f, highQuality ? -12.5f : -16.0f);
		super.draw();
	}

	@Override
	public String getName(){ return "Garden"; }
}
