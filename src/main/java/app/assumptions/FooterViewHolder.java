package app.assumptions;

import android.view.View;
import android.widget.TextView;

import v5.a_2;

public final class FooterViewHolder extends a_2
{
	/**
	 * Left unset by the constructor; AboutFooterItem.h assigns it.
	 */
	public TextView copyrightText;

	public FooterViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean stickyHeader)
	{
		super(view, adapter, stickyHeader);
	}
}
