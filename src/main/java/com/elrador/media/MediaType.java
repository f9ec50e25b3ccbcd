/*
 * An enum of four media kinds: Music, Photos, Documents and Other.
 */
package com.elrador.media;

public enum MediaType {
  Music, Photos, Documents, Other
}
