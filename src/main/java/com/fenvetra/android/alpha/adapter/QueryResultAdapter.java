/*
 * Builds and caches the cards of a query result list. It turns one result object into a fixed
 * sequence of list items: a query input slot, warning, splat, did-you-mean, assumption, formula
 * and banner cards, then one card per pod, then recalculate, generalization, timed-out and
 * related-query cards and a footer. setQueryResult sets visibility flags and sizes mViews. getView
 * works out from those flags which card belongs at a position, builds it once and stores it in
 * mViews. The append and swap methods are called later with asynchronous results, and they reshape
 * mPods, mViews and mPodHashCodes together so that positions stay aligned.
 */
package com.fenvetra.android.alpha.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAFutureTopic;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WAReinterpretWarning;
import com.fenvetra.alpha.WARelatedExample;
import com.fenvetra.alpha.WARelatedQuery;
import com.fenvetra.alpha.WASourceInfo;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WAWarning;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.fragment.AssumptionsFragment;
import com.fenvetra.android.alpha.fragment.WolframAlphaFragment;
import com.fenvetra.android.alpha.view.AssumptionsView;
import com.fenvetra.android.alpha.view.FlowLayout;
import com.fenvetra.android.alpha.view.PodView;
import com.fenvetra.android.alpha.view.SubpodView;
import com.fenvetra.android.alpha.view.WeatherBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Populates the ListView of results from a query
 */

public class QueryResultAdapter extends BaseAdapter {

    /**
     * Total list positions reported to the ListView, and the length mViews is allocated with;
     * appendPods, mergeRecalculateResultXML and appendGeneralizationPods adjust it as results
     * arrive.
     */
    private int mNumItems;
    /**
     * True when the query neither succeeded nor errored, which switches both item counting and
     * getView to the splat layout instead of pods.
     */
    private boolean mIsSplat;
    private boolean mHasQueryInputView;
    private boolean mHasDataTypesinSplatView;
    private WAQueryResult mWAQueryResult;
    private WAPod[] mWAPods;
    private WABanner mWABanners[];
    /**
     * Hash code of the pod each cached pod view was built from, indexed by pod index; a mismatch
     * in showPodViews forces that card to be rebuilt.
     */
    private int[] mPodHashCodes;
    /**
     * Cache of built views, one slot per list position; a null slot is built lazily on the next
     * getView for that position.
     */
    private View[] mViews;
    private boolean mHasWeatherBannerView;
    private boolean mHasWarningsView;
    private boolean mHasDidYouMeanView;
    private boolean mHasFeedbackRecommendView;
    private boolean mHasCopyrightView;
    private boolean mHasLanguageMsgView;
    private boolean mHasExampleSplatView;
    private boolean mHasFooterView;
    private boolean mHasAssumptionsView;
    private boolean mHasFormulaView;
    private boolean mHasRecalculateView;
    private boolean mHasGeneralizationView;
    private boolean mHasGeneralizationComputationView;
    /**
     * Becomes true once generalization pods have arrived, or immediately on restore; only then
     * does getView show the generalization card and positionToPodIndex skip its slot.
     */
    private boolean mIsComputationGeneralizationDone = false;
    private boolean mHasRelatedQueriesView;
    private boolean mHasSourceInformationView;
    private boolean mHasRelatedLinksView;
    private boolean mHasRelatedExamplesView;
    private boolean mHasComputationView;
    /**
     * The next four positions are recorded when the placeholder cards are first built, so that
     * later results can be written into the same slots; 0 means not yet placed.
     */
    private int mRecalculateViewPosition;
    private int mComputationViewPosition;
    private int mGeneralizationViewPosition;
    private int mRelatedQueriesViewPosition;
    private TextView mPoweredByWolframAlphaView;
    /**
     * Upper bound on related-query rows; getRelatedQueriesView shows min(4, available), so 6
     * queries give 4 rows.
     */
    private int mNoOfRelatedQueriesToDisplay = 4;
    /**
     * Set when a saved result is being shown again; it suppresses the spinners that wait for new
     * computations and shows stored related queries directly.
     */
    private boolean mIsRestore;
    private LayoutInflater mLayoutInflater;
    private WolframAlphaFragment mWolframAlphaFragment;
    private WolframAlphaApplication mWolframAlphaApplication;

    /**
     * Static, so the slot recorded here is shared by every adapter instance; swapBanner clears the
     * cached view at this slot.
     */
    private static int weatherBannerPosition;

    /**
     * setQueryResult(null) at the end initialises every flag and allocates mViews, so getCount and
     * getView are usable before any result arrives.
     */
    public QueryResultAdapter(WolframAlphaFragment wolframAlphaFragment) {
        mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
        mWolframAlphaFragment = wolframAlphaFragment;
        mLayoutInflater = LayoutInflater.from(mWolframAlphaFragment.getActivity());
        setQueryResult(null);
    }

    /**
     * This method makes sure that the margins are applied properly for each card layout view.
     *
     * @param layoutResourceId - Based on this layout resource id, we are going to wrap it up into
     *                         the card layout with correct margins.
     */
    public static View wrapViewInCardLayout(int layoutResourceId, Context context) {
        // Returns null when no context is given; otherwise the returned root is the common card
        // layout with the requested layout inflated inside its CardView, styled per layout id.
        View view = null;
        if (context != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.common_card_view, null);
            CardView cardView = ((CardView) view.findViewById(R.id.common_card_view));
            View upperBoundaryView = view.findViewById(R.id.common_card_view_upper_boundary);
            View lowerBoundaryView = view.findViewById(R.id.common_card_view_lower_boundary);
            LinearLayout.LayoutParams upperBoundaryViewLLP = (LinearLayout.LayoutParams) upperBoundaryView.getLayoutParams();
            LinearLayout.LayoutParams lowerBoundaryViewLLP = (LinearLayout.LayoutParams) lowerBoundaryView.getLayoutParams();
            boolean isDifferentBackgroundColor = false;
            // Each layout gets its own content padding and background; the cases that set
            // isDifferentBackgroundColor also get the tinted boundary strips below.
            switch (layoutResourceId) {
                case R.layout.formula_view:
                    cardView.setContentPadding(0, 0, 0, 0);
                    isDifferentBackgroundColor = true;
                    cardView.setBackground(ContextCompat.getDrawable(context, R.drawable.formula_view_background_selector));
                    break;
                case R.layout.warnings_view:
                case R.layout.warning_reinterpret_view:
                    cardView.setContentPadding(0, 0, 0, 0);
                    isDifferentBackgroundColor = true;
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.warning_reinterpret_view_backgroundColor));
                    break;
                case R.layout.timedout_view:
                    cardView.setContentPadding(0, 0, 0, 0);
                    isDifferentBackgroundColor = true;
                    cardView.setBackground(ContextCompat.getDrawable(context, R.drawable.timed_out_view_background_selector));
                    break;
                case R.layout.timed_out_noresults:
                    cardView.setContentPadding(0, 0, 0, 0);
                    isDifferentBackgroundColor = true;
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.splat_view_backgroundColor));
                    break;
                // Recalculate cards keep the card's default padding and background; only their
                // spinner is tinted further down.
                case R.layout.recalculate_view:
                    break;
                case R.layout.generalization_view:
                    cardView.setContentPadding(0,
                            (int) context.getResources().getDimension(R.dimen.generalization_card_view_paddingTopBottom),
                            0,
                            (int) context.getResources().getDimension(R.dimen.generalization_card_view_paddingTopBottom));
                    upperBoundaryViewLLP.topMargin = (int) context.getResources().getDimension(R.dimen.generalization_card_view_layout_marginTop);
                    lowerBoundaryViewLLP.bottomMargin = (int) context.getResources().getDimension(R.dimen.generalization_card_view_layout_marginBottom);
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.generalization_card_view_backgroundColor));
                    break;
                case R.layout.related_queries_view:
                    cardView.setContentPadding(0, 0, 0, 0);
                    break;
                // Pods keep top and bottom padding of pod_paddingTop and get the pod boundary
                // color instead of the shared boundary tint.
                case R.layout.pod:
                    cardView.setContentPadding(0,
                            (int) context.getResources().getDimension(R.dimen.pod_paddingTop),
                            0,
                            (int) context.getResources().getDimension(R.dimen.pod_paddingTop));
                    upperBoundaryView.setBackgroundColor(ContextCompat.getColor(context, R.color.pod_card_view_boundary_color));
                    lowerBoundaryView.setBackgroundColor(ContextCompat.getColor(context, R.color.pod_card_view_boundary_color));
                    break;
                case R.layout.splat_view:
                case R.layout.didyoumean_view:
                case R.layout.futuretopic_view:
                case R.layout.assumptions_view:
                    cardView.setContentPadding(0, 0, 0, 0);
                    isDifferentBackgroundColor = true;
                    break;
            }

            // Of the tinted cards, only did-you-mean and future-topic cards switch to the app
            // background; every tinted card gets the assumption boundary color on both strips.
            if (isDifferentBackgroundColor) {
                switch (layoutResourceId) {
                    case R.layout.didyoumean_view:
                    case R.layout.futuretopic_view:
                        cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.app_backgroundColor));
                        break;
                }
                upperBoundaryView.setBackgroundColor(ContextCompat.getColor(context, R.color.assumptions_view_boundaryColor));
                lowerBoundaryView.setBackgroundColor(ContextCompat.getColor(context, R.color.assumptions_view_boundaryColor));
            }

            View layoutView;
            // Inflating against cardView with attachToRoot false gives layoutView layout params
            // from the card, which the footer branch below needs when it sets a fixed height.
            layoutView = layoutInflater.inflate(layoutResourceId, cardView, false);
            if (layoutResourceId == R.layout.recalculate_view) {
                ProgressBar progressBar = layoutView.findViewById(R.id.recalculate_progress_spinner_view);
                // MULTIPLY tints the indeterminate spinner drawable with the recalculate spinner
                // color.
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.recalculate_pod_spinner_color), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else if (layoutResourceId == R.layout.results_footer_text) {
                // The footer text card has no padding and no bottom margin under its lower strip,
                // and a fixed height from results_footer_text_button_layoutHeight.
                cardView.setContentPadding(0, 0, 0, 0);
                upperBoundaryView.setBackgroundColor(ContextCompat.getColor(context, R.color.results_footer_text_boundaryColor));
                lowerBoundaryView.setBackgroundColor(ContextCompat.getColor(context, R.color.results_footer_text_boundaryColor));
                lowerBoundaryViewLLP.bottomMargin = 0;
                layoutView.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.results_footer_text_button_layoutHeight);
            }
            cardView.addView(layoutView);
        }
        return view;
    }

    /**
     * Synchronized like the other state-changing methods, so readers never see a result from the
     * middle of a swap or append.
     */
    public synchronized WAQueryResult getQueryResult() {
        return mWAQueryResult;
    }

    /**
     * A fresh result, not a restored one, so recalculate, generalization and related-query
     * spinners may be shown.
     */
    public synchronized void setQueryResult(WAQueryResult waQueryResult) {
        setQueryResult(waQueryResult, false);
    }

    /**
     * Recomputes every flag and reallocates mViews for the new result; the only view kept is the
     * query input view at slot 0.
     */
    public synchronized void setQueryResult(WAQueryResult waQueryResult, boolean restore) {
        mWAQueryResult = waQueryResult;
        mIsRestore = restore;
        // Slot 0 is read before calculateNumberOfItems replaces mViews, so the input view survives
        // a new query; on the first call mNumItems is 0 and nothing is saved.
        View queryInputView = (mNumItems > 0) ? mViews[0] : null;
        int numberOfPods;
        if (waQueryResult != null) {
            numberOfPods = setParametersForWAQueryResultNotNull();
        } else {
            numberOfPods = setParametersForWAQueryResultNull();
        }
        calculateNumberOfItems(numberOfPods);
        // The saved input view is put back only while an input slot exists, so in SDK mode slot 0
        // is left for other cards.
        if (mHasQueryInputView) {
            mViews[0] = queryInputView;
        }
    }

    /**
     * This method does the assigning of parameters based on the waQueryResult.
     *
     * @return - the number of pods available.
     */
    private int setParametersForWAQueryResultNotNull() {
        // The query input slot exists only when the app is not used as an SDK project.
        mHasQueryInputView = !mWolframAlphaApplication.isUsedAsSdkProject();
        mIsSplat = (!mWAQueryResult.isSuccess() && !mWAQueryResult.isError());
        // Data types count only when the first entry is non-empty, so an array holding just ""
        // does not add a data-types section.
        mHasDataTypesinSplatView = mIsSplat && mWAQueryResult.getDataTypes().length > 0 && !mWAQueryResult.getDataTypes()[0].equals("");
        mHasExampleSplatView = mIsSplat && mWAQueryResult.getExamplePage() != null;
        mWAPods = mWAQueryResult.getPods();
        mWABanners = mWAQueryResult.getBanners();
        // The banner card needs at least one banner and the hide-weather-banner option turned off.
        mHasWeatherBannerView = mWABanners != null && mWAQueryResult.getBanners().length > 0 && !mWolframAlphaApplication.isWAQueryOptionHideWeatherBannerKey();
        weatherBannerPosition = 0;
        mHasFormulaView = false;
        mHasAssumptionsView = false;
        String assumptionType;
        int assumptionTypeCode;
        // Each assumption counts either toward the formula card (formula type codes and "Diagram")
        // or toward the assumptions card, so one result can show both.
        for (WAAssumption waAssumption : mWAQueryResult.getAssumptions()) {
            assumptionType = waAssumption.getType();
            assumptionTypeCode = AssumptionsFragment.assumptionTypeToTypeCode(assumptionType);
            boolean isFormulaAssumption = AssumptionsFragment.isFormulaAssumption(assumptionTypeCode);
            if (isFormulaAssumption || waAssumption.getType().equals("Diagram")) {
                mHasFormulaView = true;
            } else {
                mHasAssumptionsView = true;
            }
        }
        // Both assumption flags are then cleared if the user's query options hide that card.
        mHasFormulaView = mHasFormulaView && !mWolframAlphaApplication.isWAQueryOptionHideFormulasKey();
        mHasAssumptionsView = mHasAssumptionsView && !mWolframAlphaApplication.isWAQueryOptionHideAssumptionsKey();

        // Check for reinterpretation warnings.
        WAWarning[] waWarnings = mWAQueryResult.getWarnings();
        int numWarnings = waWarnings.length;
        for (int i = 0; i < numWarnings; i++) {
            if (waWarnings[i].getType().equals("reinterpret")) {
                break;
            }
        }
        mHasWarningsView = (mWAQueryResult.getWarnings().length > 0) && !mWolframAlphaApplication.isWAQueryOptionHideWarningsKey();

        int mPodsCount = mWAPods.length;
        mHasFooterView = (mIsSplat || mPodsCount >= 0);
        mPodHashCodes = new int[mPodsCount];
        mHasDidYouMeanView = mIsSplat && mWAQueryResult.getDidYouMeans().length > 0;
        mHasRelatedExamplesView = mIsSplat && mWAQueryResult.getRelatedExamples().length > 0;
        // A language message needs at least two entries, English at index 0 and the foreign text
        // at index 1, as getViewForSplatForNoDataTypes reads them.
        mHasLanguageMsgView = mWAQueryResult.getLanguageMessage().length > 1;
        // The recalculate spinner is only for live queries with a non-empty recalculate URL; a
        // restored result already holds the recalculated pods.
        mHasRecalculateView = mWolframAlphaApplication.isRecalculate() && mWAQueryResult.getRecalculateURL().length() > 0 && !mIsRestore;
        mRecalculateViewPosition = 0;
        mHasGeneralizationView = !mWolframAlphaApplication.isUsedAsSdkProject() && mWAQueryResult.getGeneralization() != null && mWAQueryResult.getGeneralization().getDescription() != null;
        // The spinner waiting for generalization pods is skipped on restore, and
        // mIsComputationGeneralizationDone is set to mIsRestore so a restored generalization card
        // shows at its saved position.
        mHasGeneralizationComputationView = mHasGeneralizationView && !mIsRestore;
        mGeneralizationViewPosition = mWAQueryResult.getGeneralizationViewPosition();
        mIsComputationGeneralizationDone = mIsRestore;
        mHasComputationView = mWAQueryResult.getComputationView() && !mWolframAlphaApplication.isWAQueryOptionHideComputationTimedKey();
        mComputationViewPosition = 0;
        // Live queries expect related queries when the result has a URL for them; restored ones
        // reuse the flag that appendRelatedQueries stored in the application.
        if (!mIsRestore) {
            mHasRelatedQueriesView = (mWAQueryResult.getRelatedQueriesURL().length() > 0);
        } else {
            mHasRelatedQueriesView = mWolframAlphaApplication.getRelatedQueriesView();
        }
        mHasRelatedQueriesView = mHasRelatedQueriesView && !mWolframAlphaApplication.isWAQueryOptionHideRelatedQueriesKey();
        mRelatedQueriesViewPosition = 0;
        mHasSourceInformationView = !mWolframAlphaApplication.isWAQueryOptionHideSourceInformationKey();
        mHasRelatedLinksView = !mWolframAlphaApplication.isWAQueryOptionHideRelatedLinksKey();
        mHasCopyrightView = !mWolframAlphaApplication.isWAQueryOptionHideCopyrightKey();
        mHasFeedbackRecommendView = !mWolframAlphaApplication.isWAQueryOptionHideFeedbackAndRecommendKey();
        // The pod count feeds calculateNumberOfItems and sizes mPodHashCodes, whose entries all
        // start at 0.
        return mPodsCount;
    }

    /**
     * Reset used for a null result: every card flag is cleared, so calculateNumberOfItems counts
     * at most the query input slot.
     */
    private int setParametersForWAQueryResultNull() {
        mHasQueryInputView = !mWolframAlphaApplication.isUsedAsSdkProject();
        mIsSplat = false;
        mHasDataTypesinSplatView = false;
        mWAPods = null;
        mPodHashCodes = null;
        mHasWeatherBannerView = false;
        weatherBannerPosition = 0;
        mHasWarningsView = false;
        mHasFormulaView = false;
        mHasExampleSplatView = false;
        mHasAssumptionsView = false;
        mHasFooterView = false;
        mHasDidYouMeanView = false;
        mHasRelatedExamplesView = false;
        mHasLanguageMsgView = false;
        mHasRecalculateView = false;
        mRecalculateViewPosition = 0;
        mHasGeneralizationView = false;
        mHasGeneralizationComputationView = false;
        mGeneralizationViewPosition = 0;
        mHasComputationView = false;
        mComputationViewPosition = 0;
        mHasRelatedQueriesView = false;
        mRelatedQueriesViewPosition = 0;
        mHasSourceInformationView = false;
        mHasRelatedLinksView = false;
        mHasCopyrightView = false;
        mHasFeedbackRecommendView = false;
        return 0;
    }

    /**
     * Adds one item per enabled card; splat layouts count the splat view as the leading 1 and no
     * pods, while normal layouts add mPodsCount, formula and related-query cards.
     */
    private void calculateNumberOfItems(int mPodsCount) {
        boolean isPreLollipopOrJellyBean = false;
        if (mIsSplat) {
            mNumItems = 1 + (mHasQueryInputView ? 1 : 0) + (mHasWeatherBannerView ? 1 : 0) + (mHasWarningsView ? 1 : 0) + (mHasDidYouMeanView ? 1 : 0) + (mHasAssumptionsView ? 1 : 0) + (mHasRelatedExamplesView ? 1 : 0) + (mHasFooterView ? 1 : 0) + (mHasRecalculateView ? 1 : 0) + ((mHasGeneralizationView || mHasGeneralizationComputationView) ? 1 : 0) + (mHasComputationView ? 1 : 0);
        } else {
            isPreLollipopOrJellyBean = true;
            // Example: input slot, warnings, 5 pods, footer, recalculate and related queries give
            // 1+1+5+1+1+1 = 10 items.
            mNumItems = (mHasQueryInputView ? 1 : 0) + (mHasWeatherBannerView ? 1 : 0) + (mHasWarningsView ? 1 : 0) + (mHasAssumptionsView ? 1 : 0) + (mHasFormulaView ? 1 : 0) + mPodsCount + (mHasFooterView ? 1 : 0) + (mHasRecalculateView ? 1 : 0) + ((mHasGeneralizationView || mHasGeneralizationComputationView) ? 1 : 0) + (mHasComputationView ? 1 : 0) + (mHasRelatedQueriesView ? 1 : 0);
        }
        // isPreLollipopOrJellyBean is true exactly for non-splat results, so the fragment gets
        // true only for a normal result with no banner, warning, assumption or formula card under
        // the input.
        mWolframAlphaFragment.setQueryInputViewBottomMargin(isPreLollipopOrJellyBean && !mHasWeatherBannerView && !mHasWarningsView && !mHasAssumptionsView && !mHasFormulaView);
        // A new, empty cache; every view except slot 0 (restored by setQueryResult) is built again
        // lazily.
        mViews = new View[mNumItems];
    }

    /**
     * Fades the old views out on a new query
     */
    public void fadeOldResultsView(Animation animation) {
        // Starts at 1 so the query input card at slot 0 keeps showing while the old result fades.
        for (int i = 1; i < mViews.length; i++) {
            if (mViews[i] != null)
                mViews[i].startAnimation(animation);
        }
    }

    /**
     * Unsynchronized read of the count set by the synchronized methods.
     */
    public int getCount() {
        return mNumItems;
    }

    /**
     * Returns the pod for list positions that map into mWAPods and null for header or trailing
     * cards.
     */
    public synchronized Object getItem(int position) {
        position = positionToPodIndex(position);
        return (position >= 0 && position < mWAPods.length) ? mWAPods[position] : null;
    }

    /**
     * Ids equal positions, which is why hasStableIds can report true while the cards at a position
     * may change.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * -1 is the ListView's ignore type, so views are not recycled through convertView; getView
     * relies on its own mViews cache and ignores the view argument.
     */
    public int getItemViewType(int position) {
        return -1;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Chooses one card for the position by testing the header cards in a fixed order; the first
     * that matches wins, and everything else falls through to pods and trailing cards.
     */
    public synchronized View getView(int position, View view, ViewGroup parent) {
        setPoweredByWolframAlphaView();
        View existingView = null;
        // Positions past the end of mViews get no cached view and are built fresh.
        if ((mViews.length != 0) && (position < mViews.length)) {
            existingView = mViews[position];
        }

        boolean showQueryInputView = !mWolframAlphaApplication.isUsedAsSdkProject() && (position == 0);
        boolean showWarningsView = mHasWarningsView && ((position == 0) || (position == 1 && mHasQueryInputView));
        // The splat card takes the first slot not used by the input and warning cards: 0, 1 or 2.
        // Example: with both present it sits at 2.
        boolean showSplatView = (mIsSplat) && ((position == 0) || (position == 1 && (mHasQueryInputView || mHasWarningsView))
                || (position == 2 && (mHasQueryInputView && mHasWarningsView)));
        // Did-you-mean sits one slot after the splat; both go to showSplatView, where
        // getViewForSplat turns the position into the right section.
        boolean showDidYouMeanView = (mHasDidYouMeanView) && ((position == 1)
                || (position == 2 && (mHasQueryInputView || mHasWarningsView))
                || (position == 3 && (mHasQueryInputView && mHasWarningsView)));
        // Assumptions follow whichever of input, warnings, splat and did-you-mean exist, so each
        // clause lists the combinations that fill the slots before it.
        boolean showAssumptionsView = mHasAssumptionsView && (
                (position == 0)
                        || (position == 1 && (mHasQueryInputView || mHasWarningsView || mIsSplat))
                        || (position == 2 && ((mHasQueryInputView && mHasWarningsView) || (mHasWarningsView && mIsSplat) || (mHasQueryInputView && mIsSplat) || mHasDidYouMeanView))
                        || (position == 3 && (((mHasQueryInputView && mHasWarningsView && mIsSplat) || (mHasQueryInputView && mHasDidYouMeanView))))
        );
        boolean showFormulaView = mHasFormulaView && (
                (position == 0)
                        || (position == 1 && (mHasQueryInputView || mHasWarningsView || mHasAssumptionsView))
                        || (position == 2 && ((mHasQueryInputView && mHasWarningsView) || (mHasWarningsView && mHasAssumptionsView) || (mHasQueryInputView && mHasAssumptionsView)))
                        || (position == 3 && (((mHasQueryInputView && mHasWarningsView && mHasAssumptionsView))))
        );

        // The banner comes after input, warnings, assumptions and formula, so it can be at
        // position 0 through 4 (all four present).
        boolean showWeatherBannerView = mHasWeatherBannerView && (
                (position == 0)
                        || (position == 1 && (mHasQueryInputView || mHasWarningsView || mHasAssumptionsView || mHasFormulaView))
                        || (position == 2 && ((mHasQueryInputView && mHasWarningsView) || (mHasQueryInputView && mHasAssumptionsView) || (mHasQueryInputView && mHasFormulaView) || (mHasWarningsView && mHasAssumptionsView) || (mHasWarningsView && mHasFormulaView) || (mHasAssumptionsView && mHasFormulaView)))
                        || (position == 3 && (((mHasQueryInputView && mHasWarningsView && mHasAssumptionsView) || (mHasQueryInputView && mHasWarningsView && mHasFormulaView) || (mHasQueryInputView && mHasAssumptionsView && mHasFormulaView) || (mHasWarningsView && mHasAssumptionsView && mHasFormulaView))))
                        || (position == 4 && ((mHasQueryInputView) && mHasFormulaView && mHasWarningsView && mHasAssumptionsView))
        );

        // The generalization card uses the position saved by showGeneralizationComputationView,
        // and only after its pods arrived.
        boolean showGeneralizationView = mHasGeneralizationView && mIsComputationGeneralizationDone && (position == mGeneralizationViewPosition);

        View resultView;
        if (showQueryInputView) {
            resultView = showQueryInputView(existingView, position);
        } else if (showWarningsView) {
            resultView = showWarningsView(existingView, position);
        } else if (showSplatView || showDidYouMeanView) {
            resultView = showSplatView(existingView, position);
        } else if (showAssumptionsView) {
            resultView = showAssumptionsView(existingView, position);
        } else if (showFormulaView) {
            resultView = showFormulaView(existingView, position);
        } else if (showWeatherBannerView) {
            resultView = showWeatherBannerView(existingView, position);
        } else if (showGeneralizationView) {
            resultView = showGeneralizationView(existingView, position);
        } else {
            resultView = showsPodsAndRelatedViews(existingView, position);
        }
        // A builder may return null (missing banner, footer out of range, absent future topic); an
        // empty View is returned then so the ListView always gets a view.
        if (resultView == null) {
            resultView = new View(mWolframAlphaFragment.getActivity());
        }
        return resultView;
    }

    /**
     * powered by Wolfram|Alpha text view need to show up after some time delay,
     * if the view is available the display it with a delay
     */
    private void setPoweredByWolframAlphaView() {
        // Posts on a Handler for the calling thread and shows the view 100 ms later, only if the
        // field is set.
        if (mPoweredByWolframAlphaView != null) {
            new Handler().postDelayed(() -> mPoweredByWolframAlphaView.setVisibility(View.VISIBLE), 100);
        }
    }

    /**
     * Shows the query input view
     */
    private View showQueryInputView(View view, int position) {
        // Never builds the input view itself; a docked input field gets a hidden empty
        // placeholder, otherwise the slot keeps whatever setQueryResult carried over and null
        // becomes getView's empty View.
        if (view == null) {
            if (mWolframAlphaApplication.useDockedInputField()) {
                view = new View(mWolframAlphaFragment.getActivity());
                view.setVisibility(View.GONE);
                mViews[position] = view;
            }
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Show the warnings view
     */
    private View showWarningsView(View view, int position) {
        if (view == null) {
            WAWarning waWarnings[] = mWAQueryResult.getWarnings();
            // Only the first warning is checked; if it is a reinterpretation, just that one is
            // shown, otherwise every warning's text is listed.
            if (waWarnings.length > 0 && waWarnings[0] instanceof WAReinterpretWarning) {
                view = showWarningsViewForWAReinterpretWarning(waWarnings[0]);
            } else {
                view = showWarningsViewForSimpleWarning(waWarnings);
            }
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Shows the warning text and the new interpretation, then one button per alternative; clicks
     * go to the fragment's reinterpret handler with the button.
     */
    private View showWarningsViewForWAReinterpretWarning(WAWarning waWarnings) {
        // Only highlight first reinterpretation warning
        WAReinterpretWarning waReinterpretWarning = (WAReinterpretWarning) waWarnings;
        View view = wrapViewInCardLayout(R.layout.warning_reinterpret_view, mWolframAlphaApplication);
        TextView warningTextView = view.findViewById(R.id.reinterpret_text);
        warningTextView.setText(waReinterpretWarning.getText());
        TextView closestTextView = view.findViewById(R.id.reinterpret_closest);
        closestTextView.setText(waReinterpretWarning.getNew());
        String waInterpretations[] = waReinterpretWarning.getAlternatives();
        // With no alternatives, the separator and the alternatives row are hidden.
        if (waInterpretations.length > 0) {
            FlowLayout flowLayout = view.findViewById(R.id.reinterpret_alternatives);
            TextView moreTextView = new TextView(mWolframAlphaFragment.getActivity());
            moreTextView.setText(R.string.more_interpretations_label);
            moreTextView.setTextAppearance(mWolframAlphaApplication, R.style.AssumptionsWarningsAndOthersTextStyle);
            moreTextView.setGravity(Gravity.CENTER_VERTICAL);
            flowLayout.addView(moreTextView);
            for (String waInterpretation : waInterpretations) {
                Button button = (Button) mLayoutInflater.inflate(R.layout.reinterpret_button, null);
                button.setText(waInterpretation);
                button.setOnClickListener(view1 -> mWolframAlphaFragment.reinterpretClickHandler(view1));
                flowLayout.addView(button);
            }
        } else {
            view.findViewById(R.id.reinterpret_separator).setVisibility(View.GONE);
            view.findViewById(R.id.reinterpret_alternatives).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Joins the warning texts with a blank line between them. Example: "A" and "B" become
     * "A\n\nB", with no trailing separator.
     */
    private View showWarningsViewForSimpleWarning(WAWarning waWarnings[]) {
        View view = wrapViewInCardLayout(R.layout.warnings_view, mWolframAlphaApplication);
        TextView warningTextView = view.findViewById(R.id.warning_text);
        StringBuilder warningText = new StringBuilder();
        int warningLength = waWarnings.length;
        for (int index = 0; index < warningLength; index++) {
            warningText.append(waWarnings[index].getText());
            if (index < warningLength - 1)
                warningText.append("\n\n");
        }
        warningTextView.setText(warningText.toString());
        return view;
    }

    /**
     * Shows Splat view
     */
    private View showSplatView(View view, int position) {
        // Built once per position; later calls return the cached section view.
        if (view == null) {
            view = getViewForSplat(position);
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Shows the Assumption view
     */
    private View showAssumptionsView(View view, int position) {
        if (view == null) {
            view = AssumptionsView.createFromXML(mWolframAlphaFragment.getActivity(), mWAQueryResult.getAssumptions());
            // When the formula card follows, the assumptions card's bottom padding is halved to
            // tighten the gap between them.
            if (mHasFormulaView) {
                view.setPadding(view.getPaddingStart(),
                        view.getPaddingTop(),
                        view.getPaddingEnd(),
                        view.getPaddingBottom() / 2);
            }
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Shows the formula view
     */
    private View showFormulaView(View view, int position) {
        if (view == null) {
            view = wrapViewInCardLayout(R.layout.formula_view, mWolframAlphaApplication);
            // Only the formula text is clickable, and the click goes to the fragment's formula
            // handler.
            view.findViewById(R.id.formula_text).setOnClickListener(view1 -> mWolframAlphaFragment.formulaClickHandler());
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Shows the weather banner view
     */
    private View showWeatherBannerView(View view, int position) {
        // Only the first banner is shown; its position is stored in the static
        // weatherBannerPosition so swapBanner can clear this slot later.
        if (view == null && mWABanners.length > 0) {
            WABanner waBanner = mWABanners[0];
            view = wrapViewInCardLayout(R.layout.weatherbanner, mWolframAlphaFragment.getActivity());
            ((WeatherBannerView) view.findViewById(R.id.banner_view)).populate(waBanner);
            weatherBannerPosition = position;
            mViews[weatherBannerPosition] = view;
        }
        return view;
    }

    /**
     * Shows the generalization view
     */
    private View showGeneralizationView(View view, int position) {
        if (view == null) {
            view = wrapViewInCardLayout(R.layout.generalization_view, mWolframAlphaApplication);
            TextView generalizationTextView = view.findViewById(R.id.generalization_text_view);
            // Builds "description topic" and bolds the topic. Example: "Show" + " " + "cats" gives
            // bold from 5 to 9.
            String stringWithBold = mWAQueryResult.getGeneralization().getDescription() + " " + mWAQueryResult.getGeneralization().getTopic();
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            SpannableString stringBoldFollowing = new SpannableString(stringWithBold);
            stringBoldFollowing.setSpan(boldSpan, mWAQueryResult.getGeneralization().getDescription().length() + 1, stringBoldFollowing.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            generalizationTextView.setText(stringBoldFollowing);
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Fill out the views for pods and for relateds below
     */
    private View showsPodsAndRelatedViews(View view, int position) {
        // Pod indexes below the pod count give pod cards; indexes at or just past it choose among
        // recalculate, generalization, timed-out and related-query cards by flag, and anything
        // later gets the footer.
        int podsIndex = positionToPodIndex(position);
        // The null check is needed because showRecalculateView's test below calls requireNonNull,
        // which throws if no pods are set.
        boolean podsIndexBetwee0Length = (mWAPods != null) && (podsIndex < mWAPods.length) && (podsIndex >= 0);
        boolean showRecalculateView = mHasRecalculateView && (podsIndex == Objects.requireNonNull(mWAPods).length);
        boolean showGeneralizationComputationView = mHasGeneralizationComputationView && (
                (podsIndex == Objects.requireNonNull(mWAPods).length)
                        || (podsIndex == mWAPods.length + 1 && mHasRecalculateView));
        // Both timed-out cards take the first trailing slot, or the second when a recalculate card
        // comes before them; the application flag picks try-again versus no-results.
        boolean showTimedOutResults = mHasComputationView && mWolframAlphaApplication.getComputationTimedOutResultsAvailable() &&
                (podsIndex == mWAPods.length || (podsIndex == mWAPods.length + 1 && mHasRecalculateView));
        boolean showTimedOutNoResults = mHasComputationView && !mWolframAlphaApplication.getComputationTimedOutResultsAvailable() && mHasComputationView &&
                (podsIndex == mWAPods.length || (podsIndex == mWAPods.length + 1 && mHasRecalculateView));
        // Example with 5 pods, recalculate and related queries: index 5 is recalculate, index 6
        // matches here because a recalculate card exists, and index 7 reaches the footer.
        boolean showRecalculateViewForRelatedQueries1 = mHasRelatedQueriesView && (
                podsIndex == Objects.requireNonNull(mWAPods).length
                        || (podsIndex == mWAPods.length + 1 && (mHasRecalculateView || mHasComputationView))
                        || (podsIndex == mWAPods.length + 2 && (mHasRecalculateView && (mHasGeneralizationView || mHasComputationView)))
        );

        // Second chance for the related-query spinner at pods+1, only for live queries and only
        // while none was placed by case 1.
        boolean showRecalculateViewForRelatedQueries2 = mHasRelatedQueriesView && (podsIndex == mWAPods.length + 1) && !mIsRestore && mRelatedQueriesViewPosition == 0;
        if (podsIndexBetwee0Length) {
            return showPodViews(view, position, podsIndex);
        } else if (showRecalculateView) {
            return showRecalculateView(view, position);
        } else if (showGeneralizationComputationView) {
            return showGeneralizationComputationView(view, position);
        } else if (showTimedOutResults) {
            return showTimedOutView(view, position);
        } else if (showTimedOutNoResults) {
            return showTimedOutNoResultsView(view, position);
        } else if (showRecalculateViewForRelatedQueries1) {
            return showRecalculateViewForRelatedQueriesCase1(view, position);
        } else if (showRecalculateViewForRelatedQueries2) {
            return showRecalculateViewForRelatedQueriesCase2(view, position);
        } else {
            return showFooterView(view, position);
        }
    }

    // Shows the pod view
    private View showPodViews(View view, int position, int podsIndex) {
        // The hash comparison lets swapPod and appendPods invalidate a single card; a new pod
        // whose hash differs from the recorded one is rebuilt even if a view is cached.
        WAPod pod = mWAPods[podsIndex];
        int oldHashCode = mPodHashCodes[podsIndex];
        int newHashCode = pod.hashCode();

        // We only populate new ones, since we hash if the node has populated before
        if ((view == null) || (newHashCode != oldHashCode)) {

            // If all subpods require interactivity, then hide the pod.
            boolean isHideSubPodViewsRequireInteractivityOn = doAllSubpodsRequireInteractivity(pod);

            view = wrapViewInCardLayout(R.layout.pod, mWolframAlphaFragment.getActivity());
            PodView podView = view.findViewById(R.id.pod_view);
            podView.populatePod(pod, position);
            mViews[position] = view;
            mPodHashCodes[podsIndex] = newHashCode;
            // Error pods and pods whose subpods all need interactivity stay in the list but shrink
            // to 1 px and become GONE, so positions stay stable.
            if (pod.isError() || isHideSubPodViewsRequireInteractivityOn) {
                String URL = pod.getAsyncURL();
                if (URL != null) {
                    Log.e("Wolfram|Alpha", "Pod Error - Restart AsyncURL: " + pod.getAsyncURL());
                }
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Check whether all subpodViews within the podView requires interactivity or not, i.e. their
     * plain text is '(requires interactivity)'
     */
    private boolean doAllSubpodsRequireInteractivity(WAPod waPod) {
        // Returns false as soon as any plain-text content differs from "(requires interactivity)".
        // It returns true only if at least one plain-text matches; null subpods and non-text
        // contents are skipped, so a pod with no plain text gives false.
        WASubpod waSubpods[] = waPod.getSubpods();
        boolean isHideSubPodViewsRequireInteractivityOn = false;
        for (WASubpod waSubpod : waSubpods) {
            if (waSubpod != null) {
                Visitable[] contentList = waSubpod.getContents();
                for (Visitable element : contentList) {
                    if (element instanceof WAPlainText) {
                        WAPlainText waPlainText = (WAPlainText) element;
                        if (waPlainText.getText().equals("(requires interactivity)")) {
                            isHideSubPodViewsRequireInteractivityOn = true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return isHideSubPodViewsRequireInteractivityOn;
    }

    // Shows the re-calculate view
    private View showRecalculateView(View view, int position) {
        // Records the slot for both the recalculate and computation positions, because appendPods
        // writes its timed-out or placeholder views there; appendPods skips merging while this is
        // still 0 outside SDK mode.
        if (view == null) {
            view = wrapViewInCardLayout(R.layout.recalculate_view, mWolframAlphaApplication);
            mViews[position] = view;
            mRecalculateViewPosition = position;
            mComputationViewPosition = mRecalculateViewPosition;
        }
        return view;
    }

    // Shows the generalization re-calculate view
    private View showGeneralizationComputationView(View view, int position) {
        // The slot is also stored in the query result, so a restored result reopens with the
        // generalization card at the same position.
        if (view == null) {
            view = wrapViewInCardLayout(R.layout.recalculate_view, mWolframAlphaApplication);
            mViews[position] = view;
            mGeneralizationViewPosition = position;
            mWAQueryResult.setGeneralizationViewPosition(mGeneralizationViewPosition);
        }
        return view;
    }

    /**
     * Shows the timed out view
     */
    private View showTimedOutView(View view, int position) {
        if (view == null) {
            view = inflateTimedOutViewAndSetOnClickListener();
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Inflate Timed Out View and Set Click Listener
     */
    private View inflateTimedOutViewAndSetOnClickListener() {
        // The whole timed-out card is clickable and calls the fragment's try-again handler.
        View view = wrapViewInCardLayout(R.layout.timedout_view, mWolframAlphaApplication);
        view.setOnClickListener(view1 -> mWolframAlphaFragment.tryAgainClickHandler(view1));
        return view;
    }

    /**
     * Shows the timed out no results view
     */
    private View showTimedOutNoResultsView(View view, int position) {
        if (view == null) {
            view = wrapViewInCardLayout(R.layout.timed_out_noresults, mWolframAlphaApplication);
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Shows the re-calculate view or related queries if in Restore mode
     */
    private View showRecalculateViewForRelatedQueriesCase1(View view, int position) {
        // On restore the stored related queries are shown at once; otherwise a spinner holds the
        // slot until appendRelatedQueries replaces it. The slot is recorded either way, which
        // stops case 2 from matching.
        if (view == null) {
            if (mIsRestore) {
                view = getRelatedQueriesView(mWAQueryResult.getRelatedQueries());
            } else {
                view = wrapViewInCardLayout(R.layout.recalculate_view, mWolframAlphaApplication);
            }
            mViews[position] = view;
            mRelatedQueriesViewPosition = position;
        }
        return view;
    }

    /**
     * Shows the re-calculate view for related queries when not in Restore mode
     */
    private View showRecalculateViewForRelatedQueriesCase2(View view, int position) {
        // Gives a spinner for pods+1 without recording mRelatedQueriesViewPosition.
        if (view == null) {
            view = wrapViewInCardLayout(R.layout.recalculate_view, mWolframAlphaApplication);
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Shows the footer view
     */
    private View showFooterView(View view, int position) {
        // Built only when a result exists and the position fits mViews; otherwise null, which
        // getView replaces with an empty view.
        if (view == null && mWAQueryResult != null && position < mViews.length) {
            view = getFooterView();
            mViews[position] = view;
        }
        return view;
    }

    /**
     * Re-calculate view used to update a single pod
     *
     * @param position The position of the pod to update
     * @param waPod    The WAPod object of the updated pod
     */
    public synchronized void swapPod(int position, WAPod waPod) {
        // Converts the list position to a pod index and ignores out-of-range indexes; the cached
        // card is not cleared, and showPodViews rebuilds it when the new pod's hash differs.
        position = positionToPodIndex(position);
        if ((mWAPods != null) && (position >= 0) && (position < mWAPods.length)) {
            mWAPods[position] = waPod;
        }
    }

    /**
     * Re-calculate view used to update a single banner
     *
     * @param waBanner The WABanner object of the updated banner
     */
    public synchronized void swapBanner(WABanner waBanner) {
        // Expects mWABanners to be non-null; clearing the cached slot makes the next getView for
        // it rebuild the banner card from the new banner.
        mWABanners[0] = waBanner;
        mViews[weatherBannerPosition] = null;
    }

    /**
     * Fills in the re-calculated pods to the listview without re-querying everything
     *
     * @param recalculateWAQueryResult The results of the pods recalculated
     */
    public synchronized void appendPods(WAQueryResult recalculateWAQueryResult, boolean isCalculation) {
        // A null recalculation result is treated as no new pods, though the timed-out handling
        // below still runs.
        WAPod waPods[] = (recalculateWAQueryResult != null) ? recalculateWAQueryResult.getPods() : new WAPod[0];

        // update the xml the new data
        int numItemsBeforeMerge = mNumItems;
        // The merge decrements mNumItems once per replaced pod, so partialPodsCount is the old
        // count plus the pods actually inserted. Example: 10 items and 3 new pods, one replacing a
        // pod, give 9 + 3 = 12.
        WAPod waPodMerged[] = mergeRecalculateResultXML(waPods);
        int partialPodsCount = mNumItems + waPods.length;
        int podsCount = waPodMerged.length;
        boolean isSdkProjectMode = mWolframAlphaApplication.isUsedAsSdkProject() && mRecalculateViewPosition == 0;
        // Merged pods are applied only once a recalculate card has been placed, or in SDK mode;
        // otherwise the count is restored and the merged array is dropped.
        boolean addRecalculateAndComputationTimedOutViews = mRecalculateViewPosition > 0 || isSdkProjectMode;
        if (addRecalculateAndComputationTimedOutViews) {
            appendPodsAndHandleRecalculateAndComputationTimedOutViews(waPodMerged, recalculateWAQueryResult, podsCount, partialPodsCount, isCalculation);
        } else {
            mNumItems = numItemsBeforeMerge;
        }
    }

    /**
     * Update the adapter with new results and shows re-calculate or computation timed out view if
     * necessary
     *
     * @param waPodMerged           WAPod object containing the merged pods data
     * @param recalculateQueryResult  WAQueryResult of the recalculate or computation results
     * @param podsCount             Number of pods generated
     * @param partialPodsCount      Number of pods generated + compute/recalculate and splat views
     *                              and footer and etc.
     */
    private void appendPodsAndHandleRecalculateAndComputationTimedOutViews(WAPod waPodMerged[], WAQueryResult recalculateQueryResult,
                                                                           int podsCount, int partialPodsCount, boolean isCalculation) {
        // isCalculation marks a computation request, so its computation-view state is set before
        // the timed-out check.
        if (isCalculation) {
            mHasComputationView = true;
        }
        if (mIsSplat) {
            // For splat results the section at the recalculate position is rebuilt from the new
            // state.
            mViews[mRecalculateViewPosition] = getViewForSplat(mRecalculateViewPosition);
        } else {
            // No recalculation views
            mHasRecalculateView = false;
            // The results are timed out if any of the scanners timed out
            boolean isTimedOut = false;
            if (recalculateQueryResult != null) {
                // Any non-empty timed-out scanner name marks the result as timed out.
                String timedoutScanners[] = recalculateQueryResult.getTimedoutScanners();
                for (String timedoutScanner : timedoutScanners) {
                    if (timedoutScanner.length() > 0) {
                        isTimedOut = true;
                    }
                }
            }

            // This clears the computation flag whenever nothing timed out, so the hidden
            // placeholder branch below then replaces the spinner.
            if (!isTimedOut && mHasComputationView)  // No calculations occurred & Has ComputationTimedOut View...
                mHasComputationView = false;

            if (isTimedOut) {  // Possible calculation has timed out...
                // A timed-out computation reports that no timed-out results are available; a
                // timed-out recalculation reports that they are, and that choice selects the card
                // below.
                if (isCalculation) {
                    mWolframAlphaApplication.setComputationTimedOutResultsAvailable(false);
                } else {
                    mWolframAlphaApplication.setComputationTimedOutResultsAvailable(true);
                }
                mWAQueryResult.setComputationView(true);
                mHasComputationView = mWAQueryResult.getComputationView() && !mWolframAlphaApplication.isWAQueryOptionHideComputationTimedKey();
                View view = mIsRestore || mWolframAlphaApplication.getComputationTimedOutResultsAvailable() ?
                        inflateTimedOutViewAndSetOnClickListener() :
                        wrapViewInCardLayout(R.layout.timed_out_noresults, mWolframAlphaApplication);
                // The timed-out card takes the computation slot recorded by showRecalculateView.
                mViews[mComputationViewPosition] = view;
            } else if (!mHasComputationView){
                // Add empty view to replace the timed out view
                View view = mLayoutInflater.inflate(R.layout.black_1_px_horizontal_line, null);
                view.setVisibility(View.GONE);
                // Removing the spinner's slot takes one item off the new count when a footer
                // exists.
                if (mHasFooterView)
                    partialPodsCount--;
                mViews[mRecalculateViewPosition] = view;
            }
        }

        if (podsCount != 0) {
            WAPod wp[] = waPodMerged;
            // Old hash codes are copied by index and new entries stay 0, so inserted pods and any
            // pod that moved index get rebuilt by the hash check in showPodViews.
            int ph[] = new int[podsCount];
            System.arraycopy(mPodHashCodes, 0, ph, 0, mPodHashCodes.length);

            boolean addFooterView = false;
            // When there was no footer but the count changed, a footer slot is added, plus one for
            // a recalculate or computation card.
            if (!mHasFooterView && mNumItems != partialPodsCount) { // Add Footer View...
                mHasFooterView = true;
                partialPodsCount += (mHasRecalculateView || mHasComputationView) ? 1 : 0;
                addFooterView = true;
            }

            int nu = partialPodsCount;

            View v[] = new View[nu];
            int position = 0;
            // mWAPods still holds the old pods here, so this stops at the header count plus the
            // old pod count; those leading views are copied unchanged.
            while (positionToPodIndex(position) < mWAPods.length)
                position++;
            System.arraycopy(mViews, 0, v, 0, position);

            // The trailing cards still in use are copied to the end of the new array, and the
            // slots between stay null for lazy building. Example: 9 old slots, 11 new, 2 tail
            // cards: old 7 and 8 move to 9 and 10.
            int tailElement = (mHasRecalculateView ? 1 : 0) + (mHasComputationView ? 1 : 0) + ((mHasFooterView && !addFooterView) ? 1 : 0) + (mHasRelatedQueriesView ? 1 : 0);
            System.arraycopy(mViews, mViews.length - tailElement, v, v.length - tailElement, tailElement);

            mNumItems = nu;
            // Clearing the last slot makes getView build a fresh footer there.
            if (addFooterView)
                v[v.length - 1] = null; // Add Footer View
            mWAPods = wp;
            mViews = v;
            mPodHashCodes = ph;
        }

        // Stores the updated result in the application, where restore reads it back.
        mWolframAlphaApplication.setWAQueryResult(mWAQueryResult);
    }

    /**
     * Handle no re-calculate View Case
     */
    private int handleNoRecalculateViewCase(int partialPodsCount, boolean isCalculation) {
        mHasRecalculateView = false;

        if ((mWAQueryResult.getTimedoutScanners().length != 0) && (mHasComputationView)) {
            if (isCalculation)
                mWolframAlphaApplication.setComputationTimedOutResultsAvailable(false);
            mWAQueryResult.setComputationView(true);
            mHasComputationView = mWAQueryResult.getComputationView() && !mWolframAlphaApplication.isWAQueryOptionHideComputationTimedKey();
            View view = mIsRestore || mWolframAlphaApplication.getComputationTimedOutResultsAvailable() ?
                    inflateTimedOutViewAndSetOnClickListener() :
                    wrapViewInCardLayout(R.layout.timed_out_noresults, mWolframAlphaApplication);
            mViews[mComputationViewPosition] = view;
        } else {
            // Add empty view to replace the timed out view
            View view = mLayoutInflater.inflate(R.layout.black_1_px_horizontal_line, null);
            view.setVisibility(View.GONE);
            partialPodsCount = (mHasFooterView) ? partialPodsCount - 1 : partialPodsCount;
            mViews[mRecalculateViewPosition] = view;
        }
        return partialPodsCount;
    }

    /**
     * Gets new merged WAPods
     */
    private WAPod[] mergeRecalculateResultXML(WAPod[] waPodRecalculate) {
        // Locks the adapter even though appendPods already holds the lock; Java monitors are
        // reentrant, so this is safe to call from there. Every pod must be a WAPodImpl for the
        // casts.
        WAPod[] waPods;
        synchronized (this) {
            WAPod[] waPodsList = mWAPods;

            List<WAPodImpl> waPodImplList = new ArrayList<>();
            for (WAPod wp : waPodsList) {
                WAPodImpl waPodImpl = (WAPodImpl) wp;
                waPodImplList.add(waPodImpl);
            }

            if (waPodRecalculate.length > 0) {
                for (WAPod waPodRes : waPodRecalculate) {
                    boolean existed = false;
                    for (int i = 0; i < waPodImplList.size(); i++) {
                        // Finds the existing pod whose position is at or below the new pod's and
                        // whose next neighbour is above it, or the last pod. Example: positions
                        // 100, 200, 300 and a new pod at 250 match index 1.
                        if (waPodImplList.get(i).getPosition() <= waPodRes.getPosition()
                                && ((i < waPodImplList.size() - 1 && waPodImplList.get(i + 1).getPosition() > waPodRes.getPosition())
                                || (i == waPodImplList.size() - 1))) {
                            // Same position and same id replace the pod and reduce mNumItems by
                            // one; otherwise the new pod is inserted after the match.
                            if (waPodImplList.get(i).getPosition() == waPodRes.getPosition()
                                    && waPodImplList.get(i).getID().equals(waPodRes.getID())) {
                                waPodImplList.set(i, (WAPodImpl) waPodRes);
                                --mNumItems;
                            } else {
                                waPodImplList.add(i + 1, (WAPodImpl) waPodRes);
                            }
                            existed = true;
                            break;
                        }
                    }
                    // A pod placed before the first existing pod, or into an empty list, matches
                    // no slot and is appended at the end.
                    if (!existed) {
                        waPodImplList.add((WAPodImpl) waPodRes);
                    }
                }
            }

            waPods = new WAPodImpl[waPodImplList.size()];
            for (int i = 0; i < waPodImplList.size(); i++) {
                waPods[i] = waPodImplList.get(i);
            }

        }
        return waPods;
    }

    /**
     * Adds the passed in generalization pods to the queryresult.
     *
     * @param waGeneralizationPods WAPods generated from the generalization computation
     */
    public synchronized void appendGeneralizationPods(WAPod[] waGeneralizationPods) {
        // The merged array is empty when no generalization pods arrived, and that drives the early
        // returns below.
        WAPod[] mergedPods = mergeGeneralizationResultXML(waGeneralizationPods);
        mHasGeneralizationComputationView = false;
        int numOfPods = mNumItems + waGeneralizationPods.length;
        int podsCount = mergedPods.length;
        // A recorded spinner slot gets a try-again card when nothing arrived; otherwise the
        // generalization is marked done, so getView shows its card at that slot and
        // positionToPodIndex skips it.
        if (mGeneralizationViewPosition > 0) {
            View view = mViews[mGeneralizationViewPosition];
            if (podsCount == 0) {
                view = inflateTimedOutViewAndSetOnClickListener();
                mViews[mGeneralizationViewPosition] = view;
                mHasGeneralizationView = false;
                return;
            } else
                mIsComputationGeneralizationDone = true;
        }
        if (podsCount == 0) {
            mHasGeneralizationView = false;
            return;
        }


        // Old hash codes keep their indexes because generalization pods are appended after the old
        // pods; the new entries stay 0 and are built fresh.
        int mergedPodHashCode[] = new int[podsCount];
        // The old pod hash codes are only copied when they fit into the merged array.
        if (mergedPodHashCode.length >= mPodHashCodes.length)
            System.arraycopy(mPodHashCodes, 0, mergedPodHashCode, 0, mPodHashCodes.length);
        View partialViews[] = new View[numOfPods];

        // Views up to the generalization slot are kept; while the generalization card is shown, no
        // tail is copied and every later slot is rebuilt.
        final int generalizationViewTailElement = mHasGeneralizationView ? 0 : 1;

        System.arraycopy(mViews, 0, partialViews, 0, mGeneralizationViewPosition);
        System.arraycopy(mViews, mViews.length - generalizationViewTailElement, partialViews, partialViews.length - generalizationViewTailElement, generalizationViewTailElement);

        mNumItems = numOfPods;
        mWAPods = mergedPods;
        mViews = partialViews;
        mPodHashCodes = mergedPodHashCode;
    }

    /**
     * merge Generalization pods
     */
    private synchronized WAPod[] mergeGeneralizationResultXML(WAPod[] waPodGeneralization) {
        // Returns an empty array when no generalization pods are given, otherwise the old pods
        // followed by the new ones.
        WAPod[] waPodsList = mWAPods;
        WAPod[] waPods = new WAPodImpl[0];
        if (waPodGeneralization.length > 0) {
            waPods = new WAPodImpl[waPodsList.length + waPodGeneralization.length];
            System.arraycopy(waPodsList, 0, waPods, 0, waPodsList.length);
            System.arraycopy(waPodGeneralization, 0, waPods, waPodsList.length, waPodGeneralization.length);
        }
        return waPods;
    }

    /**
     * Shows or removes the related queries view on the listview
     *
     * @param relatedQueries All the relateds queries
     */
    public synchronized void appendRelatedQueries(WARelatedQuery[] relatedQueries) {
        // Keeps the item count and rebuilds the cache with the related-query card in the
        // second-to-last slot, replacing the spinner placed there.
        final int numViews = mNumItems;
        View relatedQueriesView;
        View tViews[] = new View[numViews];
        if (relatedQueries.length > 0) {
            relatedQueriesView = getRelatedQueriesView(relatedQueries);
            // The application flag tells setParametersForWAQueryResultNotNull on restore whether
            // the card should exist.
            mWolframAlphaApplication.setRelatedQueriesView(true);
        } else {
            // related queries is 0, hide related queries view.
            relatedQueriesView = mLayoutInflater.inflate(R.layout.black_1_px_horizontal_line, null);
            relatedQueriesView.setVisibility(View.GONE);
            mWolframAlphaApplication.setRelatedQueriesView(false);
        }
        // Place the related queries view in the second to last slot
        if (mWAPods.length != 0) {
            // Example: 12 slots: old 0–10 are copied, slot 10 becomes the related-query card and
            // old slot 11, the footer, stays last.
            if (tViews.length >= mViews.length - 1) {
                System.arraycopy(mViews, 0, tViews, 0, mViews.length - 1);
                tViews[tViews.length - 2] = relatedQueriesView;
                tViews[tViews.length - 1] = mViews[mViews.length - 1];    // have the footer as the last view
            }
        } else {
            // Without pods, the old last view is not carried over, so the last slot is left null
            // and is built lazily.
            if (tViews.length >= mViews.length - 1) {
                System.arraycopy(mViews, 0, tViews, 0, mViews.length - 1);
                tViews[tViews.length - 2] = relatedQueriesView;
            }

        }
        mNumItems = numViews;
        mViews = tViews;
    }

    /**
     * Show releated queries
     */
    private View getRelatedQueriesView(WARelatedQuery[] waRelatedQueries) {
        // Returns null when no activity is attached, since the card cannot be inflated.
        View vnParent = wrapViewInCardLayout(R.layout.related_queries_view, mWolframAlphaFragment.getActivity());
        if (vnParent != null) {
            LinearLayout linearLayoutRelatedQueries = vnParent.findViewById(R.id.related_queries_view);
            int maxNoOfRelatedQueriesToShow = Math.min(mNoOfRelatedQueriesToDisplay, waRelatedQueries.length);
            for (int count = 0; count < maxNoOfRelatedQueriesToShow; count++) {
                String queryInput = waRelatedQueries[count].getInput();
                // Each row is tagged with its query text, which the fragment's related-query
                // handler reads on click.
                ConstraintLayout constraintLayout = (ConstraintLayout) mLayoutInflater.inflate(R.layout.related_queries_item_view, linearLayoutRelatedQueries, false);
                TextView tvrQRelatedQueries = constraintLayout.findViewById(R.id.related_queries_item_text_view);
                tvrQRelatedQueries.setText(queryInput);
                constraintLayout.setTag(queryInput);
                constraintLayout.setOnClickListener(view -> mWolframAlphaFragment.relatedQueryClickHandler(view));
                // A boundary strip is attached before every row, so the rows are separated by the
                // common card boundary.
                mLayoutInflater.inflate(R.layout.common_card_view_upper_lower_boundary, linearLayoutRelatedQueries, true);
                linearLayoutRelatedQueries.addView(constraintLayout);
            }
        }
        return vnParent;
    }

    /**
     * Turns a list position into a splat section number: 1 or 6 is the main splat card, 2
     * did-you-mean, 3 assumptions, 4 future topic, 5 related examples, 7 footer.
     */
    private View getViewForSplat(int position) {
        View viewForSplat = null;
        // With an example page the layout is fixed: position 1 shows assumptions, 2 the example
        // page, 3 the footer, and any other position gets no view.
        if (mHasExampleSplatView) {
            position =
                    (position == 1) ? 3
                            : (position == 2) ? 6
                            : (position == 3) ? 7 : 0;
        } else {
            // Otherwise the warning slot is removed, then the number is bumped past each section
            // that is absent. Example: warnings and did-you-mean only, position 3 becomes 2 and
            // stays there, giving did-you-mean.
            if (mHasWarningsView)
                position--;
            if ((position >= 1) && mHasDataTypesinSplatView)
                position++;
            if ((position >= 2) && !mHasDidYouMeanView)
                position++;
            if ((position >= 3) && !mHasAssumptionsView)
                position++;
            if ((position >= 4) && !mHasDataTypesinSplatView)
                position++;
            if ((position >= 5) && !mHasRelatedExamplesView)
                position++;
        }
        switch (position) {
            case 1:
            case 6:
                viewForSplat = getViewForSplatForNoDataTypes();
                break;
            case 2:
                viewForSplat = getViewForSplatForDidYouMean();
                break;
            case 3:
                viewForSplat = AssumptionsView.createFromXML(mWolframAlphaFragment.getActivity(), mWAQueryResult.getAssumptions());
                break;
            case 4:
                viewForSplat = getViewForSplatForDataTypes();
                break;
            case 5:
                viewForSplat = getViewForSplatForRelatedExamples();
                break;
            case 7:
                viewForSplat = getFooterView();
                // Only the footer of an example-page splat sizes the example page above it.
                setSplatExamplePageViewLayoutParameters(viewForSplat);
                break;
        }
        return viewForSplat;
    }

    /**
     * Works only after slots 1 and 2 have been built, which happens as the list lays out in order;
     * otherwise nothing is changed.
     */
    private void setSplatExamplePageViewLayoutParameters(View footerView) {
        View queryCommonCardView = mWolframAlphaFragment.getQueryInputLayoutCommonCardView();
        View didYouMeanViewAboveSplatExample = mViews[1];
        View splatExamplePageView = mViews[2];
        boolean setLayoutParams = mHasExampleSplatView && footerView != null &&
                didYouMeanViewAboveSplatExample != null && splatExamplePageView != null;
        if (setLayoutParams) {
            WolframAlphaActivity activity = (WolframAlphaActivity) mWolframAlphaFragment.getActivity();
            // The footer is measured with no constraints so its natural height is known before it
            // is attached.
            footerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int statusBarHeight = mWolframAlphaApplication.getStatusBarHeight();
            // Example: screen 2000, status bar 60, toolbar 150, input card 200, did-you-mean
            // bottom 400, footer 300 give an example page 890 px high.
            int heightExceptSplatExamplePageView = mWolframAlphaApplication.getScreenDimensions()[1] - statusBarHeight - activity.getToolBarHeight()
                    - queryCommonCardView.getHeight() - didYouMeanViewAboveSplatExample.getBottom() - footerView.getMeasuredHeight();
            setSplatExamplePageViewText(splatExamplePageView);
            splatExamplePageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightExceptSplatExamplePageView));
        }
    }

    private void setSplatExamplePageViewText(View splatExamplePageView) {
        TextView textView = splatExamplePageView.findViewById(R.id.splat_example_page_view_textview);
        // The layout text must contain "query", "about", "?" and "blue"; the spans below index
        // from those words, and a missing one makes setSpan throw.
        String examplePageText = (String) textView.getText();
        String strQuery = mWAQueryResult.getQuery().getInput();
        String examplePageResString = examplePageText.replace("query", strQuery);
        StyleSpan italicSpan = new StyleSpan(Typeface.BOLD_ITALIC);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        SpannableString ss = new SpannableString(examplePageResString);
        // Bold italic from the character after "about " up to the "?", and bold for the 14
        // characters from "blue".
        ss.setSpan(italicSpan, examplePageResString.indexOf("about") + "about".length() + 1, examplePageResString.indexOf("?"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(boldSpan, examplePageResString.indexOf("blue"), examplePageResString.indexOf("blue") + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The smaller text size covers everything after the "?" except the final character.
        ss.setSpan(new AbsoluteSizeSpan((int) mWolframAlphaApplication.getResources().getDimension(R.dimen.splat_example_page_view_textview_lowerline_textSize)), examplePageResString.indexOf("?") + 1, ss.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    /**
     * Gets the view for the first part of the splat page
     */
    private View getViewForSplatForNoDataTypes() {
        View viewForSplatForNoDataTypes = null;
        // A language message takes priority; otherwise an example page, and if there is neither,
        // the generic splat card with tips.
        if (mWAQueryResult.getLanguageMessage().length > 1) {
            // Show the language message in English and in the foreign language
            viewForSplatForNoDataTypes = mLayoutInflater.inflate(R.layout.languagemsg_view, null);
            TextView tvLanguageEnglish = viewForSplatForNoDataTypes.findViewById(R.id.languagemsg_english);
            TextView tvLanguageForeign = viewForSplatForNoDataTypes.findViewById(R.id.languagemsg_foreign);
            tvLanguageEnglish.setText(mWAQueryResult.getLanguageMessage()[0]);
            tvLanguageForeign.setText(mWAQueryResult.getLanguageMessage()[1]);
        } else if (mHasExampleSplatView) {
            viewForSplatForNoDataTypes = mLayoutInflater.inflate(R.layout.splat_example_page_view, null);
        } else {
            // The input was not understood, show the splat view with tips
            viewForSplatForNoDataTypes = wrapViewInCardLayout(R.layout.splat_view, mWolframAlphaApplication);
            ((LinearLayout) viewForSplatForNoDataTypes.findViewById(R.id.splat_view_second_level_linearLayout)).setOnClickListener(view -> mWolframAlphaFragment.splatClickHandler(view));
            LinearLayout tipListLayout = viewForSplatForNoDataTypes.findViewById(R.id.tips_list);
            for (String tipText : mWAQueryResult.getTips()) {
                View tipView = mLayoutInflater.inflate(R.layout.splat_custom_tip_view, null);
                TextView textView = tipView.findViewById(R.id.splat_tip_text);
                textView.setText(tipText);
                tipListLayout.addView(tipView);
            }
        }
        return viewForSplatForNoDataTypes;
    }

    /**
     * Gets the view for the "Did you mean" option
     */
    private View getViewForSplatForDidYouMean() {
        // Only the first suggestion is shown; it is also set as the tag for the fragment's click
        // handler.
        View viewForSplatForDidYouMean = wrapViewInCardLayout(R.layout.didyoumean_view, mWolframAlphaApplication);
        TextView didYouMeanTextView = viewForSplatForDidYouMean.findViewById(R.id.didyoumean_text);
        didYouMeanTextView.setText(mWAQueryResult.getDidYouMeans()[0]);
        didYouMeanTextView.setTag(mWAQueryResult.getDidYouMeans()[0]);
        didYouMeanTextView.setOnClickListener(view -> mWolframAlphaFragment.didYouMeanClickHandler(view));
        return viewForSplatForDidYouMean;
    }

    /**
     * Gets the view for the data types section of the splat page
     */
    private View getViewForSplatForDataTypes() {
        // Returns null without a future topic, and getView then shows an empty view.
        View dataTypeView = null;
        WAFutureTopic topic = mWAQueryResult.getFutureTopic();

        // Shown only when the query has a future topic
        if (topic != null) {
            dataTypeView = wrapViewInCardLayout(R.layout.futuretopic_view, mWolframAlphaApplication);
            ((TextView) dataTypeView.findViewById(R.id.futuretopic_topic)).setText(topic.getTopic());
            ((TextView) dataTypeView.findViewById(R.id.futuretopic_msg)).setText(topic.getMessage());
        }
        return dataTypeView;
    }

    /**
     * Gets the view for the related examples section of the splat page
     */
    private View getViewForSplatForRelatedExamples() {

        // A row per category with a link to the related example and its description.
        View relatedExamplesView = mLayoutInflater.inflate(R.layout.relatedexamples_view, null);

        // Examples without a category are skipped, so the list may have fewer rows than the result
        // holds.
        for (WARelatedExample relatedExample : mWAQueryResult.getRelatedExamples()) {
            if (relatedExample.getCategory() != null) {
                View relatedExampleRow = mLayoutInflater.inflate(R.layout.relatedexample_view, null);

                TextView category = relatedExampleRow.findViewById(R.id.relatedexample_title);
                TextView link = relatedExampleRow.findViewById(R.id.relatedexample_link);
                TextView desc = relatedExampleRow.findViewById(R.id.relatedexample_desc);

                // Example: category "Math" is shown as "Math:".
                category.setText(String.format("%s:", relatedExample.getCategory()));
                link.setText(relatedExample.getInput());
                link.setTag(relatedExample.getInput());
                link.setOnClickListener(view -> mWolframAlphaFragment.relatedExampleClickHandler(view));
                desc.setText(relatedExample.getDescription());

                ImageView imageView = relatedExampleRow.findViewById(R.id.relatedexample_image);
                imageView.setTag(relatedExample.getCategory());
                imageView.setOnClickListener(view -> mWolframAlphaFragment.relatedExampleCategoryClickHandler(view));
                // The category thumbnail loads through SubpodView's shared image helper into this
                // row's image view.
                SubpodView.useGlideToDownloadImages(relatedExample.getCategoryThumb(), imageView);
                ((LinearLayout) relatedExamplesView).addView(relatedExampleRow);
            }
        }

        return relatedExamplesView;
    }

    /**
     * Computes the view for the footer with the decorative line
     */
    private View getFooterView() {
        // The source card goes in at child index 1 of the footer, so it must come after the
        // footer's first child.
        View footerView = mLayoutInflater.inflate(R.layout.results_footer, null);
        if (mHasSourceInformationView) {
            View sourceInformationCardView = wrapViewInCardLayout(R.layout.results_footer_text, mWolframAlphaApplication);
            ((ViewGroup) footerView).addView(sourceInformationCardView, 1);
            if (mWAQueryResult != null) {
                addSourceViewToFooter(sourceInformationCardView);
            }
        }
        makeWolframMathematicaTextClickableAndMakeTheCopyrightYearDynamic((ViewGroup) footerView);
        handleGiveUsFeedbackAndRecommendThisApp((ViewGroup) footerView);
        return footerView;
    }

    /**
     * Without sources the card is hidden; otherwise it gets the source-information type tag read
     * by the shared footer click handler.
     */
    private void addSourceViewToFooter(View resultsFooterTextView) {
        WASourceInfo[] sources = mWAQueryResult.getSources();
        TextView sourceInformationTextView = resultsFooterTextView.findViewById(R.id.results_footer_text_source_information_text_view);
        if (sources.length == 0) {
            resultsFooterTextView.setVisibility(View.GONE);
        } else {
            sourceInformationTextView.setTag(R.integer.results_footer_type_key, WolframAlphaApplication.TYPE_SOURCE_INFORMATION);
            sourceInformationTextView.setOnClickListener(mResultsFooterClickHandler);
        }
    }

    private void makeWolframMathematicaTextClickableAndMakeTheCopyrightYearDynamic(ViewGroup viewGroup) {
        TextView poweredByWolframLanguageTextView = viewGroup.findViewById(R.id.powered_by_wolfram_language_text);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        SpannableString spannableString = new SpannableString(poweredByWolframLanguageTextView.getText());
        // Bolds from character 14 to the end, so the layout text must be at least 14 characters
        // long.
        spannableString.setSpan(boldSpan, 14, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        poweredByWolframLanguageTextView.setText(spannableString);
        // Clicking opens the language page in the activity's web view fragment.
        poweredByWolframLanguageTextView.setOnClickListener(view -> {
            WolframAlphaActivity activity = (WolframAlphaActivity) mWolframAlphaFragment.getActivity();
            WolframAlphaActivity.showWebViewFragment(activity, null, activity.getSupportFragmentManager(), "https://www.fenvetra.com/language/", "", 0, null);
        });
    }

    /**
     * Both footer links share one listener; the type stored under results_footer_type_key tells
     * the fragment which was tapped.
     */
    private void handleGiveUsFeedbackAndRecommendThisApp(ViewGroup viewGroup) {
        TextView giveUsFeedbackTextView = viewGroup.findViewById(R.id.give_us_feedback);
        giveUsFeedbackTextView.setText(R.string.give_feedback_label);
        giveUsFeedbackTextView.setTag(R.integer.results_footer_type_key, WolframAlphaApplication.TYPE_GIVE_FEEDBACK);
        giveUsFeedbackTextView.setOnClickListener(mResultsFooterClickHandler);
        TextView recommendThisAppTextView = viewGroup.findViewById(R.id.recommend_this_app);
        recommendThisAppTextView.setText(R.string.recommend_this_app);
        recommendThisAppTextView.setTag(R.integer.results_footer_type_key, WolframAlphaApplication.TYPE_RECOMMEND_THIS_APP);
        recommendThisAppTextView.setOnClickListener(mResultsFooterClickHandler);
        // When the user hides them, both links and their row are made transparent and GONE.
        if (!mHasFeedbackRecommendView) {
            viewGroup.findViewById(R.id.recommend_this_app_give_us_feedback_linearLayout).setBackgroundColor(ContextCompat.getColor(mWolframAlphaApplication, android.R.color.transparent));
            viewGroup.findViewById(R.id.recommend_this_app_give_us_feedback_linearLayout).setVisibility(View.GONE);
            giveUsFeedbackTextView.setVisibility(View.GONE);
            recommendThisAppTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Subtracts one per header card before the pods, plus one for a shown generalization card
     * above this position. Example: input, warnings and formula put position 3 at pod index 0;
     * splat sections are not subtracted because splat results have no pods.
     */
    private int positionToPodIndex(int position) {
        position += (mHasGeneralizationView && mIsComputationGeneralizationDone && mGeneralizationViewPosition != 0
                && position > mGeneralizationViewPosition)
                ? -1 : 0;
        if (mHasQueryInputView) {
            position--;
        }
        if (mHasWarningsView) {
            position--;
        }
        if (mHasAssumptionsView) {
            position--;
        }
        if (mHasFormulaView) {
            position--;
        }
        if (mHasWeatherBannerView) {
            position--;
        }
        return position;
    }

    /**
     * Click handler for the views of the results footer
     */
    private View.OnClickListener mResultsFooterClickHandler = view -> mWolframAlphaFragment.resultsFooterClickHandler(view);

    private void stripUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            if (end < s.length())
                s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    private class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }

        /**
         * The parent applies the link color and underline, then the underline is turned off, so
         * the link stays colored but is not underlined.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
