/*
 * Linux-specific implementation of the platform helper. It mounts the drive through FUSE under the
 * user's home folder, reveals files with nautilus, sends notifications through GtkAPI, discovers
 * filesystem roots by parsing df output and picks a package tool to install updates. Folder
 * watching is passed on to LinuxFolderWatcher. Shared static state is the protected-folder map,
 * built once when the class loads, and two root lists that are filled lazily under the class lock.
 * Class loading therefore runs df once through getLocalRoots whenever user.home is set. Many
 * methods return fixed values or do nothing on Linux.
 */
package com.elrador.os;

import com.elrador.app.Application;
import com.elrador.callbacks.NotificationCallback;
import com.elrador.configuration.AppSettings;
import com.elrador.configuration.MiscSettings;
import com.elrador.file.RemoteFile;
import com.elrador.filesystem.FileLock;
import com.elrador.filesystem.FileSystemCallback;
import com.elrador.folderwatcher.LinuxFolderWatcher;
import com.elrador.folderwatcher.WatchedFolderInfo;
import com.elrador.fuse.ElradorFUSE;
import com.elrador.ui.LinuxTray;
import com.elrador.ui.OSTray;
import com.elrador.ui.ZumoUI;
import com.elrador.util.FileUtility;
import com.elrador.util.ResourceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class NativeHelper extends OSSpecificHelper
{
    /**
     * Matches any name that contains a backslash or a forward slash; DOTALL lets the dots span
     * newlines, so a name with a line break before the slash still matches.
     */
    private static Pattern invalidChars = Pattern.compile(".*[\\\\\\/].*", Pattern.DOTALL
            | Pattern.CANON_EQ);

    /**
     * Stays null until the first mountDrive call sets it to the drive folder in the home
     * directory; later calls reuse the same File.
     */
    private static File mountPath = null;

    /**
     * Filled only by the static initializer: the home folder and every local root map to false,
     * while the drive folder, home's parent and the fixed system directories map to true; callers
     * decide what the flag means.
     */
    protected static Map<File, Boolean>  protectedFolders;
    /**
     * A null or empty list makes the next getLocalRoots or getAllRoots call run df again.
     */
    protected static List<File>          cachedLocalRoots  = null;
    protected static List<File>          cachedAllRoots    = null;

    static
    {
        GtkAPI.registerWithNotification();

        protectedFolders = new HashMap<File, Boolean>();

        String homeDirectory = System.getProperty("user.home");
        // Without user.home, only the system directories below are added.
        if (homeDirectory != null)
        {
            String[] paths = new String[] { "ZumoDrive" };
            for (String path : paths)
            {
                protectedFolders.put(new File(homeDirectory, path), true);
            }

            File home = new File(homeDirectory);
            if (home != null)
            {
                // For a home of /home/user this yields /home/user=false, /home=true and
                // /home/user/ZumoDrive=true.
                protectedFolders.put(home, false);
                if (home.getParentFile() != null)
                {
                    protectedFolders.put(home.getParentFile(), true);
                }
            }

            // Each local root, always including "/", goes in as false; this runs df during class
            // initialization and also fills cachedLocalRoots.
            for (File localRoot : getLocalRoots())
            {
                protectedFolders.put(localRoot, false);
            }
        }

        String[] systemDirs = new String[] { "/bin", "/boot", "/dev", "/etc", "/proc", "/root",
                "/sbin", "/var" };
        // These puts come last, so they override earlier entries: if /boot is a separate mount,
        // the local-root loop stores it as false and this loop then sets it to true.
        for (String path : systemDirs)
        {
            protectedFolders.put(new File(path), true);
        }
    }

    public static void mountDrive() throws IOException
    {
        if (mountPath == null)
        {
            File userHome = new File(System.getProperty("user.home"));
            mountPath = new File(userHome, "ZumoDrive");
        }

        // The drive path is stored with a trailing slash and the mounted-drive path without one;
        // unmountDrive later reads the mounted-drive value back.
        AppSettings.setMountedDrive(mountPath.getAbsolutePath());
        AppSettings.setDrivePath(mountPath.getAbsolutePath() + "/");
        // The directory is created before mounting because a FUSE mount needs an existing mount
        // point.
        if (!mountPath.exists())
        {
            mountPath.mkdirs();
        }

        ElradorFUSE.mount(mountPath.getAbsolutePath());
    }

    public static void unmountDrive() throws IOException
    {
        try
        {
            String mountedDrivePath = AppSettings.getMountedDrive();
            // fusermount -u unmounts and -z makes the unmount lazy, so it still detaches while
            // files are busy; any failure is ignored.
            runCommand(new String[] { "fusermount", "-uz", mountedDrivePath });
        }
        catch (Exception e)
        {
            // Do nothing
        }
    }

    public static void revealFile(RemoteFile file)
    {
        revealFile(file.getPhysicalPath());
    }

    public static void revealFile(File file)
    {
        revealFile(file.getAbsolutePath());
    }

    public static void revealFile(String path)
    {
        // A path that does not exist is not a directory, so it also falls through to opening its
        // parent folder.
        File file = new File(path);

        if (file != null)
        {
            if (!file.isDirectory())
            {
                path = file.getParent(); // For files, open the containing folder
            }
        }

        try
        {
            // Started without waiting, so the caller is not blocked while the file manager runs.
            runCommandWithoutWait(new String[] { "nautilus", path });
        }
        catch (IOException e)
        {
            // Do nothing
        }
    }

    public static void hideFile(String path)
    {
        // The folder has to be hidden by putting a period in front of it's folder name
    }

    public static void notify(String message, String url)
    {
        notify(message, url, null);
    }

    public static void notify(String message, String url, NotificationCallback nc)
    {
        // Without a callback, GtkAPI receives an empty string as the notification URL next to the
        // message URL.
        String notificationURL = "";
        if (nc != null)
        {
            notificationURL = nc.getUrl();
        }

        GtkAPI.notifyUser(message, url, notificationURL);
    }

    public static void setSystemAttribute(String path)
    {
        // Cannot manipulate system attributes on Linux
    }

    public static boolean isSystemFile(String path)
    {
        return false;
    }

    public static void openFile(String path)
    {
    }

    public static Pattern getInvalidCharsRegex()
    {
        return invalidChars;
    }

    public static String platform()
    {
        return "Linux";
    }

    /**
     * Removes file from file system, may delete file permanently or move file to recycle bin.
     * 
     * @param file
     *            File Object
     * @return true if successfully deleted/moved to trash
     */
    public static boolean recycle(File file)
    {

        // Send to recycle bin
        if (!GtkAPI.recycle(file.getParentFile().getAbsolutePath(), file.getName()))
        {
            // When moving to the trash fails, the file is deleted permanently instead, so true can
            // also mean it was removed outright.
            return FileUtility.delete(file);
        }
        return true;
    }

    public static void refreshFile(String elradorPath)
    {
        if (elradorPath == null)
        {
            return;
        }
        // Each refreshFile overload narrows toward the RemoteFile version, and null input stops
        // the chain without doing anything.
        refreshFile(new File(elradorPath));
    }

    public static void refreshFile(File file)
    {
        if (file == null)
        {
            return;
        }
        // Paths unknown to the database fall back to touching the local file only.
        RemoteFile rf = RemoteFile.getByPath(file.getAbsolutePath(), false);

        if (rf == null)
        {
            // Nothing in DB, just update local file timestamp locally
            file.setLastModified(file.lastModified());
        }
        else
        {
            refreshFile(rf);
        }
    }

    public static void refreshFile(RemoteFile file)
    {

        if (file == null)
        {
            return;
        }

        // The root has no local file to touch, so it is skipped.
        if (!file.isRoot())
        {
            // Hold the file lock while touching the local file
            FileLock fileLock = new FileLock(file);

            fileLock.acquire();

            File physicalFile = file.getLocalFile();
            // Writes the modification time back with its current value, which updates the file's
            // metadata without changing the time it reports.
            physicalFile.setLastModified(physicalFile.lastModified());
            fileLock.release();
        }
    }

    public static long getDiskSpace(String path)
    {
        if (path == null)
        {
            return 0;
        }
        // A null path reports zero free space instead of calling the native layer.
        return UnixAPI.getFreeDiskSpace(path);
    }

    public static long getTotalDiskSpace(String path)
    {
        return UnixAPI.getTotalDiskSpace(path);
    }

    public static String getComputerName()
    {

        // Returned only when the hostname command fails; on success, trim removes the command's
        // trailing newline.
        String retValue = "Please enter your computer name";

        try
        {
            retValue = runCommand(new String[] { "hostname" }, true).trim();
        }
        catch (Exception e)
        {
            // Do Nothing
        }

        return retValue;
    }

    public static void restartApplication()
    {

        try
        {
            // The reboot flag is saved before the new process starts, so the new instance can read
            // it; the current process keeps running here.
            AppSettings.setIsReboot(true);
            AppSettings.save();
            runCommandWithoutWait(new String[] { "/usr/bin/ZumoDrive" });
        }
        catch (Exception e)
        {
            // Do nothing
        }
    }

    public static void setRunOnStartup(boolean runOnStartup)
    {
        // Autostart is controlled by a marker file: its presence in the config directory disables
        // autostart, so enabling deletes it and disabling creates it.
        File noAutostartFile = new File(AppSettings.getConfigDirectory(), "no_autostart");

        if (runOnStartup)
        {
            FileUtility.delete(noAutostartFile);
        }
        else
        {
            try
            {
                noAutostartFile.createNewFile();
            }
            catch (Exception e)
            {
                // Do nothing
            }
        }
    }

    public static int getProcessID()
    {
        return UnixAPI.getProcessID();
    }

    public static boolean isProcessRunning(int pid, String procname)
    {
        // A pid of -1 is reported as not running without a native call.
        if (pid == -1)
        {
            return false;
        }
        return UnixAPI.isProcessRunning(pid, procname);
    }

    public static long getCreationTime(File file)
    {
        // There's no equivalent to Windows' creation time on Linux
        // So we'll just return the last modified time to pretend
        return file.lastModified();
    }

    private static void addSignal(String name)
    {
        // Installs a JVM-level handler for the named signal that shuts the application down
        // instead of letting the signal end the process.
        Signal.handle(new Signal(name), new SignalHandler()
        {
            public void handle(Signal sig)
            {
                Application.getInstance().shutdown();
            }
        });
    }

    public static void handleNativeStartup()
    {
        OSSpecificHelper.handleNativeStartup();
        // Registered after the shared startup work; only SIGABRT is handled here.
        addSignal("ABRT"); // IGNORE:com.elrador.util.ClassicCC
    }

    public static synchronized List<File> getAllRoots()
    {
        // The result is cached once the list is non-empty; because "/" is always added, even a
        // failed df run caches ["/"] and df is not run again.
        if (cachedAllRoots == null || cachedAllRoots.size() == 0)
        {
            List<File> roots = new ArrayList<File>();
            roots.add(new File("/"));

            try
            {
                // -P gives POSIX output with one line per filesystem, and -x tmpfs leaves out
                // tmpfs mounts.
                String output = runCommand(new String[] { "df", "-h", "-P", "-x", "tmpfs" }, true);
                String[] lines = output.split("\n");

                // Column starts are taken from the header, so each row must hold its mount path at
                // the same character offset as "Mounted on"; if the header at offset 40 says
                // "Mounted on", row text from offset 40 on is taken as the path.
                int filesystemIndex = lines[0].indexOf("Filesystem");
                int mountPathIndex = lines[0].indexOf("Mounted on");
                for (int i = 1; i < lines.length; i++)
                {
                    String line = lines[i];
                    // Only rows whose filesystem field starts with "/" (device paths) are kept;
                    // missing or already listed mount points are skipped.
                    if (line.substring(filesystemIndex).startsWith("/"))
                    {
                        File mountPoint = new File(line.substring(mountPathIndex));

                        if (mountPoint.exists() && !roots.contains(mountPoint))
                            roots.add(mountPoint);
                    }
                }
            }
            catch (Exception e)
            {
                // Do nothing
            }
            finally
            {
                // Assigned in finally, so any roots gathered before an exception are still cached.
                cachedAllRoots = roots;
            }
        }

        return cachedAllRoots;
    }

    public static synchronized List<File> getLocalRoots()
    {
        if (cachedLocalRoots == null || cachedLocalRoots.size() == 0)
        {
            List<File> roots = new ArrayList<File>();
            roots.add(new File("/"));

            try
            {
                // Like getAllRoots, but it also leaves out iso9660 (optical disc) filesystems and
                // later keeps only /dev devices.
                String output = runCommand(new String[] { "df", "-h", "-P", "-x", "tmpfs", "-x", "iso9660" }, true);
                String lines[] = output.split("\n");
                int mountPathIndex = lines[0].indexOf("Mounted on");
                int filesystemIndex = lines[0].indexOf("Filesystem");
                for (int i = 1; i < lines.length; i++)
                {
                    String line = lines[i];
                    // A header without "Mounted on" stops parsing, leaving only "/".
                    if (mountPathIndex < 0)
                    {
                        break;
                    }
                    if (line.substring(filesystemIndex).startsWith("/dev"))
                    {
                        File mountPoint = new File(line.substring(mountPathIndex));

                        if (mountPoint.exists() && !roots.contains(mountPoint))
                            roots.add(mountPoint);
                    }
                }
            }
            catch (Exception e)
            {
                // Do nothing
            }
            finally
            {
                cachedLocalRoots = roots;
            }
        }

        return cachedLocalRoots;
    }

    public static List<File> getSpecialFolders()
    {
        return new ArrayList<File>();
    }

    public static String getFolderIconPath(File file)
    {
        return "folders/folder.png";
    }

    public static Map<File, Boolean> getProtectedFolders()
    {
        return protectedFolders;
    }

    public static boolean symlinkSupported(String osVersion)
    {
        return true;
    }

    public static void createSymlink(String linkFile, String target) throws IOException
    {
        createSymlink(linkFile, target, false);
    }

    public static void updateSymlink(String linkFile, String target) throws IOException
    {
        createSymlink(linkFile, target, true);
    }

    public static void deleteSymlink(String linkFile) throws IOException
    {
        UnixAPI.deleteSymlink(linkFile);
    }

    public static boolean isSymlink(String path)
    {
        return UnixAPI.isSymlink(path);
    }

    public static String resolveSymlink(String path) throws IOException
    {
        return UnixAPI.resolveSymlink(path);
    }

    protected static void createSymlink(String linkFile, String target, boolean force)
            throws IOException
    {
        // The force flag goes to the native call; updateSymlink passes true and createSymlink
        // passes false.
        boolean status = UnixAPI.createSymlink(linkFile, target, force);
        if (!status)
        {
            // A false status from the native layer becomes an IOException that names both paths.
            throw new IOException("Cannot create link from " + linkFile + " to " + target);
        }
    }

    public static Point getNotificationStartingCorner(Display display)
    {
        Rectangle r = display.getPrimaryMonitor().getClientArea();
        // The top-right corner of the primary monitor's client area, inset 10 pixels; a width of
        // 1920 gives (1910, 10).
        return new Point(r.width - 10, 10);
    }

    public static boolean getNotificationStacksIncreasing()
    {
        return true;
    }

    public static void installUpdate(String path)
    {
        File updateFile = new File(path);
        if (!updateFile.exists())
        {
            return;
        }

        String[] cmd = null;

        boolean hasGksudo = toolExists("gksudo");
        // The type is detected by a substring anywhere after the first character, so a path whose
        // directory name contains ".deb" also counts as a Debian package.
        if (path.indexOf(".deb") > 0)
        {
            // For .deb files the preference order is gdebi-gtk, then gksudo with dpkg -i, then
            // gpk-install-local-file; .rpm files try gpk-install-local-file first, then gksudo
            // with rpm -U.
            if (toolExists("gdebi-gtk"))
            {
                cmd = new String[] { "gdebi-gtk", path };
            }
            else if (hasGksudo)
            {
                cmd = new String[] { "gksudo", "dpkg", "-i", path };
            }
            else if (toolExists("gpk-install-local-file"))
            {
                cmd = new String[] { "gpk-install-local-file", path };
            }
        }
        else if (path.indexOf(".rpm") > 0)
        {
            if (toolExists("gpk-install-local-file"))
            {
                cmd = new String[] { "gpk-install-local-file", path };
            }
            else if (hasGksudo)
            {
                cmd = new String[] { "gksudo", "rpm", "-U", path };
            }
        }

        if (cmd == null)
        {
            // Without a usable tool, the downloaded version is recorded as skipped so
            // canAutoUpdate rejects it next time, and the user is shown the update file to install
            // it manually.
            MiscSettings.setSkipUpdateVersion(AppSettings.getDownloadedClientVersion());
            MiscSettings.save();

            I18n i18n = I18nFactory.getI18n(Application.class, "com.elrador.i18n.Messages");
            NativeHelper.revealFile(AppSettings.getUpdateFile());
            ZumoUI.getInstance().showMessage(i18n.tr("Please install the update manually"),
                                             i18n.tr("AutoUpdate failed"), SWT.ICON_WARNING);
            return;
        }

        try
        {
            runCommandWithoutWait(cmd);
        }
        catch (IOException e)
        {
            // Do nothing
        }
    }

    public static boolean canAutoUpdate(float skipVersion)
    {
        // True only for versions above the skipped one: with 1.5 skipped, 1.5 gives false and 1.6
        // gives true.
        return MiscSettings.getSkipUpdateVersion() < skipVersion;
    }

    private static boolean toolExists(String toolName)
    {
        // Only /usr/bin and the filesystem root are checked, not the PATH.
        File[] dirs = new File[] { new File("/usr/bin"), new File("/") };
        for (File dir : dirs)
        {
            File f = new File(dir, toolName);
            if (f.exists())
            {
                return true;
            }
        }

        return false;
    }

    public static OSTray createOSTray(ZumoUI zumoUI)
    {
        return new LinuxTray(zumoUI);
    }

    public static String getOSVersion()
    {
        File packageFormatFile = ResourceHelper.findResource("package_format");
        if(packageFormatFile != null)
        {
            try(BufferedReader reader = new BufferedReader(new FileReader(packageFormatFile)))
            {
                String line = reader.readLine();
                // Returns the text before the first colon of the first line; an empty file makes
                // readLine return null, and the exception that follows is caught, giving
                // "unknown".
                return line.split(":")[0];
            }
            catch(Exception e)
            {
                return "unknown";
            }
        }
        return "unknown";
    }
    
	public static boolean initNativeWatcher()
	{
		// The watcher is started with the path of its log file from the settings.
		return LinuxFolderWatcher.init(AppSettings.getWatcherLogFile().getAbsolutePath());
	}

	public static boolean addFolder(String folderPath, long folderId)
	{
		return LinuxFolderWatcher.addFolder(folderPath, folderId);
	}

	public static boolean removeFolder(WatchedFolderInfo wfi)
	{
		// The watcher tracks folders by folder ID, so only that ID is passed on, not the path.
		return LinuxFolderWatcher.removeFolder(wfi.getFolderId());
	}

	public static boolean shutdownWatcher()
	{
		return LinuxFolderWatcher.shutdown();
	}

    public static boolean isWatchedLnk(RemoteFile rf)
    {
        return rf.isActualWatchedFolder();
    }

    public static boolean isValidLnk(RemoteFile rf)
    {
        // Valid exactly when the folder is itself an actual watched folder, because
        // getWatchedSibling returns the folder or null.
        return getWatchedSibling(rf) != null;
    }

    public static RemoteFile getWatchedSibling(RemoteFile folder)
    {
        // The watched folder serves as its own sibling here, so no separate shortcut object is
        // looked up.
        if(isWatchedLnk(folder))
            return folder;
        return null;
    }

    public static RemoteFile getWatchedShortcut(RemoteFile folder)
    {
        if(folder == null)
            return null;

        if(folder.isActualWatchedFolder())
            return folder;

        return null;
    }

    /**
     * Stores the shortcut name as the symlink attribute of a remote folder
     *
     * @param rf Remote file
     * @param lnk Name of the shortcut
     * @param force Not used on Linux
     * @return true if the attribute was set and saved
     */
    public static boolean createWatchedShortcut(RemoteFile rf, String lnk, boolean force)
    {
        if(rf == null || lnk == null )
            return false;

        // The shortcut name is stored under the SYMLINK sync attribute key and saved right away.
        rf.setExtendedAttribute(FileSystemCallback.FsExtAttributesToSync.SYMLINK.toString(), lnk);
        rf.save();
        return true;
    }
}
