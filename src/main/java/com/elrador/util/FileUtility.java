package com.elrador.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

public class FileUtility
{
    private static final File[] NO_FILES = new File[0];

    /**
     * Subfolders sorted by name, so repeated listings index alike. Empty when there are none or
     * the folder can't be read.
     */
    public static File[] listDirs(File dir)
    {
        File[] dirs = dir.listFiles(File::isDirectory);
        if (dirs == null)
        {
            return NO_FILES;
        }
        Arrays.sort(dirs, Comparator.comparing(File::getName));
        return dirs;
    }

    /**
     * True when child is parent itself or lies under it, by whole path segments: /a/bc is not
     * under /a/b.
     */
    public static boolean isChild(File parent, File child)
    {
        return child.getAbsoluteFile().toPath().normalize()
                .startsWith(parent.getAbsoluteFile().toPath().normalize());
    }

    /**
     * Deletes a file or a whole folder; true when it is gone.
     */
    public static boolean delete(File file)
    {
        if (Files.isDirectory(file.toPath(), LinkOption.NOFOLLOW_LINKS))
        {
            try (Stream<Path> walk = Files.walk(file.toPath()))
            {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile)
                        .forEach(File::delete);
            }
            catch (IOException e)
            {
                return false;
            }
        }
        file.delete();
        return !Files.exists(file.toPath(), LinkOption.NOFOLLOW_LINKS);
    }
}
