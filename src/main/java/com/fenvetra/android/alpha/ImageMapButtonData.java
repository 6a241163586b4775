/*
 * Holds an image-map button's query input, web URL, title and bottom-line view; the constructor
 * accepts an assumption and a one-click flag but stores neither.
 */
package com.fenvetra.android.alpha;

import android.view.View;

public class ImageMapButtonData {
  public String waQueryInput;
  public String webUrl;
  public String title;

  public View mImageMapBottomLine;

  public ImageMapButtonData(String waQueryInput, String webUrl, String assumption, String title, boolean oneClick, View imageMapBottomLine) {
    this.waQueryInput = waQueryInput;
    this.webUrl = webUrl;
    this.title = title;
    this.mImageMapBottomLine = imageMapBottomLine;
  }
}
