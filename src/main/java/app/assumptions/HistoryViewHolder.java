package app.assumptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.HistoryFragment;

import v5.a_2;

public final class HistoryViewHolder extends a_2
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
	}

	@Override
	public final void onClick(View view)
	{
		// When C.e is empty, a tap opens the tapped record. Otherwise the tap is handled exactly
		// like a long press.
		if(C.e.size() == 0)
		{
			super.onClick(view);
			// The record comes from the tag that HistoryItem sets on the item view when it binds.
			var queryFragment = HistoryFragment.createHistoryParameters((HistoryRecord) view.getTag(), true);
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
		int position = c();
		var view2 = C;
		view2.P(position);
		u();
		// Swaps the main toolbar for the selection toolbar and shows the size of C.e as the count.
		// Returning true consumes the long press.
		WolframAlphaActivity activity = this.activity;
		activity.setToolbarVisible(false);
		activity.setSelectionToolbarVisible(true);
		int selectedItemCount = view2.e.size();
		activity.setSelectedItemCount(selectedItemCount);
		return true;
	}
}
