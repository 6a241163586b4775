/*
 * Shows either a set of definitions or a set of notes inside one card. bindViewHolder empties the
 * holder's panel, then inflates a definitions block, or a notes block when definitions are null,
 * adding text views for each entry. When there is more than one entry, each entry also gets a
 * divider above it. Equality and hashing use key only.
 */
package app.ui.items;

import android.content.res.Resources;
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

import flexible.ImageTarget;
import recycler.BaseViewHolder;

public final class InfoDefinitionsItem extends ImageTarget {
	
	public final WADefinition[] definitions;
	
	public final WANote[] notes;
	
	public final String key;
	
	public InfoDefinitionsItem(final String key, final WADefinition[] definitions, final WANote[] notes) {
		final String[] permissions = WolframAlphaApplication.locationPermissions;
		this.key = key;
		this.definitions = definitions;
		this.notes = notes;
	}
	
	@Override
	public final int getLayoutId() {
		return R.layout.info_definitions_and_notes_item_view;
	}
	
	@Override
	public final boolean equals(final Object what) {
		boolean areSame = false;
		
		if (what instanceof InfoDefinitionsItem) {
			areSame = key.equals(((InfoDefinitionsItem) what).key);
		}
		
		return areSame;
	}
	
	@Override
	public final int hashCode() {
		return key.hashCode();
	}
	
	@Override
	public final BaseViewHolder createViewHolder(final View view, final eu.davidea.flexibleadapter.a_2 adapter) {
		return new InfoDefinitionsHolder(view, adapter);
	}

	@Override
	public final void bindViewHolder(final BaseViewHolder h, final int withPosition) {
		final InfoDefinitionsHolder holder = (InfoDefinitionsHolder) h;
		final View view = holder.rootView;
		final ViewGroup group = holder.definitionsPanel;
		// The panel is cleared first because holders are recycled; without this, each rebind would
		// add another block below the old one.
		group.removeAllViews();
		
	    final WolframAlphaActivity activity = (WolframAlphaActivity) view.getContext();
	    final LayoutInflater inflater = LayoutInflater.from(activity);
	    
	    final WADefinition[] definitions = this.definitions;
	    
	    // Definitions take precedence: notes appear only when definitions is null, so an empty
	    // definitions array shows an empty block and no notes.
	    if (definitions != null) {
	    	final LinearLayout definitionsView = (LinearLayout) inflater.inflate(R.layout.info_definitions_view, group, false);
	    	
	    	Resources resources;
		    LinearLayout.LayoutParams lp;
		    int definitionsLength = definitions.length;		    
		    View horizontalRule;
		    TextView textView;
		    WADefinitionImpl definitionImpl;
		    
	    	for (final WADefinition definition : definitions) {
	    		// With two or more entries, every entry including the first gets a divider above
	    		// it, with its top margin set from global_list_item_paddingStartEndTopBottom; a
	    		// single entry gets none. For example, three definitions give divider, term and
	    		// description three times, nine views in all.
	    		if (definitionsLength > 1) {
	    			horizontalRule = inflater.inflate(R.layout.common_card_view_upper_lower_boundary, definitionsView, false);
	    			lp = (LinearLayout.LayoutParams) horizontalRule.getLayoutParams();
	    			resources = activity.getResources();
	    			lp.topMargin = (int) resources.getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
	    			definitionsView.addView(horizontalRule, lp);
	    		}
	    		
	    		textView = (TextView) inflater.inflate(R.layout.word_definition, definitionsView, false);
	    		// Each definition is cast to WADefinitionImpl; c() fills the word_definition view
	    		// and a() fills the description_definition view below it.
	    		definitionImpl = (WADefinitionImpl) definition;
	    		textView.setText(definitionImpl.c());
	    		definitionsView.addView(textView);	  
	    		
	    		textView = (TextView) inflater.inflate(R.layout.description_definition, definitionsView, false);
	    		textView.setText(definitionImpl.a());
	    		definitionsView.addView(textView);
	    	}
	    	
	    	group.addView(definitionsView);
	    }
	    else {
	    	final WANote[] notes = this.notes;
	    	// When definitions and notes are both null, the panel stays empty.
	    	if (notes != null) {
	    		WANote note;
	    		TextView textView;
	    		
	    		final LinearLayout notesView = (LinearLayout) inflater.inflate(R.layout.info_notes_view, group, false);
	    		Resources resources;
	    		LinearLayout.LayoutParams lp;
	    		int notesLength = notes.length;
	    		View horizontalRule;
	    		
	    		// Notes follow the same divider rule as definitions but add only one text view
	    		// each, filled from WANoteImpl.a().
	    		for (final WANote note2 : notes) {
	    			if (notesLength > 1) {
	    				horizontalRule = inflater.inflate(R.layout.common_card_view_upper_lower_boundary, notesView, false);
	    				lp = (LinearLayout.LayoutParams) horizontalRule.getLayoutParams();
	    				resources = activity.getResources();
	    				lp.topMargin = (int) resources.getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
	    				notesView.addView(horizontalRule, lp);
	    			}
	    			
	    			textView = (TextView) inflater.inflate(R.layout.text_note, notesView, false);
	    			note = note2;
	    			textView.setText(((WANoteImpl) note).a());
	    			notesView.addView(textView);
	    		}
	    		
	    		group.addView(notesView);
	    	}
	    }
	}
}
