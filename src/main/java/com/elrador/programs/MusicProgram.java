/*
 * Music program whose media type is always Music.
 */
package com.elrador.programs;

import com.elrador.media.MediaType;

public abstract class MusicProgram extends MediaProgram {
  public abstract float getHoursOfPlay();

  public abstract long getPlaylistCount();

  public abstract long getSongCount();

  @Override
  public boolean hasMedia() {
    // Only the song count decides; playlists and hours are ignored.
    return getSongCount() > 0;
  }

  @Override
  public MediaType getMediaType() {
    return MediaType.Music;
  }
}
