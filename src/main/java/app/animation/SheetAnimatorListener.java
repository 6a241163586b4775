/*
 * One AnimatorListenerAdapter whose kind selects both the target's type and the reaction for
 * cancel, end and start. Kinds 0 and 6 move a bottom or side sheet behavior into state 5 at the
 * end and re-layout its view. Kind 1 resets overlay layout fields, and kinds 8 and 9 drop the
 * running animator reference. Kinds 4 and 5 also react at the start, forwarding to an o0_2
 * listener or tinting a drawable. Any event that kind does not handle falls to the empty adapter
 * behaviour.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.ArrayList;

import m1.m_2;

import n0.o0_2;

import u4.j_2;

public final class SheetAnimatorListener extends AnimatorListenerAdapter {

    public final int kind;
    public final Object target;

    /**
     * Kind must match the target's type: 0 BottomSheetBehavior, 1 ActionBarOverlayLayout, 2
     * l4.f_2, 3 m1.m_2, 5 n1.e_2, 6 SideSheetBehavior, 7 u4.j_2, 8 HideBottomViewOnScrollBehavior,
     * and any other HideViewOnScrollBehavior.
     */
    public SheetAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 4 and keeps only the listener, which then gets c, a and b for start, end and
     * cancel.
     */
    public SheetAnimatorListener(o0_2 listener, View view) {
        this.kind = 4;
        this.target = listener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        switch (this.kind) {
            case 1:
                ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) target;
                // Cancel and end clear the same two fields, so the overlay ends in one state
                // however the animation stops.
                actionBarOverlayLayout.C = null;
                actionBarOverlayLayout.p = false;
                return;
            case 4:
                ((o0_2) target).b();
                return;
            default:
                super.onAnimationCancel(animation);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 0:
                BottomSheetBehavior behavior = (BottomSheetBehavior) target;
                // The view is held through a reference that may be empty or cleared, so the layout
                // request is skipped when the view is gone.
                behavior.G(5);
                Reference weakReference = behavior.c0;
                if (weakReference != null && weakReference.get() != null) {
                    ((View) behavior.c0.get()).requestLayout();
                    return;
                }
                return;
            case 1:
                ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) target;
                actionBarOverlayLayout.C = null;
                actionBarOverlayLayout.p = false;
                return;
            case 2:
                l4.f_2 helper = (l4.f_2) target;
                helper.b.setTranslationY(0.0f);
                // Resets the view's translation and then b(0.0f), so both end at zero.
                helper.b(0.0f);
                return;
            case 3:
                ((m_2) target).m();
                // Removing itself means a later run of the same animator does not call m again.
                animation.removeListener(this);
                return;
            case 4:
                o0_2 listener = (o0_2) target;
                listener.a();
                return;
            case 5:
                n1.e_2 drawable = (n1.e_2) target;
                // Iterates over a copy of k, so callbacks that change the list do not disturb the
                // loop.
                ArrayList arrayList = new ArrayList(drawable.k);
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    e4.a_2 entry = (e4.a_2) arrayList.get(i);
                    ColorStateList colorStateList = entry.b.u;
                    if (colorStateList != null) {
                        // At the end the full tint list is applied, while the start handler
                        // applies only the color for state y. The drawable then follows later
                        // state changes.
                        drawable.setTintList(colorStateList);
                    }
                }
                return;
            case 6:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) target;
                sideSheetBehavior.w(5);
                Reference weakReference2 = sideSheetBehavior.v;
                if (weakReference2 != null && weakReference2.get() != null) {
                    ((View) sideSheetBehavior.v.get()).requestLayout();
                    return;
                }
                return;
            case 7:
                j_2 shapeAnimationListener = (j_2) target;
                // p runs before r starts, so r begins from the state p leaves.
                shapeAnimationListener.p();
                shapeAnimationListener.r.start();
                return;
            case 8:
                ((HideBottomViewOnScrollBehavior) target).q = null;
                return;
            // Handles kind 9 and any unlisted kind, and clears q like kind 8.
            default:
                ((HideViewOnScrollBehavior) target).q = null;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 4:
                o0_2 listener = (o0_2) target;
                listener.c();
                return;
            case 5:
                n1.e_2 drawable = (n1.e_2) target;
                ArrayList arrayList = new ArrayList(drawable.k);
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    e4.a_2 entry = (e4.a_2) arrayList.get(i);
                    e4.c_2 state = entry.b;
                    ColorStateList colorStateList = state.u;
                    if (colorStateList != null) {
                        drawable.setTint(colorStateList.getColorForState(state.y, colorStateList.getDefaultColor()));
                    }
                }
                return;
            default:
                super.onAnimationStart(animator);
        }
    }
}
