/*
 * Looks up the card, heading, see-more link, arrow and example panel of an examples subcategory
 * section once, so SubcategoryItem.bindViewHolder can reach them on every bind. The lookups use
 * findViewById directly, so unlike the other holders here, no missing view is reported at
 * construction.
 */
package app.ui.items;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.fenvetra.android.alpha.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import holders.ItemViewHolder;

public final class SubcategoryViewHolder extends ItemViewHolder {
  @NonNull public final View itemView;
  @NonNull public final LinearLayout panelView;
  @NonNull public final CardView cardView;
  @NonNull public final TextView headingView;
  @NonNull public final TextView seeMoreView;
  @NonNull public final View arrowView;

  public SubcategoryViewHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter, false);

    itemView = view;

    cardView = view.findViewById(R.id.examples_subcategory_section_item_card_view);
    headingView = view.findViewById(R.id.examples_subcategory_section_item_heading);
    seeMoreView = view.findViewById(R.id.examples_subcategory_section_item_seemore);
    arrowView = view.findViewById(R.id.examples_subcategory_section_item_right_arrow);
    // SubcategoryItem clears this panel and refills it with caption and query rows on each bind.
    panelView = view.findViewById(R.id.examples_subcategory_section_item_panel);
  }
}
