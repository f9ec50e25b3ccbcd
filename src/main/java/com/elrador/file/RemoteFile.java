/*
 * Maps one row of remote_file, which DBServer reads and writes through the getters and setters:
 * physical_path and extended_attributes_internal are the stored columns. getLocalFile is kept out
 * by @NoColumn, and the is-methods aren't getters, so they aren't stored. The map of extended
 * attributes is held as serialized bytes: setExtendedAttribute rewrites the bytes after each
 * change, and the byte setter DBServer calls on load decodes them back. The id is what
 * isActualWatchedFolder looks up in WatchedFolderInfo.
 */
package com.elrador.file;

import com.elrador.configuration.AppSettings;
import com.elrador.db.IdentifiableDatabaseObject;
import com.elrador.db.SQL;
import com.elrador.folderwatcher.WatchedFolderInfo;
import com.elrador.util.AppUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.persist.annotations.NoColumn;

/**
 * A file or folder of the drive, kept by its absolute path. Its ID is the folder ID that watched
 * folders are stored under.
 */
public class RemoteFile extends IdentifiableDatabaseObject
{
    public enum ExtAttrKeys
    {
        WATCHED_FOLDER
    }

    private String physicalPath;

    // Serialized form of extendedAttributes
    private byte[] extendedAttributesInternal;

    private Map<String, String> extendedAttributes = new HashMap<String, String>();

    public RemoteFile()
    {
    }

    /**
     * The stored file at this path; when none is stored and create is true, a new one is inserted.
     */
    public static RemoteFile getByPath(String path, boolean create)
    {
        // read() returns null both when no row has this path and when the query fails.
        RemoteFile file = (RemoteFile) read(RemoteFile.class, SQL.GET_REMOTE_FILE_BY_PATH.prepared(),
                                            "Could not get file by path", path);
        if (file == null && create)
        {
            file = new RemoteFile();
            file.setPhysicalPath(path);
            // insert() sets the generated id, so a file returned from here always has a database
            // id.
            if (!file.insert())
            {
                return null;
            }
        }
        return file;
    }

    public String getPhysicalPath()
    {
        return physicalPath;
    }

    public void setPhysicalPath(String physicalPath)
    {
        this.physicalPath = physicalPath;
    }

    @NoColumn
    public File getLocalFile()
    {
        return new File(physicalPath);
    }

    public boolean isRoot()
    {
        // The two paths are compared as plain strings.
        return physicalPath.equals(AppSettings.getMountedDrive());
    }

    public boolean isActualWatchedFolder()
    {
        return WatchedFolderInfo.hasWatchedFolderInfo(getId());
    }

    public String getExtendedAttribute(String key)
    {
        return extendedAttributes.get(key);
    }

    public void setExtendedAttribute(String key, String value)
    {
        extendedAttributes.put(key, value);
        // The whole map is serialized again so the column matches it; the change reaches the
        // database only with a later update() or save().
        extendedAttributesInternal = AppUtil.serialize(extendedAttributes);
    }

    public byte[] getExtendedAttributesInternal()
    {
        return extendedAttributesInternal;
    }

    @SuppressWarnings("unchecked")
    public void setExtendedAttributesInternal(byte[] extendedAttributesInternal)
    {
        this.extendedAttributesInternal = extendedAttributesInternal;
        // Not called when the column is NULL, so the empty map from the field's initializer stays.
        this.extendedAttributes = (Map<String, String>) AppUtil.deserialize(extendedAttributesInternal);
    }
}
