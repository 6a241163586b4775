/*
 * Holds the footer row's single text view; the field is assigned by
 * AboutFooterItem.createViewHolder rather than by the constructor.
 */
package app.ui.items;

import android.view.View;
import android.widget.TextView;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class AboutFooterHolder extends FlexibleViewHolder {
	
	public TextView footerText;
	
	public AboutFooterHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean useDefaultSelection) {
		super(view, adapter, useDefaultSelection);
	}
}
