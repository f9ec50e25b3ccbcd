/*
 * Gives threads exclusive access per file path. Every FileLock for a path shares one ReentrantLock
 * from a static map, so acquire() blocks while another thread holds that path. Map entries are
 * never removed.
 */
package com.elrador.filesystem;

import com.elrador.file.RemoteFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per file, shared by every FileLock of that file.
 */
public class FileLock
{
    private static final Map<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();

    private final ReentrantLock lock;

    public FileLock(RemoteFile file)
    {
        // computeIfAbsent is atomic, so two threads get the same lock.
        lock = locks.computeIfAbsent(file.getPhysicalPath(), path -> new ReentrantLock());
    }

    public void acquire()
    {
        lock.lock();
    }

    public void release()
    {
        // Must run on the thread that acquired.
        lock.unlock();
    }
}
