package com.quatevo.leengl.solar;

import java.util.TimerTask;

/**
 * A task which times out geolocation by stopping the locator.
 */
class LocationTimeoutTask extends TimerTask {
  final SolarLocator outer;

  /**
   * Creates a new LocationTimeoutTask.
   */
  LocationTimeoutTask(SolarLocator outer) {
    this.outer = outer;
  }

  @Override
  public void run() {
    // Runs on the Timer thread, not on the locator's looper thread.
    outer.stopLocating();
  }

}
