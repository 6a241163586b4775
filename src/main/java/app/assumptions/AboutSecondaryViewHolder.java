/*
 * Holds the two text views of a two-line list row, looked up once in the constructor so each bind
 * can set them without searching the view again.
 */
package app.assumptions;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;

import v5.a_2;

public final class AboutSecondaryViewHolder extends a_2
{
	public final TextView firstText;
	public final TextView secondText;

	public AboutSecondaryViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter)
	{
		super(view, adapter, false);
		firstText = view.findViewById(R.id.about_section_2_item_text_1);
		secondText = view.findViewById(R.id.about_section_2_item_text_2);
	}
}
