/*
 * Drives the native folder watcher end to end. It saves two watched-folder records, starts the
 * watcher, adds one root, and reads the watcher log for created files, for a folder made after the
 * start, and for files in an excluded subfolder. It then checks that removing the root stops
 * logging, that a second removal fails, and that the watcher shuts down.
 */
package com.elrador.folderwatcher;

import static com.elrador.TestHome.read;
import static com.elrador.TestHome.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrador.TestHome;
import com.elrador.configuration.AppSettings;
import com.elrador.os.NativeHelper;

import java.io.File;

import org.junit.Test;

public class FolderWatcherTest {
  private static final File HOME = TestHome.create();

  @Test
  public void watcherLogsChangesUnderWatchedFoldersUntilRemoved() throws Exception {
    File root = new File(HOME, "Docs");
    File a = new File(root, "a");
    File b = new File(root, "b");
    a.mkdirs();
    b.mkdirs();
    // A record ID other than the folder ID, so removal must go by folder ID.
    new WatchedFolderInfo(new File(HOME, "Other").getPath(), 99).save();
    WatchedFolderInfo wfi = new WatchedFolderInfo(root.getPath(), 5);
    wfi.addExcludedFile(b);
    wfi.save();
    File log = AppSettings.getWatcherLogFile();

    assertTrue(NativeHelper.initNativeWatcher());
    assertTrue(NativeHelper.addFolder(root.getPath(), 5));
    new File(b, "skipped.txt").createNewFile();
    File created = new File(a, "new.txt");
    created.createNewFile();
    // Log lines are tab-separated: folder ID, event kind, path, then a newline.
    assertTrue(waitFor(() -> read(log).contains("5\tENTRY_CREATE\t" + created.getPath() + "\n")));

    // A folder made later is watched too.
    File c = new File(root, "c");
    c.mkdir();
    // The new folder must show in the log before a file is made inside it.
    assertTrue(waitFor(() -> read(log).contains(c.getPath())));
    new File(c, "deep.txt").createNewFile();
    assertTrue(waitFor(() -> read(log).contains("deep.txt")));
    // b is excluded in the saved record, so its file stays out of the log even after later events
    // came through.
    assertFalse(read(log).contains("skipped.txt"));

    assertTrue(NativeHelper.removeFolder(wfi));
    new File(a, "late.txt").createNewFile();
    // No event marks that nothing happened, so a fixed pause gives a late write time to appear.
    Thread.sleep(500);
    assertFalse(read(log).contains("late.txt"));
    // The folder is no longer watched, so removing it again fails.
    assertFalse(NativeHelper.removeFolder(wfi));
    assertTrue(NativeHelper.shutdownWatcher());
  }
}
