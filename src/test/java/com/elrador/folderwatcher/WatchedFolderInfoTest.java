/*
 * Checks the WatchedFolderInfo record: saving it, reading it back by row ID, folder ID and cache
 * path, its exclusion rules, how cached lookups follow later saves and deletes, and how a drive
 * folder is tied to a watched folder by an extended attribute. Each test uses its own folder under
 * HOME and its own folder ID, 42 to 45, so that records saved by one test can't answer another
 * test's lookups.
 */
package com.elrador.folderwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrador.TestHome;
import com.elrador.configuration.CacheSettings;
import com.elrador.file.RemoteFile;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class WatchedFolderInfoTest {
  private static final File HOME = TestHome.create();

  @Test
  public void storedRecordComesBackByEachKeyWithItsExclusions() {
    File root = new File(HOME, "Music");
    WatchedFolderInfo wfi = new WatchedFolderInfo(root.getPath(), 42);
    wfi.addExcludedFile(new File(root, "a"));
    wfi.addExcludedFile(new File(root, "b"));
    // save() must report success, because every lookup below reads the stored record.
    assertTrue(wfi.save());

    // The same assertions run for each of the three lookup keys, so any key that falls out of step
    // with the others fails here.
    for (WatchedFolderInfo read : Arrays.asList(WatchedFolderInfo.getById(wfi.getId()),
        WatchedFolderInfo.getByFolderId(42), WatchedFolderInfo.getByCachePath(root.getPath()))) {
      assertEquals(42, read.getFolderId());
      assertEquals(2, read.getExcludedPaths().size());
      // An exclusion covers everything beneath it, such as a/x.txt. ab starts with the same letter
      // as a but is not under it, so matching goes by path components rather than by string
      // prefix.
      assertTrue(read.isFileExcluded(new File(root, "a/x.txt")));
      assertTrue(read.isFileExcluded(new File(root, "b")));
      assertFalse(read.isFileExcluded(new File(root, "ab")));
    }
    assertTrue(WatchedFolderInfo.getCachePaths().contains(root.getPath()));
    assertTrue(WatchedFolderInfo.hasWatchedFolderInfo(root.getPath()));
  }

  @Test
  public void exclusionRules() {
    File root = new File(HOME, "Pictures");
    WatchedFolderInfo wfi = new WatchedFolderInfo(root.getPath(), 43);
    wfi.save();
    // The cache folder is always excluded, an unknown folder ID excludes nothing.
    assertTrue(WatchedFolderInfo.isFileExcluded(43, new File(CacheSettings.getUserCacheDir(), "f")));
    assertFalse(WatchedFolderInfo.isFileExcluded(43, new File(root, "f")));
    assertFalse(WatchedFolderInfo.isFileExcluded(999, CacheSettings.getUserCacheDir()));
  }

  @Test
  public void cachedLookupsAreRefreshedAfterSaveAndDelete() {
    File root = new File(HOME, "Videos");
    new WatchedFolderInfo(root.getPath(), 44).save();
    // Read first, so that a cached result for folder 44 exists before the copy changes the record.
    WatchedFolderInfo cached = WatchedFolderInfo.getByFolderId(44);
    assertFalse(cached.getPendingCancel());
    assertFalse(WatchedFolderInfo.getFoldersPendingCancel().contains(cached));

    // The copy comes from a different key, and its saved change must be seen through
    // getByFolderId, which shows that cached lookups don't go stale.
    WatchedFolderInfo copy = WatchedFolderInfo.getByCachePath(root.getPath());
    copy.setPendingCancel(true);
    copy.save();
    assertTrue(WatchedFolderInfo.getByFolderId(44).getPendingCancel());
    assertEquals(root.getPath(), WatchedFolderInfo.getFoldersPendingCancel().get(0).getCachePath());

    // After delete() the record is gone from both getByFolderId and getById.
    assertTrue(copy.delete());
    assertNull(WatchedFolderInfo.getByFolderId(44));
    assertNull(WatchedFolderInfo.getById(copy.getId()));
  }

  @Test
  public void missingWatchedDirIsFoundByTheWatchedFolderAttribute() {
    String path = new File(HOME, "Books").getPath();
    new WatchedFolderInfo(path, 45).save();
    RemoteFile file = RemoteFile.getByPath(new File(HOME, "ZumoDrive/Books").getPath(), true);
    // A drive folder without the WATCHED_FOLDER attribute isn't tied to any watched folder.
    assertFalse(WatchedFolderInfo.isMissingWatchedDir(file));
    file.setExtendedAttribute(RemoteFile.ExtAttrKeys.WATCHED_FOLDER.toString(), path);
    // Only an attribute naming a saved cache path counts; the path with a 2 appended names no
    // saved path.
    assertTrue(WatchedFolderInfo.isMissingWatchedDir(file));
    file.setExtendedAttribute(RemoteFile.ExtAttrKeys.WATCHED_FOLDER.toString(), path + "2");
    assertFalse(WatchedFolderInfo.isMissingWatchedDir(file));
    // null is answered with false rather than an exception.
    assertFalse(WatchedFolderInfo.isMissingWatchedDir(null));
  }
}
