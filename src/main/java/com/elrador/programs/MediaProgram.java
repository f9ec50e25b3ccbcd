/*
 * Abstract media program: whether it is installed, its name, icons, root folder, the folders to
 * scan, exclude or blacklist, whether to scan, whether it holds media, and its media type.
 */
package com.elrador.programs;

import com.elrador.media.MediaType;

import java.io.File;
import java.util.Set;

/**
 * A program whose media folders can be watched.
 */
public abstract class MediaProgram {
  public abstract boolean isInstalled();

  public abstract String getProgramName();

  public abstract String getIconPath();

  public abstract String getRootIconPath();

  public abstract File getRoot();

  public abstract Set<File> getScanRoots();

  public abstract Set<File> getExclusions();

  public abstract Set<File> getBlacklist();

  public abstract boolean doScan();

  public abstract boolean hasMedia();

  public abstract MediaType getMediaType();
}
