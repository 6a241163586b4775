/*
 * Holds a category header's label and divider; both fields stay null until
 * ExamplesCategoryHeaderItem.createViewHolder assigns them after checking the layout.
 */
package model;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public final class CategoryHeaderViewHolder extends FlexibleViewHolder {
  public AppCompatTextView labelView;
  public View dividerView;

  public CategoryHeaderViewHolder(final View view, final FlexibleAdapter adapter, boolean sticky) {
    super(view, adapter, sticky);
  }
}
