package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker. It keeps the hits it is given in memory instead of
 * sending them, with the screen name and referrer set at the time.
 */
public class Tracker {
  private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
  private String screenName;
  private String referrer;
  private double sampleRate = 100;
  private boolean advertisingIdCollection;

  public void enableAdvertisingIdCollection(boolean enabled) {
    advertisingIdCollection = enabled;
  }

  public void setSampleRate(double rate) {
    sampleRate = rate;
  }

  public void setScreenName(String name) {
    screenName = name;
  }

  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  public void send(Map<String, String> hit) {
    if (screenName != null) {
      hit.put("&cd", screenName);
    }
    if (referrer != null) {
      hit.put("&dr", referrer);
    }
    hits.add(hit);
  }

  /** The hits sent so far, oldest first. */
  public List<Map<String, String>> getSentHits() {
    return hits;
  }
}
