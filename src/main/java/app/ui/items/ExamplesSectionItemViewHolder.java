/*
 * Holds the image and label views of one examples section row and turns a click on it into a query
 * on the hosting activity. The constructor takes the activity from the view's context, so the row
 * must be inflated with that activity as its context. It also validates the layout before any
 * click can arrive. onClick reads the clicked view's tags to choose between a fixed random query
 * and an example query.
 */
package app.ui.items;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.SquareImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import holders.ItemViewHolder;
import views.ViewFinder;

public final class ExamplesSectionItemViewHolder extends ItemViewHolder {
  @NonNull public final View itemView;
  @NonNull public final SquareImageView imageView;
  @NonNull public final AppCompatTextView labelView;
  @NonNull public final WolframAlphaActivity activity;

  public ExamplesSectionItemViewHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter, false);

    // The cast throws ClassCastException if the view's context is any other type.
    activity = (WolframAlphaActivity) view.getContext();
    itemView = view;

    // Each required child view is checked; the id of the first missing one is reported.
    int missingId = R.id.examples_category_section_item_image;
    SquareImageView image = (SquareImageView) ViewFinder.findView(view, R.id.examples_category_section_item_image);
    if (image != null) {
      missingId = R.id.examples_category_section_item_label;
      AppCompatTextView label = (AppCompatTextView) ViewFinder.findView(view, R.id.examples_category_section_item_label);
      if (label != null) {
        // The root view must be a LinearLayout.
        LinearLayout rootLayout = (LinearLayout) view;
        imageView = image;
        labelView = label;
        return;
      }
    }
    // Reached only when a lookup returned null; missingId then holds that id, e.g. the label id
    // when the image was found.
    String resourceName = view.getResources().getResourceName(missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  @CallSuper
  public void onClick(View view) {
    super.onClick(view);

    // The tag must be a non-null String, or the cast or the equals call below throws.
    String exampleLabel = (String) view.getTag();
    if (exampleLabel.equals("RANDOM_EXAMPLE")) {
      String query = "RANDOM_EXAMPLE";
      activity.runQuery(query);
    } else {
      // The second argument is the tag stored under the clicked_examples_category_key resource id.
      activity.runExampleQuery(exampleLabel, (String) view.getTag(R.integer.clicked_examples_category_key), false, false);
    }
  }
}
