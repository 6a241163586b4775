package databinding;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of R.layout.frag_about_recycler_view: its root is the About list.
 */
public final class AboutBinding {
	public final RecyclerView rootView;
	public final RecyclerView recyclerView;

	public AboutBinding(RecyclerView rootView, RecyclerView recyclerView) {
		this.rootView = rootView;
		this.recyclerView = recyclerView;
	}
}
