/*
 * Builders here keep only the hit type, event fields and utm_ campaign parameters, unlike Google
 * Analytics' builders, which also take custom dimensions, custom metrics and product data.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: each builds the parameter map of one hit.
 */
public class HitBuilders {

  public static class ScreenViewBuilder {
    private final Map<String, String> hit = new HashMap<String, String>();

    public ScreenViewBuilder() {
      hit.put("&t", "screenview");
    }

    /** Copies the utm_* campaign parameters of the URL into the hit. */
    public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
      Uri uri = Uri.parse(url.contains("?") || url.contains("://") ? url : "http://x/?" + url);
      for (String name : uri.getQueryParameterNames()) {
        if (name.startsWith("utm_")) {
          hit.put("&" + name, uri.getQueryParameter(name));
        }
      }
      return this;
    }

    public Map<String, String> build() {
      return new HashMap<String, String>(hit);
    }
  }

  public static class EventBuilder {
    private final Map<String, String> hit = new HashMap<String, String>();

    public EventBuilder() {
      hit.put("&t", "event");
    }

    public EventBuilder setCategory(String category) {
      hit.put("&ec", category);
      return this;
    }

    public EventBuilder setAction(String action) {
      hit.put("&ea", action);
      return this;
    }

    public EventBuilder setLabel(String label) {
      hit.put("&el", label);
      return this;
    }

    public EventBuilder setValue(long value) {
      hit.put("&ev", Long.toString(value));
      return this;
    }

    public EventBuilder setNonInteraction(boolean nonInteraction) {
      hit.put("&ni", nonInteraction ? "1" : "0");
      return this;
    }

    public Map<String, String> build() {
      return new HashMap<String, String>(hit);
    }
  }
}
