package app.animation;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class DeferredUiAction implements Runnable {
    public final int kind;
    public final View target;
    public final Object payload;
    public final int value;

    public DeferredUiAction(BottomSheetBehavior behavior, View view, int v) {
        this.kind = 0;
        this.payload = behavior;
        this.target = view;
        this.value = v;
    }

    public DeferredUiAction(TextView target, Typeface typeface, int flags) {
        this.kind = 1;
        this.target = target;
        this.payload = typeface;
        this.value = flags;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BottomSheetBehavior behavior = (BottomSheetBehavior) payload;
                int i = this.value;
                behavior.I((View) target, i, false);
                return;
            // Every kind other than 0 lands here, and only the second constructor produces such a
            // kind.
            default:
                ((TextView) target).setTypeface((Typeface) payload, value);
        }
    }
}
