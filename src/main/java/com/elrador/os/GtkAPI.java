package com.elrador.os;

import com.elrador.notification.NotificationManager;
import com.elrador.ui.LinuxTray;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;

/**
 * The GTK side of the program, done through SWT (which is GTK on Linux). Tray menu items are
 * known by the ids LinuxTray gives them; selecting one calls LinuxTray.executeAction(id).
 */
public class GtkAPI
{
    private static TrayItem trayItem;

    // Hidden shell that owns the tray's pop-up menu (it is the shell's menu)
    private static Shell menuShell;

    private static Menu menu;

    private static Map<Integer, MenuItem> items = new HashMap<Integer, MenuItem>();

    private static Map<Integer, Menu> subMenus = new HashMap<Integer, Menu>();

    /**
     * Names the program to GTK, which notifications and the tray show. Runs before the display
     * is made.
     */
    public static void registerWithNotification()
    {
        Display.setAppName("ZumoDrive");
    }

    public static void trayCreate()
    {
        Display display = Display.getDefault();
        menuShell = new Shell(display);
        menu = new Menu(menuShell, SWT.POP_UP);
        menuShell.setMenu(menu);
        trayItem = new TrayItem(display.getSystemTray(), SWT.NONE);
        Listener showMenu = new Listener()
        {
            public void handleEvent(Event event)
            {
                menu.setVisible(true);
            }
        };
        trayItem.addListener(SWT.Selection, showMenu);
        trayItem.addListener(SWT.MenuDetect, showMenu);
    }

    /**
     * @param parent
     *            id of the submenu to add to, -1 for the top menu
     * @param position
     *            index in that menu; past the end appends
     */
    public static void trayAddMenuItem(int parent, final int id, String title, String shortcut,
            int position)
    {
        Menu target = parent == -1 ? menu : subMenus.get(parent);
        MenuItem item = new MenuItem(target, SWT.PUSH, Math.min(position, target.getItemCount()));
        item.setText(shortcut.isEmpty() ? title : title + "\t" + shortcut);
        item.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                LinuxTray.executeAction(id);
            }
        });
        items.put(id, item);
    }

    /**
     * Turns the item with this id into one that opens a submenu.
     */
    public static void trayCreateSubMenu(int id)
    {
        MenuItem old = items.get(id);
        Menu parent = old.getParent();
        MenuItem item = new MenuItem(parent, SWT.CASCADE, parent.indexOf(old));
        item.setText(old.getText());
        old.dispose();
        Menu subMenu = new Menu(item);
        item.setMenu(subMenu);
        items.put(id, item);
        subMenus.put(id, subMenu);
    }

    public static void trayClearSubMenu(int id)
    {
        for (MenuItem item : subMenus.get(id).getItems())
        {
            item.dispose();
        }
        items.values().removeIf(MenuItem::isDisposed);
    }

    public static void traySetEnabled(int id, boolean enabled)
    {
        items.get(id).setEnabled(enabled);
    }

    public static void trayAddSeparator(int position)
    {
        new MenuItem(menu, SWT.SEPARATOR, Math.min(position, menu.getItemCount()));
    }

    public static void traySetImage(String path)
    {
        Image old = trayItem.getImage();
        trayItem.setImage(new Image(trayItem.getDisplay(), path));
        if (old != null)
        {
            old.dispose();
        }
    }

    public static void trayRemoveAllItems()
    {
        for (MenuItem item : menu.getItems())
        {
            item.dispose();
        }
        items.clear();
        subMenus.clear();
    }

    public static void traySetMenuItemTitle(int id, String title)
    {
        items.get(id).setText(title);
    }

    public static void trayDispose()
    {
        if (trayItem.getImage() != null)
        {
            trayItem.getImage().dispose();
        }
        trayItem.dispose();
        menuShell.dispose();
    }

    /**
     * Shows the message with the url under it. The callback url is not shown.
     */
    public static void notifyUser(String message, String url, String callbackUrl)
    {
        NotificationManager.notifyUser(message, url);
    }

    /**
     * Moves the file into the user's trash (~/.local/share/Trash), as the freedesktop.org trash
     * specification lays out: the file under files/, where it came from under info/.
     *
     * @return false when it can't be moved there
     */
    public static boolean recycle(String parentDir, String name)
    {
        File trash = new File(System.getProperty("user.home"), ".local/share/Trash");
        File files = new File(trash, "files");
        File info = new File(trash, "info");
        files.mkdirs();
        info.mkdirs();
        File source = new File(parentDir, name);
        for (int i = 1; i < 1000; i++)
        {
            String trashName = i == 1 ? name : name + "." + i;
            File infoFile = new File(info, trashName + ".trashinfo");
            try
            {
                // Creating the info file claims the name; an existing one means it is taken.
                Files.writeString(infoFile.toPath(), "[Trash Info]\nPath="
                        + new URI(null, null, source.getAbsolutePath(), null).getRawPath()
                        + "\nDeletionDate=" + LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
                        + "\n", StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
            }
            catch (FileAlreadyExistsException e)
            {
                continue;
            }
            catch (Exception e)
            {
                return false;
            }
            try
            {
                Files.move(source.toPath(), new File(files, trashName).toPath());
                return true;
            }
            catch (IOException e)
            {
                infoFile.delete();
                return false;
            }
        }
        return false;
    }
}
