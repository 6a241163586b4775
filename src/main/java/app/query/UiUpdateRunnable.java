/*
 * Performs one UI update for a QueryTask, chosen by action, when posted to a handler. Actions 0
 * and 1 show the connecting and computing status, 2 refreshes the main activity, 3 sets the
 * communicating text, and any other value fades the result views.
 */
package app.query;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

import app.results.ResultsAdapter;

public final class UiUpdateRunnable implements Runnable {
    public final int action;
    public final QueryTask owner;

    public UiUpdateRunnable(QueryTask queryTask, int action) {
        this.action = action;
        this.owner = queryTask;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:

                QueryTask task ;

                task  = owner;
                task.showStatus(task.app.getStringRes((Context) task.activityRef.get(), R.string.connecting_label));

                return;
            case 1:
	            task  = owner;
                task.showStatus(task.app.getStringRes((Context) task.activityRef.get(), R.string.computing_label));

                return;
            case 2:

	            task  = owner;
                QueryFragment2 queryFragment2 = task.fragment;
                // reloadAfterCancel decides only the flag passed to refreshActivity; both branches
                // refresh through the fragment's main activity.
                if (task.reloadAfterCancel) {
                    WolframAlphaActivity activity = queryFragment2.getMainActivity();
                    WolframAlphaActivity.refreshActivity(activity, activity.getSupportFragmentManager(), true);
                    return;
                }

                WolframAlphaActivity activity = queryFragment2.getMainActivity();

                WolframAlphaActivity.refreshActivity(activity, activity.getSupportFragmentManager(), false);

                return;
            case 3:

                ((TextView) owner.statusTextRef.get()).setText(R.string.communicating_label);

                return;
            default:
	            ResultsAdapter resultsAdapter = owner.resultAdapter;
                if (resultsAdapter != null) {
                    // One Animation instance, loaded with the application context, is started on
                    // every non-null view.
                    Animation loadAnimation = AnimationUtils.loadAnimation(WolframAlphaApplication.instance, R.anim.fade_oldquery);
                    // Indexing starts at 1, so the view at index 0 never fades: with three views,
                    // only indices 1 and 2 animate.
                    int i = 1;
                    while (true) {
                        View[] viewArr = resultsAdapter.views;
                        if (i >= viewArr.length) {
                            return;
                        }
                        View view = viewArr[i];
                        if (view != null) {
                            view.startAnimation(loadAnimation);
                        }
                        i++;
                    }
                } else {
                    return;
                }
        }
    }
}
