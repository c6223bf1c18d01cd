/*
 * Keeps a fixed-size pool of glowing fireflies. Each one is spawned at a random point inside a
 * rectangle, fades in and out over a randomised lifetime and is drawn as a masked, coloured quad.
 * update() must run every frame while active. Its first call only records the time and spawns one
 * firefly. Later calls advance the fades, re-seed expired slots in place, steer each firefly, and
 * fill one empty slot every 300 to 600 ms until the pool is full. drawRange() draws the fireflies
 * in a depth band, optionally shifted by device tilt. setMatrices() should precede spawning
 * because new layers copy the stored matrices.
 */
package com.quatevo.wallpaper.nature.particles;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.quatevo.leengl.util.RandomUtil;
import com.quatevo.leengl.common.Vector2;
import com.quatevo.leengl.util.MathUtil;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.wallpaper.nature.sprites.StaticLayer;

import java.lang.ref.WeakReference;

public class FireflySwarm {
	private Seeker[] fireflies;
	private RectF bounds;
	private float[] depths;
	private float size;
	private float speed;
	/**
	 * RGB triples; each spawn picks one at random, and a one-entry palette is always used as is.
	 */
	public float[][] colors;
	/**
	 * Uptime after which update() fills another empty slot; every spawn pushes it 300 to 600 ms
	 * ahead.
	 */
	private long nextSpawnTime;
	private boolean isActive = false;
	/**
	 * Zero means no frame has run since start(), so the next update() seeds timing instead of
	 * applying a delta.
	 */
	private long lastTime = 0L;
	private float[] projection;
	private float[] view;
	/**
	 * Once the context has been collected, spawnFirefly() changes nothing, so the pool stops
	 * growing and expired slots are not re-seeded.
	 */
	private WeakReference<RenderContext> contextRef;
	private int shaderProgram;
	/**
	 * Set when a pool-filling spawn finds no empty slot, which stops further timed spawns until
	 * stop() or release() clears it.
	 */
	private boolean isExhausted = false;
	private int lifetime;
	private boolean driftEnabled = false;
	private int rotation;
	private boolean strongDrift = false;
	
	public FireflySwarm(final RenderContext context, final int shaderProgram, final RectF bounds, final float[] depths, final int count, final float size, final float speed, final int lifetime) {
		this.colors = new float[][] { { 0.38f, 0.78f, 0.38f }, { 1.0f, 1.0f, 0.57f }, { 0.58f, 1.0f, 1.0f } };
		this.fireflies = new Seeker[count];
		this.contextRef = new WeakReference<>(context);
		this.shaderProgram = shaderProgram;
		this.bounds = bounds;
		this.depths = depths;
		this.size = size;
		this.speed = speed;
		this.lifetime = lifetime;
	}
	
	/**
	 * An index of -1 means take the first empty slot; a concrete index re-seeds that slot and
	 * reuses its existing layer. Without a live context nothing changes, including nextSpawnTime.
	 */
	private void spawnFirefly(int i) {
		if (i == -1) {
			for (int j = 0; j < this.fireflies.length; ++j) {
				if (this.fireflies[j] == null) {
					i = j;
					break;
				}
			}
		}
		if (i == -1) {
			this.isExhausted = true;
			return;
		}
		RenderContext context;
		if (this.contextRef == null) {
			context = null;
		}
		else {
			context = this.contextRef.get();
		}
		if (context != null) {
			final long uptimeMillis = SystemClock.uptimeMillis();
			if (this.fireflies[i] == null) {
				this.fireflies[i] = new Seeker();
			}
			final float x = RandomUtil.randomFloat(this.bounds.left, this.bounds.right);
			final float y = RandomUtil.randomFloat(this.bounds.bottom, this.bounds.top);
			this.fireflies[i].origin = new PointF(x, y);
			// The drawn position starts at the spawn point.
			this.fireflies[i].position = new PointF(x, y);
			// The depth is used as the z translation and as the filter in drawRange.
			this.fireflies[i].depth = this.depths[RandomUtil.randomInt(this.depths.length)];
			// A second point drawn independently from the same rectangle, passed to the firefly
			// along with its origin.
			this.fireflies[i].target = new PointF(RandomUtil.randomFloat(this.bounds.left, this.bounds.right), RandomUtil.randomFloat(this.bounds.bottom, this.bounds.top));
			this.fireflies[i].spawnTime = uptimeMillis;
			// The lifetime varies by one seventh either way, using integer division: with lifetime
			// 7000 the end falls about 6000 to 8000 ms after spawn.
			this.fireflies[i].endTime = RandomUtil.randomInt(this.lifetime - this.lifetime / 7, this.lifetime + this.lifetime / 7) + uptimeMillis;
			this.fireflies[i].fadeDuration = 300L;
			this.fireflies[i].color = ((this.colors.length > 1) ? this.colors[RandomUtil.randomInt(this.colors.length)] : this.colors[0]);
			this.fireflies[i].fade = 0.0f;
			// The layer, its texture and its matrices are set up only the first time a slot is
			// used; later respawns keep them.
			if (this.fireflies[i].body == null) {
				this.fireflies[i].body = new StaticLayer(context, this.size, this.size);
				this.fireflies[i].body.initBuffers();
				this.fireflies[i].body.setProgram(this.shaderProgram);
				this.fireflies[i].body.allocTextures(new String[] { "Objects/firefly_mask.pkm" });
				this.fireflies[i].body.setMatrices(this.projection, this.view);
			}
			// Respawning an expired slot also moves this time, so a respawn delays the next
			// pool-filling spawn as well.
			this.nextSpawnTime = RandomUtil.randomInt(300, 600) + uptimeMillis;
		}
	}
	
	/**
	 * Clearing lastTime makes the next update() spawn the first firefly rather than advance with a
	 * delta measured from an old frame.
	 */
	public void start() {
		if (!this.isActive) {
			this.isActive = true;
			this.lastTime = 0L;
		}
	}
	
	/**
	 * Empties every slot and clears exhaustion so a later start() refills from zero. Unlike
	 * release(), the array itself is kept.
	 */
	public void stop() {
		if (this.isActive) {
			this.isActive = false;
			this.isExhausted = false;
			if (this.fireflies != null) {
				for (int i = 0; i < this.fireflies.length; ++i) {
					if (this.fireflies[i] != null) {
						this.fireflies[i].body.release();
						this.fireflies[i].body = null;
						this.fireflies[i] = null;
					}
				}
			}
		}
	}
	
	public void release() {
		this.isActive = false;
		this.isExhausted = false;
		if (this.fireflies != null) {
			for (int i = 0; i < this.fireflies.length; ++i) {
				if (this.fireflies[i] != null) {
					this.fireflies[i].body.release();
					this.fireflies[i].body = null;
					this.fireflies[i] = null;
				}
			}
			// Unlike stop(), the slot array itself is dropped as well.
			this.fireflies = null;
		}
	}
	
	/**
	 * Only fireflies whose depth lies within [minDepth, maxDepth] are drawn, so callers can draw
	 * them between layers.
	 */
	public void drawRange(final float minDepth, final float maxDepth) {
		if (!this.isActive) {
			return;
		}
		for (int i = 0; i < this.fireflies.length; ++i) {
			if (this.fireflies[i] != null && this.fireflies[i].depth >= minDepth && this.fireflies[i].depth <= maxDepth) {
				// The program is queried for each firefly drawn and switched only when it differs,
				// because glUniform4f writes to whichever program is bound.
				final int[] currentProgram = { 0 };
				GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, currentProgram, 0);
				if (currentProgram[0] != this.shaderProgram) {
					GLES20.glUseProgram(this.shaderProgram);
				}
				// Colour is multiplied by fade and alpha equals fade. With fade 0.5 and colour (1,
				// 1, 0.57), the uniform is (0.5, 0.5, 0.285, 0.5).
				GLES20.glUniform4f(this.fireflies[i].body.getUniformLocation("u_Color"), this.fireflies[i].color[0] * this.fireflies[i].fade, this.fireflies[i].color[1] * this.fireflies[i].fade, this.fireflies[i].color[2] * this.fireflies[i].fade, this.fireflies[i].fade);
				// Resetting first keeps translations from piling up across frames.
				this.fireflies[i].body.resetModelMatrix();
				this.fireflies[i].body.translate(this.fireflies[i].position.x, this.fireflies[i].position.y, this.fireflies[i].depth);
				if (this.driftEnabled) {
					final Vector2 tilt = TiltSensor.getTiltVector();
					final float tiltX = MathUtil.clamp(tilt.x, -1.3962634f, 1.3962634f);
					final float tiltY = MathUtil.clamp(tilt.y, -1.3962634f, 1.3962634f);
					float strength;
					// Strong drift uses full strength 1.0; otherwise the parallax offset is
					// computed with 0.6.
					if (this.strongDrift) {
						strength = 1.0f;
					}
					else {
						strength = 0.6f;
					}
					final float offsetX = TiltSensor.parallaxOffset(this.fireflies[i].depth, tiltX, strength);
					final float offsetY = TiltSensor.parallaxOffset(this.fireflies[i].depth, tiltY, strength);
					this.fireflies[i].body.translate(offsetX, offsetY, 0.0f);
				}
				this.fireflies[i].body.draw();
			}
		}
	}
	
	/**
	 * Read on every drawRange() call, so changes apply from the next draw.
	 */
	public void setDrift(final boolean driftEnabled, final int rotation, final boolean strongDrift) {
		this.driftEnabled = driftEnabled;
		this.rotation = rotation;
		this.strongDrift = strongDrift;
	}
	
	/**
	 * The arrays are stored as well as pushed to current layers, so fireflies spawned later get
	 * them too.
	 */
	public void setMatrices(final float[] projection, final float[] view) {
		this.projection = projection;
		this.view = view;
		for (int i = 0; i < this.fireflies.length; ++i) {
			if (this.fireflies[i] != null) {
				this.fireflies[i].body.setMatrices(this.projection, this.view);
			}
		}
	}
	
	public void update() {
		if (!this.isActive) {
			return;
		}
		final long uptimeMillis = SystemClock.uptimeMillis();
		if (this.lastTime != 0L) {
			final long delta = uptimeMillis - this.lastTime;
			for (int i = 0; i < this.fireflies.length; ++i) {
				if (this.fireflies[i] != null) {
					// fully lit between the fades; fade out before the end of life, fade in after
					// spawning
					this.fireflies[i].fade = 1.0f;
					// Fade-out: with endTime 5000, now 4850 and fadeDuration 300, fade is 150 /
					// 300 = 0.5.
					if (this.fireflies[i].endTime - uptimeMillis <= this.fireflies[i].fadeDuration) {
						this.fireflies[i].fade = (float)(this.fireflies[i].endTime - uptimeMillis) / this.fireflies[i].fadeDuration;
					}
					// Re-seeding comes before the fade-in check, so the new spawnTime puts fade at
					// 0 in the same frame.
					if (uptimeMillis >= this.fireflies[i].endTime) {
						this.spawnFirefly(i);
					}
					// Fade-in overrides fade-out when both windows apply. For example, 150 ms
					// after spawn gives 0.5.
					if (uptimeMillis - this.fireflies[i].spawnTime <= this.fireflies[i].fadeDuration) {
						this.fireflies[i].fade = Math.min((float)(uptimeMillis - this.fireflies[i].spawnTime) / this.fireflies[i].fadeDuration, 1.0f);
					}
					this.fireflies[i].steer(this.speed, delta);
				}
			}
			// At most one slot is filled per frame.
			if (!this.isExhausted && uptimeMillis >= this.nextSpawnTime) {
				this.spawnFirefly(-1);
			}
			this.lastTime = uptimeMillis;
		}
		else {
			this.lastTime = uptimeMillis;
			this.spawnFirefly(-1);
		}
	}
}
