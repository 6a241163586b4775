/*
 * Bundles a pod state with what a pod-state button needs: the pod's title, id and position in its
 * adapter, a progress bar, the toggle-off and toggle-on image views, the text button, and a second
 * progress bar for the state change. The constructor only copies each argument into its public
 * field, so holders read and update the views directly.
 */
package com.fenvetra.android.alpha;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvetra.alpha.WAPodState;

public class PodStateButtonData {

  public WAPodState waPodState;
  public int positionInAdapter;
  public String podTitle;
  public String podId;

  public ProgressBar progressBar;

  public ImageView toggleviewOffImageView;
  public ImageView toggleviewOnImageView;
  public Button podStateText;
  public ProgressBar podStateProgressBar;

  public PodStateButtonData(WAPodState waPodState, int positionInAdapter, String podTitle, String podId, ProgressBar progressBar,
      ImageView toggleviewOffImageView, ImageView toggleviewOnImageView, Button podStateText, ProgressBar podStateProgressBar) {
    this.waPodState = waPodState;
    this.positionInAdapter = positionInAdapter;
    this.podTitle = podTitle;
    this.podId = podId;
    this.progressBar = progressBar;
    this.toggleviewOffImageView = toggleviewOffImageView;
    this.toggleviewOnImageView = toggleviewOnImageView;
    this.podStateText = podStateText;
    this.podStateProgressBar = podStateProgressBar;
  }
}
