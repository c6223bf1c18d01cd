/*
 * Turns orientation-sensor readings into a roll and pitch tilt vector, and scales a tilt into a
 * parallax offset that grows with depth. getTiltVector folds both angles into plus or minus pi/2,
 * and when roll is within 80 to 90 degrees of level it returns the last stored pair instead.
 */
package com.quatevo.wallpaper.nature.particles;

import com.quatevo.leengl.common.Vector2;
import com.quatevo.leengl.sensor.OrientationSensor;

public class TiltSensor {

  public static float parallaxOffset(float depth, float tilt, float strength) {
    if (depth < 0) depth = -depth;
    // Depth 10 gives 0.001 + 1.0 = 1.001, so the squared term dominates beyond small depths.
    float depthFactor = 0.0001f * depth + 0.01f * depth * depth;
    return depthFactor * tilt * strength;
  }

	private static float lastRoll, lastPitch = 0;
	
  public static Vector2 getTiltVector() {

    /* Get new tilt values */
    float roll, pitch;
    float[] orientationVector = OrientationSensor.getInstance().getOrientation();
    roll = orientationVector[0];
    pitch = orientationVector[1];

    /* Correct values beyond +-90 degrees */
    if (pitch > (Math.PI/2))
      pitch = (float)(Math.PI - pitch);
    if (pitch < (-Math.PI/2))
      pitch = (float)(-Math.PI - pitch);

    // near-vertical (80 to 90 degrees): keep the previous values
    if ((roll > 1.3962635f && 
        roll <= 1.5707964f) ||
        (roll < -1.3962635f &&
        roll >= -1.5707964f)) {
      // These statics persist between calls, so the result depends on earlier readings.
      roll = lastRoll;
      pitch = lastPitch;
    } else {
      lastRoll = roll;
      lastPitch = pitch;
    }
    
    if (roll > (Math.PI/2))
      roll = (float)(Math.PI - roll);
    if (roll < (-Math.PI/2))
      roll = (float)(-Math.PI - roll);

    /* Return new vector */
    return new Vector2(roll, pitch);
  }

}
