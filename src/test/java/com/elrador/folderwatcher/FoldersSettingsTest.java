/*
 * Drives the folder settings window through its SWT widgets and checks that checking and
 * unchecking folders in the Documents tree is stored as a WatchedFolderInfo and followed by the
 * native watcher. open() shows the window, and find() walks its widgets to fill the tree, apply
 * and cancel fields. check() and click() then fire Selection events on those fields, because no
 * real user input is sent. The fields are overwritten on each open(), so after it they point at
 * the window just opened; the single test relies on this when it opens the window three times.
 */
package com.elrador.folderwatcher;

import static com.elrador.TestHome.read;
import static com.elrador.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrador.TestHome;
import com.elrador.configuration.AppSettings;
import com.elrador.os.NativeHelper;
import com.elrador.ui.ZumoUI;
import com.elrador.ui.console.SettingsConsolePage;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.Test;

public class FoldersSettingsTest {
  /**
   * Static fields initialise in declaration order, so the home folder exists before DOCUMENTS and
   * the UI instance are set up.
   */
  private static final File HOME = TestHome.create();

  private static final File DOCUMENTS = new File(HOME, "Documents");

  private static final ZumoUI ui = ZumoUI.getInstance();

  /**
   * Set by find() on each open(), and null until the first open().
   */
  private Tree tree;

  private Button cancel;

  private Button apply;

  /** Opens the settings window and finds its widgets; the only tree is the Documents one. */
  private Shell open() {
    new SettingsConsolePage(ui).open();
    // When no shell is active, this falls back to the last entry of getShells() and takes it as
    // the window just opened.
    Shell shell = ui.getDisplay().getActiveShell() != null ? ui.getDisplay().getActiveShell()
        : ui.getDisplay().getShells()[ui.getDisplay().getShells().length - 1];
    // Cleared so that a tree left over from an earlier window can't be taken for this window's
    // tree.
    tree = null;
    find(shell);
    return shell;
  }

  /**
   * Depth-first walk that keeps the Tree found. A Button titled Apply becomes apply and any other
   * Button becomes cancel, so the window is expected to hold just these two buttons; other
   * Composites are descended into.
   */
  private void find(Control control) {
    if (control instanceof Tree) {
      tree = (Tree) control;
    } else if (control instanceof Button) {
      if (((Button) control).getText().equals("Apply")) {
        apply = (Button) control;
      } else {
        cancel = (Button) control;
      }
    } else if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        find(child);
      }
    }
  }

  /**
   * setChecked fires no event by itself, so a Selection event carrying the item and detail
   * SWT.CHECK is sent to the tree's listeners, which is the shape of event a click on a check box
   * produces.
   */
  private void check(TreeItem item, boolean checked) {
    item.setChecked(checked);
    Event event = new Event();
    event.item = item;
    event.detail = SWT.CHECK;
    tree.notifyListeners(SWT.Selection, event);
  }

  /**
   * notifyListeners runs the Selection listeners directly; the button is never actually pressed.
   */
  private static void click(Widget button) {
    button.notifyListeners(SWT.Selection, new Event());
  }

  @Test
  public void checkedFoldersAreStoredAndWatched() throws Exception {
    new File(DOCUMENTS, "a").mkdirs();
    new File(DOCUMENTS, "b").mkdirs();
    Files.writeString(new File(DOCUMENTS, "a/f.txt").toPath(), "12345");
    // The watcher is started before any folder is applied, so the file creations further down can
    // show up in its log.
    NativeHelper.initNativeWatcher();
    File log = AppSettings.getWatcherLogFile();

    open();
    assertEquals("Close", cancel.getText());
    assertFalse(apply.getEnabled());
    TreeItem root = tree.getItem(0);
    assertFalse(root.getChecked());
    // The root has no children until it is checked.
    assertEquals(0, root.getItemCount());

    check(root, true);
    assertEquals(2, root.getItemCount());
    assertTrue(apply.getEnabled());
    assertEquals("Cancel", cancel.getText());
    // Checking the root checks its children too; index 1 holds b, as getData() confirms.
    TreeItem b = root.getItem(1);
    assertTrue(b.getChecked());
    assertEquals(new File(DOCUMENTS, "b"), b.getData());
    check(b, false);
    assertFalse(b.getChecked());

    // Apply stores the root with b as its one exclusion and puts the buttons back in their
    // unchanged state.
    click(apply);
    assertFalse(apply.getEnabled());
    assertEquals("Close", cancel.getText());
    WatchedFolderInfo wfi = WatchedFolderInfo.getByCachePath(DOCUMENTS.getPath());
    assertTrue(wfi.isFileExcluded(new File(DOCUMENTS, "b")));
    assertFalse(wfi.isFileExcluded(new File(DOCUMENTS, "a")));
    WatchedFolderTree stored = new WatchedFolderTree(ui, DOCUMENTS);
    assertEquals(1, stored.getNumExcluded(DOCUMENTS));
    // 5 is the byte count of a/f.txt, the only file, so the excluded and empty b adds nothing.
    assertEquals(5, stored.getSize(DOCUMENTS));

    new File(DOCUMENTS, "b/skipped.txt").createNewFile();
    new File(DOCUMENTS, "a/new.txt").createNewFile();
    // A log line is the folder ID, the event kind and the full path, separated by tabs; waitFor
    // polls because the event may be logged after the file is created.
    assertTrue(waitFor(() -> read(log).contains(wfi.getFolderId() + "\tENTRY_CREATE\t" + DOCUMENTS + "/a/new.txt")));
    // This checks for skipped.txt only after new.txt, which was created after it, has been logged.
    assertFalse(read(log).contains("skipped.txt"));

    // Cancel drops a change that was not applied, and closes the window.
    Shell shell = open();
    check(tree.getItem(0), false);
    click(cancel);
    assertTrue(shell.isDisposed());
    assertNotNull(WatchedFolderInfo.getByCachePath(DOCUMENTS.getPath()));

    open();
    check(tree.getItem(0), false);
    click(apply);
    // Unchecking the root and applying removes the record altogether rather than storing one with
    // nothing watched.
    assertNull(WatchedFolderInfo.getByCachePath(DOCUMENTS.getPath()));
    new File(DOCUMENTS, "a/late.txt").createNewFile();
    // A fixed wait, because an event that never comes can't be polled for.
    Thread.sleep(500);
    assertFalse(read(log).contains("late.txt"));
  }
}
