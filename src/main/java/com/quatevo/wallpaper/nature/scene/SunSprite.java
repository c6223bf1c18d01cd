/*
 * Builds a two-sprite group, with the streak anchored at the sun's origin, and animates it every
 * frame. setStyle() must run before update() because it computes the degrees-per-millisecond scale
 * used for the clock angle. update() recomputes visibility and the sun angle from the wall clock.
 * updateSprite() then applies the rotations to each sprite. draw() picks a screen offset from
 * size, locked time and height before drawing the group.
 */
package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.common.Vector2;
import com.quatevo.leengl.solar.TimeOfDay;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.leengl.wallpaper.SpriteGroup;
import com.quatevo.wallpaper.nature.sprites.StaticSprite;
import com.quatevo.wallpaper.nature.steering.phase.Phase;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

import java.util.Calendar;

/**
 * Sun disc with a streak overlay. With a locked time of day only the streak spins. Otherwise both
 * parts also swing around a pivot by an angle taken from the clock.
 */
public class SunSprite extends SpriteGroup {
	private boolean lockedTime = true;
	private boolean isHighPosition = true;
	private boolean isLarge;
	/**
	 * Time of the previous streak step; advanceStreakAngle() measures its delta from here.
	 */
	private long lastTime = 0L;
	private float streakAngle = 0.0f;
	private long currentTime;
	/**
	 * 180 divided by the milliseconds that TimeOfDay.differenceMillis returns for the twilight end
	 * and night start, so the sun angle moves 180 degrees over that span.
	 */
	private float degreesPerUnit = 0.0f;
	private float sunAngle = 0.0f;

	public SunSprite(RenderContext context, int id, boolean large)
	{
		super(id);
		this.isLarge = large;
		final float spriteSize = this.isLarge ? 100.0f : 60.0f;
		addSprite(context, "sun", spriteSize, spriteSize);
		setRelativePosition(this.getLastSpriteName(), RelativePosition.RightOf, null);
		// The streak sits at -98.999, 0.001 away from the sun's depth.
		setSpriteDepth(this.getLastSpriteName(), -99.0f);
		addSprite(context, "streak", spriteSize, spriteSize);
		// Anchoring at (0, 0) on "sun" makes the streak follow the sun's position.
		setAnchor(this.getLastSpriteName(), new ScrollItem(0.0f, 0.0f), "sun");
		setSpriteDepth(this.getLastSpriteName(), -98.999f);
		setSpriteTextures("sun", "Sky/sun_day" + ".pkm", "Sky/sun_day" + "_alpha.pkm");
		this.getSprite("sun").bindTextureToUnit(0, 0);
		this.getSprite("sun").bindTextureToUnit(1, 1);
		setSpriteTextures("streak", "Sky/streak_day" + ".pkm", "Sky/streak_day" + "_alpha.pkm");
		this.getSprite("streak").bindTextureToUnit(0, 0);
		this.getSprite("streak").bindTextureToUnit(1, 1);
	}
	
	@Override
	protected Sprite createSprite(final RenderContext context, final float width, final float height) {
		return new StaticSprite(context, width, height);
	}
	
	public void setHighPosition(final boolean highPosition) {
		this.isHighPosition = highPosition;
	}
	
	@Override
	public void setStyle(final String style, final boolean lockedTime) {
		// Recomputed on every style change, before any early return, so update() always has a
		// scale.
		this.degreesPerUnit = 180.0f / TimeOfDay.differenceMillis(Phase.twilightPhase.getEndTime(), Phase.nightPhase.getStartTime());
		this.lockedTime = lockedTime;
		// With a locked time of day the sun is shown only with the "day" style.
		if (this.lockedTime && !style.equals("day")) {
			this.visible = false;
			return;
		}
		// Otherwise the sun is shown only in these five phases. update() re-checks the
		// same list every frame.
		if (!this.lockedTime && !PhaseController.getCurrent().equals(Phase.sunsetPhase) && !PhaseController.getCurrent().equals(Phase.eveningPhase) && !PhaseController.getCurrent().equals(Phase.duskPhase) && !PhaseController.getCurrent().equals(Phase.dayPhase) && !PhaseController.getCurrent().equals(Phase.morningPhase)) {
			this.visible = false;
			return;
		}
		this.visible = true;
	}
	
	@Override
	public void update(long time, boolean allowChanges) {
		this.currentTime = time;
		if (!this.lockedTime) {
            this.visible = (PhaseController.getCurrent().equals(Phase.sunsetPhase)
                    || PhaseController.getCurrent().equals(Phase.eveningPhase)
                    || PhaseController.getCurrent().equals(Phase.duskPhase)
                    || PhaseController.getCurrent().equals(Phase.dayPhase)
                    || PhaseController.getCurrent().equals(Phase.morningPhase));
            if (this.visible) {
                // position on the arc follows the clock, measured from the start of the night phase
                final Calendar calendar = Calendar.getInstance();
                // Milliseconds since midnight minus the night start, scaled and offset by 270.
                // With a night start of 72000000 ms and a scale of 180 / 43200000, the time 08:00
                // gives -180 + 270 = 90 degrees.
                this.sunAngle = ((calendar.get(Calendar.HOUR_OF_DAY) * 3600000) + (calendar.get(Calendar.MINUTE) * 60000) + (calendar.get(Calendar.SECOND) * 1000) + calendar.get(Calendar.MILLISECOND) - Phase.nightPhase.getStartTime().toMillis()) * this.degreesPerUnit + 270.0f;
                // Values of 360 and above are wrapped. For example, 400 becomes 360 * (1.111 - 1),
                // 40.
                if (this.sunAngle >= 360.0f) {
                    this.sunAngle = 360.0f * (this.sunAngle / 360.0f - (float) Math.floor(this.sunAngle / 360.0f));
                }
            }
        }
	}
	
	@Override
	protected void updateSprite(final String name) {
		// With a locked time, only the streak turns, about its own origin. Otherwise each sprite
		// swings about a pivot whose height depends on size and position, and the streak also
		// spins.
		if (this.lockedTime) {
			if (name.equals("streak")) {
				// The streak angle advances once per streak update, so calling updateSprite for it
				// twice in one frame would double the step.
				this.getSprite(name).rotateAroundPoint(0.0f, 0.0f, this.advanceStreakAngle());
			}
		}
		else {
			if (this.isLarge) {
				this.getSprite(name).rotateAroundPoint(0.0f, this.isHighPosition ? 170.0f : 110.0f, this.sunAngle);
			}
			else {
				this.getSprite(name).rotateAroundPoint(0.0f, this.isHighPosition ? 120.0f : 79.0f, this.sunAngle);
			}
			if (name.equals("streak")) {
				this.getSprite(name).rotateAroundPoint(0.0f, 0.0f, this.advanceStreakAngle());
			}
		}
	}
	
	@Override
	protected void applyUniforms(final String name) {
		// Both sprites are drawn fully opaque.
		this.setUniform1f("opacity", 1.0f);
	}
	
	@Override
	public Sprite findSprite(final String name) {
		return this.getSprite(name);
	}
	
	/**
	 * The cast holds because createSprite() builds only StaticSprite instances.
	 */
	public StaticSprite getSprite(final String name) {
		return (StaticSprite)super.findSprite(name);
	}
	
	@Override
	public void draw() {
		if (this.getActiveProgram() != this.getProgram()) {
			GLES20.glUseProgram(this.getProgram());
		}
		Vector2 offset;
		// Offsets: large and locked (30, 60), large and high (0, 20), large and low (0, 40), small
		// and locked (20, 20), small otherwise (0, 20).
		if (this.isLarge) {
			if (this.lockedTime) {
				offset = new Vector2(30.0f, 60.0f);
			}
			else if (this.isHighPosition) {
				offset = new Vector2(0.0f, 20.0f);
			}
			else {
				offset = new Vector2(0.0f, 40.0f);
			}
		}
		else if (this.lockedTime) {
			offset = new Vector2(20.0f, 20.0f);
		}
		else {
			offset = new Vector2(0.0f, 20.0f);
		}
		this.setOffset(offset.x, offset.y);
		super.draw();
	}
	
	/**
	 * Turns -0.0036 degrees per ms, one full turn per 100000 ms; the angle snaps back to 0 once
	 * its magnitude reaches 360.
	 */
	private float advanceStreakAngle() {
		final long delta = this.currentTime - this.lastTime;
		this.streakAngle -= delta * 0.0036f;
		if (Math.abs(this.streakAngle) >= 360.0f) {
			this.streakAngle = 0.0f;
		}
		this.lastTime = this.currentTime;
		return this.streakAngle;
	}
	
	@Override
	public String getName() {
		return "Sun";
	}
}
