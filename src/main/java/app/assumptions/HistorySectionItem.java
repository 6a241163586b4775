/*
 * Shows one month of history records as a single recycler row whose text is the month of the first
 * record; tapping it opens a new HistoryFragment holding only that month's records. bindViewHolder
 * stores the record list and the id as tags on the row view, and the view holder's onClick reads
 * both back from the tapped view, so a row must be bound before its click is handled. Equality and
 * hashing use the id alone, and the ISectionable methods let the adapter link the row to a
 * HistoryHeaderItem.
 */
package app.assumptions;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.HistoryFragment;
import com.fenvetra.android.alpha.history.HistoryRecord;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.Date;
import java.util.List;

/**
 * Model class for history month view.
 */
public class HistorySectionItem extends AbstractFlexibleItem<HistorySectionItem.HistoryMonthSectionItemViewHolder>
        implements ISectionable<HistorySectionItem.HistoryMonthSectionItemViewHolder, HistoryHeaderItem> {

    /**
     * Identity of the row for equals and hashCode; it is also passed as the name of the month
     * fragment to replaceFragment on tap.
     */
    private String mId;
    /**
     * The same list object becomes the view tag and then the month fragment's sections, so
     * deleteHistoryRecord changes what that fragment holds.
     */
    private List<HistoryRecord> mOneMonthsHistory;
    private HistoryHeaderItem mHistoryHeaderItem;

    public HistorySectionItem(String id, HistoryHeaderItem header,
                                   List<HistoryRecord> oneMonthsHistory) {
        mId = id;
        mHistoryHeaderItem = header;
        mOneMonthsHistory = oneMonthsHistory;
    }

    public List<HistoryRecord> getOneMonthsHistory() {
        return mOneMonthsHistory;
    }

    @Override
    public HistoryHeaderItem getHeader() {
        return mHistoryHeaderItem;
    }

    @Override
    public void setHeader(HistoryHeaderItem header) {
        mHistoryHeaderItem = header;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HistorySectionItem) {
            HistorySectionItem otherHistoryMonthSectionItem = (HistorySectionItem) obj;
            // Two items with equal ids are equal whatever their records or header; a null id
            // throws here.
            return mId.equals(otherHistoryMonthSectionItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public HistoryMonthSectionItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HistoryMonthSectionItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HistoryMonthSectionItemViewHolder holder, int position, List payloads) {

        // Multiplying by 1000L turns seconds into the milliseconds Date expects in long
        // arithmetic, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms; an empty list throws on
        // get(0).
        String historyMonth = HistoryFragment.monthFormat.format(
                new Date(mOneMonthsHistory.get(0).dateInSeconds * 1000L));
        holder.historyMonthTextView.setText(historyMonth);
        // The untagged slot holds the record list and the keyed slot holds the id, matching the
        // two getTag calls in onClick.
        holder.historyMonthItemView.setTag(mOneMonthsHistory);
        holder.historyMonthItemView.setTag(
                R.integer.history_month_item_name_key, mId);
    }

    class HistoryMonthSectionItemViewHolder extends FlexibleViewHolder {

        TextView historyMonthTextView;
        View historyMonthItemView;

        HistoryMonthSectionItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            historyMonthItemView = view;
            historyMonthTextView = view.findViewById(R.id.history_month_text);
            // A tap opens the month (onClick).
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            List monthsHistory = (List) v.getTag();
            String historyMonthItemName = (String) v.getTag(R.integer.history_month_item_name_key);
            // The row's context must be a WolframAlphaActivity, otherwise the cast throws.
            WolframAlphaActivity wolframAlphaActivity =
                    (WolframAlphaActivity) v.getContext();
            // The month's records get a History screen of their own, named after the month's row.
            HistoryFragment monthFragment = new HistoryFragment();
            monthFragment.sections = monthsHistory;
            monthFragment.oneMonthSectionItemName = historyMonthItemName;
            WolframAlphaActivity.replaceFragment(wolframAlphaActivity.getSupportFragmentManager(), monthFragment,
                    historyMonthItemName);
        }
    }

    // Removes the given record from this month's history list
    public void deleteHistoryRecord(HistoryRecord historyRecord) {
        // A null list is skipped; remove matches by HistoryRecord.equals and leaves the list
        // unchanged when the record is absent.
        if (mOneMonthsHistory != null) {
            mOneMonthsHistory.remove(historyRecord);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.history_month_view;
    }
}
