package com.elrador.swt;

import com.elrador.ui.UIHelper;
import com.elrador.ui.ZumoUI;
import com.elrador.util.FileUtility;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * Single-root folder tree with check boxes. Subclasses own checked state, sizes, icons and
 * exclusion counts; only checked folders list their subfolders.
 */
public abstract class FileCheckTree {
  protected static I18n i18n = I18nFactory.getI18n(FileCheckTree.class, "com.elrador.i18n.Messages");

  // Colors used to render components of a tree item
  //

  // Dark text for root items
  private static final String ITEM_TEXT_COLOR = "000000";

  // Grey text for excluded items
  private static final String ITEM_EXCL_TEXT_COLOR = "888888";

  // Grey text for item paths
  private static final String ITEM_PATH_TEXT_COLOR = "888888";

  // Grey text for item file sizes
  private static final String ITEM_SIZE_TEXT_COLOR = "888888";

  // Text strike-through #ff0000
  private static final String ITEM_STRIKE_COLOR = "FF0000";

  // Commonly used column spacing
  private static final int COLUMN_SPACING = 10;

  // Default excluded image column width
  private static final int EXCLUDED_COLUMN_DEFAULT_WIDTH = 80;

  // Default path column width
  private static final int PATH_COLUMN_DEFAULT_WIDTH = 180;

  // Default size column width
  private static final int SIZE_COLUMN_DEFAULT_WIDTH = 60;

  // End padding of the size column
  private static final int COLUMN_END_SPACING = 30;

  // Spacing on edges of the tree
  private static final int TREE_SPACING = 5;

  private Font itemFont;

  private Font exclFont;

  protected ZumoUI _ui;

  public FileCheckTree(ZumoUI ui) {
    _ui = ui;

    // Preload fonts
    //
    itemFont = _ui.getSystemFontOfSize(8, SWT.NORMAL);
    // Fonts come from the UI and are not disposed here.
    exclFont = _ui.getSystemFontOfSize(7, SWT.NORMAL);
  }

  public Tree construct(Composite parent, int style) {

    // Build the base tree (virtual, with check boxes); the style argument is not applied
    //
    final Tree tree = new Tree(parent, SWT.VIRTUAL | SWT.CHECK | SWT.RADIO);

    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    tree.setLayoutData(gridData);

    // Fill in items as the virtual tree requests them
    //
    tree.addListener(SWT.SetData, new SafeListener() {
      @Override
      public void safeHandleEvent(Event event) {

        TreeItem item = (TreeItem) event.item;
        TreeItem parentItem = item.getParentItem();

        // Get the path of the child item
        //
        File path;
        // Only the single top-level item has no parent, so it always maps to getRoot().
        if (parentItem == null) {
          path = getRoot();
        } else {
          // event.index indexes a fresh listing of the parent, so listDirs must give the same
          // order each call; a folder change between calls can shift or overrun the index.
          path = FileUtility.listDirs((File) parentItem.getData())[event.index];
        }

        // Set the data in the tree item
        //
        item.setData(path);

        // Set the number of children
        //
        item.setItemCount(getChecked(path) ? FileUtility.listDirs(path).length : 0);

        // Ensure item checked state
        //
        item.setChecked(getChecked(path));

        // Refresh item list
        //
        refresh();
      }
    });

    // Initialize with the root item
    //
    tree.setItemCount(1);

    // Font used for items
    //
    tree.setFont(itemFont);

    // Only one column is used for the whole tree
    //
    final TreeColumn treeColumn = new TreeColumn(tree, SWT.NONE);

    // Resize our only column to fit the width of the tree
    //
    tree.addListener(SWT.Resize, new SafeListener() {
      @Override
      public void safeHandleEvent(Event event) {
        treeColumn.setWidth(tree.getClientArea().width);
      }
    });

    // Update checked when event occurs
    //
    tree.addListener(SWT.Selection, new SafeListener() {
      @Override
      public void safeHandleEvent(Event event) {
        if (event.detail == SWT.CHECK) {
          TreeItem item = (TreeItem) event.item;
          boolean checked = item.getChecked();
          File path = (File) item.getData();

          // Update the checked state of subsequent descendents
          //
          setChecked(path, checked);
          // Reads getChecked after setChecked instead of the click, so the subclass's stored state
          // decides. Unchecked folders collapse and lose their children; checking again lists them
          // anew.
          if (getChecked(path)) {
            item.setItemCount(FileUtility.listDirs(path).length);
          } else {
            item.setExpanded(false);
            item.setItemCount(0);
          }

          // Ensure descendants have correct checked state after change in parent
          //
          updateCheckedState(tree);

          // Refresh the tree display
          //
          tree.layout(true, true);
          tree.redraw();
        }
      }
    });

    SafeListener itemPaintListener = new SafeListener() {
      @Override
      public void safeHandleEvent(Event event) {
        TreeItem item = (TreeItem) event.item;

        // Check if this is a root item
        //
        boolean isRootItem = (item.getParentItem() == null);

        File path = (File) item.getData();

        switch (event.type) {
          case SWT.MeasureItem: {
            // Measure the height and width of the item in the box:
            // - Ensure the height of the item is large enough for the icon and text
            // - Item width spans the whole tree
            //
            Point size = event.gc.textExtent(item.getText());
            // Example: a 16 px icon and 13 px text give max(16, 15) + 4 = 20 px height.
            event.width = tree.getClientArea().width;
            event.height = Math.max(getImage(path).getBounds().height, size.y + 2) + 4;
            break;
          }
          case SWT.PaintItem:

            // Try to draw the icon in the box:
            // - Center the icon vertically
            //

            // Calculate the width of the tree
            //
            int treeWidth = tree.getClientArea().width;

            // Calculate the height of this item
            //
            int itemHeight = event.height;

            // Calculate the initial x position and left margin padding
            //
            int x = event.x + TREE_SPACING;

            // getImage must not return null; it is dereferenced when measuring and painting.
            Image image = getImage(path);
            Rectangle bounds = image.getBounds();

            // Draw the image, vertically centered
            //
            event.gc.drawImage(image, x, event.y + itemHeight / 2 - bounds.height / 2);

            // Advance x position
            //
            x += bounds.width + 5;

            // Reserve room for the extra columns only when drawing root items
            //
            int rootColumnsWidth;
            // Default root columns take 80 + 180 + 2 * 10 = 280 px; with 60 for size and 30
            // padding, a 500 px tree at x = 26 leaves 104 px for the name.
            if (isRootItem) {

              // Reserve space for the exclude and path columns + spacing
              //
              rootColumnsWidth = getExcludedColumnWidth() + getPathColumnWidth() + 2
                  * COLUMN_SPACING;
            } else {

              // For non-root items, reserve no extra space
              //
              rootColumnsWidth = 0;
            }

            // Calculate how much space is left for the file name
            //
            int textWidth = treeWidth - (rootColumnsWidth + getSizeColumnWidth() + COLUMN_END_SPACING)
                - x;

            // Prevent text from running off through the remaining horizontal space
            //
            String filename = shortenText(event.gc, path.getName(), textWidth);

            // Draw the text, vertically centered
            //
            Point extent = event.gc.textExtent(filename);
            event.gc.setForeground(_ui.getColor(ITEM_TEXT_COLOR));
            event.gc.drawText(filename, x, event.y + itemHeight / 2 - extent.y / 2, true);

            // Draw strike-through if necessary
            //
            if (!isRootItem && !getChecked(path)) {
              // Only non-root unchecked items are struck through, one pixel below centre and as
              // wide as the shortened name.
              event.gc.setForeground(_ui.getColor(ITEM_STRIKE_COLOR));
              event.gc.drawLine(x, event.y + (itemHeight / 2) + 1, x + extent.x, event.y
                  + (itemHeight / 2) + 1);
            }

            // Draw more root item info columns when necessary (we've already figured out how much
            // right side space we'll need)
            //
            if (isRootItem) {
              // Columns are placed from the right edge: with defaults, the excluded count at
              // treeWidth - 370 and the parent path at treeWidth - 280.
              int numExcluded = getNumExcluded(path);

              // Draw the number of excluded folders, vertically centered
              //
              if (getChecked(path) && numExcluded > 0) {

                // Calculate the x position of the excluded column
                //
                int excludedColumnX = treeWidth - getExcludedColumnWidth() - COLUMN_SPACING
                    - getPathColumnWidth() - COLUMN_SPACING - getSizeColumnWidth()
                    - COLUMN_END_SPACING;

                Font origFont = event.gc.getFont();
                event.gc.setFont(exclFont);
                String excludedString = i18n.tr("{0} Excluded Folders", numExcluded);
                extent = event.gc.textExtent(excludedString);
                event.gc.setForeground(_ui.getColor(ITEM_EXCL_TEXT_COLOR));
                event.gc.drawText(excludedString, excludedColumnX, event.y + itemHeight / 2
                    - extent.y / 2 + 1, true);
                event.gc.setFont(origFont);
              }

              // Calculate the x position of the path
              //
              int pathColumnX = treeWidth - getPathColumnWidth() - COLUMN_SPACING
                  - getSizeColumnWidth() - COLUMN_END_SPACING;

              // Shorten the path, if necessary
              //
              String parentPath = shortenText(event.gc, path.getParent(), getPathColumnWidth());

              // Draw the parent path, vertically centered
              //
              extent = event.gc.textExtent(parentPath);
              event.gc.setForeground(_ui.getColor(ITEM_PATH_TEXT_COLOR));
              event.gc.drawText(parentPath, pathColumnX, event.y + itemHeight / 2 - extent.y / 2,
                  true);
            }

            // Draw the file size of the path, vertically centered
            //
            long size = getSize(path);
            // Sizes of zero or less draw nothing; others end COLUMN_END_SPACING pixels from the
            // right edge.
            if (size > 0) {
              String bytes = UIHelper.readableBytes(size);
              extent = event.gc.textExtent(bytes);
              event.gc.setForeground(_ui.getColor(ITEM_SIZE_TEXT_COLOR));
              event.gc.drawText(bytes, treeWidth - extent.x - COLUMN_END_SPACING,
                  event.y + itemHeight / 2 - extent.y / 2, true);
            }

            break;
          case SWT.EraseItem:
            // Clearing these bits stops SWT drawing its own selection, focus, hover and text,
            // since PaintItem draws everything.
            event.detail &= ~(SWT.SELECTED | SWT.FOCUSED | SWT.FOREGROUND | SWT.HOT);
            break;
        }
      }
    };
    tree.addListener(SWT.MeasureItem, itemPaintListener);
    tree.addListener(SWT.PaintItem, itemPaintListener);
    tree.addListener(SWT.EraseItem, itemPaintListener);

    // getRoot() must be non-null here and keep returning the same folder, as SetData and the
    // tooltip both use it.
    tree.setToolTipText(getRoot().getAbsolutePath());
    return tree;
  }

  protected abstract File getRoot();

  protected abstract Image getImage(File path);

  protected abstract boolean getChecked(File path);

  protected abstract boolean getDisabled(File path);

  /**
   * May change descendants' state too; the tree re-reads getChecked for all loaded items
   * afterwards.
   */
  protected abstract void setChecked(File path, boolean checked);

  protected abstract long getSize(File path);

  protected abstract int getNumExcluded(File path);

  protected abstract void refresh();

  protected int getExcludedColumnWidth() {
    return getExcludedColumnDefaultWidth();
  }

  protected int getExcludedColumnDefaultWidth() {
    return EXCLUDED_COLUMN_DEFAULT_WIDTH;
  }

  protected int getPathColumnWidth() {
    return getPathColumnDefaultWidth();
  }

  protected int getPathColumnDefaultWidth() {
    return PATH_COLUMN_DEFAULT_WIDTH;
  }

  protected int getSizeColumnWidth() {
    return getSizeColumnDefaultWidth();
  }

  protected int getSizeColumnDefaultWidth() {
    return SIZE_COLUMN_DEFAULT_WIDTH;
  }

  private void updateCheckedState(Tree tree) {
    for (TreeItem item : tree.getItems()) {
      updateCheckedState(item);
    }

    refresh();
  }

  /**
   * Items the virtual tree has not filled yet have no data; they and their children are skipped.
   */
  private void updateCheckedState(TreeItem item) {
    File path = (File) item.getData();

    // Don't bother if the path hasn't loaded yet
    //
    if (path == null)
      return;

    item.setChecked(getChecked(path));
    for (TreeItem child : item.getItems()) {
      updateCheckedState(child);
    }
  }

  /**
   * Middle ellipsis keeping equal character counts at each end. Returns null for null, and the
   * text unchanged when it fits, when width cannot hold "...", or when too short to cut.
   */
  private String shortenText(final GC gc, final String text, final int width) {
    if (text == null) {
      return null;
    }
    if (gc.textExtent(text).x <= width) {
      return text;
    }
    int w = gc.textExtent("...").x;
    if (width <= w) {
      return text;
    }
    int l = text.length();
    int max = l / 2;
    int min = 0;
    // Binary search on the kept count within 0..l/2; e.g. length 20 starts with max 10 and mid 4.
    // Texts under 8 characters give mid 0 and stay whole.
    int mid = (max + min) / 2 - 1;
    if (mid <= 0) {
      return text;
    }
    String s1, s2;
    int l1, l2;
    while (min < mid && mid < max) {
      s1 = text.substring(0, mid);
      s2 = text.substring(l - mid, l);
      l1 = gc.textExtent(s1).x;
      l2 = gc.textExtent(s2).x;
      // Too wide shrinks the kept count, narrower grows it, exact stops; when the bounds meet, mid
      // is the widest count that fitted.
      if (l1 + w + l2 > width) {
        max = mid;
        mid = (max + min) / 2;
      } else if (l1 + w + l2 < width) {
        min = mid;
        mid = (max + min) / 2;
      } else {
        break;
      }
    }
    // If not even one character per side fits, the full text is returned rather than "..." alone.
    if (mid == 0) {
      return text;
    }
    // E.g. "abcdefghij" with mid 2 becomes "ab...ij".
    return text.substring(0, mid) + "..." + text.substring(l - mid, l);
  }
}
