/*
 * Animates a TextView's horizontal scale between two transition states. Both capture methods store
 * getScaleX under PROPERTY_SCALE in the values map. k returns a float animator from the start
 * scale to the end scale, driven through ValueAnimatorUpdater with kind 2 and the view. It returns
 * null when either state is missing, either view is not a TextView, or the two scales are equal.
 */
package transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.TextView;

import app.animation.ValueAnimatorUpdater;
import m1.m_2;
import m1.u_2;

import java.util.Map;

/**
 * Transition that animates the horizontal scale of a {@link TextView}.
 */
public final class TextScaleTransition extends m_2 {

    private static final String PROPERTY_SCALE = "android:textscale:scale";

    @Override
    public final void d(u_2 transitionValues) {
        if ((transitionValues.b instanceof TextView)) {
            final TextView view = (TextView) transitionValues.b;
            transitionValues.a.put(PROPERTY_SCALE, view.getScaleX());
        }
    }

    @Override
    public final void g(u_2 transitionValues) {
        if ((transitionValues.b instanceof TextView)) {
            final TextView view = (TextView) transitionValues.b;
            transitionValues.a.put(PROPERTY_SCALE, view.getScaleX());
        }
    }

    @Override
    public final Animator k(ViewGroup sceneRoot, u_2 startValues, u_2 endValues) {
        if (startValues == null || endValues == null) {
            return null;
        }

        if (!(startValues.b instanceof TextView) || !(endValues.b instanceof TextView)) {
            return null;
        }

        final TextView view = (TextView) endValues.b;
        final Map<String, Object> startVals = startValues.a;
        final Map<String, Object> endVals = endValues.a;
        // A missing value falls back to 1, the unscaled size.
        final float startSize = (startVals.get(PROPERTY_SCALE) != null) ?
                (Float) startVals.get(PROPERTY_SCALE): 1f;
        final float endSize = (endVals.get(PROPERTY_SCALE) != null) ?
                (Float) endVals.get(PROPERTY_SCALE): 1f;

        // Equal scales give no animator, so this view is not animated.
        if (startSize != endSize) {
            final ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
            animator.addUpdateListener(new ValueAnimatorUpdater(2, view));
            return animator;
        } else {
            return null;
        }
    }
}
