/*
 * Keeps the last good copy of one URL's text on disk and refreshes it on each load. The content
 * and its headers go to two files in the given folder, both named from the URL without its scheme,
 * the second with ".headers" added. load reads that pair first, then sends a conditional GET and
 * returns the cached copy, the fresh download or an exception. Headers are held in a
 * case-insensitive map whether they come from the network or from disk, so one lookup by name
 * works for both. clear removes both files, and the next load then behaves like a first download.
 */
package com.cyleno.mediation;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A disk cache of one small text download, with the response headers kept beside the content.
 * Every load asks the server, with If-Modified-Since when a copy is cached; the cached copy answers
 * a 304 and stands in when the server cannot be reached. Only valid content is stored.
 */
public class InstructionCache {

    /**
     * Runs on fresh downloads, where it decides whether they are stored, and again on every cached
     * read.
     */
    public interface ContentValidator {
        boolean validate(String content);
    }

    public static class CacheResult {
        private final Map<String, List<String>> headers;
        private final String content;
        private final boolean valid;

        /**
         * Both creators pass a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, which is what
         * makes name lookups ignore case.
         */
        CacheResult(Map<String, List<String>> headers, String content, boolean valid) {
            this.headers = headers;
            this.content = content;
            this.valid = valid;
        }

        public boolean hasHeaders() {
            return !headers.isEmpty();
        }

        /**
         * The values of one header, its name in any case; null when absent.
         */
        public List<String> getHeaderValues(String name) {
            return headers.get(name);
        }

        public String getContent() {
            return content;
        }

        /**
         * The validator's verdict at the time this result was made. A cached result is checked
         * again each time it is read, so it can come back invalid.
         */
        public boolean isValid() {
            return valid;
        }
    }

    /**
     * Applies separately to connecting and to each read, so a slow but steady download can take
     * longer than this.
     */
    private static final int TIMEOUT_MS = 15000;
    private final String url;
    private final File contentFile;
    private final File headersFile;
    private final int maxLength;
    private final ContentValidator validator;

    /**
     * @param maxLength the longest content accepted, in bytes
     */
    public InstructionCache(String url, String dir, int maxLength, ContentValidator validator) {
        this.url = url;
        this.maxLength = maxLength;
        this.validator = validator;
        String name = FileUtils.toLocalName(url);
        contentFile = new File(dir, name);
        headersFile = new File(dir, name + ".headers");
    }

    public CacheResult load() throws IOException {
        // Read before the request because its Last-Modified feeds the conditional GET and it
        // stands in when the request fails.
        CacheResult cached = readCache();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                List<String> lastModified = cached == null ? null : cached.getHeaderValues("Last-Modified");
                if (lastModified != null) {
                    // Only the first stored Last-Modified value is sent.
                    connection.setRequestProperty("If-Modified-Since", lastModified.get(0));
                }
                int code = connection.getResponseCode();
                // A 304 with no cached copy falls through to the non-200 branch and throws, and
                // the catch below rethrows it.
                if (code == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
                    return cached;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    // Caught below, so any status other than 200 or 304 still returns the cached
                    // copy when one exists.
                    throw new IOException("HTTP " + code + " from " + url);
                }
                Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // The status line comes under a null name.
                    if (header.getKey() != null) {
                        headers.put(header.getKey(), header.getValue());
                    }
                }
                String content = read(connection.getInputStream());
                CacheResult result = new CacheResult(headers, content, validator.validate(content));
                // Invalid content is returned to the caller but not written, so an earlier stored
                // copy stays on disk.
                if (result.isValid()) {
                    write(result);
                }
                return result;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            if (cached == null) {
                throw e;
            }
            Logger.warn("Using cached copy, download failed: " + e);
            return cached;
        }
    }

    /**
     * The delete results are ignored; readCache treats a pair with either file missing as no
     * cache.
     */
    public void clear() {
        contentFile.delete();
        headersFile.delete();
    }

    private CacheResult readCache() {
        // Either file alone counts as no cache, because the content cannot be revalidated without
        // its headers.
        if (!contentFile.exists() || !headersFile.exists()) {
            return null;
        }
        try {
            String content = FileUtils.readFile(contentFile.getPath());
            Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            // Each line is "Name: value" and is split at the first colon only, so "X: a:b" gives
            // name "X" and value "a:b". Repeated names collect their values in order. A line with
            // no colon or a leading colon is skipped.
            for (String line : FileUtils.readFile(headersFile.getPath()).split("\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String name = line.substring(0, colon);
                    if (headers.get(name) == null) {
                        headers.put(name, new ArrayList<String>());
                    }
                    headers.get(name).add(line.substring(colon + 1).trim());
                }
            }
            return new CacheResult(headers, content, validator.validate(content));
        } catch (IOException e) {
            Logger.warn("Cannot read cache: " + e);
            return null;
        }
    }

    /**
     * Writes one "Name: value" line per value, the format readCache parses.
     */
    private void write(CacheResult result) throws IOException {
        StringBuilder headers = new StringBuilder();
        for (Map.Entry<String, List<String>> header : result.headers.entrySet()) {
            for (String value : header.getValue()) {
                headers.append(header.getKey()).append(": ").append(value).append('\n');
            }
        }
        // Creates the folder on the first write. The headers go first, then the content.
        contentFile.getParentFile().mkdirs();
        FileUtils.writeString(headersFile.getPath(), headers.toString());
        FileUtils.writeString(contentFile.getPath(), result.content);
    }

    private String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                // Checked after each chunk, so exactly maxLength bytes pass. With maxLength 2000,
                // two full reads give 2048 bytes and throw.
                if (out.size() > maxLength) {
                    throw new IOException("Longer than " + maxLength + " bytes: " + url);
                }
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
