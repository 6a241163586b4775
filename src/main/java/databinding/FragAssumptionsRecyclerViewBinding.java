package databinding;

import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of R.layout.frag_assumptions_recycler_view: its root is also the content view the
 * keyboard is added to, and it holds the assumptions list.
 */
public final class FragAssumptionsRecyclerViewBinding {
	public final RelativeLayout rootView;
	public final RecyclerView assumptionsRecyclerView;
	public final RelativeLayout assumptionsFragmentContentView;

	public FragAssumptionsRecyclerViewBinding(RelativeLayout rootView, RecyclerView assumptionsRecyclerView,
			RelativeLayout assumptionsFragmentContentView) {
		this.rootView = rootView;
		this.assumptionsRecyclerView = assumptionsRecyclerView;
		this.assumptionsFragmentContentView = assumptionsFragmentContentView;
	}
}
