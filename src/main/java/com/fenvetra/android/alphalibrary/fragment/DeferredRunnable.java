package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * homeFragment's type is tied to action: 0 is FavoritesFragment, 1 HistoryFragment, 2 e0.b_2, and
 * anything else SideSheetBehavior. A mismatch throws ClassCastException.
 */
public final class DeferredRunnable implements Runnable {

    public final int action;
    public final Object homeFragment;
    public final int position;

    public DeferredRunnable(int position, int action, Object fragment) {
        this.action = action;
        this.homeFragment = fragment;
        this.position = position;
    }

    @Override // Runnable
    public final void run() {
        int action = this.action;
        int position = this.position;
        switch(action)
        {
            case 0:
                ((FavoritesFragment) this.homeFragment).recyclerView.d0(position);
                break;
            case 1:
                ((HistoryFragment) this.homeFragment).recyclerView.d0(position);
                break;
            case 2:
                ((e0.b_2) this.homeFragment).h(position);
                break;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.homeFragment;
                View view = (View) sideSheetBehavior.v.get();
                // Skipped when the referenced view is no longer available.
                if (view != null) {
                    sideSheetBehavior.y(view, position, false);
                }
                break;
        }
    }
}
