package listener;

import android.view.MotionEvent;
import android.view.View;

import com.fenvetra.android.alphalibrary.view.SubpodView;

public final class TouchHighlightListener implements View.OnTouchListener {
    public final Object target;
    public final int type;

    /**
     * The target must be a View. (The other type, a library tap tracker merged into this class,
     * is not part of the app.)
     */
    public TouchHighlightListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View view2 = (View) this.target;
        int i2 = SubpodView.DEFAULT_COUNTER;
        // Events are forwarded only while the target view has a parent.
        if (view2.getParent() != null) {
            view2.onTouchEvent(motionEvent);
        }
        // Always returns false, so the touched view still handles the event itself.
        return false;
    }
}
