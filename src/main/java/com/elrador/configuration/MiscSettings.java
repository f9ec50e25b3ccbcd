package com.elrador.configuration;

/**
 * Settings kept beside AppSettings' in the same file.
 */
public class MiscSettings
{
    public static float getSkipUpdateVersion()
    {
        return AppSettings.getFloat("SkipUpdateVersion");
    }

    public static void setSkipUpdateVersion(float version)
    {
        AppSettings.set("SkipUpdateVersion", version);
    }

    public static void save()
    {
        AppSettings.save();
    }
}
