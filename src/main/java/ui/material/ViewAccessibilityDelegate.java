/*
 * A single accessibility delegate whose type field selects both its behavior and what target
 * holds. Type 0 is a MaterialButtonToggleGroup, 1 a MaterialCalendar, 2 a RecyclerDelegateHost, 3
 * a CheckableImageButton, and 4 a NavigationMenuItemView. Any other type is treated as a
 * dismissable sheet. Most types first let the wrapper's host delegate fill the node and then add
 * their own state. Type 2 instead hands the node to the host's item delegate and reports the
 * item's position to the adapter. performAction sends type 2 actions to the item delegate and
 * turns the dismiss action into a sheet dismissal for type 5 only.
 */
package ui.material;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;
import com.fenvetra.android.alpha.R;

import accessibility.NodeAction;
import accessibility.NodeInfo;

import collection.CollectionItemInfoFactory;

import compat.AccessibilityDelegateWrapper;

import pager.PositionAwareAdapter;
import pager.RecyclerDelegateHost;

import recycler.RecyclerAdapter;
import recycler.ViewHolder;

import sheet.Dismissable;
import sheet.DismissableSheet;

public final class ViewAccessibilityDelegate extends AccessibilityDelegateWrapper {

    public final int type;
    public final Object target;

    public ViewAccessibilityDelegate(int type, Object target) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override
    public void onInitializeEvent(View view, AccessibilityEvent event) {
        // Only type 3 adds checked state to the event; every other type gets the default handling.
        switch (type) {
            case 3:
                super.onInitializeEvent(view, event);
                event.setChecked(((CheckableImageButton) target).j);
                break;
            default:
                super.onInitializeEvent(view, event);
                break;
        }
    }

    @Override
    public final void onInitializeNodeInfo(View view, NodeInfo nodeInfo) {
        switch (type) {
            case 0:
                AccessibilityNodeInfo accessibilityNodeInfo = nodeInfo.info;
                // The default node info is filled first, so the group-specific values are set on
                // top of it.
                this.hostDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) target;
                int toggleGroupValue = MaterialButtonToggleGroup.w;
                // Position among the visible buttons of the group, -1 if not found
                int index = -1;
                if (view instanceof MaterialButton) {
                    int visibleIndex = 0;
                    // Counts only the MaterialButton children with visibility other than 8 that
                    // come before this view, so other children do not shift positions. Example:
                    // children [button, button with visibility 8, divider, this view] give index
                    // 1.
                    for (int i = 0; i < group.getChildCount(); ++i) {
                        final View child = group.getChildAt(i);
                        if (child == view) {
                            index = visibleIndex;
                            break;
                        }
                        if (group.getChildAt(i) instanceof MaterialButton && group.getChildAt(i).getVisibility() != 8) {
                            ++visibleIndex;
                        }
                    }
                }
                nodeInfo.setCollectionItemInfo(CollectionItemInfoFactory.create(0, 1, index, 1, false, ((MaterialButton) view).u));
                break;
            case 1:
                accessibilityNodeInfo = nodeInfo.info;
                this.hostDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                MaterialCalendar materialCalendar = (MaterialCalendar) target;
                String s;
                // The action label depends on whether n0_3 has visibility 0: then the
                // year-selection string, otherwise the day-selection string.
                if (materialCalendar.n0_3.getVisibility() == 0) {
                    s = materialCalendar.l().getString(R.string.mtrl_picker_toggle_to_year_selection);
                } else {
                    s = materialCalendar.l().getString(R.string.mtrl_picker_toggle_to_day_selection);
                }
                nodeInfo.addAction(new NodeAction(s, 16));
                break;
            case 2:
                final RecyclerDelegateHost host = (RecyclerDelegateHost) target;
                // Node setup goes to the host's item delegate instead of the wrapper's host
                // delegate. Position stays -1 when the view has no holder, and it is passed on
                // only to a PositionAwareAdapter.
                host.itemDelegate.onInitializeNodeInfo(view, nodeInfo);
                final RecyclerView recyclerView = host.recyclerView;
                int position = -1;
                final ViewHolder holder = RecyclerView.J(view);
                if (holder != null) {
                    position = holder.getPosition();
                }
                final RecyclerAdapter adapter = recyclerView.getAdapter();
                if (adapter instanceof PositionAwareAdapter) {
                    ((PositionAwareAdapter) adapter).onInitializeItem(position);
                }
                break;
            case 3:
                accessibilityNodeInfo = nodeInfo.info;
                this.hostDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                final CheckableImageButton checkableImageButton = (CheckableImageButton) target;
                // Copies the button's k and j values into checkable and checked; onInitializeEvent
                // reports the same j.
                accessibilityNodeInfo.setCheckable(checkableImageButton.k);
                accessibilityNodeInfo.setChecked(checkableImageButton.j);
                break;
            case 4:
                accessibilityNodeInfo = nodeInfo.info;
                this.hostDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setCheckable(((NavigationMenuItemView) target).D);
                break;
            default:
                accessibilityNodeInfo = nodeInfo.info;
                this.hostDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                // Every remaining type is marked dismissable and offers the dismiss action. Only
                // type 5 handles that action in performAction; the other types pass it to super.
                nodeInfo.addActionId(1048576);
                accessibilityNodeInfo.setDismissable(true);
                break;
        }
    }

    @Override
    public boolean performAction(View view, int arg, Bundle bundle) {
        boolean handled = false;
        switch (type) {
            case 2:
                // Returns whatever the item delegate returns.
                handled = ((RecyclerDelegateHost) target).itemDelegate.performAction(view, arg, bundle);
                break;
            case 5:
                // 1048576 is the dismiss action id
                if (arg == 1048576) {
                    ((DismissableSheet) (Dismissable) target).performDismiss(3);
                    // Dismisses the sheet with argument 3 and reports the action as handled.
                    handled = true;
                    break;
                }
            // For type 5, any other action reaches here by falling through the case, since no
            // break comes before default.
            default:
                handled = super.performAction(view, arg, bundle);
                break;
        }
        return handled;
    }
}
