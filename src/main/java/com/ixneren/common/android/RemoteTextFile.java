/*
 * Keeps a local copy of a remote text file. The first read downloads it on the calling thread;
 * later reads return the cached copy and, when it is older than maxAgeMillis, refresh it on a
 * shared pool. The download time is stored in the "RemoteTextFiles" preferences under a key built
 * from name. A download first compares the server's last-modified time with that stamp when a copy
 * exists, then checks the text against magicPattern and saves it.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.FileUtils;
import com.ixneren.common.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * A user-friendly way to save a remote text file to the device.
 *
 */
public class RemoteTextFile {
  private static final String TAG = RemoteTextFile.class.getSimpleName();
  
  /**
   * Shared by all instances, so at most three downloads run at once.
   */
  private static ExecutorService executor = Executors.newFixedThreadPool(3);
  
  private Context context;
  
  /**
   * Instances with the same base path and name share both this file and the preference key.
   */
  private final String localPath;
  private final String name;
  private final long maxAgeMillis;
  private final String url;
  private final Pattern magicPattern;
  private String userAgent = null;

  /**
   * @param magicPattern Expected file content for validation purposes
   */
  public RemoteTextFile(Context context, String name,
      long maxAgeMillis, String localBasePath, String url, Pattern magicPattern) {
    this.context = context;
    this.name = name;
    this.maxAgeMillis = maxAgeMillis;
    this.url = url;
    this.localPath = FileUtils.buildPath(localBasePath, name);
    this.magicPattern = magicPattern;

    Logger.error(TAG, "Making sure local copy storage base dir exist: " + localBasePath);
    // Creates the base directory up front so that later writes have a parent folder.
    new File(localBasePath).mkdirs();
  }
  
  /**
   * Only the first, synchronous download passes its IOException to the caller. A stale copy is
   * returned at once while its refresh runs, and refresh errors are only logged.
   */
  public String getText() throws IOException {
    Logger.trace(name);
    
    Logger.check(!ClientInfo.isOffline());

    if (!isCached()) {
      download(0);
    } else {
      refreshIfStale();
    }
    synchronized (this) {
      return FileUtils.readFile(localPath);
    }
  }
  
  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  /**
   * After this the file is missing, so the next getText downloads synchronously again.
   */
  public synchronized void clear() {
    new File(localPath).delete();
    setLastDownloaded(0);
  }

  public synchronized boolean isCached() {
    return new File(localPath).exists();
  }

  private void refreshIfStale() {
    Logger.trace(name);
    
    final long lastDownloaded = getPreferences().getLong(lastDownloadedKey(), 0);
    // Example: with maxAgeMillis 3600000 and a download two hours ago, 7200000 > 3600000, so a
    // refresh is submitted; a stored 0 always counts as stale.
    if (System.currentTimeMillis() - lastDownloaded > maxAgeMillis) {
      executor.submit(new Runnable() {
        @Override
        public void run() {
          try {
            download(lastDownloaded);
          } catch (IOException e) {
            Logger.error(TAG, name + " failed: ", e);
          }
        }
      });
    } else {
      Logger.error(TAG, "No need to refresh.");
    }
  }

  private void download(long localLastDownloadedTime) throws IOException {
    Logger.trace(name);
    
    // The download is skipped only when the server time is strictly older than the local stamp;
    // for example, local 1000 and remote 900 skips, while remote 1000 downloads again. This
    // request uses the ClientInfo user agent, and the download uses userAgent.
    if (isCached()) {
      Logger.error(TAG, "fetching last-modified from: " + url);
      long remoteLastModified = HttpUtils.getLastModified(url, ClientInfo.getUserAgent(context, "rtf.getlastmodified"));
      if (remoteLastModified < localLastDownloadedTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        Logger.error(TAG, String.format("Not downloading unchanged file %s, our version from: %s, server version from: %s",
            FileUtils.getFileName(url), dateFormat.format(new Date(localLastDownloadedTime)), dateFormat.format(new Date(remoteLastModified))));
        return;
      }
    }
    
    byte[] buffer = new byte[8192];

    Logger.error(TAG, "reading: " + url);
    String text = HttpUtils.downloadString(url, userAgent, 15000, 15000, buffer);

    // matches() requires the whole text to fit the pattern; on a mismatch nothing is saved and the
    // old copy stays.
    if (magicPattern != null && !magicPattern.matcher(text).matches()) {
      throw new IOException("File from url [" + url + "] has invalid file magic, expected: " + magicPattern.toString());
    }

    saveText(text);
  }

  /**
   * Public so that callers can seed the cache; the save time becomes the stored download time.
   */
  public synchronized void saveText(String text) throws IOException {
    FileUtils.writeString(localPath, text);
    setLastDownloaded(System.currentTimeMillis());
  }

  private void setLastDownloaded(long value) {
    SharedPreferences sp = getPreferences();
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong(lastDownloadedKey(), value);
    editor.apply();
  }

  private String lastDownloadedKey() {
    return "lastDownloaded_" + name;
  }

  private SharedPreferences getPreferences() {
    return context.getSharedPreferences("RemoteTextFiles", Context.MODE_PRIVATE);
  }
  
}
