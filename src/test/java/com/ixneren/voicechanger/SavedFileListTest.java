/*
 * Tests SavedFileList round trips through preferences and through its text form. That form, as the
 * strings here show it, starts with a version, then lists entries separated by '|', with fields
 * inside an entry separated by ';'. The tests cover a save and reload sorted newest first, the
 * dropping of an unknown version and of broken entries, and id lookup on whole ids only.
 */
package com.ixneren.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedFileListTest {

  @Test
  public void savedRecordingsRoundTripThroughPreferencesNewestFirst() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    SavedFileList list = SavedFileList.load(context);
    assertTrue(list.isEmpty());

    // The title holds both separators; after reloading it reads "a,b!c", so they are replaced when
    // saved.
    Recording older = new Recording(list.nextFreeName(), "a;b|c");
    older.setPitchEffect("CHIPMUNK");
    older.setBackgroundName("RAIN");
    list.addFile(older);
    // The pause gives the second recording a later modification time, so the newest-first order is
    // fixed.
    Thread.sleep(5);
    Recording newer = new Recording(list.nextFreeName(), "second");
    newer.setEchoEffect("ECHO");
    list.addFile(newer);
    list.save(context);

    SavedFileList loaded = SavedFileList.load(context);
    List<Recording> sorted = loaded.getSortedFiles();
    assertEquals(2, sorted.size());
    // The ids come from nextFreeName: "0" for the first recording, "1" for the second.
    assertEquals("1", sorted.get(0).getFileId());
    assertEquals("ECHO", sorted.get(0).getEchoEffect());
    assertNull(sorted.get(0).getPitchEffect());
    Recording first = sorted.get(1);
    assertEquals("0", first.getFileId());
    assertEquals("a,b!c", first.getTitle());
    assertEquals("CHIPMUNK", first.getPitchEffect());
    assertEquals("RAIN", first.getBackgroundName());
    assertEquals(older.getLastModified(), first.getLastModified());
    assertTrue(first.getFilePath(context).endsWith("/0.vc"));
  }

  @Test
  public void unknownVersionOrBrokenEntriesAreDropped() {
    // A version other than 1 yields an empty list, even when the entry itself would parse.
    assertTrue(SavedFileList.parse("2|0;t;-;-;-;1;").isEmpty());
    // Of three entries, two survive; the one with no fields, "broken", is gone.
    SavedFileList list = SavedFileList.parse("1|0;t;-;-;-;1;|broken|1;u;-;-;-;x;");
    assertEquals(2, list.getSortedFiles().size());
    assertNull(list.findFile("broken"));
  }

  @Test
  public void idsAreMatchedWholeNotBySuffix() {
    SavedFileList list = SavedFileList.parse("1|11;eleven;-;-;-;1;|1;one;-;-;-;2;");
    list.removeFile("1");
    assertNull(list.findFile("1"));
    assertEquals("eleven", list.findFile("11").getTitle());
    // Once "1" is removed, only "11" is left, and "0" is free to hand out.
    assertEquals("0", list.nextFreeName());
  }
}
