package com.ixneren.common;

import java.util.Locale;

public class TimeUtils {

  /** A duration as hours:minutes:seconds, e.g. 90500 ms gives "0:01:30". */
  public static String formatDuration(Locale locale, long millis) {
    long seconds = millis / 1000;
    return String.format(locale, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
  }
}
