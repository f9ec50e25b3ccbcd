/*
 * Photo program whose media type is always Photos.
 */
package com.elrador.programs;

import com.elrador.media.MediaType;

public abstract class PhotoProgram extends MediaProgram {
  public abstract long getAlbumCount();

  public abstract long getPhotoCount();

  @Override
  public boolean hasMedia() {
    // Only the photo count decides; albums are ignored.
    return getPhotoCount() > 0;
  }

  @Override
  public MediaType getMediaType() {
    return MediaType.Photos;
  }
}
