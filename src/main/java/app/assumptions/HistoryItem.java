/*
 * Represents one stored query in a sectioned history list, keyed by key and grouped under a header
 * that can be changed. Binding fills the holder with the record's uploaded image if it has one,
 * the query text, its formatted time and one text view per assumption label. It also tags the row
 * with the record that HistoryViewHolder reads on a tap.
 */
package app.assumptions;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.fragment.HistoryFragment;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class HistoryItem extends AbstractFlexibleItem<HistoryViewHolder> implements ISectionable<HistoryViewHolder, HistoryHeaderItem>
{
	public HistoryHeaderItem header;
	public final String key;
	public final HistoryRecord record;

	public HistoryItem(String key, HistoryHeaderItem header, HistoryRecord record)
	{
		this.key = key;
		this.header = header;
		this.record = record;
	}

	/**
	 * Clears the panel, then adds one inflated text view per label in list order; a null list
	 * leaves the panel empty. Every element must be a String.
	 */
	public static void populateAssumptions(LinearLayout assumptionsPanel, List assumptions)
	{
		assumptionsPanel.removeAllViews();
		if(assumptions != null)
		{
			Iterator iterator = assumptions.iterator();
			while(iterator.hasNext())
			{
				String assumption = (String) iterator.next();
				var textView = (TextView) LayoutInflater.from(assumptionsPanel.getContext()).inflate(R.layout.history_favorites_query_view_assumptions_textview, assumptionsPanel, false);
				textView.setText(assumption);
				assumptionsPanel.addView(textView);
			}
		}
	}

	@Override
	public final int getLayoutRes()
	{
		return R.layout.history_query_view;
	}

	@Override
	public final HistoryHeaderItem getHeader()
	{
		return header;
	}

	@Override
	public final void setHeader(HistoryHeaderItem header)
	{
		this.header = header;
	}

	@Override
	public final void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, HistoryViewHolder viewHolder, int position, List payloads)
	{
		HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
		HistoryRecord record = this.record;
		// An exception while setting the image is ignored, and the text, time and assumptions are
		// still bound.
		try
		{
			if(record.uploadedImageUriString != null)
			{
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageURI(Uri.parse(record.uploadedImageUriString));
			}
			else
			{
				// Clearing the drawable before hiding the view drops an image left over from a
				// recycled row.
				holder.imageView.setImageDrawable(null);
				holder.imageView.setVisibility(View.GONE);
			}
		}
		catch(Exception ignored){}
		holder.queryText.setText(record.input);
		var timeText = holder.timeText;
		int dateInSeconds = record.dateInSeconds;
		// The 1000L operand makes this a long multiplication: 1,700,000,000 seconds times 1000
		// would overflow an int, but here it gives 1,700,000,000,000 milliseconds.
		timeText.setText(HistoryFragment.timeFormat.format(new Date(dateInSeconds * 1000L)));

		var itemView = holder.itemView;
		// HistoryViewHolder's tap handler reads this tag back as the HistoryRecord to reopen.
		itemView.setTag(record);
		populateAssumptions(holder.assumptionsPanel, record.assumptionsLabels);
	}

	/**
	 * Identity is the key alone, and hashCode matches it.
	 */
	@Override
	public final boolean equals(Object other)
	{
		if(other instanceof HistoryItem)
		{
			var item2 = (HistoryItem) other;
			return key.equals(item2.key);
		}
		return false;
	}

	@Override
	public final HistoryViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter)
	{
		return new HistoryViewHolder(view, adapter);
	}

	@Override
	public final int hashCode()
	{
		return key.hashCode();
	}
}
