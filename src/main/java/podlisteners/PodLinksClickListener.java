/*
 * Refills a pod view's subpods for one pod when tapped, with the type given at construction
 * choosing the flag passed to populateSubpods: type 0 passes true, and any other type passes
 * false.
 */
package podlisteners;

import android.view.View;

import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.android.alphalibrary.view.PodView;

public final class PodLinksClickListener implements View.OnClickListener {
    public final PodView podView;
    public final WAPodImpl pod;
    public final int type;

    public PodLinksClickListener(PodView podView, WAPodImpl wAPodImpl, int i) {
        this.type = i;
        this.podView = podView;
        this.pod = wAPodImpl;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        WAPodImpl wAPodImpl = this.pod;
        if (i == 0) {
            int marker = PodView.DEFAULT_STATE;
            podView.populateSubpods(wAPodImpl, true);
        } else {
            int marker = PodView.DEFAULT_STATE;
            podView.populateSubpods(wAPodImpl, false);
        }
    }
}
