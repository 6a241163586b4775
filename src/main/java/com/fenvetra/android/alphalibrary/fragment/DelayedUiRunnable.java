/*
 * Performs one of two UI updates on the HistoryFragment held as owner by the given
 * HttpClientFactory, with the mode choosing which.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import core.HttpClientFactory;

public final class DelayedUiRunnable implements Runnable {
    public final HttpClientFactory target;
    public final int mode;

    public DelayedUiRunnable(HttpClientFactory target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Mode 0 only hides the empty-history view; any other mode rebuilds the history list
        // through refreshAdapter.
        switch (this.mode) {
            case 0: {
                ((HistoryFragment) this.target.owner).emptyView.setVisibility(View.GONE);
                break;
            }
            default: {
                HistoryFragment historyFragment = (HistoryFragment) this.target.owner;
                WolframAlphaApplication application = HistoryFragment.application;
                historyFragment.refreshAdapter();
            }
        }
    }
}
