/*
 * Handles taps on the menu rows built by AboutSectionItem. A tap turns the row's index into an
 * action number that depends on the sign-in state. It then either shows a no-network dialog or
 * opens settings, a web page, bundled tips, a store listing or a third-party information screen.
 * Web view and third-party fragments it opens are written back to the item, so the next tap passes
 * the same instance in.
 */
package app.assumptions;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.o0_2;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.ThirdPartyInformationFragment;

import v5.a_2;

public final class AboutSectionViewHolder extends a_2
{
	public final WolframAlphaActivity activity;
	public final AboutSectionItem item;
	public final View itemView;
	public final WolframAlphaApplication application = WolframAlphaApplication.instance;
	public final TextView titleText;

	public AboutSectionViewHolder(AboutSectionItem item, View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter)
	{
		super(view, adapter, false);
		this.item = item;
		// The view's context must be a WolframAlphaActivity, or this cast fails.
		activity = (WolframAlphaActivity) view.getContext();
		itemView = view;
		titleText = view.findViewById(R.id.about_section_1_item_text);
	}

	@Override
	public final void onClick(View view)
	{
		super.onClick(view);
		// The tag is the title AboutSectionItem set while binding; it becomes the title of the
		// page that opens.
		String str = (String) view.getTag();
		int position = c();

		// Map the adapter position to the menu entry shown at it
		if(!WolframAlphaApplication.instance.isSignedIn())
		{
			// Signed out, 0 becomes 1 and any later n becomes n + 2; for example 1 becomes 3,
			// which opens the about URL.
			position += position > 0? 2: 1;
		}
		else if(position == 7 || position == 8)
		{
			// Signed in, only 7 and 8 move up one, to 8 and 9; lower numbers stay as they are.
			position++;
		}

		// Every action except 4 needs the network check to pass; action 4 loads the bundled
		// R.raw.splat_tips resource instead of a URL.
		if(!application.isNetworkAvailable() && position != 4)
		{
			WolframAlphaActivity.showNoNetworkDialog(activity.o(), true, view.getContext());
		}
		else
		{
			var item = this.item;
			var activity = this.activity;
			switch(position)
			{
				case 1:
				{
					activity.showSettingsFragment(false, false);
					break;
				}
				case 3:
				{
					// The previous fragment is passed in and the returned one is stored back, so
					// the item always holds the fragment last used.
					item.webFragment = WolframAlphaActivity.showWebViewFragment(activity, item.webFragment, activity.o(), activity.getString(R.string.about_url), str, 0);
					break;
				}
				case 4:
				{
					item.webFragment = WolframAlphaActivity.showWebViewFragment(activity, item.webFragment, activity.o(), null, str, R.raw.splat_tips);
					break;
				}
				case 5:
				{
					Intent intent = null;
					var application = this.application;
					if(application.isGooglePlayBuild())
					{
						// The store link is the localized prefix followed by this app's package
						// name; which store is used depends on the build flags.
						intent = new Intent("android.intent.action.VIEW", Uri.parse(application.getLocalizedString(activity, R.string.google_play_store_wolframalpha_link) + activity.getPackageName()));
					}
					else if(application.isAmazonBuild)
					{
						intent = new Intent("android.intent.action.VIEW", Uri.parse(application.getLocalizedString(activity, R.string.amazon_store_wolframalpha_link) + activity.getPackageName()));
					}
					// Any exception from startActivity, such as no app handling the link, is
					// logged and the tap ends there.
					try
					{
						activity.startActivity(intent);
					}
					catch(Exception exception)
					{
						Log.e("Example|Labs", "Exception while starting Activity " + exception);
					}
					break;
				}
				case 6:
				{
					item.webFragment = WolframAlphaActivity.showWebViewFragment(activity, item.webFragment, activity.o(), activity.getString(R.string.terms_of_use_url), str, 0);
					break;
				}
				case 7:
				{
					item.webFragment = WolframAlphaActivity.showWebViewFragment(activity, item.webFragment, activity.o(), activity.getString(R.string.privacy_policy_url), str, 0);
					break;
				}
				case 8:
				{
					ThirdPartyInformationFragment fragment = item.thirdPartyFragment;
					o0_2 fragmentManager = activity.o();
					// The action bar title comes from the row's tag and is set before the fragment
					// swap.
					WolframAlphaActivity.setActionBarTitle(str, activity);
					if(fragment == null)
					{
						fragment = new ThirdPartyInformationFragment();
					}
					{
						var application2 = WolframAlphaApplication.instance;
						application2.getClass();
						// The fragment is swapped in only when the current one is not already a
						// ThirdPartyInformationFragment, so repeated taps do not replace it again.
						if(!(WolframAlphaApplication.getCurrentFragment(fragmentManager) instanceof ThirdPartyInformationFragment))
						{
							application2.getClass();
							WolframAlphaActivity.replaceFragment(fragmentManager, fragment, "ThirdPartyInformationFragment");
						}
					}
					// Stores the instance, whether new or reused, so later taps skip creating
					// another.
					item.thirdPartyFragment = fragment;
					break;
				}
				case 9:
				{
					activity.getClass();
					break;
				}
			}
		}
	}
}
