/*
 * A history list entry showing one HistoryRecord under its day header: the query text, its time,
 * an optional uploaded image and its assumption labels. createViewHolder returns a
 * HistoryQueryHolder, and bindViewHolder refills every view and tags the root with the record so
 * the holder's click can read it back. Equality and hashing use queryKey only.
 */
package app.ui.items;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.fragment.HistoryFavoritesFragment;

import flexible.IFlexibleItem;
import flexible.ImageTarget;
import recycler.BaseViewHolder;

import java.util.Date;
import java.util.List;

public final class HistoryQueryItem extends ImageTarget implements IFlexibleItem {
	
	public final String queryKey;
	
	public final HistoryDayHeaderItem owner;
	
	public final HistoryRecord record;
	
	public HistoryQueryItem(final String key, final HistoryDayHeaderItem owner, final HistoryRecord record) {
		queryKey = key;
		this.owner = owner;
		this.record = record;
	}

	/**
	 * Clears the panel first, so a recycled row never keeps labels from an earlier record, then
	 * inflates one text view per label; a null list leaves the panel empty. The raw list is cast
	 * to String elements, so any other element type throws ClassCastException.
	 */
	public static void populateAssumptions(LinearLayout assumptionsPanel, List assumptionsDocs) {
		assumptionsPanel.removeAllViews();
		
		if (assumptionsDocs != null) {
			for (String assumption : (List<String>) assumptionsDocs) {
		    	TextView textView = (TextView) LayoutInflater.from(assumptionsPanel.getContext()).inflate(R.layout
		    		.history_favorites_query_view_assumptions_textview, assumptionsPanel, false);
		    	textView.setText(assumption);
		    	assumptionsPanel.addView(textView);
		    }
		}
	}
	
	@Override
	public final int getLayoutId() {
		return R.layout.history_query_view;
	}
	
	@Override
	public final HistoryDayHeaderItem getHeader() {
		return owner;
	}

	@Override
	public final boolean equals(final Object item) {
		boolean areSame = false;
		
		if (item instanceof HistoryQueryItem) {
			final HistoryQueryItem queryItem = (HistoryQueryItem) item;
			areSame = queryKey.equals(queryItem.queryKey);
		}
		
		return areSame;
	}
	
	@Override
	public final int hashCode() {
		return queryKey.hashCode();
	}
	
	@Override
	public final BaseViewHolder createViewHolder(final View view, final eu.davidea.flexibleadapter.a_2 adapter) {
		return new HistoryQueryHolder(view, adapter);
	}
	
	@Override
	public final void bindViewHolder(final BaseViewHolder holder, final int position) {
		final HistoryQueryHolder queryHolder = (HistoryQueryHolder) holder;
		final HistoryRecord record = this.record;
		
        try {
            // Without a URI, the drawable is cleared and the image hidden so a recycled row shows
            // no old picture; any exception while loading the URI is swallowed and binding carries
            // on.
            if (record.uploadedImageUriString != null) {
                queryHolder.queryImage.setVisibility(View.VISIBLE);
                queryHolder.queryImage.setImageURI(Uri.parse(record.uploadedImageUriString));
            } else {
                queryHolder.queryImage.setImageDrawable(null);
                queryHolder.queryImage.setVisibility(View.GONE);
            }
        } catch (final Exception e){}
        
        queryHolder.queryText.setText(record.input);
        // Date expects milliseconds, so the stored seconds are multiplied by 1000 as a long, e.g.
        // 90 s becomes 90,000 ms.
        final Date resultsDate = new Date(record.dateInSeconds * 1000L);
        
        queryHolder.queryTime.setText(HistoryFavoritesFragment.dateFormat.format(resultsDate));
        queryHolder.rootView.setTag(record);

        populateAssumptions(queryHolder.assumptionsPanel, record.assumptionsLabels);
	}
}
