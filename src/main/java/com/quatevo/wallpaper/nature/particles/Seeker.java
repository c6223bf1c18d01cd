package com.quatevo.wallpaper.nature.particles;

import android.graphics.PointF;

import com.quatevo.wallpaper.nature.sprites.StaticLayer;

class Seeker {

  public long spawnTime;
  public long fadeDuration;
  public long endTime;
  
  public float fade = 1;
  public StaticLayer body;

  public PointF target;
  public PointF position;
  public PointF origin;
  public float[] color;
  public float depth;

  public void steer(float speed, long delta) {

    /* Move towards the target by this proportion of the way from the origin */
    float step = speed * delta;

    /* Apply the step */
    position.x += step * (target.x - origin.x);
    position.y += step * (target.y - origin.y);
  }

}
