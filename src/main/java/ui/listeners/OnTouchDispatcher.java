/*
 * Dispatches touch events by type: type 0 forwards each event to a target view, and any other type
 * times ACTION_UP events on a TapTracker. The listener returns false, so the touched view still
 * handles the event itself.
 */
package ui.listeners;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetra.android.alphalibrary.view.SubpodView;

import touch.TapTracker;

public final class OnTouchDispatcher implements View.OnTouchListener {
    public final Object target;
    public final int type;

    public OnTouchDispatcher(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.type;
        long uptimeMillis;
        if (i != 0) {
            TapTracker tracker = (TapTracker) this.target;
            // Action 1 is MotionEvent.ACTION_UP. A gap below 0 or over 300 ms since the last tap
            // clears quickTap before onTap runs. Otherwise quickTap keeps its earlier value, which
            // is true after any prior release. Taps at 1000 and 1200 ms give a gap of 200, so
            // onTap sees true.
            if (motionEvent.getAction() == 1) {
                uptimeMillis = SystemClock.uptimeMillis() - tracker.lastTapTime;
                if (uptimeMillis < 0 || uptimeMillis > 300) {
                    tracker.quickTap = false;
                }
                tracker.onTap();
                tracker.quickTap = true;
                tracker.lastTapTime = SystemClock.uptimeMillis();
            }
        } else {
            View view2 = (View) this.target;
            int i2 = SubpodView.classInitMarker;
            // Events are forwarded only while the target view is attached to a parent.
            if (view2.getParent() != null) {
                view2.onTouchEvent(motionEvent);
            }
        }
        return false;
    }
}
