package app.ui.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.ColorUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import listitems.ImageTarget;
import recycler.BaseViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * An examples subcategory section with its captions and example queries.
 */
public final class SubcategoryItem extends ImageTarget {
  @NonNull
  public final String key;
  public final String colorKey;
  public final String heading;
  public final String seeMoreKey;
  public final boolean collapsible;
  /**
   * Captions keep insertion order and are shown in that order. Bind removes empty strings from the
   * query lists, so those lists must be mutable.
   */
  @NonNull
  public final LinkedHashMap<String, List<String>> examplesByCaption;
  public final WolframAlphaApplication app;
  /**
   * Refreshed from the item view's context on each bind; the click listeners read it through the
   * item.
   */
  public WolframAlphaActivity activity;
  public final LinearLayout.LayoutParams layoutParams;

  public SubcategoryItem(@NonNull String key, @NonNull String colorKey,
                  @NonNull String heading, @NonNull String seeMoreKey, boolean collapsible) {
    super();
    this.app = WolframAlphaApplication.instance;
    this.key = key;
    this.colorKey = colorKey;
    this.heading = heading;
    this.seeMoreKey = seeMoreKey;
    this.collapsible = collapsible;
    this.examplesByCaption = new LinkedHashMap<>();
    // One LayoutParams instance is shared by every caption and query view added to the panel.
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Equality uses only key; heading, color and examples take no part.
   */
  @Override public boolean equals(final Object obj) {
    if (obj instanceof SubcategoryItem) {
      SubcategoryItem item = (SubcategoryItem) obj;
      return key.equals(item.key);
    }
    return false;
  }

  @Override public int hashCode() {
    return key.hashCode();
  }

  @Override
  public int getLayoutId() {
    return R.layout.examples_subcategory_section_item_view;
  }

  @Override
  public BaseViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    return new SubcategoryViewHolder(view, adapter);
  }

  @Override public void bindViewHolder(@NonNull final BaseViewHolder holder, final int position) {
    SubcategoryViewHolder viewHolder = (SubcategoryViewHolder) holder;

    // These vars are for easy reference.
    View itemView = viewHolder.itemView;
    TextView seeMoreView = viewHolder.seeMoreView;
    View arrowView = viewHolder.arrowView;
    LinearLayout panel = viewHolder.panelView;
    activity = (WolframAlphaActivity) itemView.getContext();

    // Gets the correct background color for this category and sets it.
    viewHolder.cardView.setCardBackgroundColor(activity.getColor(ColorUtils.colorResForKey(colorKey)));
    // Gets the correct heading for this category and sets it.
    TextView headingTextView = viewHolder.headingView;
    headingTextView.setText(WolframAlphaApplication.toSpanned(heading));

    // Without examples the whole section is clickable so that they can be loaded.
    if (examplesByCaption.isEmpty()) {
      // The main category view becomes clickable.
      itemView.setEnabled(true);
      // The "See more" link isn't visible.
      seeMoreView.setVisibility(View.GONE);
      // The arrow right of the heading is visible.
      arrowView.setVisibility(View.VISIBLE);
      // The main category view tag is set to the category name.
      itemView.setTag(seeMoreKey);
      // Kind 0 runs seeMoreKey, stored as the item view's tag, as an example query.
      itemView.setOnClickListener(new SubcategoryClickListener(this, 0));
    } else {
      // The See more link is hidden when the section is collapsible or has no seeMoreKey; null and
      // "" are treated alike.
      if (collapsible || seeMoreKey == null || seeMoreKey.equals("")) {
        // The main category view is no longer clickable (only the examples are clickable from here on out).
        itemView.setEnabled(false);
        // The arrow is no longer visible.
        arrowView.setVisibility(View.GONE);
        // The "See more" link isn't visible.
        seeMoreView.setVisibility(View.GONE);
      } else {
        // The main category view is no longer clickable (only the examples are clickable from here on out).
        itemView.setEnabled(false);
        // The arrow is no longer visible.
        arrowView.setVisibility(View.GONE);
        // The "See more" link is now visible.
        seeMoreView.setVisibility(View.VISIBLE);
        seeMoreView.setTag(seeMoreKey);
      }
    }

    // Set on every bind, even while the link is hidden. Kind 1 runs the link's tag.
    seeMoreView.setOnClickListener(new SubcategoryClickListener(this, 1));

    // Remove any previously existing views.
    panel.removeAllViews();

    // The panel was cleared first, so a rebind of a recycled holder rebuilds it without
    // duplicating captions.
    if (examplesByCaption.isEmpty()) {
      // Hide the panel when there are no examples.
      panel.setVisibility(View.GONE);
    } else {
      panel.setVisibility(View.VISIBLE);
      // Add the captions and their queries to the panel.
      Set<String> captions = examplesByCaption.keySet();
      for (String caption : captions) {
        // Adds the layout for a new caption.
        View captionLayout = (ConstraintLayout)LayoutInflater.from(activity).inflate(R.layout.examples_caption_view, panel, false);
        // Inflated with attachToRoot false, so the view is added here explicitly with the shared
        // params.
        panel.addView(captionLayout, layoutParams);
        // Gets the TextView for the current caption.
        TextView captionView = captionLayout.findViewById(R.id.examples_caption);
        // Gets the current caption's text.
        String captionText = caption;
        // Sets the caption's text.
        captionView.setText(WolframAlphaApplication.toSpanned(captionText));
        // Gets the queries for this caption.
        List<String> queries = examplesByCaption.get(caption);
        // Every caption must map to a non-null list; a null list throws NullPointerException here.
        Objects.requireNonNull(queries);
        for (int index = 0; index < queries.size(); index += 1) {
          // Only non-empty queries are shown.
          if (!queries.get(index).isEmpty()) {
            // Adds the layout for a new query.
            View queryLayout = (ConstraintLayout)LayoutInflater.from(activity).inflate(R.layout.examples_query_view, panel, false);
            panel.addView(queryLayout, layoutParams);
            // Gets the TextView for the current query.
            TextView queryView = queryLayout.findViewById(R.id.examples_query);
            // Sets the current query's text.
            queryView.setText(queries.get(index));
            // Kind 2 runs this row's examples_query text as a plain query.
            queryLayout.setOnClickListener(new SubcategoryClickListener(this, 2));
          } else {
            // An empty string was found, so remove it. Because it shouldn't be in the queries array.
            queries.remove(index);
            // After the removal, index steps back so the element shifted into this slot is checked
            // next. For example, ["a", "", "b"] becomes ["a", "b"] and "b" is still shown.
            index -= 1;
          }
        }
      }
    }
  }
}
