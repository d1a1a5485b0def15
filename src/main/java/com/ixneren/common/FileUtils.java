package com.ixneren.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

  /**
   * Joins the parts with exactly one '/' between them: ("http://a/", "/b") gives "http://a/b". A
   * trailing '/' of the last part is kept.
   */
  public static String joinPath(String base, String... parts) {
    StringBuilder path = new StringBuilder(base);
    for (String part : parts) {
      while (path.length() > 0 && path.charAt(path.length() - 1) == '/') {
        path.setLength(path.length() - 1);
      }
      int start = 0;
      while (start < part.length() && part.charAt(start) == '/') {
        start++;
      }
      path.append('/').append(part, start, part.length());
    }
    return path.toString();
  }

  public static String buildPath(String basePath, String name) {
    return joinPath(basePath, name);
  }

  /** The part after the last '/'. */
  public static String getFileName(String path) {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** A file name for a URL: every character other than letters, digits, '.', '-' and '_' becomes '_'. */
  public static String toFileName(String url) {
    return url.replaceAll("[^A-Za-z0-9._-]", "_");
  }

  /** Like toFileName, without the scheme: "http://host/a.cfg" gives "host_a.cfg". */
  public static String toLocalName(String url) {
    return toFileName(url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", ""));
  }

  /**
   * Writes the stream to the file, replacing it, and closes the stream.
   */
  public static void copyToFile(InputStream in, File file) throws IOException {
    try (InputStream src = in; OutputStream out = new FileOutputStream(file)) {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = src.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
    }
  }

  public static void copy(InputStream in, File file) throws IOException {
    copyToFile(in, file);
  }

  public static void copy(File src, File dst) throws IOException {
    copyToFile(new FileInputStream(src), dst);
  }

  /**
   * Reads the stream to its end as UTF-8, using buffer for the reads. The stream stays open.
   */
  public static String readString(InputStream in, byte[] buffer) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int n;
    while ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  public static String readFile(String path) throws IOException {
    try (InputStream in = new FileInputStream(path)) {
      return readString(in, new byte[8192]);
    }
  }

  public static void writeString(String path, String text) throws IOException {
    try (OutputStream out = new FileOutputStream(path)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * The first of dir/prefix1suffix, dir/prefix2suffix, ... that does not exist yet. The file is not
   * created; dir is, when missing.
   */
  public static File createUniqueFile(String dir, String prefix, String suffix) {
    new File(dir).mkdirs();
    for (int i = 1; ; i++) {
      File file = new File(dir, prefix + i + suffix);
      if (!file.exists()) {
        return file;
      }
    }
  }
}
