package listener;

import android.view.View;

import com.fenvetra.android.alphalibrary.view.SubpodView;

/**
 * Holds no state, so any number of views can share one instance.
 */
public final class ConsumeClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Only reads a static of SubpodView; the click has no other effect.
        int marker = SubpodView.DEFAULT_COUNTER;
    }
}
