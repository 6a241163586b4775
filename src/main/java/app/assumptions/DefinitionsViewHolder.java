/*
 * Holds a list row's root view and the panel into which DefinitionsAndNotesItem puts its
 * definition or note views on each bind.
 */
package app.assumptions;

import android.view.View;
import android.widget.LinearLayout;

import com.fenvetra.android.alpha.R;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class DefinitionsViewHolder extends FlexibleViewHolder
{
	public final View itemView;
	public final LinearLayout definitionsPanel;

	public DefinitionsViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter)
	{
		super(view, adapter, false);
		itemView = view;
		definitionsPanel = view.findViewById(R.id.info_definitions_and_notes_views_panel);
	}
}
