/*
 * One row of the About menu, holding a key, a title and the fragments its holder opens.
 * bindViewHolder sets the title, chooses a left icon from a build-adjusted position and tags the
 * row view with the title, which AboutSection1Holder.onClick later reads. Equality and hashing use
 * key alone.
 */
package app.ui.items;

import android.view.View;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.ThirdPartyInformationFragment;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public final class AboutSection1Item extends AbstractFlexibleItem<FlexibleViewHolder> {
	
	public final String key;
	public final String title;
	
	/**
	 * Written by AboutSection1Holder.onClick and passed back on the next tap, so the row reuses
	 * one WebFragment.
	 */
	public WebFragment infoFragment;
	
	public ThirdPartyInformationFragment thirdPartyFragment;
	
	public AboutSection1Item(String key_, String title_) {
		key = key_;
		title = title_;
	}

	@Override
	public final int getLayoutRes() {
		return R.layout.about_section_1_item_view;
	}
	
	@Override
	public final boolean equals(final Object what) {
		boolean areSame = false;
		
		if (what instanceof AboutSection1Item) {
			areSame = key.equals(((AboutSection1Item) what).key);
		}
		
		return areSame;
	}
	
	@Override
	public final int hashCode() {
		return key.hashCode();
	}
	
	@Override
	public final FlexibleViewHolder createViewHolder(final View view, final FlexibleAdapter<IFlexible> adapter) {
		return new AboutSection1Holder(this, view, adapter);
	}
	
	@Override
	public final void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final FlexibleViewHolder h, int position, final List<Object> payloads) {
	    final AboutSection1Holder holder = (AboutSection1Holder) h;
	    final String title = this.title;

		holder.text.setText(title);
		
		// Non-pro builds shift every position up by one; pro builds shift positions 3 to 6 down by
		// one and leave 7 and 8. For example, pro position 4 gives icon 3 (tips), while non-pro
		// position 4 gives icon 5 (terms of use).
		if (!WolframAlphaApplication.instance.isProBuildPackage()) {
			position = position + 1;
		}
		else {
			if (position > 2 && position != 7 && position != 8) {
				position -= 1;
			}
		}
		
		int resourceId = 0;
		
		if (position == 1) {
			resourceId = R.drawable.about_settings_background_selector;
		}
		else if (position == 2) {
			resourceId = R.drawable.about_wolfram_alpha_icon_background_selector;
		}
		else if (position == 3) {
			resourceId = R.drawable.about_tips_for_good_results_background_selector;
		}
		else if (position == 4) {
			resourceId = R.drawable.about_recommend_background_selector;
		}
		else if (position == 5) {
			resourceId = R.drawable.about_terms_of_use_background_selector;
		}
		else if (position == 6) {
			resourceId = R.drawable.about_privacy_policy_background_selector;
		}
		else if (position == 7) {
			resourceId = R.drawable.about_third_party_information_background_selector;
		}
		else if (position == 8) {
			resourceId = R.drawable.about_account_deletion_background_selector;
		}
		
		// A position that maps outside 1 to 8 leaves resourceId at 0, and no icon is set.
		if (resourceId != 0) {
			holder.text.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.getContext().getDrawable(resourceId), null, null, null);
		}		
		
		// onClick reads this tag back and uses it as the title for the page or action bar it
		// opens.
		holder.itemView.setTag(title);
	}
}
