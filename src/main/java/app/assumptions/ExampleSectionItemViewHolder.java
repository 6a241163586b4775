/*
 * Holds the image and label of one example tile and reacts to clicks on it. The constructor looks
 * up both children and throws, naming the first missing id, if either is absent. A click reads the
 * clicked view's String tag. RANDOM_EXAMPLE submits a random query; any other tag opens that
 * example set, using the category key stored under a second tag.
 */
package app.assumptions;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.SquareImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * View holder for an example item within an examples category.
 */
public final class ExampleSectionItemViewHolder extends FlexibleViewHolder {

    @NonNull
    public final SquareImageView image;
    @NonNull
    public final AppCompatTextView label;
    @NonNull
    public final WolframAlphaActivity activity;
    @NonNull
    public final View itemView;

    public ExampleSectionItemViewHolder(@NonNull final View view,
                                        @NonNull final FlexibleAdapter adapter) {
        super(view, adapter, false);
        // The view's context must be a WolframAlphaActivity; otherwise construction fails with
        // ClassCastException.
        activity = (WolframAlphaActivity) view.getContext();
        itemView = view;
        // id reported when a required child view is missing
        int missingId = R.id.examples_category_section_item_image;
        final SquareImageView imageView = (SquareImageView) ViewBindings.findChildViewById(view,
                R.id.examples_category_section_item_image);
        if (imageView != null) {
            missingId = R.id.examples_category_section_item_label;
            final AppCompatTextView labelView = (AppCompatTextView) ViewBindings.findChildViewById(view,
                    R.id.examples_category_section_item_label);
            if (labelView != null) {
                // The root must be a LinearLayout, or this cast throws ClassCastException.
                final LinearLayout rootLayout = (LinearLayout) view;
                image = imageView;
                label = labelView;
                return;
            }
        }
        final String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onClick(@NonNull final View view) {
        super.onClick(view);
        // The tag must be a String; a null tag makes the equals call below throw
        // NullPointerException.
        final String tag = (String) view.getTag();
        if (tag.equals("RANDOM_EXAMPLE")) {
            // If the random example button was clicked, we can launch the next random example.
            activity.submitQuery("RANDOM_EXAMPLE");
        } else {
            // The category comes from a separate tag keyed by
            // R.integer.clicked_examples_category_key, which the binding code must have set on the
            // same view.
            activity.openExamples(
                    tag,
                    (String) view.getTag(R.integer.clicked_examples_category_key),
                    false,
                    false);
        }
    }
}
