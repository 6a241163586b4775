/*
 * Adapts a day label to a non-interactive header row in a FlexibleAdapter list. createViewHolder
 * builds a CategoryTextViewHolder and wires its textView to the history_day_header child.
 * bindViewHolder then writes label into that view. Identity rests only on key, so the adapter
 * treats two headers with the same key as one item whatever their labels. Every interaction flag
 * below is false, so these rows are never draggable, swipeable, selectable, expandable or enabled.
 */
package app.assumptions;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.fenvetra.android.alpha.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.List;

public final class HistoryHeaderItem extends AbstractFlexibleItem<CategoryTextViewHolder> implements IHeader<CategoryTextViewHolder> {
  @NonNull public final String label;
  @NonNull public final String key;

  public HistoryHeaderItem(@NonNull String key, @NonNull String label) {
    this.key = key;
    this.label = label;
  }

  /**
   * Compares key alone and ignores label, so headers with equal keys but different labels are
   * equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof HistoryHeaderItem) {
      HistoryHeaderItem item = (HistoryHeaderItem) obj;
      return key.equals(item.key);
    }
    return false;
  }

  /**
   * Hashes key alone to stay consistent with equals.
   */
  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public int getLayoutRes() {
    return R.layout.history_day_header_view;
  }

  @Override
  public CategoryTextViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    CategoryTextViewHolder holder = new CategoryTextViewHolder(view, adapter, true);

    AppCompatTextView headerText = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.history_day_header);
    // A layout without this child fails at creation with a NullPointerException naming the
    // resource in the form package:id/history_day_header, instead of failing later in
    // bindViewHolder.
    if (headerText == null) {
      String resourceName = view.getResources().getResourceName(R.id.history_day_header);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    // The root view must be a ConstraintLayout.
    ConstraintLayout rootLayout = (ConstraintLayout) view;
    holder.textView = headerText;

    return holder;
  }

  @Override
  public void bindViewHolder(FlexibleAdapter adapter, CategoryTextViewHolder holder, int position, List payloads) {
    CategoryTextViewHolder viewHolder = holder;

    // Relies on createViewHolder having set textView before any bind.
    viewHolder.textView.setText(label);
  }

  @Override
  public boolean isDraggable() {
    return false;
  }

  @Override
  public boolean isSwipeable() {
    return false;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  /**
   * Ignores the request, so a header's selection state never changes.
   */
  public void setSelectedState(boolean selectedState) {
    // Do nothing
  }

  public int getDragFlags() {
    return 0;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  public boolean isExpandable() {
    return false;
  }

  @Override
  public void onViewAttached(FlexibleAdapter adapter, CategoryTextViewHolder holder, int position) {
  }

  @Override
  public void onViewDetached(FlexibleAdapter adapter, CategoryTextViewHolder holder, int position) {
  }

  @Override
  public void unbindViewHolder(FlexibleAdapter adapter, final CategoryTextViewHolder holder, int position) {
  }
}
