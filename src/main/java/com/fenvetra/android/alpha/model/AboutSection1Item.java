package com.fenvetra.android.alpha.model;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.fragment.ThirdPartyInformationFragment;
import com.fenvetra.android.alpha.fragment.WebViewFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * {@link AboutSection1Item} defines a holder {@link AboutSection1ItemViewHolder}
 * , an ID and a layout resource file.
 * <p>
 *
 *
 * FlexibleAdapter users can create their own items by extending {@link AbstractFlexibleItem}
 * ({@link eu.davidea.flexibleadapter.items.IFlexibleItem}) abstract class and implement the
 * required methods.
 *
 */
public class AboutSection1Item extends AbstractFlexibleItem<AboutSection1Item.AboutSection1ItemViewHolder> {


    private String mId;
    private String mAboutSection1ItemText;
    private ThirdPartyInformationFragment mThirdPartyInformationFragment;
    private WebViewFragment mWebViewFragment;


    /**
     * These are adapter row positions, so the rows must be added in exactly this order at the top
     * of the adapter. Any row inserted above them sends clicks to the wrong handler.
     */
    private static final int POSITION_ABOUT_WOLFRAM_ALPHA = 0;
    private static final int POSITION_TIPS = 1;
    private static final int POSITION_RECOMMEND_GOOGLE_PLAY_STORE = 2;
    private static final int POSITION_RECOMMEND_EMAIL = 3;
    private static final int POSITION_TERMS = 4;
    private static final int POSITION_THIRD_PARTY_INFORMATION = 5;


    public AboutSection1Item(String id, String aboutSection1ItemText) {
        mId = id;
        mAboutSection1ItemText = aboutSection1ItemText;

    }



    @Override
    public boolean equals(Object o) {
        if (o instanceof AboutSection1Item) {
            AboutSection1Item inItem = (AboutSection1Item) o;
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }


    @Override
    public AboutSection1ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AboutSection1ItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AboutSection1ItemViewHolder holder, int position, List list) {

        holder.aboutSection1ItemTextView.setText(mAboutSection1ItemText);
        // The tag carries the row text to onClick, which uses it as the title of the page it
        // opens.
        holder.aboutSection1ItemView.setTag(mAboutSection1ItemText);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.about_section_1_item_view;
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     * Also, each item may handle clicks on the current view, for this reason
     * the implementations of FlexibleViewHolder in your FlexibleAdapter class
     * may contain some logic.
     */
    class AboutSection1ItemViewHolder extends FlexibleViewHolder {

        /**
         * Not static, so the handlers can store the opened fragments in the enclosing item's
         * fields and reuse them on later clicks.
         */
        View aboutSection1ItemView;
        TextView aboutSection1ItemTextView;
        private WolframAlphaActivity mWolframAlphaActivity;
        private WolframAlphaApplication mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();

        AboutSection1ItemViewHolder(View aboutSection1ItemView, FlexibleAdapter adapter) {
            super(aboutSection1ItemView, adapter);
            // Assumes the view was inflated with a WolframAlphaActivity as its context; any other
            // context throws ClassCastException.
            mWolframAlphaActivity = (WolframAlphaActivity) aboutSection1ItemView.getContext();
            this.aboutSection1ItemView = aboutSection1ItemView;
            aboutSection1ItemTextView = aboutSection1ItemView.findViewById(R.id.about_section_1_item_text);

        }



        @Override
        public void onClick(View view) {
            super.onClick(view);
            String aboutSection1ItemText = (String)view.getTag();

            // May be NO_POSITION (-1) while the layout changes. When online this falls to default
            // and nothing happens.
            int rowNumber = getAdapterPosition();

            // Only the tips item can be opened while offline
            if (mWolframAlphaApplication.isOnline() || rowNumber == POSITION_TIPS)
            {
                switch (rowNumber)
                {
                    case POSITION_ABOUT_WOLFRAM_ALPHA:
                        handleAboutWolframAlphaItemClick(aboutSection1ItemText);
                        break;
                    case POSITION_TIPS:
                        handleTipsForGoodResultsItemClick(aboutSection1ItemText);
                        break;
                    case POSITION_RECOMMEND_GOOGLE_PLAY_STORE:
                        handleRecommendOnAppStoresItemClick();
                        break;
                    case POSITION_RECOMMEND_EMAIL:
                        handleRecommendAppByEmailItemClick();
                        break;
                    case POSITION_TERMS:
                        handleTermsOfUseItemClick(aboutSection1ItemText);
                        break;
                    case POSITION_THIRD_PARTY_INFORMATION:
                        handleThirdPartyInformationItemClick(aboutSection1ItemText);
                        break;
                    default:
                        break;
                }

            }
            else
            {
                // handle errors for online check
                WolframAlphaActivity.showServerErrorDialog(mWolframAlphaActivity.getSupportFragmentManager(), true);
            }

        }


        /**
         * If the About item is clicked, show the About page in a WebViewFragment
         */
        private void handleAboutWolframAlphaItemClick(String aboutSection1ItemText)
        {
            // The returned fragment is stored and handed back on the next click of this row.
            mWebViewFragment = WolframAlphaActivity.showWebViewFragment(mWolframAlphaActivity, mWebViewFragment, mWolframAlphaActivity.getSupportFragmentManager(), mWolframAlphaActivity.getString(R.string.about_url), aboutSection1ItemText, 0, null);
        }


        /**
         * If the Tips for Good Results item is clicked, show the bundled tips page in a WebViewFragment
         */
        private void handleTipsForGoodResultsItemClick(String aboutSection1ItemText)
        {
            // The URL is null and the page comes from R.raw.splat_tips. That is why this row alone
            // is allowed offline.
            mWebViewFragment = WolframAlphaActivity.showWebViewFragment(mWolframAlphaActivity, mWebViewFragment, mWolframAlphaActivity.getSupportFragmentManager(), null, aboutSection1ItemText, R.raw.splat_tips, null);
        }


        /**
         *  If the Recommend on App Stores item is clicked, open the app store matching the build
         *  type at the Wolfram Alpha app page.
         */
        private void handleRecommendOnAppStoresItemClick()
        {
            Intent openAppStoreIntent = null;


            // The store is chosen by build type. The first two URLs get the package name appended;
            // the third store's URL is used as is.
            if (mWolframAlphaApplication.isGooglePlayStoreBuildType())
            {
                openAppStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWolframAlphaActivity.getString(R.string.google_play_store_app_url) + mWolframAlphaActivity.getPackageName()));
            }
            else if (mWolframAlphaApplication.isAmazonMarketBuildType())
            {
                openAppStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWolframAlphaActivity.getString(R.string.amazon_app_store_app_url) + mWolframAlphaActivity.getPackageName()));
            }
            else if (mWolframAlphaApplication.isBarnesandNobleMarketBuildType())
            {
                openAppStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWolframAlphaActivity.getString(R.string.barnes_and_noble_app_store_app_url)));
            }

            mWolframAlphaActivity.startActivity(openAppStoreIntent);
        }


        private void handleRecommendAppByEmailItemClick()
        {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI offers only email apps, and no recipient is
            // filled in.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mWolframAlphaActivity.getString(R.string.recommend_wolfram_alpha_email_subject));


            String download = "I'm using the Wolfram|Alpha App for Android right now, and it's great!\n\nCheck it out on ";
            // fromHtml turns the link resources into plain text for the message body.
            String googlePlayText = "Google Play: \n" + mWolframAlphaApplication.fromHtml(mWolframAlphaActivity.getString(R.string.recommend_this_app_email_link_android)) + "\n \nOr ";
            String amazonText = "the Amazon Appstore for Android: \n" + mWolframAlphaApplication.fromHtml(mWolframAlphaActivity.getString(R.string.recommend_this_app_email_link_amazon));
            // The first store build lists both links and the second lists only its own link. Any
            // other build sends only the opening sentence.
            if (mWolframAlphaApplication.isGooglePlayStoreBuildType())
            {
                download += googlePlayText + amazonText;
            }
            else if (mWolframAlphaApplication.isAmazonMarketBuildType())
            {
                download += amazonText;
            }

            emailIntent.putExtra(Intent.EXTRA_TEXT, download);

            // If no app can handle the intent, the click does nothing; startActivity would
            // otherwise throw ActivityNotFoundException.
            if (mWolframAlphaApplication.isActivityAvailableToHandleIntent(emailIntent))
            {
                mWolframAlphaActivity.startActivity(emailIntent);
            }
        }

        /**
         * If Terms of Use item is clicked, show the Terms of Use URL.
         */
        private void handleTermsOfUseItemClick(String aboutSection1ItemText)
        {
            mWebViewFragment = WolframAlphaActivity.showWebViewFragment(mWolframAlphaActivity, mWebViewFragment, mWolframAlphaActivity.getSupportFragmentManager(), mWolframAlphaActivity.getString(R.string.terms_of_use_url), aboutSection1ItemText, 0, null);
        }


        /**
         * If Third Party Information item is clicked, show the third party information fragment.
         */
        private void handleThirdPartyInformationItemClick(String aboutSection1ItemText)
        {
            mThirdPartyInformationFragment = WolframAlphaActivity.showThirdPartyInformationFragment(mWolframAlphaActivity, mThirdPartyInformationFragment, mWolframAlphaActivity.getSupportFragmentManager(), aboutSection1ItemText);
        }




    }
}
