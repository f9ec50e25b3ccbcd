/*
 * Presents iTunes as a music program that reports itself not installed and not open. It reports
 * zero hours of play, playlists and songs, and null icon and root-icon paths. The root comes from
 * the overridable getITunesPath, which returns null here. The import, quit, open and
 * playlist-delete calls do nothing, and the import and detection calls return null, false or
 * NOT_FOUND. The scan-root, exclusion and blacklist calls each return a new empty set.
 */
package com.elrador.programs;

import com.elrador.file.RemoteFile;
import com.elrador.ui.iTunes.ImportHelper;
import com.elrador.ui.iTunes.ImportProgressDispatcher;
import com.elrador.ui.iTunes.PlaylistImportProgressDispatcher;
import com.elrador.util.GenericContants;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * Scan iTunes.
 * 
 */
public class ITunes extends MusicProgram {
  protected static I18n i18n = I18nFactory.getI18n(ITunes.class, "com.elrador.i18n.Messages");

  private static Log log = LogFactory.getLog(ITunes.class);
  protected File cachedITunesPath;

  public ITunes() {
    log.info("itunes");
    // The cached path starts out null on every new instance.
    cachedITunesPath = null;
  }

  @Override
  public boolean isInstalled() {
    return false;
  }

  public List<Long> importTracksIntoPlaylist(String playlistName, List<Long> trackIds, PlaylistImportProgressDispatcher ui,
      ImportHelper importHelper) {
    // Returns null rather than a list, whatever playlist name, ids or helpers are passed.
    return null;
  }

  public boolean importFilesIntoITunes(ImportHelper importHeler, List<RemoteFile> selectedMediaFiles,
      ImportProgressDispatcher progress) {
    return false;
  }

  public GenericContants.ITunesCopySettings detectITunesCopyFlag(File file) throws InterruptedException {
    // Always returns NOT_FOUND for any file, and this body never throws the declared
    // InterruptedException.
    return GenericContants.ITunesCopySettings.NOT_FOUND;
  }

  public boolean isITunesOpen() {
    return false;
  }

  public void quit() {
  }

  public void openITunes() {
  }

  @Override
  public String getIconPath() {
    return null;
  }

  protected File getITunesPath() {
    return null;
  }

  @Override
  public String getProgramName() {
    return i18n.tr("iTunes");
  }

  @Override
  public float getHoursOfPlay() {
    return 0;
  }

  @Override
  public long getPlaylistCount() {
    return 0;
  }

  @Override
  public long getSongCount() {
    return 0;
  }

  @Override
  public File getRoot() {
    // Delegates to getITunesPath, which returns null here, so the root is null unless a subclass
    // overrides that method.
    return getITunesPath();
  }

  @Override
  public boolean doScan() {
    return false;
  }

  @Override
  public Set<File> getScanRoots() {
    return new HashSet<File>();
  }

  @Override
  public Set<File> getExclusions() {
    return new HashSet<File>();
  }

  @Override
  public String getRootIconPath() {
    return null;
  }

  @Override
  public Set<File> getBlacklist() {
    return new HashSet<File>();
  }

  public void safeDeletePlaylist(String playlistName) {
  }
}
