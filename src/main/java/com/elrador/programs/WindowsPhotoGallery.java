/*
 * Presents Windows Photo Gallery as a photo program that always reports itself not installed, with
 * zero albums and zero photos. It returns null for its root, icon and root-icon paths, and reports
 * no scan. The exclusion, blacklist and scan-root sets are new and empty on each call.
 */
package com.elrador.programs;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

public class WindowsPhotoGallery extends PhotoProgram {
  protected static I18n i18n = I18nFactory.getI18n(WindowsPhotoGallery.class,
      "com.elrador.i18n.Messages");

  @Override
  public boolean isInstalled() {
    return false;
  }

  @Override
  public long getAlbumCount() {
    return 0;
  }

  @Override
  public String getIconPath() {
    return null;
  }

  @Override
  public long getPhotoCount() {
    return 0;
  }

  @Override
  public String getProgramName() {
    // The display name is translated from the message key "Photo Gallery", not from the class
    // name.
    return i18n.tr("Photo Gallery");
  }

  @Override
  public File getRoot() {
    return null;
  }

  @Override
  public Set<File> getExclusions() {
    return new HashSet<File>();
  }

  @Override
  public Set<File> getBlacklist() {
    return new HashSet<File>();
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
  public String getRootIconPath() {
    return null;
  }
}
