/*
 * Draws one two-texture tree sprite at a fixed depth, tinted by phase colours and scaled by a
 * brightness uniform. setStyle() either hides the tree for "none" or loads the texture pair named
 * by the style. update() refreshes the blended tint only when time follows the clock.
 * applyUniforms() sends brightness and hue for each draw, and draw() applies a size-dependent
 * offset before drawing the group.
 */
package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.MultiTextureSprite;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.leengl.wallpaper.SpriteGroup;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

public class TreeSprite extends SpriteGroup {
	private boolean isLarge;
	/**
	 * Defaults to true, so until setStyle() runs the hue comes straight from the current phase
	 * colours.
	 */
	private boolean lockedTime = true;
	private float[] tintColor;
	private float brightness = 1.0f;
	
	public TreeSprite(final RenderContext context, final int id, final boolean large) {
		super(id);
		this.tintColor = new float[3];
		this.isLarge = large;
		// Large layouts use 61, small ones 35.
		final float spriteSize = this.isLarge ? 61.0f : 35.0f;
		addSprite(context, "tree", spriteSize, spriteSize);
		setRelativePosition(this.getLastSpriteName(), RelativePosition.RightOf, null);
		setDepth(-27.999f);
	}
	
	@Override
	protected Sprite createSprite(final RenderContext context, final float width, final float height) {
		return new MultiTextureSprite(context, width, height);
	}
	
	@Override
	public void update(final long time, final boolean allowChanges) {
		// The blended tint is only tracked when the time of day follows the clock. A locked time
		// reads the current colours directly in applyUniforms.
		if (!this.lockedTime) {
			if (!PhaseController.getCurrent().isTimeBased()) {
				final float[] colors = PhaseController.getCurrentColors();
				for (int i = 0; i < 3; ++i) {
					this.tintColor[i] = colors[i];
				}
			}
			else {
				// blend towards the next phase's colours
				final float progress = PhaseController.getProgress(0L);
				final float[] currentColors = PhaseController.getCurrentColors();
				final float[] nextColors = PhaseController.getColors(PhaseController.getCurrent().next());
				for (int j = 0; j < 3; ++j) {
					// Linear blend: with progress 0.25, current 1.0 and next 0.2, the tint is 1.0
					// × 0.75 + 0.2 × 0.25 = 0.8.
					this.tintColor[j] = currentColors[j] * (1.0f - progress) + nextColors[j] * progress;
				}
			}
		}
	}
	
	@Override
	protected void applyUniforms(final String name) {
		this.setUniform1f("brightness", this.brightness);
		if (this.lockedTime) {
			final float[] colors = PhaseController.getCurrentColors();
			this.setUniform3f("hueColor", colors[0], colors[1], colors[2]);
		}
		else {
			this.setUniform3f("hueColor", this.tintColor[0], this.tintColor[1], this.tintColor[2]);
		}
	}
	
	@Override
	public void setStyle(final String style, final boolean lockedTime) {
		this.visible = !style.equals("none");
		if (this.visible) {
			// The locked-time flag only changes when a visible style is set. "none" keeps the
			// previous flag.
			this.lockedTime = lockedTime;
			// Style "oak" loads "Objects/oak.pkm" and "Objects/oak_alpha.pkm" onto units 0 and 1.
			final String path = "Objects/" + style;
			this.setSpriteTextures("tree", path + ".pkm", path + "_alpha.pkm");
			this.getTreeSprite("tree").bindTextureToUnit(0, 0);
			this.getTreeSprite("tree").bindTextureToUnit(1, 1);
		}
	}
	
	public void setBrightness(final float brightness) {
		this.brightness = brightness;
	}
	
	@Override
	public Sprite findSprite(final String name) {
		return this.getTreeSprite(name);
	}
	
	/**
	 * The cast holds because createSprite() builds only MultiTextureSprite instances.
	 */
	public MultiTextureSprite getTreeSprite(final String name) {
		return (MultiTextureSprite)super.findSprite(name);
	}
	
	@Override
	public void draw() {
		if (this.visible) {
			if (this.getActiveProgram() != this.getProgram()) {
				GLES20.glUseProgram(this.getProgram());
			}
			// Large layout shifts by (18, -5), small by (10, -12).
			this.setOffset(this.isLarge ? 18.0f : 10.0f, this.isLarge ? -5.0f : -12.0f);
			super.draw();
		}
	}
	
	@Override
	public String getName() {
		return "Tree";
	}
}
