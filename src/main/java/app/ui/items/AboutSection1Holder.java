/*
 * Handles taps on About menu rows by first turning the adapter position into a menu number that no
 * longer depends on the build, then opening settings, a web page, the bundled tips page, the
 * third-party information screen or a store listing. Fragments it opens are stored back on the
 * owning AboutSection1Item so later taps reuse them. Without a network connection only menu number
 * 4 opens; any other tap shows the no-connection dialog.
 */
package app.ui.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.ThirdPartyInformationFragment;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class AboutSection1Holder extends FlexibleViewHolder {
	
	public final WolframAlphaApplication application;
	public final WolframAlphaActivity activity;
	public final AboutSection1Item item;
	public final View itemView;
	public final TextView text;
	
	public AboutSection1Holder(final AboutSection1Item item, final View view, final eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
		super(view, adapter, false);
		
		application = WolframAlphaApplication.instance;
		this.item = item;
		// The view's context must be a WolframAlphaActivity, or this cast throws
		// ClassCastException.
		activity = (WolframAlphaActivity) view.getContext();
		itemView = view;
		text = (TextView) view.findViewById(R.id.about_section_1_item_text);
	}

	@Override
	public final void onClick(final View view) {
		super.onClick(view);
		final String itemTag = (String) view.getTag();		
		int position = getPosition();
		
		// Map the adapter position to the menu entry; the list differs by build.
		if (!WolframAlphaApplication.instance.isProBuildPackage()) {
			// In a non-pro build, position 0 becomes 1 and position 1 becomes 3, so menu number 2
			// never occurs there.
			if (position > 0) {
				position += 2;
			}
			else {
				position += 1;
			}
		}
		else {
			// In a pro build only positions 7 and 8 shift, to 8 and 9; numbers with no case below,
			// such as 2 or 9, pass through the switch with no action.
			if (position == 7 || position == 8) {
				position += 1;
			}
		}
		
		final WolframAlphaApplication application = this.application;
		final boolean isNetworkAvailable = application.isNetworkAvailable();
		final WolframAlphaActivity activity = this.activity;
		
		// Menu number 4 loads splat_tips from a raw resource instead of a URL, which is why it
		// alone is allowed offline.
		if (isNetworkAvailable || position == 4) {
			final AboutSection1Item item = this.item;
			
			switch (position) {				
				case 1: {
					activity.openSettings(false, false);
					break;
				}
				case 3: {
					// showWebFragment returns the fragment it shows; keeping it in
					// item.infoFragment means the next tap passes it back in. itemTag is the row
					// title that AboutSection1Item.bindViewHolder set as the view's tag.
					item.infoFragment = WolframAlphaActivity.showWebFragment(activity, item.infoFragment, activity.getSupportFragmentManager(), activity.getString(R.string.about_url), itemTag, 0);
					break;
				}
				case 4: {
					item.infoFragment = WolframAlphaActivity.showWebFragment(activity, item.infoFragment, activity.getSupportFragmentManager(), null, itemTag, R.raw.splat_tips);
					break;
				}
				case 6: {
					item.infoFragment = WolframAlphaActivity.showWebFragment(activity, item.infoFragment, activity.getSupportFragmentManager(), activity.getString(R.string.terms_of_use_url), itemTag, 0);
					break;
				}
				case 7: {
					item.infoFragment = WolframAlphaActivity.showWebFragment(activity, item.infoFragment, activity.getSupportFragmentManager(), activity.getString(R.string.privacy_policy_url), itemTag, 0);
					break;
				}
				case 8: {					
					final ThirdPartyInformationFragment fragment = item.thirdPartyFragment;
					final FragmentManager fragmentManager = activity.getSupportFragmentManager();
					
					WolframAlphaActivity.setActionBarTitle(itemTag, activity);
					
					// The fragment cached on the item is reused and is added only when the top
					// fragment is not already a ThirdPartyInformationFragment, so repeated taps
					// don't stack copies.
					final ThirdPartyInformationFragment param = fragment == null ? new ThirdPartyInformationFragment() : fragment;
					
					if (!(WolframAlphaApplication.getTopFragment(fragmentManager) instanceof ThirdPartyInformationFragment)) {
						WolframAlphaActivity.addFragment(fragmentManager, param, "ThirdPartyInformationFragment");
					}
					
					item.thirdPartyFragment = param;
					break;
				}
				case 5: {
					Intent intent;
					
					// The listing link is the store URL prefix followed by this package name; the
					// catch below logs any exception from starting the activity rather than
					// letting the tap fail.
					if (application.isGooglePlayBuild()) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(application.getStringRes(activity, R.string.google_play_store_wolframalpha_link) + activity.getPackageName()));
					}
					else if (application.isAmazonAppStoreBuild) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(application.getStringRes(activity, R.string.amazon_store_wolframalpha_link) + activity.getPackageName()));
					}
					else {
						intent = null;
					}
					
					try {
						activity.startActivity(intent);
					}
					catch (final Exception e) {
						Log.e("Wolfram|Alpha", "Exception while starting Activity " + e);
					}
					
					break;
				}
			}
		}
		else {
			final FragmentManager fragmentManager = activity.getSupportFragmentManager();
			final Context context = view.getContext();
			
			WolframAlphaActivity.showNoConnectionDialog(fragmentManager, true, context);
		}
	}
}
