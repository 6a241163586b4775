/*
 * Animator update listener whose kind selects a target type and a property to drive from the
 * animated Float. Kind 0 sets a shape value on a bottom sheet's drawable. Kind 1 fades two
 * drawables of a l_2 target, kind 2 scales a text view, and any other kind feeds a
 * TextInputLayout's C0.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import i1.l_2;

import examples.j_2;

public final class ValueAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object target;

    public ValueAnimatorUpdater(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                j_2 drawable = ((BottomSheetBehavior) target).o;
                if (drawable != null) {
                    r4.h shapeState = drawable.h;
                    // Writes and invalidates only when the value changed, which avoids a redraw on
                    // each identical frame. l and m are set before invalidateSelf so the next draw
                    // sees both.
                    if (shapeState.j != floatValue) {
                        shapeState.j = floatValue;
                        drawable.l = true;
                        drawable.m = true;
                        drawable.invalidateSelf();
                    }
                }
                return;
            case 1:
                // The fraction maps to 0..255 by truncation: 0.5 gives 127.5, cast to 127.
                int alpha = (int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 255.0f);
                l_2 fastScroller = (l_2) target;
                fastScroller.c.setAlpha(alpha);
                fastScroller.d.setAlpha(alpha);
                // The drawables are drawn by s, so s is invalidated to repaint the new alpha.
                fastScroller.s.invalidate();
                return;
            case 2:
                float floatValue3 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                View textView = (TextView) target;
                // X and Y get the same value, so the text scales uniformly about its pivot.
                textView.setScaleX(floatValue3);
                textView.setScaleY(floatValue3);
                return;
            default:
                ((TextInputLayout) target).C0.m(((Float) valueAnimator.getAnimatedValue()).floatValue());
        }
    }
}
