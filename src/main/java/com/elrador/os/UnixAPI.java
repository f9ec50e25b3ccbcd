package com.elrador.os;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Unix calls, done through java.nio and the process API.
 */
public class UnixAPI
{
    /**
     * Bytes free for this user on the file system holding path.
     */
    public static long getFreeDiskSpace(String path)
    {
        return new File(path).getUsableSpace();
    }

    public static long getTotalDiskSpace(String path)
    {
        return new File(path).getTotalSpace();
    }

    public static int getProcessID()
    {
        return (int) ProcessHandle.current().pid();
    }

    /**
     * True when a live process has this pid and its command holds procname.
     */
    public static boolean isProcessRunning(int pid, String procname)
    {
        return ProcessHandle.of(pid).filter(ProcessHandle::isAlive)
                .flatMap(process -> process.info().command())
                .map(command -> command.contains(procname)).orElse(false);
    }

    /**
     * With force, an existing link at linkFile is replaced. False on failure.
     */
    public static boolean createSymlink(String linkFile, String target, boolean force)
    {
        Path link = Paths.get(linkFile);
        try
        {
            if (force && Files.isSymbolicLink(link))
            {
                Files.delete(link);
            }
            Files.createSymbolicLink(link, Paths.get(target));
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public static void deleteSymlink(String linkFile) throws IOException
    {
        Files.delete(Paths.get(linkFile));
    }

    public static boolean isSymlink(String path)
    {
        return Files.isSymbolicLink(Paths.get(path));
    }

    public static String resolveSymlink(String path) throws IOException
    {
        return Files.readSymbolicLink(Paths.get(path)).toString();
    }
}
