/*
 * A two-line About row with no click handling of its own: a holder is made once per view, and each
 * bind copies the title and subtitle into it. Equality and hashing use key only, so two items with
 * the same key but different text count as the same item.
 */
package app.ui.items;

import android.view.View;

import com.fenvetra.android.alpha.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public final class AboutSection2Item extends AbstractFlexibleItem<FlexibleViewHolder> {
	
	public final String key;
	
	public final String title;
	
	public final String subtitle;
	
	public AboutSection2Item(String key_, String title_, String subtitle_) {
		key = key_;
		title = title_;
		subtitle = subtitle_;
	}
	
	@Override
	public final int getLayoutRes() {
		return R.layout.about_section_2_item_view;
	}
	
	@Override
	public final boolean equals(final Object what) {
		boolean answer = false;
		
		if (what instanceof AboutSection2Item) {
			answer = key.equals(((AboutSection2Item) what).key);
		}
		
		return answer;
	}
	
	@Override
	public final int hashCode() {
		return key.hashCode();
	}

	@Override
	public final FlexibleViewHolder createViewHolder(final View view, final FlexibleAdapter<IFlexible> adapter) {
		return new AboutSection2Holder(view, adapter);
	}
	
	@Override
	public final void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final FlexibleViewHolder h, int withPosition, final List<Object> payloads) {
	    final AboutSection2Holder holder = (AboutSection2Holder) h;
		
		// Both texts are set on every bind, because a recycled holder still shows the strings of
		// the row it last displayed.
		holder.text1.setText(title);
		holder.text2.setText(subtitle);
	}
}
