/*
 * Helpers that download a URL into a file or into a string through FileUtils, and that check
 * whether the active network is connected.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixneren.common.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {
  private static final String TAG = NetworkUtils.class.getSimpleName();

  /**
   * The connection is disconnected in finally, so it is released even when opening the stream or
   * copying throws; the IOException still reaches the caller.
   */
  public static void downloadFile(String srcUrl, String dst) throws IOException {
    HttpURLConnection connection = null;
    try {
      URL url = new URL(srcUrl);
      connection = (HttpURLConnection) url.openConnection();
      BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
      FileUtils.copy(in, new File(dst));
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * The caller's buffer is passed straight to FileUtils.readString. The connection is not cast to
   * HTTP, so any scheme that URL can open is accepted, and the stream is closed in finally.
   */
  public static String downloadString(String url, byte[] buffer) throws IOException {
    BufferedInputStream response = null;
    try {
      URL urlObj = new URL(url);
      URLConnection urlConnection = urlObj.openConnection();
      response = new BufferedInputStream(urlConnection.getInputStream());
      return FileUtils.readString(response, buffer);
    } finally {
      if (response != null) {
        response.close();
      }
    }
  }

  /**
   * Returns true only when an active network exists and reports itself connected; with no active
   * network the info is null and the result is false.
   */
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    // if no network is available networkInfo will be null
    // otherwise check if we are connected
    if (networkInfo != null && networkInfo.isConnected()) {
      return true;
    }
    return false;
  }
}
