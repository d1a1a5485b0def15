/*
 * Keeps the app's list of Recording entries and stores it as one string under the "savedFiles" key
 * of the default SharedPreferences. save serializes the list and load parses it back, so serialize
 * and parse must agree on the format. Callers add or remove entries by file id, get a newest-first
 * copy for display, and ask nextFreeName for an unused numeric id.
 */
package com.ixneren.voicechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SavedFileList {
  ArrayList<Recording> files = new ArrayList<Recording>();

  /**
   * Private, so instances come only from parse, which load also goes through; a missing or
   * unreadable stored string gives an empty list, not null.
   */
  private SavedFileList() {    
  }
  
  public void addFile(Recording file) {
    files.add(file);
  }
  
  public boolean isEmpty() {
    return files.isEmpty();
  }

  public void save(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    String serialized = serialize();
    editor.putString("savedFiles", serialized);
    // commit writes before returning, and its success result is not checked.
    editor.commit();
    
  }
  
  public static SavedFileList load(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String serialized = prefs.getString("savedFiles", "");
    return parse(serialized);
  }
  
  public ArrayList<Recording> getSortedFiles() {
    ArrayList<Recording> sortedFiles = new ArrayList<Recording>(files);
    
    // Sorting a copy leaves the stored order of files untouched; Collections.sort is stable, so
    // recordings with equal timestamps keep their stored order.
    Collections.sort(sortedFiles, new NewestFirstComparator());
    return sortedFiles;
  }

  /**
   * Stops after the first match, so only one entry with that id is removed; an unknown id changes
   * nothing.
   */
  public void removeFile(String fileId) {
    for (int i = 0; i < files.size(); i++) {
      Recording file = files.get(i);
      if (file.getFileId().equals(fileId)) {
        files.remove(i);
        return;
      }
    }
  }
  
  private static class NewestFirstComparator implements Comparator<Recording> {
    public int compare(Recording a, Recording b) {
      return compareFiles(a, b);
    }
    
    public int compareFiles(Recording a, Recording b) {
      long aModified = a.getLastModified();
      long bModified = b.getLastModified();

      if (aModified > bModified) {
        return -1;
      }
      
      if (aModified == bModified) {
        return 0;
      }
      
      return 1;
    }
  }
  
  // Format: version "1" followed by '|'-separated serialized recordings
  public String serialize() {
    StringBuilder sb = new StringBuilder();
    sb.append("1");
    
    for (Recording file : files) {
      sb.append('|');
      sb.append(file.serialize());
    }
    
    return sb.toString();
  }
  
  public static SavedFileList parse(String str) {
    SavedFileList list = new SavedFileList();
    String[] lines = str.split("\\|");
    
    // A missing preference is read as "", which splits into the single element "", so it fails the
    // version check and gives an empty list, as does any other version tag.
    if ((lines.length == 0) || (!lines[0].equals("1"))) {
      return list;
    }
    
    for (int i = 1; i < lines.length; i++) {
      Recording file = Recording.parse(lines[i]);
      
      // Entries that Recording.parse rejects with null are skipped, so one bad entry does not drop
      // the others.
      if (file != null) {
        list.addFile(file);
      }
    }
    
    return list;
  }
  
  public Recording findFile(String fileId) {
    for (Recording recording : files) {
      if (recording.getFileId().equals(fileId)) {
        return recording;
      }
    }
    
    return null;
  }
  
  /**
   * Returns the lowest number, from 0 up, that no file has as its id.
   */
  public String nextFreeName() {
    // Example: with ids "0", "1" and "3" saved, the scan finds 0 and 1 taken and returns "2".
    int i = 0;
    while (true) {
      String name = Integer.toString(i);
      Recording file = findFile(name);
      if (file == null) {
        return name;
      }
    
      i++;
    }
  }
}
