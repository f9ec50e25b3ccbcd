package com.elrador.os;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.Charset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * What every platform's NativeHelper shares: the start-up hook and running commands.
 */
public class OSSpecificHelper
{
    private static Log log = LogFactory.getLog(OSSpecificHelper.class);

    public static void handleNativeStartup()
    {
        log.info("Starting on " + System.getProperty("os.name") + " " + System.getProperty("os.version"));
    }

    public static String runCommand(String[] cmd) throws IOException, InterruptedException
    {
        return runCommand(cmd, false);
    }

    /**
     * Runs the command and waits for it to end.
     *
     * @return its standard output when readOutput is true, else an empty string
     */
    public static String runCommand(String[] cmd, boolean readOutput)
            throws IOException, InterruptedException
    {
        ProcessBuilder builder = new ProcessBuilder(cmd).redirectError(Redirect.DISCARD);
        if (!readOutput)
        {
            builder.redirectOutput(Redirect.DISCARD);
        }
        Process process = builder.start();
        String output = readOutput
                ? new String(process.getInputStream().readAllBytes(), Charset.defaultCharset())
                : "";
        process.waitFor();
        return output;
    }

    /**
     * Starts the command and returns at once.
     *
     * @throws IOException when the command can't be started
     */
    public static void runCommandWithoutWait(String[] cmd) throws IOException
    {
        new ProcessBuilder(cmd).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
    }
}
