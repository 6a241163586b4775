/*
 * Applies one UI update for a ConnectionController, chosen by the mode fixed at construction.
 * Modes 0 and 1 show the connecting and computing progress messages, mode 2 refreshes the action
 * bar, and mode 3 sets the progress text to the communicating label. Any other mode fades the
 * adapter's views.
 */
package app.async;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragmentHelper;

import app.adapter.ResultsAdapter;

import f.k_2;

public final class UiUpdateRunnable implements Runnable {
    public final int mode;
    public final ConnectionController owner;

    public UiUpdateRunnable(ConnectionController controller, int currentMode) {
        this.mode = currentMode;
        this.owner = controller;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Though written first, default runs only for modes other than 0 to 3. It loads one
            // animation and starts it on each non-null view from index 1, so the view at index 0
            // never fades.
            default:
                ResultsAdapter adapter = owner.adapter;
                if (adapter != null) {
                    WolframAlphaApplication app = WolframAlphaApplication.instance;
                    Animation animation = AnimationUtils.loadAnimation(app, R.anim.fade_oldquery);
                    for (int i = 1; i < adapter.views.length; i++) {
                        if (adapter.views[i] != null) {
                            adapter.views[i].startAnimation(animation);
                        }
                    }
                }
                return;
        case 0:
            owner.showProgressMessage(owner.app.getStringRes((Context) owner.activityRef.get(), R.string.connecting_label));
            return;
        case 1:
            owner.showProgressMessage(owner.app.getStringRes((Context) owner.activityRef.get(), R.string.computing_label));
            return;
        case 2:
            AssumptionsFragmentHelper fragment = owner.fragment;
            // The two branches differ only in the last argument to updateActionBar, which matches
            // owner.actionBarEnabled.
            if (owner.actionBarEnabled) {
                k_2 activity = fragment.activity;
                WolframAlphaActivity.updateActionBar(activity, activity.o(), true);
            } else {
                k_2 activity = fragment.activity;
                WolframAlphaActivity.updateActionBar(activity, activity.o(), false);
            }
            return;
        case 3:
            ((TextView) owner.progressTextRef.get()).setText(R.string.communicating_label);
        }
    }
}
