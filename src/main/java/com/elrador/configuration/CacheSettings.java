package com.elrador.configuration;

import java.io.File;

public class CacheSettings
{
    /**
     * The user's cache folder in the config directory; the watcher never reports changes there.
     */
    public static File getUserCacheDir()
    {
        return new File(AppSettings.getConfigDirectory(), "cache");
    }
}
