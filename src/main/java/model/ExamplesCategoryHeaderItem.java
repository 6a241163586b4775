/*
 * Renders a category heading in the examples list as a non-interactive header item.
 * createViewHolder builds a CategoryHeaderViewHolder and fills its label and divider after
 * checking that both exist. bindViewHolder then shows the divider alone for the RANDOM_EXAMPLE
 * marker text. For any other text it shows the label, in the color that ExamplesListFragment picks
 * for colorKey. Equality and hashing rest on category alone.
 */
package model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public final class ExamplesCategoryHeaderItem extends AbstractHeaderItem<CategoryHeaderViewHolder> {
  @NonNull public final String category;
  @NonNull public final String text;
  @NonNull public final String colorKey;

  public ExamplesCategoryHeaderItem(@NonNull String category, @NonNull String text,
                                    @NonNull String colorKey) {
    this.category = category;
    this.text = text;
    this.colorKey = colorKey;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof ExamplesCategoryHeaderItem) {
      ExamplesCategoryHeaderItem item = (ExamplesCategoryHeaderItem) obj;
      // Items with the same category but different text or colorKey count as equal, so the adapter
      // treats them as one header.
      return category.equals(item.category);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return category.hashCode();
  }

  @Override
  public int getLayoutRes() {
    return R.layout.examples_category_header_view;
  }

  @Override
  public CategoryHeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
    // The false argument is passed as the holder's sticky flag.
    CategoryHeaderViewHolder holder = new CategoryHeaderViewHolder(view, adapter, false);

    // Each required child view is checked; the id of the first missing one is reported.
    int missingId = R.id.examples_category_header;
    AppCompatTextView label = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.examples_category_header);
    if (label != null) {
      missingId = R.id.examples_category_header_divider;
      View divider = ViewBindings.findChildViewById(view, R.id.examples_category_header_divider);
      if (divider != null) {
        // The root view must be a ConstraintLayout.
        ConstraintLayout rootLayout = (ConstraintLayout) view;
        holder.labelView = label;
        holder.dividerView = divider;
        return holder;
      }
    }
    // Example: label found but divider missing leaves missingId at
    // examples_category_header_divider.
    String resourceName = view.getResources().getResourceName(missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CategoryHeaderViewHolder holder, int position, List<Object> payloads) {
    CategoryHeaderViewHolder viewHolder = (CategoryHeaderViewHolder) holder;

    String textString = text;
    // The RANDOM_EXAMPLE marker gets no visible text, only the divider.
    if (textString.equals("RANDOM_EXAMPLE")) {
      viewHolder.dividerView.setVisibility(View.VISIBLE);
      viewHolder.labelView.setVisibility(View.GONE);
    } else {
      // Both branches set both visibilities because a recycled holder may come from the other
      // case.
      View dividerView = viewHolder.dividerView;
      AppCompatTextView labelView = viewHolder.labelView;
      dividerView.setVisibility(View.GONE);
      labelView.setVisibility(View.VISIBLE);
      labelView.setText(textString);
      // Get correct text color for this category
      int colorResId = ExamplesListFragment.getCategoryHeaderColor(colorKey);
      labelView.setTextColor(labelView.getContext().getColor(colorResId));
    }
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
   * Ignores the argument, so isSelectable keeps returning false.
   */
  @Override
  public void setSelectable(boolean selectedState) {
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

  /**
   * The attach, detach and unbind hooks do nothing; all visible state is set in bindViewHolder.
   */
  @Override
  public void onViewAttached(FlexibleAdapter<IFlexible> adapter, CategoryHeaderViewHolder holder, int position) {
  }

  @Override
  public void onViewDetached(FlexibleAdapter<IFlexible> adapter, CategoryHeaderViewHolder holder, int position) {
  }

  @Override
  public void unbindViewHolder(FlexibleAdapter<IFlexible> adapter, final CategoryHeaderViewHolder holder, int position) {
  }
}
