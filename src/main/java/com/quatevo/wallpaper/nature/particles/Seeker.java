package com.quatevo.wallpaper.nature.particles;

import android.graphics.PointF;

import com.quatevo.wallpaper.nature.sprites.StaticLayer;

class Seeker {

  public long timestamp;
  public long offset;
  public long elapsed;
  
  public float scale = 1;
  public StaticLayer body;

  public PointF target;
  public PointF velocity;
  public PointF position;
  public float[] matrix;
  public float radius;

  public void steer(float speed, long elapsed) {

    /* Shift towards target model using this proportion of this frame */
    float scale = speed * elapsed;

    /* Apply scale */
    velocity.x += scale * (target.x - position.x);
    velocity.y += scale * (target.y - position.y);
  }

}
