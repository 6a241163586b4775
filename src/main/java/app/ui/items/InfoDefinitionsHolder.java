/*
 * Caches the root view, whose context supplies the activity, and the panel that
 * InfoDefinitionsItem.bindViewHolder clears and refills on each bind.
 */
package app.ui.items;

import android.view.View;
import android.widget.LinearLayout;

import com.fenvetra.android.alpha.R;

import holders.FlexibleViewHolder;

public final class InfoDefinitionsHolder extends FlexibleViewHolder {
	
	public final View rootView;
	public final LinearLayout definitionsPanel;
	
	public InfoDefinitionsHolder(final View view, final eu.davidea.flexibleadapter.a_2 adapter) {
		super(view, adapter, false);
		
		rootView = view;
		definitionsPanel = (LinearLayout) view.findViewById(R.id.info_definitions_and_notes_views_panel);
	}
}
