package com.fenvetra.android.alpha.data;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvetra.alpha.WAPodState;

public class PodStateButtonData {

    public WAPodState waPodState;
    public int positionInAdapter = 0;
    public String podTitle = null;
    public String podId = null;
    public ProgressBar progressBar;
    public ImageView toggleviewOffImageView;
    public ImageView toggleviewOnImageView;
    public Button podStateText;
    public ProgressBar podStateProgressBar;

    public PodStateButtonData(WAPodState waPodState, int positionInAdapter, String podTitle, String podId, ProgressBar progressBar, ImageView toggleOff, ImageView toggleOn, Button text, ProgressBar podStateProgressBar) {
        this.waPodState = waPodState;
        this.positionInAdapter = positionInAdapter;
        this.podTitle = podTitle;
        this.podId = podId;
        this.progressBar = progressBar;
        this.toggleviewOffImageView = toggleOff;
        this.toggleviewOnImageView = toggleOn;
        this.podStateText = text;
        this.podStateProgressBar = podStateProgressBar;
    }
}
