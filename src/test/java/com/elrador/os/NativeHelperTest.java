/*
 * Exercises NativeHelper on Linux against a temporary home: mounting the drive folder, revealing,
 * refreshing, linking and recycling files, system facts, startup settings, updates and
 * watched-folder shortcuts. Calls to external programs such as nautilus and fusermount are checked
 * through the command lines that stubLog() returns, and files written under HOME are checked
 * through read(). The static block runs before any test and writes a settings file saying version
 * 2.1 was downloaded, which the update test depends on.
 */
package com.elrador.os;

import static com.elrador.TestHome.read;
import static com.elrador.TestHome.stubLog;
import static com.elrador.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import com.elrador.TestHome;
import com.elrador.configuration.AppSettings;
import com.elrador.file.RemoteFile;
import com.elrador.filesystem.FileLock;
import com.elrador.folderwatcher.WatchedFolderInfo;
import com.elrador.util.FileUtility;
import com.elrador.util.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class NativeHelperTest {
  private static final File HOME = TestHome.create();

  static {
    // A downloaded update of version 2.1, as the updater would have recorded it.
    File config = new File(HOME, ".elrador");
    // Written during class loading, so the file is in place before any test runs.
    config.mkdirs();
    try {
      Files.writeString(new File(config, "settings.properties").toPath(), "DownloadedClientVersion=2.1\n");
    } catch (IOException e) {
      // A static initializer can't throw a checked exception, so the IOException is wrapped; the
      // class then fails to load and its tests report errors.
      throw new IllegalStateException(e);
    }
  }

  @Test
  public void driveFolderIsMountedAndUnmounted() throws Exception {
    File drive = new File(HOME, "ZumoDrive");
    NativeHelper.mountDrive();
    // mountDrive records the drive folder as the mounted drive and creates the folder.
    assertEquals(drive.getPath(), AppSettings.getMountedDrive());
    assertTrue(drive.isDirectory());
    NativeHelper.unmountDrive();
    // Unmounting is lazy (-z) and is checked by its exact command line, with the path ending the
    // line.
    assertTrue(stubLog().contains("fusermount -uz " + drive.getPath() + "\n"));
  }

  @Test
  public void filesAreRevealedRecycledRefreshedAndLinked() throws Exception {
    File folder = new File(HOME, "files");
    File file = new File(folder, "a b.txt");
    folder.mkdirs();
    file.createNewFile();
    NativeHelper.revealFile(file);
    // Revealing a file opens its parent folder, not the file itself; waitFor polls because the
    // command may be logged after revealFile returns.
    assertTrue(waitFor(() -> stubLog().contains("nautilus " + folder.getPath() + "\n")));
    // Here getCreationTime gives the file's last-modified time.
    assertEquals(file.lastModified(), NativeHelper.getCreationTime(file));

    // refreshFile holds the file's lock, which every FileLock of that file shares.
    FileLock held = new FileLock(RemoteFile.getByPath(file.getPath(), true));
    held.acquire();
    // refreshFile runs on its own thread so the test can see it block while held owns the lock.
    Thread refresh = new Thread(() -> NativeHelper.refreshFile(file.getPath()));
    refresh.start();
    // After 300 ms the thread must still be waiting for the lock, and once the lock is released it
    // must finish within 5 s.
    refresh.join(300);
    assertTrue(refresh.isAlive());
    held.release();
    refresh.join(5000);
    assertFalse(refresh.isAlive());

    String link = new File(folder, "link").getPath();
    NativeHelper.createSymlink(link, file.getPath());
    assertTrue(NativeHelper.isSymlink(link));
    assertEquals(file.getPath(), NativeHelper.resolveSymlink(link));
    try {
      NativeHelper.createSymlink(link, folder.getPath());
      fail("an existing link is only replaced by updateSymlink");
    } catch (IOException e) {
      // expected
    }
    NativeHelper.updateSymlink(link, folder.getPath());
    assertEquals(folder.getPath(), NativeHelper.resolveSymlink(link));
    NativeHelper.deleteSymlink(link);
    // exists() follows the link, so a dangling link left behind would pass that check; isSymlink
    // catches this case.
    assertFalse(new File(link).exists() || NativeHelper.isSymlink(link));

    File trash = new File(HOME, ".local/share/Trash");
    assertTrue(NativeHelper.recycle(file));
    assertTrue(new File(trash, "files/a b.txt").exists());
    // The Path entry is percent-encoded as the freedesktop trash spec requires, so the space in a
    // b.txt becomes %20.
    assertTrue(read(new File(trash, "info/a b.txt.trashinfo")).contains("Path=" + folder.getPath() + "/a%20b.txt\n"));
    // When the trash can't take it, the file is deleted.
    FileUtility.delete(new File(trash, "files"));
    file.createNewFile();
    // A plain file where the trash's files folder belongs makes the move into the trash fail, so
    // recycle deletes the file instead and still returns true.
    Files.createFile(new File(trash, "files").toPath());
    assertTrue(NativeHelper.recycle(file));
    assertFalse(file.exists());
  }

  @Test
  public void invalidNamesHoldASlashOrBackslash() {
    assertTrue(NativeHelper.getInvalidCharsRegex().matcher("a/b").matches());
    assertTrue(NativeHelper.getInvalidCharsRegex().matcher("a\\b").matches());
    // matches() needs the whole string to match, so the pattern must allow any characters,
    // newlines included, around the slash.
    assertTrue(NativeHelper.getInvalidCharsRegex().matcher("a\n/b").matches());
    assertFalse(NativeHelper.getInvalidCharsRegex().matcher("a b").matches());
  }

  @Test
  public void systemFacts() throws Exception {
    long free = NativeHelper.getDiskSpace(HOME.getPath());
    assertTrue(free > 0 && free <= NativeHelper.getTotalDiskSpace(HOME.getPath()));
    // A null path gives 0 instead of an exception.
    assertEquals(0, NativeHelper.getDiskSpace(null));
    assertEquals(OSSpecificHelper.runCommand(new String[] { "hostname" }, true).trim(),
        NativeHelper.getComputerName());
    int pid = NativeHelper.getProcessID();
    assertEquals(ProcessHandle.current().pid(), pid);
    // The PID must belong to a program with that name, so the right PID with a wrong name gives
    // false, and -1 never matches.
    assertTrue(NativeHelper.isProcessRunning(pid, "java"));
    assertFalse(NativeHelper.isProcessRunning(pid, "no-such-program"));
    assertFalse(NativeHelper.isProcessRunning(-1, "java"));
    assertTrue(NativeHelper.getAllRoots().contains(new File("/")));
    assertTrue(NativeHelper.getLocalRoots().contains(new File("/")));
    // The drive folder and /etc are marked protected, while the home folder itself is listed but
    // not protected.
    assertEquals(true, NativeHelper.getProtectedFolders().get(new File(HOME, "ZumoDrive")));
    assertEquals(true, NativeHelper.getProtectedFolders().get(new File("/etc")));
    assertEquals(false, NativeHelper.getProtectedFolders().get(HOME));
    assertEquals("Linux", NativeHelper.platform());
    assertFalse(Platform.isWindows());
    assertTrue(ResourceHelper.findResource(NativeHelper.getFolderIconPath(HOME)).isFile());

    // With no resources/package_format file the OS version is unknown. With one, it is the part
    // before the colon, so deb:amd64 gives deb.
    assertEquals("unknown", NativeHelper.getOSVersion());
    File packageFormat = new File("resources/package_format");
    try {
      Files.writeString(packageFormat.toPath(), "deb:amd64\n");
      assertEquals("deb", NativeHelper.getOSVersion());
    } finally {
      // Deleted in finally, because the file sits relative to the working directory and would
      // otherwise change later runs.
      packageFormat.delete();
    }
  }

  @Test
  public void startupSettings() {
    // Autostart is on when this marker file is absent and off when it exists.
    File marker = new File(AppSettings.getConfigDirectory(), "no_autostart");
    NativeHelper.setRunOnStartup(false);
    assertTrue(marker.exists());
    NativeHelper.setRunOnStartup(true);
    assertFalse(marker.exists());

    // restartApplication writes IsReboot=true into settings.properties, the same file the static
    // block wrote.
    NativeHelper.restartApplication();
    assertTrue(read(new File(AppSettings.getConfigDirectory(), "settings.properties")).contains("IsReboot=true"));
  }

  @Test
  public void updateWithNoInstallerIsSkippedAndRevealed() throws Exception {
    for (String tool : new String[] { "gdebi-gtk", "gksudo", "gpk-install-local-file" }) {
      // The test runs only where none of these installers is present, which is the case it covers.
      assumeFalse(new File("/usr/bin", tool).exists());
    }
    File update = new File(HOME, "client.deb");
    update.createNewFile();
    // 2.1 matches the downloaded version written by the static block. It is accepted until
    // installUpdate has been tried; after that, 2.1 is refused while 2.2 still passes, and the
    // config directory is revealed.
    assertTrue(NativeHelper.canAutoUpdate(2.1f));
    NativeHelper.installUpdate(update.getPath());
    assertFalse(NativeHelper.canAutoUpdate(2.1f));
    assertTrue(NativeHelper.canAutoUpdate(2.2f));
    assertTrue(waitFor(() -> stubLog().contains("nautilus " + AppSettings.getConfigDirectory() + "\n")));
  }

  @Test
  public void watchedShortcutIsTheWatchedFolderItself() {
    RemoteFile folder = RemoteFile.getByPath(new File(HOME, "ZumoDrive/Photos").getPath(), true);
    // A plain drive folder is neither a watched link nor a valid one until a WatchedFolderInfo
    // names its ID.
    assertFalse(NativeHelper.isWatchedLnk(folder));
    assertFalse(NativeHelper.isValidLnk(folder));
    assertNull(NativeHelper.getWatchedShortcut(folder));

    WatchedFolderInfo wfi = new WatchedFolderInfo();
    wfi.setCachePath(new File(HOME, "Photos").getPath());
    wfi.setFolderId(folder.getId());
    wfi.save();
    assertTrue(NativeHelper.isValidLnk(folder));
    // assertSame shows that the same RemoteFile object comes back as sibling and shortcut, not an
    // equal copy.
    assertSame(folder, NativeHelper.getWatchedSibling(folder));
    assertSame(folder, NativeHelper.getWatchedShortcut(folder));

    assertTrue(NativeHelper.createWatchedShortcut(folder, "Photos link", false));
    // The shortcut's name is stored as the SYMLINK attribute on the folder's physical path; with a
    // null name, createWatchedShortcut returns false.
    assertEquals("Photos link", RemoteFile.getByPath(folder.getPhysicalPath(), false)
        .getExtendedAttribute("SYMLINK"));
    assertFalse(NativeHelper.createWatchedShortcut(folder, null, false));
  }
}
