package app.assumptions;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Item for an examples subcategory, listing its example queries under their captions.
 */
public final class SubcategorySectionItem extends AbstractFlexibleItem<RecyclerView.ViewHolder> {

    @NonNull
    public final String id;
    /**
     * Maps each caption to its queries. LinkedHashMap keeps captions in insertion order, which is
     * the order they are shown in.
     */
    @NonNull
    public final LinkedHashMap<String, List<String>> examples;
    @NonNull
    public final String category;
    @NonNull
    public final String heading;
    @Nullable
    public final String link;
    @NonNull
    public final LinearLayout.LayoutParams itemParams;
    @NonNull
    public final WolframAlphaApplication application = WolframAlphaApplication.instance;
    /**
     * When true, a link does not get a see more button.
     */
    public final boolean collapsible;
    /**
     * Set from the item view's context on every bind, and the listeners read it, so it is null
     * until the first bind.
     */
    @Nullable
    public WolframAlphaActivity activity;

    public SubcategorySectionItem(@NonNull final String identifier,
                                  @NonNull final String categoryKey,
                                  @NonNull final String headingText,
                                  @Nullable final String linkKey,
                                  final boolean expandable) {
        super();
        id = identifier;
        category = categoryKey;
        heading = headingText;
        link = linkKey;
        collapsible = expandable;
        examples = new LinkedHashMap<>();
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.examples_subcategory_section_item_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, @NonNull final RecyclerView.ViewHolder holder,
                  final int position, final List<Object> payloads) {
        final SubcategorySectionItemViewHolder subcategorySectionItemViewHolder = (SubcategorySectionItemViewHolder) holder;
        final View view = subcategorySectionItemViewHolder.itemView;
        final TextView heading = subcategorySectionItemViewHolder.headingView;
        final LinearLayout panel = subcategorySectionItemViewHolder.panelView;
        final View arrow = subcategorySectionItemViewHolder.arrowView;
        final TextView seeMore = subcategorySectionItemViewHolder.seeMoreView;

        activity = (WolframAlphaActivity) view.getContext();

        subcategorySectionItemViewHolder.cardView.setCardBackgroundColor(
                activity.getColor(ExamplesListFragment.getCategoryHeaderColor(category))
        );
        heading.setText(WolframAlphaApplication.toSpanned(this.heading));

        // There are three cases. With no examples, the whole card opens the link. With examples
        // and a non-empty link on an item that is not collapsible, see more is shown. Otherwise
        // only the example rows react to clicks. An empty link counts as no link.
        if (examples.isEmpty()) {
            // If we have only a body link and no examples, we want to be able to click on the panel to go to
            // another page full of examples.
            view.setEnabled(true);
            seeMore.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            view.setTag(link);
            view.setOnClickListener(new ExampleClickListener(this, 0));
        } else if (!collapsible && link != null && !link.equals("")) {
            // With examples and a link, only the see more button is clickable.
            view.setEnabled(false);
            arrow.setVisibility(View.GONE);
            seeMore.setVisibility(View.VISIBLE);
            seeMore.setTag(link);
        } else {
            // If we have examples under a subcategory we do not want any on click listeners for the panel itself.
            view.setEnabled(false);
            arrow.setVisibility(View.GONE);
            seeMore.setVisibility(View.GONE);
        }

        // We don't collapse or expand, rather switch between pages of examples by clicking on see more.
        seeMore.setOnClickListener(new ExampleClickListener(this, 1));

        // The holder can be reused for another item, so old caption and query rows are dropped
        // before new ones are added.
        panel.removeAllViews();

        if (examples.isEmpty()) {
            // we want to hide the panel when in subcategory sections if we have only links and no examples to actually show.
            panel.setVisibility(View.GONE);
            return;
        }
        panel.setVisibility(View.VISIBLE);
        for (final String caption : examples.keySet()) {
            final ConstraintLayout captionLayout =
                    (ConstraintLayout) LayoutInflater.from(activity)
                            .inflate(R.layout.examples_caption_view, panel, false);
            panel.addView(captionLayout, itemParams);
            final TextView captionTitle = captionLayout.findViewById(R.id.examples_caption);
            captionTitle.setText(WolframAlphaApplication.toSpanned(caption));

            // Set the values in the caption's content layout.
            final List<String> queries = examples.get(caption);
            // Every caption key must map to a list; a null value throws here.
            Objects.requireNonNull(queries);
            // Empty queries are removed from examples itself, so later binds no longer see them.
            // For example, with ["a", "", "b"], at i = 1 the "" is removed, i drops to 0, and the
            // loop moves on to 1, which now holds "b".
            for (int i = 0; i < queries.size(); i++) {
                if (!queries.get(i).isEmpty()) {
                    final ConstraintLayout contentLayout =
                            (ConstraintLayout) LayoutInflater.from(activity)
                                    .inflate(R.layout.examples_query_view, panel, false);
                    panel.addView(contentLayout, itemParams);
                    final TextView contentText = contentLayout.findViewById(R.id.examples_query);
                    contentText.setText(queries.get(i));

                    // Type 2 submits the text of this row's examples_query view.
                    contentLayout.setOnClickListener(new ExampleClickListener(this, 2));
                } else {
                    // drop the empty query and look again at the one that moved into its place
                    queries.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Equality and hashCode both use id only.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof SubcategorySectionItem) {
            final SubcategorySectionItem inItem = (SubcategorySectionItem) obj;
            return id.equals(inItem.id);
        } else {
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull final View view, @NonNull final FlexibleAdapter<IFlexible> adapter) {
        return new SubcategorySectionItemViewHolder(view, adapter);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
