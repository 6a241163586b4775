/*
 * Checks a card layout for its required views while the holder is built, and fails at once if one
 * is missing.
 */
package app.ui.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.fenvetra.android.alpha.R;

import holders.FlexibleViewHolder;
import util.ViewUtils;

public final class CommonCardHolder extends FlexibleViewHolder {
	
	public final View itemView;
	
	public final ImageView unitsImage;
	
	public CommonCardHolder(final View view, final eu.davidea.flexibleadapter.a_2 adapter) {
		super(view, adapter, false);
		
		itemView = view;
		
		int id = R.id.common_card_view;
		// id records which lookup failed: with no card view the error names common_card_view, and
		// with no image it names units_image. When both are found the constructor returns before
		// reaching the throw.
		if ((CardView) ViewUtils.findChildViewById(view, R.id.common_card_view) != null) {
			id = R.id.units_image;
			final ImageView image = (ImageView) ViewUtils.findChildViewById(view, R.id.units_image);
			if (image != null) {
				// The root view must be a LinearLayout.
				final LinearLayout layout = (LinearLayout) view;
				unitsImage = image;
				return;
			}
		}
		
		final String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}
}
