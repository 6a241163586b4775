/*
 * Holds a header text view that starts null and is assigned after construction; sticky passes
 * straight through to ItemViewHolder.
 */
package app.ui.items;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import holders.ItemViewHolder;

public final class HistoryDayHeaderViewHolder extends ItemViewHolder {
  public AppCompatTextView headerText;

  public HistoryDayHeaderViewHolder(final View view, final FlexibleAdapter adapter, boolean sticky) {
    super(view, adapter, sticky);
  }
}
