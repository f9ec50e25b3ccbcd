/*
 * Reports whether the JVM runs on Windows, by operating system name.
 */
package com.elrador.os;

public class Platform
{
    public static boolean isWindows()
    {
        return System.getProperty("os.name").startsWith("Windows");
    }
}
