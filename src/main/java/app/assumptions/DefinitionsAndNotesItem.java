/*
 * Represents a list card that shows either word definitions or notes and is identified by its key.
 * On each bind it clears the holder's panel, inflates a container for the chosen kind, fills it
 * with text views for every entry and adds it to the panel. Definitions take priority: notes are
 * shown only when the definitions array is null.
 */
package app.assumptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WADefinition;
import com.fenvetra.alpha.WANote;
import com.fenvetra.alpha.impl.WADefinitionImpl;
import com.fenvetra.alpha.impl.WANoteImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public final class DefinitionsAndNotesItem extends AbstractFlexibleItem<DefinitionsViewHolder>
{
	public final String key;
	public final WADefinition[] definitions;
	public final WANote[] notes;

	public DefinitionsAndNotesItem(String key, WADefinition[] definitions, WANote[] notes)
	{
		this.key = key;
		this.definitions = definitions;
		this.notes = notes;
	}

	@Override
	public final int getLayoutRes()
	{
		return R.layout.info_definitions_and_notes_item_view;
	}

	@Override
	public final void bindViewHolder(FlexibleAdapter<IFlexible> adapter, DefinitionsViewHolder viewHolder, int position, List<Object> payloads)
	{
		var definitionsViewHolder = (DefinitionsViewHolder) viewHolder;
		var itemView = definitionsViewHolder.itemView;
		ViewGroup definitionsPanel = definitionsViewHolder.definitionsPanel;
		// Holders are recycled, so without this clear the views from an earlier bind would stay
		// next to the new ones.
		definitionsPanel.removeAllViews();
		// The context must be a WolframAlphaActivity; it supplies both the inflater and the margin
		// dimension.
		var activity = (WolframAlphaActivity) itemView.getContext();
		var inflater = LayoutInflater.from(activity);
		int next;
		WADefinition[] definitions = this.definitions;
		if(definitions != null)
		{
			// An empty but non-null definitions array still adds an empty container and hides the
			// notes.
			var view = (LinearLayout) inflater.inflate(R.layout.info_definitions_view, definitionsPanel, false);
			WADefinition[] definitionArray = this.definitions;
			int length = definitionArray.length;
			int index = 0;
			for(; index < length; index = next)
			{
				WADefinition definition = definitionArray[index];
				// With more than one entry, a boundary with a top margin goes before each entry,
				// the first included. Two definitions give boundary, word, description, boundary,
				// word, description; a single definition gets no boundary.
				if(definitions.length > 1)
				{
					View boundaryView = inflater.inflate(R.layout.common_card_view_upper_lower_boundary, view, false);
					var layoutParams = (LinearLayout.LayoutParams) boundaryView.getLayoutParams();
					layoutParams.topMargin = (int) activity.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
					view.addView(boundaryView, layoutParams);
				}
				var wordDefinitionTextView = (TextView) inflater.inflate(R.layout.word_definition, view, false);
				// Each element must be a WADefinitionImpl, since the word and description are read
				// through that class.
				var definitionImpl = (WADefinitionImpl) definition;
				wordDefinitionTextView.setText(definitionImpl.getWord());
				view.addView(wordDefinitionTextView);
				var descriptionText  = (TextView) inflater.inflate(R.layout.description_definition, view, false);
				descriptionText.setText(definitionImpl.getDescription());
				view.addView(descriptionText);
				next = index + 1;
			}
			// The container is added to the panel only after all its entries are in place.
			definitionsPanel.addView(view);
		}
		else
		{
			WANote[] notes = this.notes;
			// With both arrays null the panel stays empty.
			if(notes != null)
			{
				var view = (LinearLayout) inflater.inflate(R.layout.info_notes_view, definitionsPanel, false);
				int length = notes.length;
				int index = 0;
				while(index < length)
				{
					WANote note = notes[index];
					// Boundaries follow the same rule as for definitions: one before each note,
					// but only when there are two or more notes.
					if(notes.length > 1)
					{
						var boundaryView = inflater.inflate(R.layout.common_card_view_upper_lower_boundary, view, false);
						var layoutParams = (LinearLayout.LayoutParams) boundaryView.getLayoutParams();
						layoutParams.topMargin = (int) activity.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
						view.addView(boundaryView, layoutParams);
					}
					var textNoteTextView  = (TextView) inflater.inflate(R.layout.text_note, view, false);
					// Notes must be WANoteImpl instances, and each one becomes a single text view.
					textNoteTextView.setText(((WANoteImpl) note).getNoteText());
					view.addView(textNoteTextView);
					++index;
				}
				definitionsPanel.addView(view);
			}
		}
	}

	/**
	 * Identity is the key alone, and hashCode matches it.
	 */
	@Override
	public final boolean equals(Object other)
	{
		if(other instanceof DefinitionsAndNotesItem)
		{
			var item2 = (DefinitionsAndNotesItem) other;
			return key.equals(item2.key);
		}
		return false;
	}

	@Override
	public final DefinitionsViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
	{
		return new DefinitionsViewHolder(view, adapter);
	}

	@Override
	public final int hashCode()
	{
		return key.hashCode();
	}
}
