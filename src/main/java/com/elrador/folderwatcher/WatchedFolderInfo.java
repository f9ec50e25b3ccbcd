package com.elrador.folderwatcher;

import com.elrador.configuration.CacheSettings;
import com.elrador.db.DBServer;
import com.elrador.db.IdentifiableDatabaseObject;
import com.elrador.db.SQL;
import com.elrador.file.RemoteFile;
import com.elrador.os.NativeHelper;
import com.elrador.os.Platform;
import com.elrador.util.AppUtil;
import com.elrador.util.FileUtility;
import com.elrador.util.LRUCache;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.persist.annotations.NoColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Persisted record for one watched folder. Lookups by record ID and by folder ID go through two
 * static LRU caches that share the same instances. Lookups by cache path and all list queries
 * always hit the database.
 */
public class WatchedFolderInfo extends IdentifiableDatabaseObject
{
    // Cache drive path of this folder watch
    private String cachePath;

    // The unique ID of the folder
    private long folderId;

    // Date/time of last full scan
    private long lastScanTime;

    // Folder cancel state
    private boolean pendingCancel;

    // Internal representation of serialized exclusion list
    private byte[] excludedPathsInternal;

    // Actual list of excluded paths.  This is lazily initialized from excludedPathsInternal.
    private Set<String> excludedPaths;

    // Caching structures
    private static LRUCache<Long, WatchedFolderInfo> folderIdCache;
    private static LRUCache<Long, WatchedFolderInfo> idCache;

    /** Logger for this class */
    private static Log log = LogFactory.getLog(WatchedFolderInfo.class);

    static
    {
        // Each cache holds at most 10 entries. A folder outside the 10 most recently used is read
        // from the database again.
        folderIdCache = new LRUCache<Long, WatchedFolderInfo>(10);
        idCache = new LRUCache<Long, WatchedFolderInfo>(10);
    }

    public WatchedFolderInfo()
    {
    }

    protected WatchedFolderInfo(String cachePath, long folderId)
    {
        setCachePath(cachePath);
        setFolderId(folderId);
        setLastScanTime(0);
        setPendingCancel(false);
        this.excludedPaths = new HashSet<String>();
    }

    public long getFolderId()
    {
        return this.folderId;
    }

    public String getCachePath()
    {
        return this.cachePath;
    }

    public long getLastScanTime()
    {
        return this.lastScanTime;
    }

    public boolean getPendingCancel()
    {
        return this.pendingCancel;
    }

    public void setFolderId(long id)
    {
        this.folderId = id;
    }

    public void setCachePath(String path)
    {
        this.cachePath = path;
    }

    public void setLastScanTime(long time)
    {
        this.lastScanTime = time;
    }

    public void setPendingCancel(boolean pendingCancel)
    {
        this.pendingCancel = pendingCancel;
    }

    public byte[] getExcludedPathsInternal()
    {
        return excludedPathsInternal;
    }

    @NoColumn
    public Set<String> getExcludedPaths()
    {
        if (this.excludedPaths != null)
        {
            return excludedPaths;
        }

        // lazy init
        if (this.excludedPathsInternal == null)
        {
            this.excludedPaths = null;
            return this.excludedPaths;
        }

        deserializeAndSetExcludedPaths();
        return this.excludedPaths;
    }

    /**
     * Deserializes immediately, so any unsaved changes to the current set are replaced by the
     * contents of the bytes.
     */
    public void setExcludedPathsInternal(byte[] excludedPathsInternal)
    {
        this.excludedPathsInternal = excludedPathsInternal;
        deserializeAndSetExcludedPaths();
    }

    /**
     * The set must already exist, either from the protected constructor or from loaded bytes.
     * Paths are stored in absolute form, which is the form isFileExcluded tests against.
     */
    public void addExcludedFile(File file)
    {
        this.excludedPaths.add(file.getAbsolutePath());

    }

    public void removeExcludedFile(File file)
    {
        this.excludedPaths.remove(file.getAbsolutePath());
    }

    /**
     * The checks run in a fixed order. On Windows a symlink is always excluded, then anything
     * under the user cache directory, then the stored paths. A null set excludes nothing beyond
     * the first two checks.
     */
    public boolean isFileExcluded(File file)
    {
        if (Platform.isWindows() && NativeHelper.isSymlink(file.getAbsolutePath()))
        {
            return true;
        }

        //exclude the cachedir
        if (FileUtility.isChild(CacheSettings.getUserCacheDir(), file)){
            return true;
        }

        if (getExcludedPaths() == null)
        {
            return false;
        }

        for (String path : getExcludedPaths())
        {
            // Each stored path is passed to FileUtility.isChild as the parent, with the file as
            // the candidate.
            if (FileUtility.isChild(new File(path), file))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * An unknown folder ID means the file is not excluded. The lookup may be served from the
     * cache.
     */
    public static boolean isFileExcluded(long folderId, File file)
    {
        WatchedFolderInfo wfi = WatchedFolderInfo.getByFolderId(folderId);
        if (wfi == null)
        {
            return false;
        }
        return wfi.isFileExcluded(file);
    }

    /**
     * Getter to fetch a WatchedFolderInfo using the WatchedFolderInfo ID, using a cache.
     * 
     * @param wfiId WatchedFolderInfo ID, <i>NOT</i> the folder ID
     * @return A WatchedFolderInfo object corresponding to the specified ID.
     */
    public static WatchedFolderInfo getById(long wfiId)
    {
        // A cache hit returns the shared instance, so edits made by one caller are seen by others
        // until save or delete clears the entry.
        WatchedFolderInfo cachedWfi = idCache.get(wfiId);
        if (cachedWfi != null)
        {
            return cachedWfi;
        }

        WatchedFolderInfo wfi = (WatchedFolderInfo) read(WatchedFolderInfo.class,
                                                         SQL.GET_WATCHED_FOLDER_INFO_BY_ID.prepared(),
                                                         "Could not get watched folder", wfiId);
        if (wfi != null)
        {
            // Both caches are filled, so a later lookup by either key is a hit.
            idCache.put(wfiId, wfi);
            folderIdCache.put(wfi.getFolderId(), wfi);
        }
        return wfi;
    }

    /**
     * Checks the watched folder attribute of a file against the stored
     * WatchedFolderInfo objects.
     * 
     * @param file file to check
     * @return true if the file's watched folder cache path matches a stored WatchedFolderInfo
     */
    public static boolean isMissingWatchedDir(RemoteFile file)
    {
        if (file == null)
            return false;

        // Return false if file has no watched folder attribute
        String cachePath = file.getExtendedAttribute(RemoteFile.ExtAttrKeys.WATCHED_FOLDER.toString());
        if (cachePath == null || cachePath.length() == 0)
            return false;

        // Search the stored WatchedFolderInfo objects for the cache path
        List<WatchedFolderInfo> wfiList = getAllWFIs();
        for (WatchedFolderInfo wfi : wfiList)
        {
            if (cachePath.equals(wfi.getCachePath()))
                return true;
        }

        return false;
    }

    /**
     * Getter to fetch a WatchedFolderInfo using the folder ID, using a cache.
     * 
     * @param folderId Folder ID
     * @return A WatchedFolderInfo object corresponding to the specified folder ID
     */
    public static WatchedFolderInfo getByFolderId(long folderId)
    {
        WatchedFolderInfo cachedWfi = folderIdCache.get(folderId);
        if (cachedWfi != null)
        {
            return cachedWfi;
        }

        WatchedFolderInfo wfi = (WatchedFolderInfo) read(WatchedFolderInfo.class,
                                                         SQL.GET_WATCHED_FOLDER_INFO_BY_FOLDER_ID.prepared(),
                                                         "Could not get watched folder", folderId);
        if (wfi != null)
        {
            // Mirrors getById: the same instance is stored under both keys.
            idCache.put(wfi.getId(), wfi);
            folderIdCache.put(folderId, wfi);
        }
        return wfi;
    }

    public static WatchedFolderInfo getByCachePath(String cachePath)
    {
        if (cachePath == null)
        {
            return null;
        }

        // Not cached, so every call queries the database.
        return (WatchedFolderInfo) read(WatchedFolderInfo.class,
                                        SQL.GET_WATCHED_FOLDER_INFO_BY_CACHE_PATH.prepared(),
                                        "Could not get watched folder by path", cachePath);
    }

    /**
     * Finds a WatchedFolderInfo based on the cache path
     * 
     * @param cachePath path to check
     * @return whether there is an associated WatchedFolderInfo or not
     */
    public static boolean hasWatchedFolderInfo(String cachePath)
    {
        if (cachePath == null)
        {
            return false;
        }
        return (getByCachePath(cachePath) != null);
    }

    /**
     * Finds a WatchedFolderInfo based on the folder ID
     * 
     * @param folderId folder ID to check
     * @return whether there is an associated WatchedFolderInfo or not
     */
    public static boolean hasWatchedFolderInfo(long folderId)
    {
        return (getByFolderId(folderId) != null);
    }

    public static List<WatchedFolderInfo> getAllWFIs()
    {
        return (List<WatchedFolderInfo>) readList(WatchedFolderInfo.class,
                                                  SQL.GET_ALL_WATCHED_FOLDERS.prepared(),
                                                  "Could not fetch the watched folders");
    }

    public static List<WatchedFolderInfo> getFoldersPendingCancel()
    {
        return (List<WatchedFolderInfo>) readList(WatchedFolderInfo.class,
                                                  SQL.GET_WATCHED_FOLDERS_PENDING_CANCEL.prepared(),
                                                  "Could not get folders that are pending cancel");
    }

    public static List<String> getCachePaths()
    {
        return (List<String>) DBServer.getInstance().readList(String.class,
                                                              SQL.GET_ALL_WATCHED_FOLDER_PATHS.prepared(),
                                                              "Could not fetch cache paths for the watched folders");
    }

    /**
     * Both cache keys are dropped only after a successful delete, so a failed delete leaves the
     * cached copy in place.
     */
    @Override
    public boolean delete()
    {
        boolean status = super.delete();

        if (status)
        {
            folderIdCache.invalidate(getFolderId());
            idCache.invalidate(getId());
        }
        return status;
    }

    /**
     * After a successful save, the next getById or getByFolderId rereads the row.
     */
    @Override
    public boolean save()
    {
        boolean status = super.save();

        if (status)
        {
            folderIdCache.invalidate(getFolderId());
            idCache.invalidate(getId());
        }
        return status;
    }

    @Override
    public boolean insert()
    {
        // Serializing first makes the stored bytes match the current set. When the set is null,
        // the existing bytes are written unchanged.
        serializeExcludedPaths();
        return super.insert();
    }

    @Override
    public boolean update()
    {
        serializeExcludedPaths();
        return super.update();
    }

    private void serializeExcludedPaths()
    {
        if (this.excludedPaths == null)
        {
            return;
        }
        else
        {
            this.excludedPathsInternal = AppUtil.serialize(this.excludedPaths);
        }
    }

    private void deserializeAndSetExcludedPaths()
    {
        this.excludedPaths = (Set<String>) AppUtil.deserialize(excludedPathsInternal);
    }
}
