/*
 * Builds the About screen as one RecyclerView list. onCreateView wraps the inflated RecyclerView
 * in a binding. onViewCreated takes the title from saved state on recreation, otherwise from the
 * activity, and either hands it to the activity's showFragmentForTitle or calls populateItems.
 * populateItems fills a FlexibleAdapter with button rows, a location row, a version row and a
 * footer, taking all text from the application object. The saved title makes a recreated fragment
 * repeat the same choice.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.data.CompleteProData;

import databinding.AboutBinding;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import app.ui.items.AboutFooterItem;
import app.ui.items.AboutSection1Item;
import app.ui.items.AboutSection2Item;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This fragment shows About.
 */
public class AboutFragment extends BaseWolframFragment {

	public final WolframAlphaApplication app = WolframAlphaApplication.instance;
	/**
	 * Always true, so onResume always restores the window flags, hides the keyboard and schedules the
	 * runnable.
	 */
	public final boolean restoresWindow = true;
	/**
	 * Decides in onViewCreated whether this fragment fills its own list or hands control to
	 * another screen.
	 */
	public String title;
	public WolframAlphaActivity activity;
	public ArrayList items;
	public FlexibleAdapter flexibleAdapter;
	/**
	 * Valid only between onCreateView, which creates it, and onDestroyView.
	 */
	public AboutBinding binding;

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Saves the activity title so onViewCreated can restore it after recreation instead of reading the
		// then-current title.
		if (activity != null && activity.getTitle() != null) {
			String tempTitle = this.activity.getTitle().toString();
			outState.putString("title", tempTitle);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (restoresWindow) {
			activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			//set keyboard state to hidden
			WolframAlphaApplication.hideKeyboard(activity, null);
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Drops the binding with the view; populateItems needs it set again by onCreateView.
		binding = null;
	}

	@Override
	public final void onViewCreated(View view,
					   Bundle savedInstanceState) {
		activity = (WolframAlphaActivity) getActivity();
		if (activity != null) {
			activity.resetToolbar();
		}


		// Check if saved title is available (so we don't reset the value
		// of title).
		if (savedInstanceState != null) {
			// Saved state without a title keeps the current value, which is null on a fresh
			// instance, so showFragmentForTitle then receives null.
			if (savedInstanceState.containsKey("title")) {
				title = savedInstanceState.getString("title");
			}
		} else {
			title = activity.getTitle().toString();
		}

		String accountLabel = app.getStringRes(activity,
			R.string.account);
		// The list is filled only for a title equal to the About or the Account label; a null or
		// any other title goes to the activity.
		if (title == null || !(title.equals(app.getStringRes(activity,
			R.string.about)) || title.equals(accountLabel))) {
			activity.showFragmentForTitle(title);
		} else {
			populateItems();
		}

	}

	/**
	 * Needs binding to be set, so it runs after onCreateView, and it does nothing without an
	 * activity. Rows come out as the button rows with ids from ABOUT_SECTION_1_ITEM_0 upward, then
	 * the location row, then the version row, then the footer.
	 */
	@SuppressWarnings("serial")
	public final void populateItems() {
		if (activity != null) {
			binding.recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(
				activity));
			binding.recyclerView.setHasFixedSize(true); //Size of RV will not change

			items = new ArrayList();

			// Stays empty on builds that are neither Google Play nor Amazon, and is still added as
			// a button with an empty label.
			String recommendThisApp = "";
			if (app.isGooglePlayBuild()) {
				recommendThisApp = app.getStringRes(activity,
					R.string.recommend_this_app_googleplay);
			} else if (app.isAmazonAppStoreBuild) {
				recommendThisApp = app.getStringRes(activity,
					R.string.recommend_this_app_amazonmarket);
			}
			final String finalRecommendThisAppString = recommendThisApp;
			// The initializer adds labels in display order, which is why the recommend text was
			// first copied to a final local. A non-pro build gets seven labels, with privacy
			// policy sixth; a pro build gets six, or seven when OAuth results exist.
			ArrayList<String> buttonKeys = new ArrayList<String>() {
				private static final long serialVersionUID = 374251518251695249L;

				{
					add(app.getStringRes(activity, R.string.settings));
					add(app.getStringRes(activity, R.string.about_wa_label));
					add(app.getStringRes(activity, R.string.tips_for_good_results_label));
					add(finalRecommendThisAppString);
					add(app.getStringRes(activity,
						R.string.terms_of_use_label));
					if (!app.isProBuildPackage())
						add(app.getStringRes(activity, R.string.privacy_policy));
					add(app.getStringRes(activity, R.string.third_party_information));
					if (app.isProBuildPackage()) {
						final CompleteProData proData = app.proData;
						if (proData != null && !proData.getOauthResults().isEmpty()) {
							add(app.getStringRes(activity, R.string.delete_wolfram_account));
						}
					}
				}
			};

			// Ids follow list position, so with seven labels they run from ABOUT_SECTION_1_ITEM_0
			// to ABOUT_SECTION_1_ITEM_6, and dropping a label shifts every later id.
			for (int i = 0; i < buttonKeys.size(); i++) {
				items.add(new AboutSection1Item("ABOUT_SECTION_1_ITEM_" + i, buttonKeys.get(i)));
			}

			String locationText;

			// A disabled location wins over a missing fix, so the disabled label shows even when a
			// last known location exists.
			Location location = app.getLastKnownLocation();
			if (!app.locationHelper.isLocationEnabled()) {
				locationText = app.getStringRes(activity,
					R.string.location_disabled_label);
			} else if (location == null) {
				locationText = app.getStringRes(activity,
					R.string.location_unavailable_label);
			} else {
				String longText = app.getStringRes(
					activity, R.string.longitude_label);
				String latText = app.getStringRes(activity,
					R.string.latitude_label);
				// Keeps at least one integer digit and exactly three decimals. For example,
				// provider gps at latitude 40.1 and longitude -88.2 gives (gps), two spaces, the
				// latitude label, 40.100, three spaces, the longitude label and -88.200.
				DecimalFormat locFormat = new DecimalFormat("#0.000");
				String longit = locFormat.format(location.getLongitude());
				String latit = locFormat.format(location.getLatitude());
				String provider = location.getProvider();
				locationText = "(" + provider + ")" + "  " + latText + " "
					+ latit + "   " + longText + " " + longit;
			}

			String locationValue = app.getStringRes(activity,
				R.string.applocation_label);
			items.add(new AboutSection2Item("ABOUT_SECTION_2_ITEM_1", locationValue,
				locationText));

			String version;
			version = app.getAppVersionName();
			String versionKey = app.getStringRes(activity,
				R.string.appversion_label);
			// Shown after the location row although its id ends in 0, because rows appear in
			// insertion order.
			items.add(new AboutSection2Item("ABOUT_SECTION_2_ITEM_0", versionKey, version));

			flexibleAdapter = new FlexibleAdapter(items);
			flexibleAdapter.addListener(new AdapterListener(0));
			binding.recyclerView.setAdapter(flexibleAdapter);
			flexibleAdapter.notifyDataSetChanged();

			// add the footer as a scrollable footer unless it is already there
			FlexibleAdapter adapter = flexibleAdapter;
			AboutFooterItem aboutFooterItem = new AboutFooterItem();
			List scrollableFooters = adapter.getScrollableFooters();
			// contains compares using AboutFooterItem's equals, so an equal footer already on this
			// adapter is not added a second time.
			if (!scrollableFooters.contains(aboutFooterItem)) {
				adapter.addScrollableFooter(aboutFooterItem);
			}

		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout root must be the RecyclerView itself, because it is cast and passed as both
		// AboutBinding arguments; a null inflation result throws a NullPointerException labelled
		// rootView.
		View view = inflater.inflate(R.layout.frag_about_recycler_view, container, false);
		if (view == null) {
			throw new NullPointerException("rootView");
		} else {
			RecyclerView recyclerView = (RecyclerView) view;
			binding = new AboutBinding(recyclerView, recyclerView);
			return recyclerView;
		}
	}

}
