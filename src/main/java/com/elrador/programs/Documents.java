/*
 * Describes the user's Documents folder as a program entry that always reports itself installed.
 * It gets its display name from the shared message bundle and reports no media and no scan. Its
 * scan roots, exclusions and blacklist are new empty sets on each call.
 */
package com.elrador.programs;

import com.elrador.media.MediaType;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

public class Documents extends MediaProgram {
  protected static I18n i18n = I18nFactory.getI18n(Documents.class, "com.elrador.i18n.Messages");

  @Override
  public boolean isInstalled() {
    return true;
  }

  @Override
  public Set<File> getScanRoots() {
    return new HashSet<File>();
  }

  @Override
  public boolean hasMedia() {
    return false;
  }

  @Override
  public String getProgramName() {
    return i18n.tr("Documents");
  }

  @Override
  public String getRootIconPath() {
    return null;
  }

  @Override
  public String getIconPath() {
    return null;
  }

  @Override
  public File getRoot() {
    // The path resolves to user.home plus "Documents", whether or not that folder exists on disk.
    return new File(System.getProperty("user.home"), "Documents");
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
  public MediaType getMediaType() {
    // Desktop reports Other, but this entry reports the Documents media type, so the two folders
    // are classed differently.
    return MediaType.Documents;
  }

  @Override
  public boolean doScan() {
    return false;
  }
}
