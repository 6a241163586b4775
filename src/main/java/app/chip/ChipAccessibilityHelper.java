/*
 * Exposes a chip to accessibility services as virtual views: id 0 for the chip itself, and id 1
 * for its close icon when that icon is available. collectVirtualViews decides which ids exist and
 * populateNodeForVirtualView fills each node. onVirtualViewFocusChanged keeps the chip's focus
 * flag and close-icon drawable state in step with accessibility focus.
 */
package app.chip;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.google.android.material.chip.Chip;
import com.fenvetra.android.alpha.R;

import access.VirtualViewHelper;

import nodeinfo.NodeAction;
import nodeinfo.NodeInfoWrapper;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    /**
     * Id 0 is always listed; id 1 is added only when chip.c() is true, the chip holds a content
     * drawable with closeIconVisible set, and chip.n is non-null.
     */
    @Override
    public final void collectVirtualViews(ArrayList list) {
        list.add(0);
        Rect rect = Chip.C;
        Chip chip = this.chip;
        if (chip.c()) {
            ChipContentDrawable drawable = chip.k;
            if (drawable != null && drawable.closeIconVisible && chip.n != null) {
                list.add(1);
            }
        }
    }

    @Override
    public final void populateNodeForVirtualView(int i, NodeInfoWrapper node) {
        AccessibilityNodeInfo accessibilityNodeInfo = node.info;
        // Every id other than 1 gets a blank description and the Chip.C bounds, so only the close
        // icon node carries real data.
        if (i != 1) {
            accessibilityNodeInfo.setContentDescription("");
            accessibilityNodeInfo.setBoundsInParent(Chip.C);
            return;
        }
        Chip chip = this.chip;
        CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
        if (closeIconContentDescription != null) {
            accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
        } else {
            CharSequence text = chip.getText();
            Context context = chip.getContext();
            int i2 = R.string.mtrl_chip_close_icon_content_description;
            // Null or empty chip text becomes an empty argument for the string resource, and trim
            // strips any whitespace left at either end.
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            accessibilityNodeInfo.setContentDescription(context.getString(i2, text).trim());
        }
        accessibilityNodeInfo.setBoundsInParent(Chip.a(chip));
        // The close icon is reported as a Button with a default action, enabled exactly when the
        // chip is.
        node.addAction(NodeAction.DEFAULT_ACTION);
        accessibilityNodeInfo.setEnabled(chip.isEnabled());
        node.setClassName(Button.class.getName());
    }

    @Override
    public final void onVirtualViewFocusChanged(int i, boolean z) {
        Chip chip = this.chip;
        // Only id 1 updates the stored focus flag, but the drawable state is recomputed from that
        // flag for every id.
        if (i == 1) {
            chip.s = z;
        }
        ChipContentDrawable drawable = chip.k;
        boolean z2 = chip.s;
        // True gives focused and enabled state, false the default state; the chip redraws only
        // when the drawable reports a change, and never without a close icon.
        if (drawable.closeIcon != null ? drawable.setCloseIconState(z2 ? new int[] {android.R.attr.state_focused, android.R.attr.state_enabled}: ChipContentDrawable.DEFAULT_STATE) : false) {
            chip.refreshDrawableState();
        }
    }
}
