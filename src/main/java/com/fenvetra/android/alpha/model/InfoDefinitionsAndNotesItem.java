/*
 * Renders a list row that shows either a set of definitions (each a word plus its description) or
 * a set of notes inside one panel. The item keeps the arrays given to its constructor. The adapter
 * builds a holder through createViewHolder and calls bindViewHolder each time the row is shown,
 * and each bind rebuilds the panel's children from scratch. Definitions take priority: when both
 * arrays are non-null only the definitions appear, and when both are null the panel stays empty.
 */
package com.fenvetra.android.alpha.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WADefinition;
import com.fenvetra.alpha.WANote;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class InfoDefinitionsAndNotesItem extends AbstractFlexibleItem<InfoDefinitionsAndNotesItem.InfoDefinitionsAndNotesItemViewHolder> {

    /**
     * Caches the row's root view and the panel that binding fills, so the view lookup runs once
     * per holder rather than on every bind.
     */
    class InfoDefinitionsAndNotesItemViewHolder extends FlexibleViewHolder {

        View infoView;
        LinearLayout infoDefinitionsAndNotesPanel;

        InfoDefinitionsAndNotesItemViewHolder(View infoView, FlexibleAdapter adapter) {
            super(infoView, adapter);

            this.infoView = infoView;
            infoDefinitionsAndNotesPanel = infoView.findViewById(R.id.info_definitions_and_notes_views_panel);

        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }

    }

    /**
     * Sole key for equals and hashCode; both dereference it, so it must not be null.
     */
    private String mId;
    private WolframAlphaApplication mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();

    private WADefinition[] mWADefinitionsList = null;
    private WANote[] mWANotesList = null;

    /**
     * Either array may be null; a null definitions array lets bindViewHolder fall through to the
     * notes branch.
     */
    public InfoDefinitionsAndNotesItem(String id, WADefinition[] WADefinitionsList, WANote[] WANotesList) {
        mId = id;
        mWADefinitionsList = WADefinitionsList;
        mWANotesList = WANotesList;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof InfoDefinitionsAndNotesItem) {
            InfoDefinitionsAndNotesItem inItem = (InfoDefinitionsAndNotesItem) inObject;
            // Two items with the same id are equal even if their arrays differ, so the adapter
            // treats them as the same row.
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public InfoDefinitionsAndNotesItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new InfoDefinitionsAndNotesItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, InfoDefinitionsAndNotesItemViewHolder viewHolder, int position, List list) {

        // The holder's view must have been inflated with this activity as its context, or the cast
        // throws ClassCastException.
        WolframAlphaActivity wolframAlphaActivity = (WolframAlphaActivity) viewHolder.infoView.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(wolframAlphaActivity);
        // Holders are recycled, so children left from an earlier binding are removed first;
        // without this every rebind would add another full block of entries.
        viewHolder.infoDefinitionsAndNotesPanel.removeAllViews();

        if (mWADefinitionsList != null) {
            // Inflated against the panel so it gets the panel's layout params, but not attached
            // until after the loop fills it.
            LinearLayout definitionsLayout = (LinearLayout) layoutInflater.inflate(R.layout.info_definitions_view, viewHolder.infoDefinitionsAndNotesPanel, false);
            for (WADefinition mWADefinition : mWADefinitionsList) {
                // A separator goes above every entry only when there is more than one: three
                // definitions give three separators, each above its entry, while a single
                // definition gets none.
                if (mWADefinitionsList.length > 1) {
                    View view = layoutInflater.inflate(R.layout.common_card_view_upper_lower_boundary, definitionsLayout, false);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // getDimension returns pixels as a float, and the cast drops the fraction,
                    // e.g. 12.75 becomes a 12 pixel top margin.
                    linearLayoutParams.topMargin = (int) wolframAlphaActivity.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
                    definitionsLayout.addView(view, linearLayoutParams);
                }

                TextView defWord = (TextView) layoutInflater.inflate(R.layout.word_definition, definitionsLayout, false);
                defWord.setText(mWADefinition.getWord());
                definitionsLayout.addView(defWord);

                TextView defDescription = (TextView) layoutInflater.inflate(R.layout.description_definition, definitionsLayout, false);
                defDescription.setText(mWADefinition.getDescription());
                definitionsLayout.addView(defDescription);
            }
            viewHolder.infoDefinitionsAndNotesPanel.addView(definitionsLayout);

        } else if (mWANotesList != null) {
            // Reached only when the definitions array is null, and built the same way, with one
            // text view per note.
            LinearLayout notesLayout = (LinearLayout) layoutInflater.inflate(R.layout.info_notes_view, viewHolder.infoDefinitionsAndNotesPanel, false);
            for (WANote mWANote : mWANotesList) {
                if (mWANotesList.length > 1) {
                    View view = layoutInflater.inflate(R.layout.common_card_view_upper_lower_boundary, notesLayout, false);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    linearLayoutParams.topMargin = (int) wolframAlphaActivity.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
                    notesLayout.addView(view, linearLayoutParams);
                }

                TextView note = (TextView) layoutInflater.inflate(R.layout.text_note, notesLayout, false);
                System.out.println("Sita Rama = " + mWANote.getNoteText());
                note.setText(mWANote.getNoteText());

                notesLayout.addView(note);
            }
            viewHolder.infoDefinitionsAndNotesPanel.addView(notesLayout);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.info_definitions_and_notes_item_view;
    }
}
