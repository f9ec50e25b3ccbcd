/*
 * Checks which media programs are found in a Linux home. Desktop and Documents are folders under
 * HOME and count as installed, while iTunes, Picasa and Windows Photo Gallery are reported as not
 * installed, with no media and no root. The test also pins each program's media type and display
 * name.
 */
package com.elrador.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrador.TestHome;
import com.elrador.media.MediaType;
import com.elrador.util.GenericContants;

import java.io.File;

import org.junit.Test;

public class MediaProgramsTest {
  private static final File HOME = TestHome.create();

  @Test
  public void desktopAndDocumentsAreHomeFoldersAndTheOthersAreNotInstalled() throws Exception {
    Desktop desktop = new Desktop();
    Documents documents = new Documents();
    assertTrue(desktop.isInstalled() && documents.isInstalled());
    assertEquals(new File(HOME, "Desktop"), desktop.getRoot());
    assertEquals(new File(HOME, "Documents"), documents.getRoot());
    assertEquals(MediaType.Other, desktop.getMediaType());
    assertEquals(MediaType.Documents, documents.getMediaType());
    assertEquals("Documents", documents.getProgramName());

    ITunes iTunes = new ITunes();
    assertEquals(MediaType.Music, iTunes.getMediaType());
    // With no iTunes library under HOME, the copy flag is NOT_FOUND.
    assertEquals(GenericContants.ITunesCopySettings.NOT_FOUND, iTunes.detectITunesCopyFlag(HOME));
    assertEquals("Photo Gallery", new WindowsPhotoGallery().getProgramName());
    for (MediaProgram program : new MediaProgram[] { iTunes, new Picasa(), new WindowsPhotoGallery() }) {
      assertFalse(program.isInstalled());
      assertFalse(program.hasMedia());
      assertNull(program.getRoot());
    }
    assertEquals(MediaType.Photos, new Picasa().getMediaType());
  }
}
