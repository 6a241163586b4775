/*
 * Represents one menu-like list entry, identified by its key, that shows a title with a leading
 * icon chosen from the row's position and the sign-in state. It also keeps the web view and
 * third-party fragments that AboutSectionViewHolder opens, so later taps on the same entry reuse
 * them.
 */
package app.assumptions;

import android.view.View;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.WebViewFragment;

import i1.c1_2;
import t5.a_2;

public final class AboutSectionItem extends a_2
{
	public final String key;
	public final String title;

	/**
	 * Both fragment fields stay null until AboutSectionViewHolder first shows that fragment and
	 * stores it here; later taps pass the stored one back in.
	 */
	public com.fenvetra.android.alphalibrary.fragment.ThirdPartyInformationFragment thirdPartyFragment;
	public WebViewFragment webFragment;

	public AboutSectionItem(String key, String title)
	{
		this.key = key;
		this.title = title;
	}

	@Override
	public final int a()
	{
		return R.layout.about_section_1_item_view;
	}

	@Override
	public final void e(c1_2 viewHolder, int position)
	{
		var aboutSectionViewHolder = (AboutSectionViewHolder) viewHolder;
		var titleText = aboutSectionViewHolder.titleText;
		var title = this.title;
		titleText.setText(title);

		// Turns the position into an icon slot. Signed out adds 1, so position 0 gets slot 1, the
		// settings icon. Signed in subtracts 1 above 2 except for 7 and 8, so position 3 gets slot
		// 2 and position 7 stays 7.
		position = !WolframAlphaApplication.instance.isSignedIn()? position+1: ((position > 2 && position != 7 && position != 8)? position-1: position);

		int id = 0;
		if(position == 1)
		{
			id = R.drawable.about_settings_background_selector;
		}
		else if(position == 2)
		{
			id = R.drawable.about_wolfram_alpha_icon_background_selector;
		}
		else if(position == 3)
		{
			id = R.drawable.about_tips_for_good_results_background_selector;
		}
		else if(position == 4)
		{
			id = R.drawable.about_recommend_background_selector;
		}
		else if(position == 5)
		{
			id = R.drawable.about_terms_of_use_background_selector;
		}
		else if(position == 6)
		{
			id = R.drawable.about_privacy_policy_background_selector;
		}
		else if(position == 7)
		{
			id = R.drawable.about_third_party_information_background_selector;
		}
		else if(position == 8)
		{
			id = R.drawable.about_account_deletion_background_selector;
		}

		// Slots outside 1 to 8 keep id 0, and the icon already on a recycled view is left as it
		// was.
		if(id != 0)
		{
			titleText.setCompoundDrawablesWithIntrinsicBounds(WolframAlphaApplication.instance.getDrawable(id), null, null, null);
		}

		// The title is kept as the view's tag; the click handler reads it back as the title of the
		// page it opens.
		aboutSectionViewHolder.itemView.setTag(title);
	}

	@Override
	public final boolean equals(Object other)
	{
		if(other instanceof AboutSectionItem)
		{
			var item2 = (AboutSectionItem) other;
			return key.equals(item2.key);
		}
		return false;
	}

	@Override
	public final c1_2 h(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter)
	{
		return new AboutSectionViewHolder(this, view, adapter);
	}

	@Override
	public final int hashCode()
	{
		return key.hashCode();
	}
}
