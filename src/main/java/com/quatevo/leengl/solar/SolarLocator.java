package com.quatevo.leengl.solar;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Timer;

/**
 * A thread with its own Looper that listens for location fixes and stores sun times in static
 * fields. Only one instance runs at a time.
 */
public class SolarLocator extends Thread implements LocationListener {
  static Handler handler;
  static Looper looper;
  private static Context appContext = null;
  private static boolean hasFix = false;
  private static SolarLocator instance = null;
  private static TimeOfDay sunrise = null;
  private static TimeOfDay civilDawn = null;
  private static TimeOfDay sunset = null;
  private static TimeOfDay civilDusk = null;
  private LocationManager locationManager;
  private SharedPreferences prefs;
  private String fixProvider; // the location provider with which the current location fix was obtained
  private String gpsProvider;
  private String networkProvider;
  private long startNanos; // the value of System.nanoTime() at the time calculations started
  private Timer timeoutTimer; // timer used to schedule a timeout to stop the process

  public SolarLocator(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public static void startTracking() {
    // Set up solar tracking
    if (instance == null && appContext != null) {
      instance = new SolarLocator(appContext);
      instance.start();
    }
  }

  public static void setContext(Context context) {
    appContext = context;
  }

  public static void stopTracking() {
    if (instance != null) {
      handler.removeCallbacksAndMessages(null);
      instance.stopLocating();
    }
  }


  public static boolean hasFix() {
    return hasFix;
  }

  public static boolean isRunning() {
    return instance != null;
  }

  public static TimeOfDay getSunrise() {
    return sunrise;
  }

  public static TimeOfDay getCivilDawn() {
    return civilDawn;
  }

  public static TimeOfDay getSunset() {
    return sunset;
  }

  public static TimeOfDay getCivilDusk() {
    return civilDusk;
  }

  /**
   * Stops updates from the location manager and resets the internal state so that calculations may
   * begin again.
   */
  final void stopLocating() {
    cancelTimeout();
    if (locationManager != null) {
      locationManager.removeUpdates(this);
    }
    if (handler != null) {
      // Posts message 0x01 ahead of anything already queued on the locator thread's looper.
      handler.sendMessageAtFrontOfQueue(Message.obtain(handler, 0x01));
    }
    // Clearing the instance lets startTracking create a new locator.
    instance = null;
  }

  /**
   * Cancels any pending calculation timeouts.
   */
  private void cancelTimeout() {
    if (timeoutTimer != null) {
      timeoutTimer.cancel();
      timeoutTimer.purge();
      timeoutTimer = null;
    }
  }

  @Override
  public void onLocationChanged(Location location) {

    // Cancel the pending timeout
    cancelTimeout();

    // If we have our first fix or the location just came from the same provider we got our first fix from,
    // then update the location (this it to make sure we switch from network-based location to gps-based location
    // when it becomes available)
    if (!hasFix || fixProvider == null || location.getProvider() == null || fixProvider.equals(
      location.getProvider()) || (fixProvider.equals(LocationManager.NETWORK_PROVIDER) && location.getProvider().equals(
      LocationManager.GPS_PROVIDER))) {

      // Compute sunrise, sunset, dawn and dusk
      sunrise = SunTimeCalculator.computeSunrise(location.getLongitude(), location.getLatitude());
      civilDawn = SunTimeCalculator.computeCivilDawn(location.getLongitude(), location.getLatitude());
      sunset = SunTimeCalculator.computeSunset(location.getLongitude(), location.getLatitude());
      civilDusk = SunTimeCalculator.computeCivilDusk(location.getLongitude(), location.getLatitude());

      // We have our first fix
      hasFix = true;
      // Recording the provider lets later fixes be filtered: once a GPS fix is held, network fixes
      // no longer replace it.
      fixProvider = location.getProvider();
    }

    // Don't wait any longer than 30 seconds to stop updates
    if (System.nanoTime() - startNanos >= 30e+9) {
      // This 30 s limit is only checked when a fix arrives. The timer started in run() covers the
      // case where none arrives.
      stopLocating();
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
    // Nothing to do here
  }

  @Override
  public void onProviderEnabled(String provider) {
    // Nothing to do here
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // Nothing to do here
  }

  @Override
  public void run() {
    // Prepare this thread for the new looper
    Looper.prepare();
    // handler and looper are static, so they always refer to the most recently started locator
    // thread.
    looper = Looper.myLooper();

    handler = new LocationHandler(looper);

    // Get the current time and then store that time in our preferences
    startNanos = System.nanoTime();

    // Skip calculations if they were started within the last 2 hours (converted to nanoseconds) and we have a fix
    long oldStartNanos = prefs.getLong("calculationStartTime", 0);
    // The stored value comes from System.nanoTime(), which has no fixed origin, so the comparison
    // is only meaningful within one boot. hasFix is held only in memory, so a new process always
    // recalculates. Two hours is 7.2e12 ns.
    if ((startNanos - oldStartNanos) < 2 * 60 * 60 * 1e+9 && hasFix) {
      // Skipping still clears the instance, but the looper below is still entered.
      stopLocating();
    } else {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("calculationStartTime", startNanos);
      // commit() writes synchronously on this thread.
      editor.commit();

      // Check which providers are enabled - abort if none
      List<String> providers = locationManager.getProviders(true);
      gpsProvider = null;
      networkProvider = null;
      if (providers.contains(LocationManager.GPS_PROVIDER)) {
        gpsProvider = LocationManager.GPS_PROVIDER;
      }
      if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
        networkProvider = LocationManager.NETWORK_PROVIDER;
      }

      // Abort if neither provider is enabled
      boolean abort = false;
      if (gpsProvider == null && networkProvider == null) {
        abort = true;
      }

      // Request location updates every 10 seconds from each enabled provider
      if (!abort) {
        if (locationManager != null) {
          if (networkProvider != null) {
            // Requests updates at most every 10 000 ms, with no minimum distance.
            locationManager.requestLocationUpdates(networkProvider, /*minTime*/10 * 1000, /*minDistance*/
                                                   0, /*listener*/
                                                   this);
          }
          if (gpsProvider != null) {
            locationManager.requestLocationUpdates(gpsProvider, /*minTime*/10 * 1000, /*minDistance*/
                                                   0, /*listener*/
                                                   this);
          }
        }

        // Give location updates 30 seconds to come in - at which point a calculation timeout will occur
        timeoutTimer = new Timer();
        // Fires after 30 000 ms on the Timer's own thread.
        timeoutTimer.schedule(new LocationTimeoutTask(this), /*delay*/30 * 1000);
      }
    }

    // Start processing events
    Looper.loop();
  }
}
