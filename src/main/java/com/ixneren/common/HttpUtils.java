package com.ixneren.common;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

  /**
   * The Last-Modified time of url in ms (0 when the server sends none), asked with a HEAD request.
   * An error status throws.
   */
  public static long getLastModified(String url, String userAgent) throws IOException {
    HttpURLConnection connection = open(url, userAgent, 15000, 15000);
    try {
      connection.setRequestMethod("HEAD");
      int status = connection.getResponseCode();
      if (status >= 400) {
        throw new IOException("HTTP " + status + " for " + url);
      }
      return connection.getLastModified();
    } finally {
      connection.disconnect();
    }
  }

  /**
   * GETs url and returns its body as UTF-8 text; buffer is scratch space for reading. An error
   * status throws.
   */
  public static String downloadString(String url, String userAgent, int connectTimeoutMillis,
      int readTimeoutMillis, byte[] buffer) throws IOException {
    HttpURLConnection connection = open(url, userAgent, connectTimeoutMillis, readTimeoutMillis);
    try (InputStream in = new BufferedInputStream(connection.getInputStream())) {
      return FileUtils.readString(in, buffer);
    } finally {
      connection.disconnect();
    }
  }

  private static HttpURLConnection open(String url, String userAgent, int connectTimeoutMillis,
      int readTimeoutMillis) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(connectTimeoutMillis);
    connection.setReadTimeout(readTimeoutMillis);
    if (userAgent != null) {
      connection.setRequestProperty("User-Agent", userAgent);
    }
    return connection;
  }
}
