package com.fenvetra.android.alphalibrary.fragment;

/**
 * Scrolls a list to a position. homeFragment's type is tied to action: 0 is FavoritesFragment,
 * anything else HistoryFragment. A mismatch throws ClassCastException.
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
        switch(action)
        {
            case 0:
                ((FavoritesFragment) this.homeFragment).recyclerView.scrollToPosition(position);
                break;
            default:
                ((HistoryFragment) this.homeFragment).recyclerView.scrollToPosition(position);
                break;
        }
    }
}
