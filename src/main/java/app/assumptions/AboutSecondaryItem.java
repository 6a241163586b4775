/*
 * Represents one two-line list row holding the two strings it shows and a key. Binding copies both
 * strings into an AboutSecondaryViewHolder, which h builds from the inflated view.
 */
package app.assumptions;

import android.view.View;

import com.fenvetra.android.alpha.R;

import i1.c1_2;
import t5.a_2;

public final class AboutSecondaryItem extends a_2
{
	public final String firstText;
	public final String key;
	public final String secondText;

	public AboutSecondaryItem(String key, String firstText, String secondText)
	{
		this.key = key;
		this.firstText = firstText;
		this.secondText = secondText;
	}

	@Override
	public final int a()
	{
		return R.layout.about_section_2_item_view;
	}

	@Override
	public final void e(c1_2 viewHolder, int position)
	{
		var aboutSecondaryViewHolder = (AboutSecondaryViewHolder) viewHolder;
		aboutSecondaryViewHolder.firstText.setText(firstText);
		aboutSecondaryViewHolder.secondText.setText(secondText);
	}

	/**
	 * Identity is the key alone, so rows with equal keys but different texts compare equal;
	 * hashCode uses the same key to match.
	 */
	@Override
	public final boolean equals(Object other)
	{
		if(other instanceof AboutSecondaryItem)
		{
			var item2 = (AboutSecondaryItem) other;
			return key.equals(item2.key);
		}
		return false;
	}

	@Override
	public final c1_2 h(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter)
	{
		return new AboutSecondaryViewHolder(view, adapter);
	}

	@Override
	public final int hashCode()
	{
		return key.hashCode();
	}
}
