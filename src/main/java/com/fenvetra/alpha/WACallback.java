package com.fenvetra.alpha;

import java.io.Serializable;

/**
 * An optional callback to interactively handle image retrieval issues.
 * 
 * This Callback is passed the full url that could be retrieved.
 */
public interface WACallback extends Serializable {
  long getTimeout();
  
  /**
   * Receives the full URL that could be retrieved and whether the data is compressed.
   */
  Object resolve(String fullURL, boolean compressed);
}
