package com.quatevo.leengl.solar;

import java.util.TimerTask;

/**
 * A task which times out geolocation by stopping the locator.
 */
class LocationTimeoutTask extends TimerTask {
  final SolarLocator locator;

  /**
   * Creates a new LocationTimeoutTask.
   */
  LocationTimeoutTask(SolarLocator locator) {
    this.locator = locator;
  }

  @Override
  public void run() {
    // Runs on the Timer thread, not on the locator's looper thread.
    locator.stopLocating();
  }

}
