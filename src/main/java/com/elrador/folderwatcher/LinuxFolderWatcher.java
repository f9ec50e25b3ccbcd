/*
 * Runs one daemon thread that takes change events from a java.nio WatchService and appends them to
 * a log file. init must come first: it opens the log and the service that register and the thread
 * use. addFolder registers a path and every directory under it, and maps each WatchKey to the
 * folder ID. The thread maps each key back to its ID, skips excluded files, registers newly
 * created directories and writes one line per event. shutdown clears the map and closes the
 * service, which ends the thread.
 */
package com.elrador.folderwatcher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Watches folders and their subfolders with java.nio, and appends each change to a log as
 * "folderId TAB kind TAB absolute path". Changes to excluded files are left out.
 */
public class LinuxFolderWatcher
{
    private static Log log = LogFactory.getLog(LinuxFolderWatcher.class);

    /**
     * Replaced on each init; register uses the current one.
     */
    private static WatchService watchService;

    private static Writer eventLog;

    // The folder ID that each watched folder was added under
    private static Map<WatchKey, Long> folderIds = new ConcurrentHashMap<WatchKey, Long>();

    public static synchronized boolean init(String logPath)
    {
        try
        {
            // Append mode keeps the lines of earlier runs.
            eventLog = new FileWriter(logPath, true);
            watchService = FileSystems.getDefault().newWatchService();
        }
        catch (IOException e)
        {
            log.error("Could not start the folder watcher", e);
            return false;
        }
        // The thread gets its own reference, so it keeps taking from this service.
        final WatchService service = watchService;
        Thread thread = new Thread("Folder watcher")
        {
            @Override
            public void run()
            {
                watch(service);
            }
        };
        // Daemon, so the thread doesn't keep the JVM running at exit.
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /**
     * Watches the folder and every folder under it, those made later too.
     */
    public static boolean addFolder(String folderPath, long folderId)
    {
        try
        {
            // A path that doesn't exist makes Files.walk throw, which returns false.
            register(Paths.get(folderPath), folderId);
            return true;
        }
        catch (IOException | RuntimeException e)
        {
            log.error("Could not watch " + folderPath, e);
            return false;
        }
    }

    /**
     * Stops watching the folder added under this ID; false when none was.
     */
    public static boolean removeFolder(long folderId)
    {
        boolean found = false;
        for (Map.Entry<WatchKey, Long> entry : folderIds.entrySet())
        {
            // Each subfolder has its own key, so every key with this ID is cancelled; removing
            // while iterating is allowed on a ConcurrentHashMap.
            if (entry.getValue() == folderId)
            {
                entry.getKey().cancel();
                folderIds.remove(entry.getKey());
                found = true;
            }
        }
        return found;
    }

    public static synchronized boolean shutdown()
    {
        try
        {
            folderIds.clear();
            // Closing the service makes take() throw ClosedWatchServiceException, which ends the
            // thread.
            watchService.close();
            eventLog.close();
            return true;
        }
        catch (IOException | RuntimeException e)
        {
            return false;
        }
    }

    private static void register(Path folder, long folderId) throws IOException
    {
        try (Stream<Path> folders = Files.walk(folder))
        {
            // Files.walk includes the start folder, so it gets a key too. Registering a directory
            // again returns its existing key, so the put gives it the newer folder ID.
            for (Path dir : (Iterable<Path>) folders.filter(Files::isDirectory)::iterator)
            {
                folderIds.put(dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY),
                        folderId);
            }
        }
    }

    private static void watch(WatchService service)
    {
        try
        {
            while (true)
            {
                WatchKey key = service.take();
                // Null for a key that was removed; its events are dropped, but the key is still
                // reset.
                Long folderId = folderIds.get(key);
                for (WatchEvent<?> event : key.pollEvents())
                {
                    // OVERFLOW means events were lost and carries no file name, so there is
                    // nothing to log.
                    if (folderId == null || event.kind() == StandardWatchEventKinds.OVERFLOW)
                    {
                        continue;
                    }
                    // The context is a name relative to the watched directory, so it is resolved
                    // against the key's path.
                    File file = ((Path) key.watchable()).resolve((Path) event.context()).toFile();
                    if (WatchedFolderInfo.isFileExcluded(folderId, file))
                    {
                        continue;
                    }
                    // A new subfolder is registered under the same ID so its own changes are
                    // reported.
                    if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && file.isDirectory())
                    {
                        addFolder(file.getPath(), folderId);
                    }
                    // A line reads e.g. "42\tENTRY_CREATE\t/data/docs/a.txt\n".
                    write(folderId + "\t" + event.kind().name() + "\t" + file.getAbsolutePath() + "\n");
                }
                // Without reset the key gets no more events.
                key.reset();
            }
        }
        catch (ClosedWatchServiceException | InterruptedException e)
        {
            // Shut down
        }
        catch (IOException e)
        {
            // A failed write ends the thread; later changes aren't logged.
            log.error("Folder watcher stopped", e);
        }
    }

    /**
     * Synchronized on the class, like init and shutdown.
     */
    private static synchronized void write(String line) throws IOException
    {
        eventLog.write(line);
        // Flushed per line so the file always holds every event written so far.
        eventLog.flush();
    }
}
