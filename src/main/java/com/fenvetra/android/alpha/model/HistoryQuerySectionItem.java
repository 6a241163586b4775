/*
 * Shows one history record under a month header as a recycler row: the query input, its formatted
 * time and one label per assumption. Binding tags the row with its record; a tap turns the record
 * into HistoryParameters through HistoryFragment.fillIntentToLaunchHistoryItem and hands them to
 * historyQueryClickHandler. A long tap toggles the row's selection, hides the clear menu item and
 * shows the delete menu item. populateAssumptionsLabels is static and package-visible, so
 * FavoritesQueryItem renders its labels the same way.
 */
package com.fenvetra.android.alpha.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.fragment.HistoryFragment;
import com.fenvetra.android.alpha.history.HistoryRecord;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Model class for history query view.
 */
public class HistoryQuerySectionItem extends AbstractFlexibleItem<HistoryQuerySectionItem.HistoryQuerySectionItemViewHolder>
        implements ISectionable<HistoryQuerySectionItem.HistoryQuerySectionItemViewHolder, HistoryHeaderItem> {

    /**
     * The record shown by this row; it is also the tag the click handler reads back.
     */
    private HistoryRecord mHistoryRecord;
    /**
     * Identity used by equals and hashCode; two rows with equal ids are equal even if their
     * records differ.
     */
    private String mId;
    /**
     * Link to the month header; it can be replaced through setHeader.
     */
    private HistoryHeaderItem mHistoryHeaderItem;

    public HistoryQuerySectionItem(String id, HistoryHeaderItem header,
                                   HistoryRecord historyRecord) {
        mId = id;
        mHistoryHeaderItem = header;
        mHistoryRecord = historyRecord;
    }

    public HistoryRecord getHistoryRecord() {
        return mHistoryRecord;
    }

    /**
     * Used by FlexibleAdapter to get the Header linked to this item.
     */
    @Override
    public HistoryHeaderItem getHeader() {
        return mHistoryHeaderItem;
    }

    /**
     * Used by FlexibleAdapter ONLY when un-linking all items to a deleted header.
     */
    @Override
    public void setHeader(HistoryHeaderItem header) {
        mHistoryHeaderItem = header;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HistoryQuerySectionItem) {
            HistoryQuerySectionItem otherQuerySectionItem = (HistoryQuerySectionItem) obj;
            // A null id throws here, since the id's own equals is called.
            return mId.equals(otherQuerySectionItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public HistoryQuerySectionItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HistoryQuerySectionItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HistoryQuerySectionItemViewHolder holder, int position, List payloads) {

        holder.historyQueryTextView.setText(mHistoryRecord.input);
        // The record's time is stored in seconds and passed unchanged to
        // HistoryFragment.formatTime.
        String historyTime = HistoryFragment.formatTime(
                mHistoryRecord.dateInSeconds);
        holder.historyQueryTime.setText(historyTime);
        // Setting the tag on every bind keeps a reused view pointing at the record it now shows,
        // which onClick relies on.
        holder.historyQueryItemView.setTag(mHistoryRecord);
        populateAssumptionsLabels(
                holder.historyQueryAssumptionsPanel, mHistoryRecord.assumptionsLabels);
    }

    /**
     * Draws one TextView per label, in list order; each is inflated against the panel so it takes
     * the panel's layout params, then added with addView.
     */
    static void populateAssumptionsLabels(LinearLayout assumptionsPanel, List<String> assumptionsList) {

        // clear labels left over from a previous binding of a reused row
        assumptionsPanel.removeAllViews();
        // A null list leaves the panel empty after the clear above, just as an empty list does.
        if (assumptionsList != null) {
            for (String s : assumptionsList) {
                TextView textView = (TextView) LayoutInflater.from(assumptionsPanel.getContext()).
                        inflate(R.layout.history_favorites_query_view_assumptions_textview, assumptionsPanel, false);
                textView.setText(s);
                assumptionsPanel.addView(textView);
            }
        }
    }

    class HistoryQuerySectionItemViewHolder extends FlexibleViewHolder {

        View historyQueryItemView;
        TextView historyQueryTextView, historyQueryTime;
        LinearLayout historyQueryAssumptionsPanel;
        private WolframAlphaActivity mWolframAlphaActivity;

        HistoryQuerySectionItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Captured when the holder is built, so the long-press menu changes go to the activity
            // that created this row.
            mWolframAlphaActivity = (WolframAlphaActivity) view.getContext();
            historyQueryItemView = view;
            historyQueryTextView = view.findViewById(R.id.history_query_text);
            historyQueryTime = view.findViewById(R.id.history_query_time);
            historyQueryAssumptionsPanel = view.findViewById(R.id.history_query_assumptions_panel);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            HistoryRecord historyRecord = (HistoryRecord) v.getTag();
            // The tag set in bindViewHolder supplies the record, which becomes the parameters the
            // activity uses to reopen the query.
            HistoryFragment.HistoryParameters historyParameters = HistoryFragment.fillIntentToLaunchHistoryItem(historyRecord, true);
            WolframAlphaActivity wolframAlphaActivity =
                    (WolframAlphaActivity) v.getContext();
            wolframAlphaActivity.historyQueryClickHandler(historyParameters);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true below marks the long press as handled, so no ordinary click follows
            // it.
            super.onLongClick(v);
            // Long click selects this row, hides the clear menu item and shows the delete menu item
            mAdapter.toggleSelection(getAdapterPosition());
            toggleActivation();
            // Clear is hidden while a row is selected so that only the delete action is shown for
            // the selection.
            mWolframAlphaActivity.setVisibilityOfClearMenuItemInHistoryFragment(false);
            mWolframAlphaActivity.setVisibilityOfDeleteMenuItemInHistoryFragment(true);
            return true;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.history_query_view;
    }
}
