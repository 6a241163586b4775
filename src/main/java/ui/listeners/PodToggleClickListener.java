package ui.listeners;

import android.view.View;

import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.android.alphalibrary.view.PodView;

public final class PodToggleClickListener implements View.OnClickListener {
    public final PodView podView;
    public final WAPodImpl pod;
    public final int type;

    /**
     * Type 0 toggles the pod with true, and any other type with false.
     */
    public PodToggleClickListener(PodView podView, WAPodImpl wAPodImpl, int i) {
        this.type = i;
        this.podView = podView;
        this.pod = wAPodImpl;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is tested, so every nonzero type behaves the same.
        int i = this.type;
        WAPodImpl wAPodImpl = this.pod;
        PodView podView = this.podView;
        if (i == 0) {
            int marker = PodView.classInitMarker;
            podView.togglePod(wAPodImpl, true);
        } else {
            int marker = PodView.classInitMarker;
            podView.togglePod(wAPodImpl, false);
        }
    }
}
