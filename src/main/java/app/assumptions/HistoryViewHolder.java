package app.assumptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.HistoryFragment;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class HistoryViewHolder extends FlexibleViewHolder
{
	public final WolframAlphaActivity activity;
	public final View itemView;
	public final TextView queryText;
	public final TextView timeText;
	public final LinearLayout assumptionsPanel;
	public final ImageView imageView;

	public HistoryViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter)
	{
		super(view, adapter, false);
		activity = (WolframAlphaActivity) view.getContext();
		itemView = view;
		queryText = view.findViewById(R.id.history_query_text);
		timeText = view.findViewById(R.id.history_query_time);
		assumptionsPanel = view.findViewById(R.id.history_query_assumptions_panel);
		imageView = view.findViewById(R.id.history_query_image);
		// A tap opens the record and a long press selects it (onClick, onLongClick).
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
	}

	@Override
	public final void onClick(View view)
	{
		// When no row is selected, a tap opens the tapped record. Otherwise the tap is handled exactly
		// like a long press.
		if(mAdapter.getSelectedItemCount() == 0)
		{
			super.onClick(view);
			// The record comes from the tag that HistoryItem sets on the item view when it binds.
			var queryFragment = HistoryFragment.getHistoryParameters((HistoryRecord) view.getTag(), true);
			var view2 = (WolframAlphaActivity) view.getContext();
			view2.showQueryFragment(false, true);
			var queryFragment2 = view2.queryFragment;
			// If no query fragment exists after showQueryFragment, the history parameters are
			// dropped.
			if(queryFragment2 != null)
			{
				queryFragment2.historyParameters = queryFragment;
				queryFragment2.pendingHistoryFlag = true;
			}
		}
		else
		{
			onLongClick(view);
		}
	}

	@Override
	public final boolean onLongClick(View view)
	{
		super.onLongClick(view);
		int position = getFlexibleAdapterPosition();
		var view2 = mAdapter;
		view2.toggleSelection(position);
		toggleActivation();
		// The toolbar shows the number of selected rows as its title.
		// Returning true consumes the long press.
		WolframAlphaActivity activity = this.activity;
		activity.setSelectionMode(true);
		int selectedItemCount = view2.getSelectedItemCount();
		activity.setSelectionCount(selectedItemCount);
		return true;
	}
}
