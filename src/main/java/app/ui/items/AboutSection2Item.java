package app.ui.items;

import android.view.View;

import com.fenvetra.android.alpha.R;

import flexible.ImageTarget;
import recycler.BaseViewHolder;

public final class AboutSection2Item extends ImageTarget {
	
	public final String key;
	
	public final String title;
	
	public final String subtitle;
	
	public AboutSection2Item(String key_, String title_, String subtitle_) {
		key = key_;
		title = title_;
		subtitle = subtitle_;
	}
	
	@Override
	public final int getLayoutId() {
		return R.layout.about_section_2_item_view;
	}
	
	/**
	 * Equality and hash use only the key, so items with the same key but new titles compare equal.
	 */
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
	public final BaseViewHolder createViewHolder(final View view, final eu.davidea.flexibleadapter.a_2 adapter) {
		return new AboutSection2Holder(view, adapter);
	}
	
	@Override
	public final void bindViewHolder(final BaseViewHolder h, int withPosition) {
	    final AboutSection2Holder holder = (AboutSection2Holder) h;
		
		// Both texts are set on every bind, which overwrites whatever a recycled holder showed
		// before.
		holder.text1.setText(title);
		holder.text2.setText(subtitle);
	}
}
