package com.quatevo.leengl.solar;

import android.annotation.SuppressLint;

/**
 * A mutable time of day. The add methods change this object in place, wrap within one day and
 * return this.
 */
public class TimeOfDay {

  public int hour;
  public int minute;
  public int second;

  public TimeOfDay(int hour, int minute) {
    this.hour = hour;
    this.minute = minute;
    this.second = 0;
  }

  public TimeOfDay(TimeOfDay other) {
    copyFrom(other);
  }

  /**
   * Returns time1 - time2 wrapped into one day, so the result lies in [0, 24h). For example, 01:00
   * minus 23:00 gives 02:00, which is 7 200 000.
   */
  public static long differenceMillis(TimeOfDay time1, TimeOfDay time2) {
    TimeOfDay diff = new TimeOfDay(time1);

    diff.addSeconds(-time2.second);
    diff.addMinutes(-time2.minute);
    diff.addHours(-time2.hour);

    // Computed in int, which is large enough since the maximum is 86 399 000.
    return (diff.hour * 3600 + diff.minute * 60 + diff.second) * 1000;
  }

  /**
   * Both fields set to MAX_VALUE mark the time as invalid. compareWith treats two invalid times as
   * equal.
   */
  public static TimeOfDay invalid() {
    return new TimeOfDay(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public static TimeOfDay parse(String time, int defaultHour, int defaultMinute) {
    // Splits on any non-digit, and exactly two parts are required. "7:30" gives 7 and 30, and
    // "7:30:00" falls back to the defaults. ":30" has an empty first part, so parseInt throws.
    // Values are not range-checked.
    String[] numbers = time.split("\\D");

    if (numbers != null && numbers.length == 2) {
      Integer hour = Integer.parseInt(numbers[0]);
      Integer minute = Integer.parseInt(numbers[1]);
      if (hour != null && minute != null) {
        return new TimeOfDay(hour, minute);
      }
    }

    // Default to the default
    return new TimeOfDay(defaultHour, defaultMinute);
  }

  @SuppressLint("DefaultLocale")
  public String format(boolean use12HourFormat) {
    String timeFormat = "%02d:%02d";
    int hr = hour;
    // In 12-hour form, 0 becomes 12, 13 to 23 become 1 to 11, and 12 stays 12. AM or PM is taken
    // from the unchanged hour.
    if (use12HourFormat) {
      timeFormat += " %s";
      if (hr == 0) {
        // 00:00 is 12:00am
        hr = 12;
      } else if (hr <= 0 || hr > 12) {
        // 13:00 is 1:00pm
        hr = hr - 12;
      }
    }
    String meridiem = hour < 12 ? "AM" : "PM";
    return String.format(timeFormat, hr, minute, meridiem);
  }

  public void copyFrom(TimeOfDay other) {
    this.hour = other.hour;
    this.minute = other.minute;
    this.second = other.second;
  }

  /**
   * Returns whether this time of day lies in the range that starts at one of the specified
   * times of day (inclusive) and ends at the other (exclusive), wrapping past midnight. If both
   * times of day are equal, the range covers the whole day.
   *
   * @param timeOfDay1 the first time of day
   * @param timeOfDay2 the second time of day
   * @param forward    if true, the range runs from timeOfDay1 to timeOfDay2, otherwise from
   *                   timeOfDay2 to timeOfDay1
   * @return true if this time of day lies in the range
   */
  public boolean isBetween(TimeOfDay timeOfDay1, TimeOfDay timeOfDay2, boolean forward) {
    if (timeOfDay1.compareWith(timeOfDay2) == 0) {
      if (timeOfDay1.compareWith(this) == 0) {
        return true;
      }
    }
    if (forward) {
      // compareWith is positive when its argument is later. This branch is therefore the
      // non-wrapping case, timeOfDay1 earlier than timeOfDay2, and it checks t1 <= this < t2.
      if (timeOfDay1.compareWith(timeOfDay2) > 0) {
        return (timeOfDay1.compareWith(this) >= 0 && timeOfDay2.compareWith(
          this) < 0);
      } else {
        // This is the wrapping case: this >= t1 or this < t2. When both ends are equal it is
        // always true, which gives the whole day.
        return timeOfDay2.compareWith(this) < 0 ||
               timeOfDay1.compareWith(this) >= 0;
      }
    } else {
      // Backward swaps the roles of the two times.
      return isBetween(timeOfDay2, timeOfDay1, true);
    }
  }

  /**
   * @param hour   the hour
   * @param minute the minute
   * @param second the second
   * @return a positive integer, zero, or a negative integer as this object is less than, equal
   * to, or greater than the time specified by the passed in hour, minute, and second.
   */
  public int compareToHMS(int hour, int minute, int second) {
    // Positive when the given time is later than this one.
    if (hour > this.hour) {
      return 1;
    } else if (hour == this.hour && minute > this.minute) {
      return 1;
    } else if (hour == this.hour && minute == this.minute && second > this.second) {
      return 1;
    } else if (hour < this.hour) {
      return -1;
    } else if (hour == this.hour && minute < this.minute) {
      return -1;
    } else if (hour == this.hour && minute == this.minute && second < this.second) {
      return -1;
    } else {
      return 0;
    }
  }

  /**
   * Loops so any hour count wraps into 0 to 23.
   */
  public TimeOfDay addHours(int hours) {
    int newhour = hour + hours;
    while (newhour >= 24) {
      newhour -= 24;
    }
    while (newhour < 0) {
      newhour += 24;
    }
    hour = newhour;
    return this;
  }

  /**
   * Drops the sub-second part. For example, 3 723 500 ms adds 1 h 2 m 3 s.
   */
  public TimeOfDay addMillis(long millis) {
    final long milli2second = 1000L;
    final long hour2second = 60 * 60L;
    final long minute2second = 60L;
    millis /= milli2second;
    final int hours = (int) (millis / hour2second);
    millis -= hours * hour2second;
    final int minutes = (int) (millis / minute2second);
    millis -= minutes * minute2second;
    final int seconds = (int) millis;
    addSeconds(seconds);
    addMinutes(minutes);
    addHours(hours);

    return this;
  }

  /**
   * @param time the time to compare with
   * @return a positive integer, zero, or a negative integer as this object is less than, equal
   * to, or greater than the passed in time; zero if both times are invalid.
   */
  public int compareWith(TimeOfDay time) {
    // Only when both times are invalid. A single invalid time compares by its MAX_VALUE fields, so
    // it sorts after every valid time.
    if (time.isInvalid() && this.isInvalid()) {
      return 0;
    }
    return compareToHMS(time.hour, time.minute, time.second);
  }

  public TimeOfDay addMinutes(int minutes) {
    int newminute = minute + minutes;

    if (newminute >= 60) {
      int hours = newminute / 60;
      newminute -= hours * 60;
      addHours(hours);
    }

    if (newminute < 0) {
      // Integer division truncates toward zero, so one extra hour is borrowed. For example, -10
      // minutes becomes hours -1 and minute 50.
      int hours = newminute / 60 - 1;
      newminute -= hours * 60;
      addHours(hours);
    }

    minute = newminute;
    return this;
  }

  public boolean isInvalid() {
    return (hour == Integer.MAX_VALUE && minute == Integer.MAX_VALUE);
  }

  public long toMillis() {
    // Computed in int before widening to long.
    return (hour * 3600 + minute * 60 + second) * 1000;
  }

  public TimeOfDay addSeconds(int seconds) {
    int newseconds = second + seconds;

    if (newseconds >= 60) {
      int minutes = newseconds / 60;
      newseconds -= minutes * 60;
      addMinutes(minutes);
    }

    if (newseconds < 0) {
      // Borrows whole minutes: -10 seconds becomes minutes -1 and second 50.
      int minutes = Math.floorDiv(newseconds, 60);
      newseconds -= minutes * 60;
      addMinutes(minutes);
    }

    second = newseconds;
    return this;
  }
}
