package com.elrador;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

/**
 * Gives each test class its own home folder, and waits for what happens in the background.
 */
public class TestHome {

  /** Points user.home at a new folder; call before the program's classes load. */
  public static File create() {
    try {
      File home = Files.createTempDirectory("home").toFile();
      System.setProperty("user.home", home.getPath());
      return home;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Waits up to 10 s for the condition, running this thread's SWT events meanwhile. */
  public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      Display display = Display.getCurrent();
      if (display == null || !display.readAndDispatch()) {
        Thread.sleep(20);
      }
    }
    return true;
  }

  /** The file's text, empty when it is missing. */
  public static String read(File file) {
    try {
      return Files.readString(file.toPath());
    } catch (IOException e) {
      return "";
    }
  }

  /** What the stand-in commands logged (the build points STUB_LOG there). */
  public static String stubLog() {
    return read(new File(System.getenv("STUB_LOG")));
  }
}
