/*
 * Turns flings on a KeyboardView into swipe callbacks. onFling first recomputes a velocity from
 * the view's swipe tracker samples and stores it back on that tracker. It then tests the fling
 * velocity, the direction that dominates and the distance travelled, against the view's threshold
 * and half its size, to pick one of four directions. When a direction matches but the
 * disambiguation check rejects it, the key pressed at the start is sent instead. Any kind other
 * than 0 returns false.
 */
package keyboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handles flings on the keyboard view.
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    /**
     * kind 0 means target is a KeyboardView and flings are handled. (kind 1 was the long-press
     * forwarding of PhotoView's PhotoViewAttacher, which the real library does itself.)
     */
    public final int kind;
    public final Object target;

    public GestureHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        switch (this.kind) {
            case 0: {
                KeyboardView view = (KeyboardView) this.target;
                // While the view's multiTouch flag is set, no swipe fires and the fling is not
                // consumed.
                if (view.multiTouch) {
                    return false;
                }
                float absX = Math.abs(f);
                float absY = Math.abs(f2);
                float deltaX = motionEvent2.getX() - motionEvent.getX();
                float deltaY = motionEvent2.getY() - motionEvent.getY();
                // A swipe must travel more than half the view's size along its axis, so a width of
                // 1080 needs deltaX above 540.
                int travelX = view.getWidth() / 2;
                int travelY = view.getHeight() / 2;

                // Average the velocities of the tracked movements relative to the first one
                VelocityTracker tracker = view.swipeTracker;
                float[] xs = tracker.xs;
                float[] ys = tracker.ys;
                long[] times = tracker.times;
                float firstX = xs[0];
                float firstY = ys[0];
                long firstTime = times[0];
                int count = 0;
                // A zero time marks the first unused slot, so count is the number of stored
                // samples, at most four.
                while (count < 4 && times[count] != 0L) {
                    count++;
                }
                float velocityX = 0.0F;
                float velocityY = 0.0F;
                for (int i = 1; i < count; i++) {
                    int duration = (int) (times[i] - firstTime);
                    if (duration != 0) {
                        // Gives pixels per second relative to the first sample: 60 px over 30 ms
                        // gives 2000. Each new value is averaged with the running value, so later
                        // samples weigh more.
                        float velocity = (xs[i] - firstX) / duration * 1000;
                        velocityX = velocityX == 0.0F ? velocity : (velocityX + velocity) * 0.5F;
                        velocity = (ys[i] - firstY) / duration * 1000;
                        velocityY = velocityY == 0.0F ? velocity : (velocityY + velocity) * 0.5F;
                    }
                }
                tracker.xVelocity = velocityX < 0.0F
                        ? Math.max(velocityX, -Float.MAX_VALUE)
                        : Math.min(velocityX, Float.MAX_VALUE);
                tracker.yVelocity = velocityY < 0.0F
                        ? Math.max(velocityY, -Float.MAX_VALUE)
                        : Math.min(velocityY, Float.MAX_VALUE);

                boolean disambiguate = view.disambiguateSwipe;
                float endingVelocityX = view.swipeTracker.xVelocity;
                float endingVelocityY = view.swipeTracker.yVelocity;
                int threshold = view.swipeThreshold;
                if (f > threshold && absY < absX && deltaX > travelX) {
                    // With disambiguation on, the swipe is rejected when the tracker's velocity is
                    // below a quarter of the fling's. For f = 2000 and a tracked 400, 400 < 500
                    // rejects it.
                    if (!disambiguate || !(endingVelocityX < f / 4.0F)) {
                        view.listener.swipeRight();
                        return true;
                    }
                } else if (f < -threshold && absY < absX && deltaX < -travelX) {
                    if (!disambiguate || !(endingVelocityX > f / 4.0F)) {
                        view.listener.swipeLeft();
                        return true;
                    }
                } else if (f2 < -threshold && absX < absY && deltaY < -travelY) {
                    if (!disambiguate || !(endingVelocityY > f2 / 4.0F)) {
                        view.listener.swipeUp();
                        return true;
                    }
                } else if (f2 > threshold && absX < absY / 2.0F && deltaY > travelY) {
                    if (!disambiguate || !(endingVelocityY < f2 / 4.0F)) {
                        view.listener.swipeDown();
                        return true;
                    }
                } else {
                    return false;
                }
                // Reached only when a direction matched but was rejected, so the fling is treated
                // as a tap on the key pressed at the start.
                view.detectAndSendKey(view.downKey, view.startX, view.startY,
                        motionEvent.getEventTime());
                return false;
            }
            default:
                return false;
        }
    }
}
