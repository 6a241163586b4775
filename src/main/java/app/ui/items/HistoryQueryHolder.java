/*
 * Holds one history row's views and handles taps on it. When adapter.e is empty, a click opens the
 * stored query through the activity and hands history parameters to the assumptions helper. A long
 * click, or a click while adapter.e is not empty, toggles this row and switches the activity to
 * its selection toolbar with a new count.
 */
package app.ui.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.fragment.HistoryFragment$HistoryParameters;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragmentHelper;
import com.fenvetra.android.alphalibrary.fragment.HistoryFavoritesFragment;

import holders.FlexibleViewHolder;

public final class HistoryQueryHolder extends FlexibleViewHolder {
	
	public final WolframAlphaActivity activity;
	
	public final View rootView;
	
	public final TextView queryText;
	
	public final TextView queryTime;
	
	public final LinearLayout assumptionsPanel;
	
	public final ImageView queryImage;
	
	public HistoryQueryHolder(final View view, final eu.davidea.flexibleadapter.a_2 adapter) {
		super(view, adapter, false);
		activity = (WolframAlphaActivity) view.getContext();
		rootView = view;
		queryText = (TextView) view.findViewById(R.id.history_query_text);
		queryTime = (TextView) view.findViewById(R.id.history_query_time);
		assumptionsPanel = (LinearLayout) view.findViewById(R.id.history_query_assumptions_panel);
		queryImage = (ImageView) view.findViewById(R.id.history_query_image);
	}
	
	/**
	 * While items are selected, a click toggles the selection instead of
	 * opening the query.
	 */
	@Override
	public final void onClick(View view) {
		if (adapter.e.size() == 0) {
			super.onClick(view);
			
			// The row's tag is the HistoryRecord set by HistoryQueryItem.bindViewHolder; it is
			// turned into parameters before the fragment change is prepared.
			final HistoryFragment$HistoryParameters parameters = HistoryFavoritesFragment.createHistoryParameters((HistoryRecord) view.getTag(), true);
			
			final WolframAlphaActivity activity = (WolframAlphaActivity) view.getContext();
			
			activity.prepareFragmentChange(false, true);
			
			final AssumptionsFragmentHelper assumptionsHelper = activity.assumptionsFragmentHelper;
			// If the activity has no helper, the parameters are dropped and only the fragment
			// change takes place.
			if (assumptionsHelper != null) {
				assumptionsHelper.historyParameters = parameters;
				assumptionsHelper.fromHistory = true;
			}
		}
		else {
			onLongClick(view);
		}
	}
	
	@Override
	public final boolean onLongClick(final View view) {
		super.onLongClick(view);
		
		final int position = getPosition();
		// The count is read from adapter.e only after P and toggleSelection have run for this
		// position.
		adapter.P(position);
		toggleSelection();
		activity.showMainToolbar(false);
		activity.showSelectionToolbar(true);
		
		final int selectedItemCount = adapter.e.size();
		activity.updateSelectionCount(selectedItemCount);
		
		return true;
	}
}
