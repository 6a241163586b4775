/*
 * Holds an int and an untyped target and serves one of two roles. As a view command it passes the
 * int to the target SideSheetBehavior. As an insets listener it treats the target as the activity
 * and the int as the base top padding. Which role works depends on what the constructor received;
 * the other role fails with ClassCastException.
 */
package app.search;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import accessibility.ViewCommand;

import compat.InsetsListener;
import compat.WindowInsetsWrapper;

public final class WindowInsetsListener implements InsetsListener, ViewCommand {

    public final Object target;
    public final int value;

    public WindowInsetsListener(int i, Object obj) {
        target = obj;
        value = i;
    }

    @Override
    public boolean perform(View view) {
        ((SideSheetBehavior) target).v(value);
        // Always reports the command as handled.
        return true;
    }

    @Override
    public WindowInsetsWrapper onApplyInsets(View view, WindowInsetsWrapper insets) {
        WolframAlphaActivity activity = (WolframAlphaActivity) target;
        int activityState = WolframAlphaActivity.sharedState;
        // Stores the top inset on the activity, then sets top padding to the base value plus that
        // inset. Example: value 8 and inset 24 give 32. The other sides keep their current
        // padding.
        activity.topInset = insets.impl.getInsets(519).top;
        view.setPadding(
            view.getPaddingLeft(),
            value + activity.topInset,
            view.getPaddingRight(),
            view.getPaddingBottom());
        // Passes the same insets on unchanged.
        return insets;
    }
}
