package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The item-click listener of the related-links (kind 0), About (0) and examples (1) lists. With it on
 * the adapter, each row's holder takes the row's clicks (it opens the link's or the row's page, a
 * category or an example); the row is never activated.
 */
public final class AdapterListener implements FlexibleAdapter.OnItemClickListener {
	public final int kind;

	public AdapterListener(int kind) {
		this.kind = kind;
	}

	@Override
	public boolean onItemClick(View view, int position) {
		return false;
	}
}
