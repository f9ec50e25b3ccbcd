package com.elrador.filesystem;

public interface FileSystemCallback
{
    /**
     * Extended attributes of drive files that are synced.
     */
    enum FsExtAttributesToSync
    {
        SYMLINK
    }
}
