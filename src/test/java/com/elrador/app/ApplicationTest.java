/*
 * Starts the program as a separate JVM with a temporary home, sends it SIGABRT once it is up, and
 * checks that it exits with status 0 and has unmounted its drive under that home.
 */
package com.elrador.app;

import static com.elrador.TestHome.stubLog;
import static com.elrador.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrador.TestHome;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ApplicationTest {
  private static final File HOME = TestHome.create();

  @Test
  public void programStartsAndShutsDownOnAbort() throws Exception {
    // Same Java runtime and classpath as the test, so the child runs this build.
    File java = new File(System.getProperty("java.home"), "bin/java");
    Process program = new ProcessBuilder(java.getPath(), "-Duser.home=" + HOME,
        "-cp", System.getProperty("java.class.path"), Application.class.getName()).inheritIO().start();
    try {
      // The watcher's log is made once the tray and the drive are up.
      assertTrue(waitFor(() -> new File(HOME, ".elrador/watcher.log").exists()));
      // Gives the program one more second after the log appears before it is signalled.
      Thread.sleep(1000);
      new ProcessBuilder("kill", "-ABRT", String.valueOf(program.pid())).start().waitFor();
      assertTrue(program.waitFor(20, TimeUnit.SECONDS));
      assertEquals(0, program.exitValue());
      assertTrue(stubLog().contains("fusermount -uz " + new File(HOME, "ZumoDrive") + "\n"));
    } finally {
      // Runs whether or not the asserts pass, so a failed test leaves no program behind.
      program.destroyForcibly();
    }
  }
}
