package com.elrador.util;

import java.io.File;

public class ResourceHelper
{
    /**
     * The program's own resources/ folder, in the folder it is started from.
     */
    private static final File RESOURCES = new File(System.getProperty("user.dir"), "resources");

    /**
     * The file under resources/, or null when it is missing.
     */
    public static File findResource(String name)
    {
        File file = new File(RESOURCES, name);
        return file.exists() ? file : null;
    }
}
