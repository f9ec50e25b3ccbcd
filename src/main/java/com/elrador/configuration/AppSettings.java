/*
 * Loads the program's settings once, when the class is first used, and keeps them in one static
 * Properties object that getters read and setters change in memory only. Nothing reaches disk
 * until save() writes the whole set back to the same file. The static block creates the config
 * directory before reading, so later saves have somewhere to write. A missing file starts the
 * settings empty, and an unreadable one is logged and does the same.
 */
package com.elrador.configuration;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The program's settings, kept as a properties file in the config directory (~/.elrador).
 */
public class AppSettings
{
    private static Log log = LogFactory.getLog(AppSettings.class);

    private static final File CONFIG_DIRECTORY = new File(System.getProperty("user.home"), ".elrador");

    private static final File SETTINGS_FILE = new File(CONFIG_DIRECTORY, "settings.properties");

    private static final Properties settings = new Properties();

    static
    {
        // The result is ignored; if the directory can't be made, the read below is skipped and
        // save() later logs its failure.
        CONFIG_DIRECTORY.mkdirs();
        if (SETTINGS_FILE.exists())
        {
            try (Reader in = new FileReader(SETTINGS_FILE))
            {
                settings.load(in);
            }
            catch (IOException e)
            {
                log.error("Could not read " + SETTINGS_FILE, e);
            }
        }
    }

    static String get(String key)
    {
        return settings.getProperty(key);
    }

    /**
     * 0 when the key is unset.
     */
    static float getFloat(String key)
    {
        String value = get(key);
        // A stored "1.5" gives 1.5f; a value that isn't a number makes Float.parseFloat throw
        // NumberFormatException.
        return value == null ? 0 : Float.parseFloat(value);
    }

    static void set(String key, Object value)
    {
        // String.valueOf stores true as "true" and 2f as "2.0", which is the text getFloat later
        // parses.
        settings.setProperty(key, String.valueOf(value));
    }

    public static File getConfigDirectory()
    {
        return CONFIG_DIRECTORY;
    }

    public static String getMountedDrive()
    {
        return get("MountedDrive");
    }

    public static void setMountedDrive(String path)
    {
        set("MountedDrive", path);
    }

    public static void setDrivePath(String path)
    {
        set("DrivePath", path);
    }

    public static void setIsReboot(boolean isReboot)
    {
        set("IsReboot", isReboot);
    }

    /**
     * The version of the client update that was downloaded; 0 when none was.
     */
    public static float getDownloadedClientVersion()
    {
        return getFloat("DownloadedClientVersion");
    }

    /**
     * Where a downloaded client update is kept.
     */
    public static File getUpdateFile()
    {
        return new File(CONFIG_DIRECTORY, "update");
    }

    public static File getWatcherLogFile()
    {
        return new File(CONFIG_DIRECTORY, "watcher.log");
    }

    /**
     * Synchronized so two threads saving at once don't write the file over each other.
     */
    public static synchronized void save()
    {
        try (Writer out = new FileWriter(SETTINGS_FILE))
        {
            // Writes every key, including ones only changed in memory since the last save.
            settings.store(out, null);
        }
        catch (IOException e)
        {
            log.error("Could not save " + SETTINGS_FILE, e);
        }
    }
}
