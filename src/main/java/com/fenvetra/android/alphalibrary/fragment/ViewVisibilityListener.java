/*
 * Reacts to the item count of a loaded list by hiding a loading view and either showing or hiding
 * a fragment's empty view. Mode 0 targets FavoritesFragment and any other mode HistoryFragment,
 * each reached as the owner of the HttpClientFactory passed in.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import core.HttpClientFactory;
import app.query.StateListener;

public final class ViewVisibilityListener {
    public final int mode;
    public final StateListener owner;
    public final View view;

    public ViewVisibilityListener(StateListener fragment, View view, int mode) {
        this.mode = mode;
        this.owner = fragment;
        this.view = view;
    }

    // Hides the progress view and shows the empty view only when there are no items.
    public final void updateVisibility(int size) {
        switch (this.mode) {
            case 0: {
                // owner must be an HttpClientFactory whose own owner is a FavoritesFragment, or
                // the casts throw ClassCastException.
                FavoritesFragment favoritesFragment = (FavoritesFragment) ((HttpClientFactory) this.owner).owner;

                // Example: size 0 hides view and shows emptyView, while size 3 hides both; a
                // negative size counts as non-empty.
                if (size == 0) {
                    view.setVisibility(View.GONE);
                    favoritesFragment.emptyView.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    favoritesFragment.emptyView.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                HistoryFragment historyFragment = (HistoryFragment) ((HttpClientFactory) this.owner).owner;

                if (size == 0) {
                    view.setVisibility(View.GONE);
                    historyFragment.emptyView.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    historyFragment.emptyView.setVisibility(View.GONE);
                }
            }
        }
    }
}
