/*
 * Holds the image view of a units card. The constructor checks that the card and the units image
 * both exist, and throws NullPointerException with the resource name of the first one missing.
 * Only the image is kept; the card is checked for presence alone.
 */
package app.assumptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.fenvetra.android.alpha.R;

import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * View holder for alternate units included with results.
 */
public final class UnitsViewHolder extends FlexibleViewHolder {

    @NonNull
    public final ImageView unitsImage;
    @NonNull
    public final View itemView;

    public UnitsViewHolder(@NonNull final View view, @NonNull final eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
        super(view, adapter, false);
        itemView = view;
        // id reported when a required child view is missing
        int missingId = R.id.common_card_view;
        if ((CardView) ViewBindings.findChildViewById(view, R.id.common_card_view) != null) {
            missingId = R.id.units_image;
            final ImageView image = (ImageView) ViewBindings.findChildViewById(view, R.id.units_image);
            if (image != null) {
                // The root must be a LinearLayout; otherwise this cast throws ClassCastException.
                final LinearLayout rootLayout = (LinearLayout) view;
                unitsImage = image;
                return;
            }
        }
        final String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
