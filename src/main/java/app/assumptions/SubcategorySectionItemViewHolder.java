/*
 * Holds the card, heading, see-more, arrow and panel views of a subcategory row, which
 * SubcategorySectionItem fills and wires for clicks while binding. Unlike the other holders here,
 * it looks up children with findViewById and does no null checks, so a missing child leaves its
 * field null. The failure then shows up only when binding first uses that field.
 */
package app.assumptions;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.fenvetra.android.alpha.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * View holder for subcategory section that can be clicked to access see more on, or directly show
 * queries under subcategory.
 */
public final class SubcategorySectionItemViewHolder extends FlexibleViewHolder {


    @NonNull
    public final CardView cardView;
    @NonNull
    public final TextView headingView;
    @NonNull
    public final TextView seeMoreView;
    @NonNull
    public final View arrowView;
    @NonNull
    public final LinearLayout panelView;
    @NonNull
    public final View itemView;

    public SubcategorySectionItemViewHolder(@NonNull final View view,
                                            @NonNull final FlexibleAdapter adapter) {
        super(view, adapter, false);
        itemView = view;
        // findViewById returns null for an absent id; the @NonNull annotations are not enforced
        // here.
        cardView = view.findViewById(R.id.examples_subcategory_section_item_card_view);
        headingView = view.findViewById(R.id.examples_subcategory_section_item_heading);
        seeMoreView = view.findViewById(R.id.examples_subcategory_section_item_seemore);
        arrowView = view.findViewById(R.id.examples_subcategory_section_item_right_arrow);
        panelView = view.findViewById(R.id.examples_subcategory_section_item_panel);
    }
}
