/*
 * Single class that serves four unrelated callbacks, and what owner and dispatching mean depends
 * on which constructor was used. With an app bar owner, a and d forward menu close and open to the
 * window callback. With an l0.e_2 owner, isRtlText scans text for its first strong direction. With
 * a Handler owner, recycleOrPost recycles a resource inline or posts it. With a
 * BottomSheetBehavior owner, f applies insets to padding and margins. Calling a method whose owner
 * cast does not match throws ClassCastException, so each instance must stay in one role.
 */
package app.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import f.k0_2;

import k.m_2;
import k.w_2;
import k.x_2;

import transition.e0_2;
import transition.f0_2;

import l.l_2;

import n0.n1_2;
import n0.q1_2;

import v1.v_2;

public final class MenuCallbackPresenter implements e0_2, x_2 {

    // app bar, text direction algorithm, handler or bottom sheet behavior
    public final Object owner;

    // re-entrancy guard, default direction or gesture-inset flag
    public boolean dispatching;

    /**
     * Builds a handler on the main looper for recycleOrPost, which sends it messages with what 1
     * and the resource as obj.
     */
    public MenuCallbackPresenter() {
        this.owner = new Handler(Looper.getMainLooper(), new t4.c_2(1));
    }

    public MenuCallbackPresenter(Object owner) {
        this.owner = owner;
    }

    public MenuCallbackPresenter(Object owner, boolean dispatching) {
        this.owner = owner;
        this.dispatching = dispatching;
    }

    /**
     * Here the flag becomes the fallback answer of isRtlText when no strong directional character
     * is found.
     */
    public MenuCallbackPresenter(l0.e_2 algorithm, boolean b) {
        this(algorithm);
        this.dispatching = b;
    }

    @Override
    public void a(m_2 menu, boolean closing) {
        k0_2 appBar = (k0_2) this.owner;
        boolean wasDispatching = this.dispatching;
        if (!wasDispatching) {
            this.dispatching = true;
            ActionMenuView actionMenuView = appBar.e.a.g;
            if (actionMenuView != null) {
                l_2 actionMenuPresenter = actionMenuView.z;
                if (actionMenuPresenter != null) {
                    actionMenuPresenter.e();
                    w_2 popup = actionMenuPresenter.A;
                    if (popup != null && popup.b()) {
                        popup.i.dismiss();
                    }
                }
            }
            appBar.f.onPanelClosed(108, menu);
            this.dispatching = false;
        }
    }

    public boolean isDispatching() {
        return dispatching;
    }

    /**
     * Text must be non-null and i must lie in 0..length, else IllegalArgumentException. Only the
     * first i characters are scanned, and the first strong one decides the answer. For example,
     * "abc" with i 3 returns false at 'a', and "123" returns the dispatching flag. A null owner or
     * i 0 also returns the flag.
     */
    public boolean isRtlText(CharSequence charSequence, int i) {
        if (charSequence == null) {
            throw new IllegalArgumentException();
        }
        if (i >= 0 && charSequence.length() - i >= 0) {
            l0.e_2 algorithm = (l0.e_2) this.owner;
            if (algorithm == null) {
                return isDispatching();
            }
            algorithm.getClass();
            // 0: right-to-left, 1: left-to-right, 2: not yet known
            int state = 2;
            // The loop ends as soon as state leaves 2, so the first strong character decides and
            // later ones are ignored.
            for (int index = 0; index < i && state == 2; index++) {
                byte directionality = Character.getDirectionality(charSequence.charAt(index));
                MenuCallbackPresenter defaultHeuristic = l0.f_2.a;
                if (directionality != 0) {
                    // These Character directionality values are RIGHT_TO_LEFT and
                    // RIGHT_TO_LEFT_ARABIC. Values 16 and 17 below are the RTL embedding and
                    // override codes.
                    if (directionality == 1 || directionality == 2) {
                        state = 0;
                        continue;
                    }
                    switch (directionality) {
                        // LRE and LRO break out of the switch and fall through to state 1, the
                        // same as plain LEFT_TO_RIGHT (0).
                        case 14:
                        case 15:
                            break;
                        case 16:
                        case 17:
                            state = 0;
                            continue;
                        // Weak and neutral classes such as digits or spaces leave the answer open
                        // and scanning continues.
                        default:
                            state = 2;
                            continue;
                    }
                }
                state = 1;
            }
            if (state != 0) {
                if (state != 1) {
                    return isDispatching();
                }
                return false;
            }
            return true;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean d(m_2 menu) {
        ((k0_2) this.owner).f.onMenuOpened(108, menu);
        return true;
    }

    /**
     * Recycles inline only when no recycle is already in progress on this object and the caller
     * did not ask for deferral. A recycle that triggers another recycle therefore sends the nested
     * one to the main-thread handler instead of recursing.
     */
    public synchronized void recycleOrPost(v_2 resource, boolean deferred) {
        if (!this.dispatching && !deferred) {
            this.dispatching = true;
            resource.recycle();
            this.dispatching = false;
        } else {
            Handler handler = (Handler) this.owner;
            handler.obtainMessage(1, resource).sendToTarget();
        }
    }

    @Override
    public q1_2 f(View view, q1_2 windowInsets, f0_2 initialPadding) {
        n1_2 insets = windowInsets.a;
        f0.b_2 navigationBars = insets.f(519);
        f0.b_2 ime = insets.f(32);
        BottomSheetBehavior behavior = (BottomSheetBehavior) this.owner;
        boolean updateBottom = behavior.u;
        behavior.C = navigationBars.b;
        boolean isRtl = view.getLayoutDirection() == 1;
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (updateBottom) {
            // Example: window inset value 48 and initial bottom 16 give bottom padding 64.
            behavior.B = windowInsets.a();
            paddingBottom = behavior.B + initialPadding.d;
        }
        boolean updateLeft = behavior.v;
        int leftInset = navigationBars.a;
        if (updateLeft) {
            // Under RTL the start padding (a) and end padding (c) swap sides. For example, LTR
            // with a 16 and left inset 24 gives left padding 40.
            paddingLeft = (isRtl ? initialPadding.c : initialPadding.a) + leftInset;
        }
        boolean updateRight = behavior.w;
        int rightInset = navigationBars.c;
        if (updateRight) {
            paddingRight = (isRtl ? initialPadding.a : initialPadding.c) + rightInset;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean layoutChanged = false;
        // Each margin is written only when its flag is set and the value differs, so
        // setLayoutParams, and the layout it requests, runs only on a real change.
        if (!behavior.y || marginLayoutParams.leftMargin == leftInset) {
            layoutChanged = false;
        } else {
            marginLayoutParams.leftMargin = leftInset;
            layoutChanged = true;
        }
        if (behavior.z && marginLayoutParams.rightMargin != rightInset) {
            marginLayoutParams.rightMargin = rightInset;
            layoutChanged = true;
        }
        if (behavior.A) {
            int topMargin = marginLayoutParams.topMargin;
            int topInset = navigationBars.b;
            if (topMargin != topInset) {
                marginLayoutParams.topMargin = topInset;
                layoutChanged = true;
            }
        }
        if (layoutChanged) {
            view.setLayoutParams(marginLayoutParams);
        }
        // Top padding is kept as the view already has it; only the left, right and bottom values
        // are recomputed.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (this.dispatching) {
            behavior.s = ime.d;
        }
        // M runs after s and B are stored, so it sees the values from these insets.
        if (updateBottom || this.dispatching) {
            behavior.M();
        }
        return windowInsets;
    }
}
