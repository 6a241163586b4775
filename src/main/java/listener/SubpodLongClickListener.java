/*
 * Handles a long click on a subpod by asking the activity's query fragment to show the pod menu
 * for the stored view group.
 */
package listener;

import android.view.View;
import android.view.ViewGroup;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.SubpodView;

public final class SubpodLongClickListener implements View.OnLongClickListener {
    public final WolframAlphaActivity activity;
    public final ViewGroup group;
    public final int type;

    public SubpodLongClickListener(WolframAlphaActivity wolframAlphaActivity, ViewGroup viewGroup, int i) {
        this.type = i;
        this.activity = wolframAlphaActivity;
        this.group = viewGroup;
    }

    @Override
    public final boolean onLongClick(View view) {
        ViewGroup viewGroup = this.group;
        WolframAlphaActivity wolframAlphaActivity = this.activity;
        int i2 = SubpodView.DEFAULT_COUNTER;

        // Both listener types handle the long click the same way.
        if (wolframAlphaActivity != null && wolframAlphaActivity.getQueryFragment() != null) {
             wolframAlphaActivity.getQueryFragment().showPodMenu(viewGroup);
        }
        // Returning true marks the long click as consumed, even when no menu was shown.
        return true;
    }
}
