/*
 * Holds the title and subtitle views of a two-line About row, found once in the constructor so
 * that binding does no view lookups.
 */
package app.ui.items;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class AboutSection2Holder extends FlexibleViewHolder {

	public final TextView text1;
	
	public final TextView text2;
	
	public AboutSection2Holder(final View view, final eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
		super(view, adapter, false);
		
		text1 = (TextView) view.findViewById(R.id.about_section_2_item_text_1);
		text2 = (TextView) view.findViewById(R.id.about_section_2_item_text_2);
	}
}
