package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The About list's item-click listener. With it on the adapter, each row's holder takes the row's
 * clicks (AboutSection1Holder.onClick opens the row's page); the row is never activated.
 */
public final class AboutItemClickListener implements FlexibleAdapter.OnItemClickListener {
	public final int kind;

	public AboutItemClickListener(int kind) {
		this.kind = kind;
	}

	@Override
	public boolean onItemClick(View view, int position) {
		return false;
	}
}
