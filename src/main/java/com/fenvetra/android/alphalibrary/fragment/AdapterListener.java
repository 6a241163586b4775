package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The related-links list's item-click listener. With it on the adapter, each row's holder takes the
 * row's clicks (RelatedLinkViewHolder.onClick opens the link's page); the row is never activated.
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
