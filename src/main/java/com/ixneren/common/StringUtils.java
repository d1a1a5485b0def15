package com.ixneren.common;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class StringUtils {
  private static final String SEPARATOR = ",";

  /**
   * The comma-separated items of value as a modifiable set; "" gives an empty set, null gives null.
   */
  public static Set<String> parseSet(String value) {
    if (value == null) {
      return null;
    }
    Set<String> set = new HashSet<String>();
    for (String item : value.split(SEPARATOR)) {
      if (item.length() > 0) {
        set.add(item);
      }
    }
    return set;
  }

  /** The items joined with commas, the form parseSet reads. */
  public static String joinSet(Set<String> set) {
    return TextUtils.join(SEPARATOR, set);
  }
}
