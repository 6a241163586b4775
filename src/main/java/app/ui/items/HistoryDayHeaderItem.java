package app.ui.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.android.alpha.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import listitems.HeaderItem;
import recycler.BaseViewHolder;
import views.ViewFinder;

/**
 * Non-interactive day header in the history list. Every interaction flag returns false.
 */
public final class HistoryDayHeaderItem implements HeaderItem {
  @NonNull public final String label;
  @NonNull public final String key;

  public HistoryDayHeaderItem(@NonNull String key, @NonNull String label) {
    this.key = key;
    this.label = label;
  }

  /**
   * Equality uses only key, not label.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof HistoryDayHeaderItem) {
      HistoryDayHeaderItem item = (HistoryDayHeaderItem) obj;
      return key.equals(item.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public int getLayoutId() {
    return R.layout.history_day_header_view;
  }

  @Override
  public BaseViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    // Day headers are created sticky, unlike the examples category headers.
    HistoryDayHeaderViewHolder holder = new HistoryDayHeaderViewHolder(view, adapter, true);

    AppCompatTextView headerText = (AppCompatTextView) ViewFinder.findView(view, R.id.history_day_header);
    // A layout without history_day_header fails at creation, with its resource name in the
    // message.
    if (headerText == null) {
      String resourceName = view.getResources().getResourceName(R.id.history_day_header);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    // The root view must be a ConstraintLayout.
    ConstraintLayout rootLayout = (ConstraintLayout) view;
    holder.headerText = headerText;

    return holder;
  }

  @Override
  public void bindViewHolder(BaseViewHolder holder, int position) {
    HistoryDayHeaderViewHolder viewHolder = (HistoryDayHeaderViewHolder) holder;

    // The label is the only state this header binds.
    viewHolder.headerText.setText(label);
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
   * Selection state is ignored, matching isSelectable returning false.
   */
  @Override
  public void setSelectedState(boolean selectedState) {
    // Do nothing
  }

  @Override
  public int getDragFlags() {
    return 0;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }

  @Override
  public void onViewAttached(BaseViewHolder holder) {
  }

  @Override
  public void onViewDetached(BaseViewHolder holder) {
  }

  @Override
  public void onViewRecycled(final BaseViewHolder holder) {
  }
}
