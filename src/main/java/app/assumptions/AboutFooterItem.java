package app.assumptions;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import i1.c1_2;
import t5.a_2;

import java.util.Calendar;

public final class AboutFooterItem extends a_2
{
	@Override
	public final int a()
	{
		return R.layout.about_footer_view;
	}

	@Override
	public final void e(c1_2 viewHolder, int position)
	{
		((FooterViewHolder) viewHolder).copyrightText.setText(WolframAlphaApplication.instance.getResources().getString(R.string.copyright_text).concat(" " + Calendar.getInstance().get(1)) + " Example Labs Inc.");
	}

	@Override
	public final boolean equals(Object other)
	{
		return other instanceof AboutFooterItem;
	}

	@Override
	public final c1_2 h(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter)
	{
		FooterViewHolder holder = new FooterViewHolder(view, adapter, false);
		if(view == null) throw new NullPointerException("rootView");
		// The layout's root view must itself be a TextView, or this cast fails.
		holder.copyrightText = (TextView) view;
		return holder;
	}

	/**
	 * Every footer item equals every other one, so all instances return one constant hash to stay
	 * consistent with equals.
	 */
	@Override
	public final int hashCode()
	{
		return 246177750;
	}
}
