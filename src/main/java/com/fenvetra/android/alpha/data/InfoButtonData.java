/*
 * Pairs a pod title with an info type; Serializable, so it can be stored or passed in serialized
 * form.
 */
package com.fenvetra.android.alpha.data;

import java.io.Serializable;

public class InfoButtonData implements Serializable {
  public String infoType;
  public String podTitle;

  public InfoButtonData(String podTitle, String infoType) {
    this.podTitle = podTitle;
    this.infoType = infoType;
  }
}
