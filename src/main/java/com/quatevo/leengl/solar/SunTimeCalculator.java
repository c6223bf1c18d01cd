package com.quatevo.leengl.solar;

import com.quatevo.leengl.math.DegreeMath;

import java.util.Calendar;

/**
 * Utility class for sunrise, sunset, dawn and dusk calculations.
 */
class SunTimeCalculator {
  

  /**
   * Brings any finite value into [0, 360). Very large magnitudes take many iterations.
   */
  private static float wrapDegrees(float value) {
    while (value >= 360f) {
      value -= 360f;
    }
    while (value < 0f) {
      value += 360f;
    }
    return value;
  }

  public static TimeOfDay computeSunrise(double longitude, double latitude) {
    return computeTime(longitude, latitude, true, false);
  }

  /**
   * Computes sunrise/sunset/dawn/dusk.
   *
   * @param longitude the position's longitude
   * @param latitude  the position's latitude
   * @param morning   is true for sunrise and dawn, false for sunset and dusk
   * @param dawnDusk  is false for sunrise and sunset, true for dawn and dusk
   * @return the time, accounting for time-zone offset, of sunrise, sunset, dawn, or dusk
   */
  private static TimeOfDay computeTime(double longitude, double latitude, boolean morning, boolean dawnDusk) {
    // This is the zenith angle in degrees used for sunrise and sunset.
    float zenith = 90.833f;
    if (dawnDusk) {
      zenith = 90f + 6f; // civil twilight: 6 degrees below the horizon.
    }

    // Uses the current date and the default time zone.
    Calendar calendar = Calendar.getInstance();
    int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
    float lngHour = (float) longitude / 15f;
    // Approximate day number with the event guessed at 18h local time, or 6h in the morning. Day
    // 100 at longitude 0 in the morning gives 100.25.
    float time = (dayOfYear + (18f - lngHour) / 24f);
    if (morning) {
      time = (dayOfYear + (6f - lngHour) / 24f);
    }

    float meanAnomaly = 0.9856f * time - 3.289f;

    // Sun's true longitude
    float sunLongitude = meanAnomaly + 1.916f * DegreeMath.sinDeg(meanAnomaly) + 0.020f * DegreeMath.sinDeg(2f * meanAnomaly) + 282.634f;
    sunLongitude = wrapDegrees(sunLongitude);

    // Calculate the sun's right ascension
    float rightAscension = (float) Math.toDegrees(Math.atan(0.91764f * (float) Math.tan(Math.toRadians(sunLongitude))));
    rightAscension = wrapDegrees(rightAscension);

    // Right ascension value needs to be in the same quadrant as sun's true longitude
    float longitudeQuadrant = 90f * (float) Math.floor(sunLongitude / 90.0);
    float rightAscensionQuadrant = 90f * (float) Math.floor(rightAscension / 90.0);
    // Dividing by 15 converts degrees to hours.
    rightAscension = (rightAscension + (longitudeQuadrant - rightAscensionQuadrant)) / 15f;

    // Calculate the sun's declination
    float sinDeclination = 0.39782f * DegreeMath.sinDeg(sunLongitude);
    float cosDeclination = DegreeMath.cosDeg((float) Math.toDegrees(Math.asin(sinDeclination)));

    // Calculate the sun's local hour angle
    float cosLocalHourAngle = (DegreeMath.cosDeg(zenith) - (sinDeclination * DegreeMath.sinDeg((float) latitude))) / (cosDeclination * DegreeMath.cosDeg((float) latitude));
    // A value outside [-1, 1] means the sun does not cross this zenith on this day. Callers then
    // receive null.
    if (cosLocalHourAngle > 1 || cosLocalHourAngle < -1) {
      return null; // The sun never rises/sets at these coordinates.
    }

    float localHourAngle = DegreeMath.acosDeg(cosLocalHourAngle);
    if (morning) {
      // Morning uses 360 - H so the event falls before solar noon.
      localHourAngle = 360f - localHourAngle;
    }
    localHourAngle /= 15f;

    // Calculate local mean time and adjust to UTC
    float localMeanTime = localHourAngle + rightAscension - (0.06571f * time) - 6.622f - lngHour;
    // Wraps the time into [0, 24) hours.
    while (localMeanTime >= 24) {
      localMeanTime -= 24;
    }
    while (localMeanTime < 0) {
      localMeanTime += 24;
    }

    // Convert from UTC to local time using the zone's standard offset in whole hours
    localMeanTime += calendar.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60;
    while (localMeanTime >= 24) {
      localMeanTime -= 24;
    }
    while (localMeanTime < 0) {
      localMeanTime += 24;
    }
    int hour = (int) Math.floor(localMeanTime);
    // Minutes are truncated: 6.75 becomes 6:45.
    int minutes = (int) Math.floor((localMeanTime - hour) * 60);

    return new TimeOfDay(hour, minutes);
  }

  public static TimeOfDay computeCivilDawn(double longitude, double latitude) {
    return computeTime(longitude, latitude, true, true);
  }

  public static TimeOfDay computeSunset(double longitude, double latitude) {
    return computeTime(longitude, latitude, false, false);
  }

  public static TimeOfDay computeCivilDusk(double longitude, double latitude) {
    return computeTime(longitude, latitude, false, true);
  }
}
