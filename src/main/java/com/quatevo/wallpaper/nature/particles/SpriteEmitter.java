/*
 * Emits a pool of falling, spinning textured sprites across a rectangle at one depth. start()
 * spawns the first sprite when none is alive. Each update() moves every live sprite along a
 * straight line from the top edge to an end point on the bottom edge, shifted sideways by
 * CycleTimer intensity and direction. It then respawns sprites that have passed the end, adds
 * sprites on a timer until every slot is filled, and draws them with brightness and hue uniforms.
 * Per-slot state lives in parallel arrays indexed alike: sprites, spawnTimes, positions,
 * startPositions and endPositions.
 */
package com.quatevo.wallpaper.nature.particles;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.quatevo.leengl.util.RandomUtil;
import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.solar.CycleTimer;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.wallpaper.nature.sprites.StaticSprite;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

import java.lang.ref.WeakReference;

public class SpriteEmitter {
	/**
	 * Zero means the next update() only records the time before drawing.
	 */
	private long lastFrameTime;
	private StaticSprite[] sprites;
	private long[] spawnTimes;
	/**
	 * Zero means no timed spawn is pending; it is set to zero once every slot holds a sprite.
	 */
	private long nextSpawnTime;
	/**
	 * Time of the latest spawn in any slot; respawns wait until spawnInterval has passed since it.
	 */
	private long lastSpawnTime;
	private float brightness;
	private ScrollItem[] positions;
	private ScrollItem[] endPositions;
	private ScrollItem[] startPositions;
	private boolean isActive;
	/**
	 * Recomputed from the new path on every spawn, so the value set in the constructor is
	 * overwritten by the first spawn.
	 */
	private int spawnInterval;
	/**
	 * Fraction of the start-to-end vector covered per millisecond.
	 */
	private float fallSpeed;
	private float spriteSize;
	private float[] hueColor;
	/**
	 * Null until the first addOffset(); after that, update() zeroes it rather than dropping it.
	 */
	private float[] pendingOffset;
	/**
	 * Angle passed to Matrix.rotateM, in degrees, shared by all sprites.
	 */
	private float rotation;
	private float rotationSpeed;
	private float[] projection;
	private float[] view;
	private int program;
	/**
	 * True draws with the current phase colours directly; false uses hueColor, blended in
	 * update().
	 */
	private boolean isFixedHue;
	private RectF bounds;
	private float depth;
	private WeakReference<RenderContext> contextRef;
	private boolean isNumbered;
	private float cycleLength;
	private String texturePrefix;

	public SpriteEmitter(final RenderContext context, final int shaderProgram, final RectF bounds, final float depth, final int numSprites, final float spriteSize, final float fallSpeed, final int spawnInterval) {
		this.isActive = false;
		this.rotationSpeed = 0.36f;
		this.rotation = 0.0f;
		this.lastFrameTime = 0L;
		this.nextSpawnTime = 0L;
		this.lastSpawnTime = 0L;
		this.isFixedHue = true;
		this.hueColor = new float[3];
		this.brightness = 1.0f;
		this.pendingOffset = null;
		this.isNumbered = false;
		this.cycleLength = 0.0f;
		this.texturePrefix = "";
		this.bounds = bounds;
		this.contextRef = new WeakReference<>(context);
		this.depth = depth;
		this.program = shaderProgram;
		this.spriteSize = spriteSize;
		this.spawnInterval = spawnInterval;
		this.fallSpeed = fallSpeed;
		this.sprites = new StaticSprite[numSprites];
		this.spawnTimes = new long[this.sprites.length];
		this.positions = new ScrollItem[this.sprites.length];
		this.endPositions = new ScrollItem[this.sprites.length];
		this.startPositions = new ScrollItem[this.sprites.length];
	}
	
	/**
	 * Unrecognised names leave the count at 0. "moderate" with speed 1.5 gives ceil(18.0) = 18,
	 * and "small" with speed 0.3 gives ceil(1.5) = 2.
	 */
	public static int getDensityCount(final String density) {
		int count = 0;
		if (density.equals("small")) {
			count = 5;
		}
		if (density.equals("moderate")) {
			count = 12;
		}
		if (density.equals("large")) {
			count = 20;
		}
		return (int)Math.ceil(count * CycleTimer.getSpeed());
	}
	
	/**
	 * An index of -1 builds a new sprite for a free slot; a concrete index keeps that slot's
	 * sprite and only resets its path and timing.
	 */
	private void spawnSprite(int index) {
		int attempts = 0;
		float startX = Float.NaN;
		boolean found = false;
		// keep new sprites a tenth of the width away from the others, giving up after five tries
		while (!found && attempts < 5) {
			startX = RandomUtil.randomFloat(this.bounds.left, this.bounds.right);
			found = true;
			for (int j = 0; j < this.startPositions.length; ++j) {
				// Every slot's last start x is checked, including the slot being respawned. If all
				// five tries clash, the last candidate is used anyway.
				if (this.startPositions[j] != null && Math.abs(startX - this.startPositions[j].x) <= this.bounds.width() / 10.0f) {
					++attempts;
					found = false;
					break;
				}
			}
		}
		if (index == -1) {
			RenderContext context;
			if (this.contextRef == null) {
				context = null;
			}
			else {
				context = this.contextRef.get();
			}
			if (context != null) {
				// The sprite is built before a slot is chosen, and only stored once its textures
				// and program are set.
				final StaticSprite sprite = new StaticSprite(context, this.spriteSize, this.spriteSize);
				sprite.initBuffers();
				index = -1;
				for (int j = 0; j < this.sprites.length; ++j) {
					if (this.sprites[j] == null) {
						index = j;
						break;
					}
				}
				if (index == -1) {
					long oldest = 0L;
					index = 0;
					for (int j = 0; j < this.spawnTimes.length; ++j) {
						if (this.spawnTimes[j] < oldest) {
							oldest = this.spawnTimes[j];
							index = j;
						}
					}
				}
				String texture;
				if (this.isNumbered) {
					int number = index + 1;
					// Texture numbers wrap by cycleLength within 1 to cycleLength. With cycleLength
					// 3, slot 4 has number 5, and round(3 * (4/3 - 1)) + 1 gives 2.
					if (number > this.cycleLength) {
						number = Math.round(this.cycleLength * ((number - 1) / this.cycleLength - (float)Math.floor((number - 1) / this.cycleLength))) + 1;
					}
					texture = this.texturePrefix + number;
				}
				else {
					texture = this.texturePrefix;
				}
				// Each texture is a colour image plus an "_alpha" image, bound to units 0 and 1.
				sprite.allocTextures(new String[] { texture + ".pkm", texture + "_alpha.pkm" });
				sprite.bindTextureToUnit(0, 0);
				sprite.bindTextureToUnit(1, 1);
				sprite.setProgram(this.program);
				sprite.setMatrices(this.projection, this.view);
				this.sprites[index] = sprite;
			}
			else {
				// Without a live context nothing spawns and nextSpawnTime keeps its old value.
				index = -1;
			}
			if (index == -1) {
				return;
			}
		}
		this.startPositions[index] = new ScrollItem(startX, this.bounds.top);
		// The end x shifts by -2 × height × intensity × direction. With height 10, intensity 0.5,
		// direction 1 and startX 3, the end is at x -7 on the bottom edge.
		this.endPositions[index] = new ScrollItem(-2.0f * this.bounds.height() * CycleTimer.getIntensity() * CycleTimer.getDirection() + startX, this.bounds.bottom);
		this.positions[index] = new ScrollItem(startX, this.bounds.top);
		// Path length divided by vertical travel per ms, then by slot count. Start (3, 5), end
		// (-7, -5), fallSpeed 0.0005 and 5 slots give 14.14 / 0.005 / 5 ≈ 566 ms.
		this.spawnInterval = Math.round(this.startPositions[index].distanceTo(this.endPositions[index]) / Math.abs(this.fallSpeed * (this.endPositions[index].y - this.startPositions[index].y)) / this.sprites.length);
		this.spawnTimes[index] = SystemClock.uptimeMillis();
		this.lastSpawnTime = this.spawnTimes[index];
		// Once full, timed spawns stop and only respawns in update() reuse slots.
		if (this.allSpawned()) {
			this.nextSpawnTime = 0L;
			return;
		}
		this.nextSpawnTime = this.spawnTimes[index] + this.spawnInterval;
	}
	
	/**
	 * True only when the array exists and no slot is null; a null array counts as not spawned.
	 */
	private boolean allSpawned() {
		if (this.sprites != null) {
			for (int i = 0; i < this.sprites.length; ++i) {
				if (this.sprites[i] == null) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Frees every sprite and drops most arrays; setCapacity() builds fresh ones.
	 */
	public void release() {
		this.isActive = false;
		if (this.sprites != null) {
			for (int i = 0; i < this.sprites.length; ++i) {
				if (this.sprites[i] != null) {
					this.sprites[i].release();
					this.sprites[i] = null;
				}
			}
		}
		this.sprites = null;
		this.positions = null;
		this.spawnTimes = null;
		this.startPositions = null;
	}
	
	public void setBrightness(final float brightness) {
		this.brightness = brightness;
	}
	
	/**
	 * Calls made between frames add up, and the total is applied to every sprite in the next
	 * update() and then zeroed.
	 */
	public void addOffset(final float x, final float y) {
		if (this.pendingOffset == null) {
			this.pendingOffset = new float[2];
			this.pendingOffset[0] = x;
			this.pendingOffset[1] = y;
			return;
		}
		this.pendingOffset[0] += x;
		this.pendingOffset[1] += y;
	}
	
	public void setCapacity(final int capacity) {
		// isActive is read before release(), which clears it, so start() afterwards runs its full
		// body and spawns into the new arrays.
		final boolean isActive = this.isActive;
		this.release();
		this.sprites = new StaticSprite[capacity];
		this.spawnTimes = new long[this.sprites.length];
		this.positions = new ScrollItem[this.sprites.length];
		this.endPositions = new ScrollItem[this.sprites.length];
		this.startPositions = new ScrollItem[this.sprites.length];
		if (isActive) {
			this.start();
		}
	}
	
	/**
	 * Only sprites created afterwards load the new textures; cycleLength matters only when
	 * isNumbered is true.
	 */
	public void setTexture(final String texturePrefix, final boolean isNumbered, final int cycleLength) {
		this.texturePrefix = texturePrefix;
		this.isNumbered = isNumbered;
		this.cycleLength = cycleLength;
	}
	
	public void setFixedHue(final boolean isFixedHue) {
		this.isFixedHue = isFixedHue;
	}
	
	/**
	 * Stored as well as pushed, so sprites spawned later receive the same matrices.
	 */
	public void setMatrices(final float[] projection, final float[] view) {
		this.projection = projection;
		this.view = view;
		for (int i = 0; i < this.sprites.length; ++i) {
			if (this.sprites[i] != null) {
				this.sprites[i].setMatrices(this.projection, this.view);
			}
		}
	}
	
	public void start() {
		if (!this.isActive) {
			this.isActive = true;
			this.lastFrameTime = 0L;
			boolean noneAlive = false;
			// Breaking out of the labelled block skips the assignment below, so noneAlive stays
			// false when any slot is filled.
			search: {
				if (this.sprites != null) {
					for (int i = 0; i < this.sprites.length; ++i) {
						if (this.sprites[i] != null) {
							noneAlive = false;
							break search;
						}
					}
				}
				noneAlive = true;
			}
			// only spawn when nothing is alive yet
			if (noneAlive) {
				this.spawnSprite(-1);
			}
		}
	}
	
	/**
	 * Sprites are freed but start positions remain, so spacing checks after a restart still see
	 * the old start x values.
	 */
	public void stop() {
		if (this.isActive) {
			this.isActive = false;
			if (this.sprites != null) {
				for (int i = 0; i < this.sprites.length; ++i) {
					if (this.sprites[i] != null) {
						this.sprites[i].release();
						this.sprites[i] = null;
					}
				}
			}
		}
	}
	
	/**
	 * stop() empties the slots, so the following start() finds none alive and spawns afresh.
	 */
	public void restart() {
		this.stop();
		this.start();
	}
	
	public float getDepth() {
		return this.depth;
	}
	
	/**
	 * Both advances and draws; the draw pass runs on every active frame, including the first.
	 */
	public void update() {
		if (!this.isActive) {
			return;
		}
		final long uptimeMillis = SystemClock.uptimeMillis();
		if (this.lastFrameTime != 0L) {
			final long delta = uptimeMillis - this.lastFrameTime;
			for (int i = 0; i < this.sprites.length; ++i) {
				if (this.sprites[i] != null && this.positions[i] != null && this.startPositions[i] != null) {
					// Per frame, x moves by fallSpeed × delta × dx. With 0.0005, 16 ms and dx -10,
					// that is -0.08.
					this.positions[i].x += this.fallSpeed * delta * (this.endPositions[i].x - this.startPositions[i].x);
					this.positions[i].y += this.fallSpeed * delta * (this.endPositions[i].y - this.startPositions[i].y);
					// A sprite past its end keeps falling until spawnInterval has elapsed since
					// the latest spawn anywhere.
					if (this.positions[i].y < this.endPositions[i].y && uptimeMillis - this.lastSpawnTime >= this.spawnInterval) {
						this.positions[i] = null;
						this.spawnSprite(i);
					}
				}
			}
			if (this.nextSpawnTime != 0L && uptimeMillis >= this.nextSpawnTime) {
				this.spawnSprite(-1);
			}
			// Floored at 0.08 degrees per frame. With intensity 1 and delta 16 the step is 0.36 ×
			// 1.5 × 16 = 8.64.
			this.rotation += Math.max(this.rotationSpeed * CycleTimer.getIntensity() * 1.5f * delta, 0.08f);
			this.lastFrameTime = uptimeMillis;
			if (!this.isFixedHue) {
				if (!PhaseController.getCurrent().isTimeBased()) {
					final float[] colors = PhaseController.getCurrentColors();
					for (int j = 0; j < 3; ++j) {
						this.hueColor[j] = colors[j];
					}
				}
				else {
					// blend towards the next phase's colours
					final float progress = PhaseController.getProgress(0L);
					final float[] currentColors = PhaseController.getCurrentColors();
					final float[] nextColors = PhaseController.getColors(PhaseController.getCurrent().next());
					for (int k = 0; k < 3; ++k) {
						this.hueColor[k] = currentColors[k] * (1.0f - progress) + nextColors[k] * progress;
					}
				}
			}
		}
		else {
			this.lastFrameTime = uptimeMillis;
		}
		for (int l = 0; l < this.sprites.length; ++l) {
			if (this.sprites[l] != null) {
				if (this.positions[l] != null) {
					this.sprites[l].resetModelMatrix();
					// Uniforms below go to the bound program, so it is switched only when the
					// sprite reports a different one.
					if (this.sprites[l].getCurrentProgram() != this.program) {
						GLES20.glUseProgram(this.program);
					}
					GLES20.glUniform1f(this.sprites[l].getUniformLocation("brightness"), this.brightness);
					final int hueLocation = this.sprites[l].getUniformLocation("hueColor");
					if (this.isFixedHue) {
						final float[] currentColors = PhaseController.getCurrentColors();
						GLES20.glUniform3f(hueLocation, currentColors[0], currentColors[1], currentColors[2]);
					}
					else {
						GLES20.glUniform3f(hueLocation, this.hueColor[0], this.hueColor[1], this.hueColor[2]);
					}
					this.sprites[l].translate(this.positions[l].x, this.positions[l].y, this.depth);
					// The pending offset moves every sprite drawn this frame; it is zeroed once all
					// are drawn.
					if (this.pendingOffset != null) {
						this.sprites[l].translate(this.pendingOffset[0], this.pendingOffset[1], 0.0f);
					}
					// The z shifts before and after the rotation move its pivot one unit along z,
					// and the rotation axis is (0.5, 0.5, 1).
					this.sprites[l].translate(0.0f, 0.0f, 1.0f);
					Matrix.rotateM(this.sprites[l].getModelMatrix(), 0, this.rotation, 0.5f, 0.5f, 1.0f);
					this.sprites[l].translate(0.0f, 0.0f, -1.0f);
					this.sprites[l].draw();
				}
			}
		}
		if (this.pendingOffset != null) {
			this.pendingOffset[0] = 0.0f;
			this.pendingOffset[1] = 0.0f;
		}
	}
}
