/*
 * Turns one query result into the rows of a list. The rows are a header spacer, warning,
 * did-you-mean, assumption, formula, banner and generalization rows, one card per pod, and footer,
 * recalculate and timed-out rows. setResult, which the constructor also calls, derives flags in
 * loadQueryState, then computeRowCount sizes rowCount and the views cache. getView asks
 * prepareRow, which sets per-row flags and builds any special row, and falls through to
 * createPodRow only when no flag is set; toPodIndex maps list positions to pod indexes.
 * updateResults, appendPods and updatePod later replace pods, views and podHashes, and the
 * synchronized methods serialize on the adapter because they share these fields.
 */
package app.results;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WAReinterpretWarning;
import com.fenvetra.alpha.WARelatedExample;
import com.fenvetra.alpha.WASourceInfo;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WAWarning;
import com.fenvetra.alpha.impl.WAAssumptionImpl;
import com.fenvetra.alpha.impl.WACallbackImpl;
import com.fenvetra.alpha.impl.WAFutureTopicImpl;
import com.fenvetra.alpha.impl.WAGeneralizationImpl;
import com.fenvetra.alpha.impl.WAImageImpl;
import com.fenvetra.alpha.impl.WAPlainTextImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.impl.WAReinterpretWarningImpl;
import com.fenvetra.alpha.impl.WARelatedExampleImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.alpha.impl.WAWarningImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.ActionClickListener;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;
import com.fenvetra.android.alphalibrary.view.AssumptionsView;
import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;
import com.fenvetra.android.alphalibrary.view.PodView;
import com.fenvetra.android.alphalibrary.view.WeatherBannerView;

import pod.PodSelection;

import net.ralmero.MapsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

//--------------------------------------------------------------------------------
//
//  Adapter that builds the rows of a query result list: query header, warnings,
//  assumptions, banners, pods and the footer and recalculate rows.
//
//--------------------------------------------------------------------------------
@SuppressWarnings("all")
public final class ResultsAdapter extends BaseAdapter {

    /**
     * Row of the text footer. createPodRow records it when it builds that row, and applyResults
     * later rebuilds or hides the view stored at this index.
     */
    public int         recalcRow;
    /**
     * Row reserved for the generalization card. loadQueryState reads it back from the result, and
     * createPodRow sets it and stores it in the result. appendPods keeps the cached views before
     * it, and toPodIndex shifts every later row by one once wasCached is set.
     */
    public int         pendingRow;
    /**
     * Number of list rows reported by getCount. computeRowCount sets it. mergePodList lowers it
     * for each pod placed by position, and applyResults and appendPods set the grown count.
     */
    public int         rowCount;

    /**
     * Shared application object. It supplies the hide* display settings, recalcEnabled and
     * recalculateAllowed, and receives the current result in applyResults.
     */
    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    public final QueryFragment2 fragment;

    /**
     * True when the result has an example page. It removes the text-assumptions row from the
     * results count and makes createSpecialRow use its own position-to-code mapping.
     */
    public boolean isSplat;

    /**
     * Set when recalculation is enabled, the result has a recalculate URL and the result was not
     * loaded from cache. It adds one footer row after the pods, at the first index past the last
     * pod.
     */
    public boolean hasTextFooter;
    /**
     * True when the result carries a generalization with a description and the query bar is shown.
     * With wasCached it makes prepareRow show the generalization card at pendingRow.
     */
    public boolean hasGeneralization;
    public boolean showGeneralization;
    public boolean showRecalculate;
    /**
     * Adds one row to computeRowCount. applyResults uses it to detect the first growth of the list
     * and to count the static rows at the end of the views array.
     */
    public boolean needsLayout;
    public boolean showQueryHeader;
    /**
     * Computed in loadQueryState as "neither success nor error". It picks between the two formulas
     * in computeRowCount and gates the splat, did-you-mean and related-example rows.
     */
    public boolean hasResults;
    public boolean hasInputInterpretation;
    public boolean showBannerRow;
    public boolean showWarnings;
    public boolean hasAssumptions;
    public boolean hasTextAssumptions;
    public boolean showSourceInfo;
    public boolean hasDidYouMean;
    public boolean hasRelatedExamples;
    public boolean showWeatherRow;
    /**
     * Becomes true when the result came from cache, or when appendPods receives pods while a
     * generalization row is pending. From then on, rows after pendingRow are shifted by one in
     * toPodIndex.
     */
    public boolean wasCached = false;
    public boolean isFromCache;

    /**
     * Per-position flags written by prepareRow on every call and read right after by getView. They
     * are shared state, so prepareRow and getView must not run for two positions at once; getView
     * is synchronized for that.
     */
    public boolean showWarningRow;
    public boolean showSplatRow;
    public boolean showDidYouMeanRow;
    public boolean showAssumptionsRow;
    public boolean showSplatTipRow;
    public boolean showFormulaRow;
    public boolean showGeneralizationRow;
    public boolean firstRowSpacer;

    public WAQueryResult queryResult;
    /**
     * Row that holds the timed-out or no-results card. createPodRow sets it together with
     * recalcRow, and applyResults writes the card into views at this index.
     */
    public int timedOutRow;
    /**
     * Banners of the current result. Only the first entry is ever shown, and only when it is
     * non-null.
     */
    public WABanner[] banners;
    public final LayoutInflater inflater;
    public WAPod[] pods;
    /**
     * Cache of built row views indexed by list position. getView returns these instead of the
     * recycled convertView. Every call to computeRowCount reallocates it with length rowCount and
     * drops all cached rows.
     */
    public View[] views;

    /**
     * Parallel to pods. Each slot holds the hashCode of the pod last bound at that index, so
     * createPodRow can rebuild a row whose pod object changed. New slots start at 0, and a missing
     * cached view forces a build anyway.
     */
    public int[] podHashes;
    /**
     * Hash of the banner shown in the weather row. A different banner hash rebuilds the row.
     */
    public int bannerHash;
    /**
     * Static, so one value is shared by all adapter instances. prepareRow sets it to the row that
     * shows the banner, and resetState and loadQueryState set it back to 0.
     */
    public static int bannerIndex;


    //----------------------------------------------------------------------------
    //
    //  Init /
    //
    //----------------------------------------------------------------------------

    public ResultsAdapter(QueryFragment2 fragment) {
        this.fragment = fragment;
        // Views are inflated with the activity's inflater, so the fragment must already be
        // attached to an activity here.
        inflater = LayoutInflater.from(fragment.getActivity());

        // Start with an empty query state.
        synchronized (this) {
            // Passing null goes through resetState and computeRowCount(0). The views array and the
            // flags are therefore set before the first getCount or getView.
            setResult(null, false);
        }
    }


    //----------------------------------------------------------------------------
    //
    //  Getter Methods /
    //
    //----------------------------------------------------------------------------

    /*
     * Return -1 for all views so the list view never recycles a row.
     */
    @Override
    public final int getItemViewType(int position){
        // Because no row is recycled, convertView is never relied on, and getView reads its rows
        // from the views cache instead.
        return -1;
    }

    @Override
    public final int getCount() {
        return rowCount;
    }

    @Override
    public final synchronized Object getItem(int position) {
        // Only pod rows map to an item. For example, with the header and warnings shown and two
        // pods, position 2 gives index 0 and returns pods[0], while position 1 gives -1 and
        // returns null.
        int pos = toPodIndex(position);

        if(pos >= 0 && pos < pods.length)
            return pods[pos];

        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The list position is the id. This matches hasStableIds only while rows keep their
        // positions, which the hidden one-pixel pod rows in createPodRow help to preserve.
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }


    //----------------------------------------------------------------------------
    //
    //  Get View /
    //
    //----------------------------------------------------------------------------

    @Override
    public final synchronized View getView(int position, View convertView, ViewGroup parent) {
        // prepareRow must run first: it fills the per-row flags that the test below reads, and it
        // returns the cached view that createPodRow reuses.
        View view = prepareRow(position);

        if (!firstRowSpacer && !showWarningRow && !showSplatRow &&
                !showDidYouMeanRow &&!showAssumptionsRow && !showSplatTipRow && !showFormulaRow && !showWeatherRow &&
                !showGeneralizationRow) {
            // Only positions that match no special-row flag are treated as pod or footer rows.
            view = createPodRow(view, position);
        }

        // A null result is replaced by an empty View because the list cannot take a null row. This
        // covers a missing future topic, a skipped duplicate footer and a banner row with no
        // banner.
        return view == null ? new View(fragment.getActivity()) : view;
    }

    public final View prepareRow(int position){
        // Eagerly re-use existing view if present.
        View view = views.length == 0 || position >= views.length ? null : views[position];

        // The first row is a blank spacer unless the query header is hidden.
        firstRowSpacer = !app.hideQueryBar && position == 0;

        // Special rows are warnings, splats, did-you-means, etc.
        showWarningRow = showWarnings && (position == 0 || (position == 1 && showQueryHeader));

        // The related-examples row (createSpecialRow's code 5) comes after the did-you-mean and assumptions rows.
        showSplatRow = hasResults && (
                (position == 0) || (position == 1 && (showQueryHeader || showWarnings)) || (position == 2 && showQueryHeader && showWarnings)
                || hasRelatedExamples && position == 2 + (showWarnings ? 1 : 0) + (hasDidYouMean ? 1 : 0) + (hasTextAssumptions ? 1 : 0));

        // Example: with the header shown and no warnings, row 1 is matched by the splat test
        // first, so the did-you-mean card is built by createSpecialRow for position 2.
        showDidYouMeanRow = hasDidYouMean && (
                (position == 1) || (position == 2 && (showQueryHeader || showWarnings)) || (position == 3 && showQueryHeader && showWarnings));

        // Example: with the header and results but no warnings, position 2 qualifies through
        // showQueryHeader && hasResults. The splat and did-you-mean tests are checked first, so
        // they take precedence at the same position.
        showAssumptionsRow = hasTextAssumptions && !isSplat &&
                ((position == 0) || (position == 1 && (showQueryHeader || showWarnings || hasResults)) ||
                ((position == 2) && ((showQueryHeader && showWarnings) || (showWarnings && hasResults) || (showQueryHeader && hasResults) || hasDidYouMean)) ||
                ((position == 3) && ((showQueryHeader && showWarnings && hasResults) || (showQueryHeader && hasDidYouMean))));

        // In a splat result the text assumptions take position 2 as a tip row. createSpecialRow
        // remaps that position to code 6.
        showSplatTipRow = isSplat && hasTextAssumptions && (position == 2);

        // Example: with the header and text assumptions but no warnings, the formula row qualifies
        // at position 2. The earlier assumptions test still wins wherever it also matches.
        showFormulaRow = hasAssumptions && ((position == 0) || (position == 1) && (showQueryHeader || showWarnings || hasTextAssumptions) ||
                ((position == 2) && ((showQueryHeader && showWarnings) || (showWarnings && hasTextAssumptions) || (showQueryHeader && hasTextAssumptions))) ||
                ((position == 3) && ( (showQueryHeader && showWarnings && hasTextAssumptions))));

        // Each preceding kind of row (header, warnings, text assumptions, formula) pushes the
        // banner down by one. For example, the header plus a formula row places the banner at
        // position 2, and all four place it at position 4.
        showWeatherRow = showBannerRow && ((position == 0) || (position == 1) && (showQueryHeader || showWarnings || hasTextAssumptions || hasAssumptions) ||
                ((position == 2) &&  ((showQueryHeader && showWarnings) || (showQueryHeader && hasTextAssumptions) || (showQueryHeader && hasAssumptions) || (showWarnings && hasTextAssumptions) || (showWarnings && hasAssumptions) || (hasTextAssumptions && hasAssumptions))) ||
                ((position == 3) &&  ((showQueryHeader && showWarnings && hasTextAssumptions) || (showQueryHeader && showWarnings && hasAssumptions) || (showQueryHeader && hasTextAssumptions && hasAssumptions) || (showWarnings && hasTextAssumptions && hasAssumptions))) ||
                ((position == 4) && showQueryHeader && hasAssumptions && showWarnings && hasTextAssumptions));

        // The generalization card is shown only after a cached result or appended pods set
        // wasCached, and only at the recorded pendingRow.
        showGeneralizationRow = hasGeneralization && wasCached && (position == pendingRow);

        // IFF first row, make a blank view.
        if (firstRowSpacer) {
            // The spacer is a GONE view, so the row takes no visible space while keeping its
            // position.
            if (view == null) {
                // Make a blank row.
                view = new View(fragment.getActivity());
                view.setVisibility(View.GONE);
                views[position] = view;
                views[position] = view;
            }
            return view;
        }

        // Generate a warning row :
        // If there is a reinterpret warning, we special-case to make a special row.
        // Otherwise, put all warning text into a TextView.
        if (showWarningRow) {
            // The warning row is built once and then served from the cache, so later changes to
            // the warnings are not shown until setResult reallocates views.
            if (view == null) {
                final WAWarning[] warnings = ((WAQueryResultImpl) queryResult).getWarnings();
                // Only the first warning is tested. A reinterpret warning anywhere else falls into
                // the plain-text branch with the others.
                if (warnings.length > 0 && warnings[0] instanceof WAReinterpretWarning) {
                    WAReinterpretWarning ri = (WAReinterpretWarning)warnings[0];
                    view = createCardView(inflater.getContext(), R.layout.warning_reinterpret_view);
                    // Query text
                    TextView query = (TextView)view.findViewById(R.id.reinterpret_text);
                    query.setText(((WAWarningImpl) ri).getText());
                    TextView closest = (TextView)view.findViewById(R.id.reinterpret_closest);
                    WAReinterpretWarningImpl riImpl = (WAReinterpretWarningImpl) ri;
                    String c = riImpl.getNew();
                    closest.setText(c);
                    // Alternatives
                    String[] alternatives = riImpl.getAlternatives();

                    // A label text view comes first, then one button per alternative in the flow
                    // layout. Each button has an ActionClickListener with code 1.
                    if (alternatives.length > 0) {
                        CustomFlowLayout layout = (CustomFlowLayout)view.findViewById(R.id.reinterpret_alternatives);
                        TextView dummyOne = new TextView(fragment.getActivity());
                        dummyOne.setText(R.string.more_interpretations_label);
                        dummyOne.setTextAppearance(R.style.AssumptionsWarningsAndOthersTextStyle);
                        dummyOne.setGravity(Gravity.CENTER_VERTICAL);
                        layout.addView(dummyOne);
                        for (String alternative : alternatives) {
                            Button button = (Button)inflater.inflate(R.layout.reinterpret_button, null);
                            button.setText(alternative);
                            button.setOnClickListener(new ActionClickListener(fragment, 1));
                            layout.addView(button);
                        }
                    } else {
                        // Without alternatives, both the separator and the alternatives area are
                        // removed from the layout.
                        view.findViewById(R.id.reinterpret_separator).setVisibility(View.GONE);
                        view.findViewById(R.id.reinterpret_alternatives).setVisibility(View.GONE);
                    }
                } else {
                    view = createCardView(inflater.getContext(), R.layout.warnings_view);

                    // Warning body
                    TextView body = (TextView)view.findViewById(R.id.warning_text);
                    StringBuilder sb = new StringBuilder();

                    // Texts are joined with a blank line between them, so warnings "A", "B" and
                    // "C" become "A\n\nB\n\nC" with no trailing separator.
                    for (int a = 0; a < warnings.length; a++) {
                        sb.append(((WAWarningImpl) warnings[a]).getText());

                        if (a < warnings.length - 1) {
                            sb.append("\n\n");
                        }
                    }

                    body.setText(sb.toString());
                }

                views[position] = view;
            }
            return view;
        }

        // Generate a splat row or a did-you-mean row.
        if (showSplatRow || showDidYouMeanRow) {
            // With an input interpretation the special row is rebuilt on every getView, even when
            // it is cached. Otherwise it is built once.
            if (view == null || hasInputInterpretation) {
                view = createSpecialRow(position);
                views[position] = view;
            }
            return view;
        }


        // Generate an assumptions list.
        if (showAssumptionsRow) {
            if (view == null) {
                // Built from every assumption of the result. Formula-type assumptions also appear
                // in their own formula row when hasAssumptions is set.
                view = AssumptionsView.createView(
                        fragment.getActivity(), ((WAQueryResultImpl) queryResult).getAssumptions());
                if (hasAssumptions) {
                    // Halve the bottom padding when a formula assumptions row follows.
                    view.setPadding(
                            view.getPaddingStart(),
                            view.getPaddingTop(),
                            view.getPaddingEnd(),
                            view.getPaddingBottom()/2);
                }
                views[position] = view;
            }

            return view;
        }

        // Generate a formula assumptions row.
        if (showFormulaRow) {
            if (view == null) {
                // Only the formula text view is clickable. It uses ResultsClickListener code 0.
                view = createCardView(inflater.getContext(), R.layout.formula_view);
                View formulaTextView = view.findViewById(R.id.formula_text);
                formulaTextView.setOnClickListener(new ResultsClickListener(this, 0));
                views[position] = view;
            }

            return view;
        }

        // Generate a banner row
        if (showWeatherRow) {
            // With an empty banner array or a null first banner, this block returns nothing and
            // execution falls to the final return. That yields the cached view or null.
            if (banners.length > 0) {
                WABanner banner = banners[0];
                if (banner != null) {
                    int dataHash = banner.hashCode();
                    // A cached banner row is reused only while the first banner's hash matches the
                    // one last shown. Otherwise it is rebuilt.
                    if (view == null || bannerHash != dataHash) {
                        view = createCardView(inflater.getContext(), R.layout.weatherbanner);
                        WeatherBannerView weatherBannerView = (WeatherBannerView)Objects.requireNonNull(view).findViewById(R.id.banner_view);
                        weatherBannerView.setBanner(banner);

                        // Remember which banner is shown and in which row.
                        bannerHash = dataHash;
                        bannerIndex = position;
                        views[position] = view;
                    }

                    return view;
                }
            }
        } else if (showGeneralizationRow) {
            // The text is the generalization description, then a space, then its topic.
            if(view == null) {
                view = createCardView(inflater.getContext(), R.layout.generalization_view);
                TextView tv = (TextView) view.findViewById(R.id.generalization_text_view);
                tv.setText(((WAGeneralizationImpl) ((WAQueryResultImpl) queryResult).getGeneralization()).getDescription() + " "
                        + ((WAGeneralizationImpl) ((WAQueryResultImpl) queryResult).getGeneralization()).getTopic());
                views[position] = view;
            }
            return view;
        }

        // Reached for rows that matched no special flag. The cached view, possibly null, is passed
        // on to createPodRow by getView.
        return view;
    }

    /**
     * Builds or reuses the card for a pod position. For positions past the pods, it builds the
     * footer, generalization, recalculate or no-results row chosen from the pod index.
     */
    public final View createPodRow(View view, int position) {
        int podIndex = toPodIndex(position);

        // Generate a normal pod row.
        // IFF we already have the view, reuse it.
        if (pods != null && podIndex < pods.length && podIndex >= 0) {

            // Recomputes the same value as before the check, since no state changes in between.
            podIndex = toPodIndex(position);

            WAPod pod = this.pods[podIndex];
            int oldPodHash = podHashes[podIndex];
            int newPodHash = pod.hashCode();

            // Reuse existing view if possible.
            if (view != null && newPodHash == oldPodHash) {
                return view;
            }

            // Generate a new pod row.
            view = createCardView(inflater.getContext(), R.layout.pod);

            PodView podView = (PodView)Objects.requireNonNull(view).findViewById(R.id.pod_view);
            // The card is bound with the list position, not the pod index.
            podView.bindPod(pod, position);

            // Track down if this is a "requires interactivity" result and hide it.
            boolean requiresInteractivity = false;
            // The flag ends true only when every plain-text element of every subpod equals the
            // marker. A non-matching text resets it and ends the scan.
            subpods:
            for (WASubpod subpod : ((WAPodImpl) pod).getSubpods()) {
                if (subpod != null) {
                    for (Visitable v : ((WASubpodImpl)subpod).getVisitables()) {
                        if (v instanceof WAPlainText) {
                            if (((WAPlainTextImpl)((WAPlainText) v)).getText().equals("(requires interactivity)")) {
                                requiresInteractivity = true;
                                continue;
                            }
                            requiresInteractivity = false;
                            break subpods;
                        }
                    }
                }
            }

            // Cache the row view.
            if (views != null && position < views.length) {
                views[position] = view;
            }

            // Store the pod's hash to detect when the row must be rebuilt.
            if (podHashes != null && podIndex < podHashes.length) {
                podHashes[podIndex] = newPodHash;
            }

            // Error pods and interactivity-only pods are still cached and hashed, so they are not
            // rebuilt on every scroll.
            if (((WAPodImpl) pod).isError() || requiresInteractivity) {
                ((WAPodImpl) pod).getAsyncURL();
                // The hidden pod keeps a one-pixel, GONE row instead of being removed, so the row
                // count and the positions of later rows do not change.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
                view.setVisibility(View.GONE);
            }

            return view;
        }

        // Rows after the pods: text footer, generalization, recalculate and footer rows.
        podIndex = toPodIndex(position);

        // Example: with 3 pods, pod index 3 is the text footer row when there is one.
        boolean showFooter = hasTextFooter && (podIndex == pods.length);

        // The generalization, recalculate and no-results rows share the slot right after the pods,
        // or the next slot when the text footer takes the first. Since showFooter is tested first,
        // the footer wins when both match.
        boolean showGeneral = showGeneralization &&
                ((podIndex == pods.length || (podIndex == pods.length +1 &&  hasTextFooter)));

        // recalculateAllowed, set in applyResults, picks the timed-out recalculate card over the
        // no-results card.
        boolean showRecalc = showRecalculate && app.recalculateAllowed && (podIndex == pods.length ||
                ((podIndex == pods.length + 1) &&  hasTextFooter));

        boolean showNoResultsText = showRecalculate && !app.recalculateAllowed && (podIndex == pods.length ||
                ((podIndex == pods.length + 1) &&  hasTextFooter));

        if (showFooter) {
            if (view == null) {
                view = createCardView(inflater.getContext(), R.layout.recalculate_view);
                views[position] = view;
                // Both fields point at this row. applyResults later writes the special or
                // timed-out view into views at these indexes.
                recalcRow = timedOutRow = position;
            }
            return view;
        } else if (showGeneral) {
            if (view == null) {
                view = createCardView(inflater.getContext(), R.layout.recalculate_view);
                views[position] = view;
                // The row is also stored in the result, so loadQueryState reads it back as
                // pendingRow when the same result is set again.
                pendingRow = position;
                ((WAQueryResultImpl) queryResult).setGeneralizationViewPosition(position);
            }
            return view;
        } else if (showRecalc) {
            if (view == null) {
                view = createTimedOutRow();
                views[position] = view;
            }
            return view;
        } else if (showNoResultsText) {
            if(view == null) {
                view = createCardView(inflater.getContext(), R.layout.timed_out_noresults);
                views[position] = view;
            }
            return view;
        }

        // Otherwise this row holds the results footer.
        if (view == null && queryResult != null && position < views.length) {
            if (hasResults) {
                View previousView = views[position - 1];
                // When the previous row is not yet built or already holds the footer, no second
                // footer is made. The null returned here becomes an empty View in getView.
                if (previousView == null || previousView.findViewById(R.id.results_footer_view) != null) {
                    View[] currentViews = this.views;
                    if (position >= 0 && position < currentViews.length) {
                        View[] remainingViews = new View[currentViews.length - 1];
                        int count = 0;
                        for (int index = 0; index < currentViews.length; index++) {
                            if (index != position) {
                                remainingViews[count] = currentViews[index];
                                count++;
                            }
                        }
                    }
                    return view;
                }
            }
            // The new footer is cached, so later calls for this position take the cached-view
            // path.
            return views[position] = createFooter();
        }

        return view;
    }

    public final ViewGroup createFooter() {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.results_footer, null);
        if (showSourceInfo) {
            View footerTextView = createCardView(inflater.getContext(), R.layout.results_footer_text);
            // Index 1 places the source-information card after the first child of the footer
            // layout. It is hidden when the result has no sources.
            viewGroup.addView(footerTextView, 1);
            if (queryResult != null) {
                WASourceInfo[] sourceInformation = ((WAQueryResultImpl) queryResult).getSources();
                TextView sourceInformationTextView = (TextView) footerTextView.findViewById(R.id.results_footer_text_source_information_text_view);
                if (sourceInformation.length == 0) {
                    footerTextView.setVisibility(View.GONE);
                } else {
                    // Feedback and related links share this listener and tag key with this view.
                    // Each uses a different value, 1, 2 or 3, under the same key.
                    sourceInformationTextView.setTag(R.integer.results_footer_type_key, Integer.valueOf(1));
                    sourceInformationTextView.setOnClickListener(tagClickListener);
                }
            }
        }
        TextView poweredBy = (TextView) viewGroup.findViewById(R.id.powered_by_wolfram_language_text);
        StyleSpan b = new StyleSpan(Typeface.BOLD);
        SpannableString small = new SpannableString(poweredBy.getText());
        try {
            // Bolds the text from index 11 to the end. If the text is shorter, setSpan throws, the
            // exception is swallowed and the text stays plain.
            small.setSpan(b, 11, small.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {

        }
        poweredBy.setText(small);
        poweredBy.setOnClickListener(new ResultsClickListener(this, 1));
        TextView copyrightNotice = (TextView) viewGroup.findViewById(R.id.copyright_text);
        copyrightNotice.setText(WolframAlphaApplication.instance.getStringRes(copyrightNotice.getContext(), R.string.copyright_text)
                .concat(" " + Calendar.getInstance().get(Calendar.YEAR)) + " Example Corp");

        TextView share = (TextView) viewGroup.findViewById(R.id.results_footer_share_this_result);
        // prepareShareIntent runs on every footer build. The share action is shown only when it
        // returns true.
        if (fragment.prepareShareIntent()) {
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }
        share.setOnClickListener(new ResultsClickListener(this, 3));

        TextView addToFavorites = (TextView) viewGroup.findViewById(R.id.results_footer_add_to_favorites);
        addToFavorites.setVisibility(View.VISIBLE);
        // When the current query is already a favorite, the action shows the added text and the
        // favorited icon. It keeps the same click listener code 2.
        if (fragment.getQueryInputView().isFavorite()) {
            // Give the view a different icon and text if it's already favorited.
            addToFavorites.setText(app.getStringRes(viewGroup.getContext(), R.string.added_to_favorites));
            addToFavorites.setCompoundDrawablesWithIntrinsicBounds(
                    app.getDrawable(R.drawable.footer_favorited_icon_background_selector),
                    null,
                    null,
                    null);
        }
        addToFavorites.setOnClickListener(new ResultsClickListener(this, 2));

        TextView feedback = (TextView) viewGroup.findViewById(R.id.give_feedback_about_this_query);
        feedback.setTag(R.integer.results_footer_type_key, Integer.valueOf(2));
        feedback.setOnClickListener(tagClickListener);
        TextView relatedLinks = (TextView) viewGroup.findViewById(R.id.results_footer_related_links);
        // Shown only when a result is set and has at least one related link.
        relatedLinks.setVisibility(queryResult != null && ((WAQueryResultImpl) queryResult).getRelatedLinks().length > 0 ? View.VISIBLE : View.GONE);
        relatedLinks.setTag(R.integer.results_footer_type_key, Integer.valueOf(3));
        relatedLinks.setOnClickListener(tagClickListener);
        return viewGroup;
    }

    /**
     * Wraps the layout in the common card, then sets padding, boundary colors and margins by
     * layout id. It returns null when context is null. If inflating the content throws, the error
     * is swallowed and the card is returned empty.
     */
    public static ViewGroup createCardView(Context context, int layoutID) {
        ViewGroup linearLayout = null;

        if(context != null) {
            WolframAlphaApplication app = WolframAlphaApplication.instance;

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            linearLayout = (ViewGroup)layoutInflater.inflate(R.layout.common_card_view, null);
            CardView cardView = linearLayout.findViewById(R.id.common_card_view);
            View linearLayoutUpperBoundary = linearLayout.findViewById(R.id.common_card_view_upper_boundary);
            View linearLayoutLowerBoundary = linearLayout.findViewById(R.id.common_card_view_lower_boundary);

            LinearLayout.LayoutParams upperLayoutParams = (LinearLayout.LayoutParams)linearLayoutUpperBoundary.getLayoutParams();
            LinearLayout.LayoutParams lowerLayoutParams = (LinearLayout.LayoutParams)linearLayoutLowerBoundary.getLayoutParams();

            // Pods and the weather banner get top content padding and the pod boundary color on
            // both edges.
            if (layoutID == R.layout.pod ||
                    layoutID == R.layout.weatherbanner) {
                cardView.setContentPadding(0, (int)context.getResources().getDimension(R.dimen.pod_paddingTop), 0, 0);
                linearLayoutUpperBoundary.setBackgroundColor(context.getColor(R.color.pod_card_view_boundary_color));
                linearLayoutLowerBoundary.setBackgroundColor(context.getColor(R.color.pod_card_view_boundary_color));
            } else if (layoutID == R.layout.related_queries_view) {
                cardView.setContentPadding(0, (int)context.getResources().getDimension(R.dimen.pod_paddingTop), 0, 0);
                linearLayoutUpperBoundary.setVisibility(View.VISIBLE);
                upperLayoutParams.topMargin = (int)context.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
            } else if (layoutID == R.layout.assumptions_view ||
                    layoutID == R.layout.warning_reinterpret_view ||
                    layoutID == R.layout.warnings_view ||
                    layoutID == R.layout.futuretopic_view ||
                    layoutID == R.layout.formula_view ||
                    layoutID == R.layout.splat_view ||
                    layoutID == R.layout.didyoumean_view ||
                    layoutID == R.layout.timedout_view ||
                    layoutID == R.layout.timed_out_noresults ||
                    layoutID == R.layout.generalization_view) {
                // Message-style cards have no content padding and show both boundary lines. The
                // branches below set their colors and margins.
                cardView.setContentPadding(0, 0, 0, 0);
                linearLayoutUpperBoundary.setVisibility(View.VISIBLE);
                linearLayoutLowerBoundary.setVisibility(View.VISIBLE);

                if (layoutID == R.layout.assumptions_view) {
                    cardView.setCardBackgroundColor(context.getColor(R.color.assumptions_view_backgroundColor));
                    linearLayoutUpperBoundary.setBackgroundColor(context.getColor(R.color.assumptions_view_boundaryColor));
                    linearLayoutLowerBoundary.setBackgroundColor(context.getColor(R.color.assumptions_view_boundaryColor));
                } else if (layoutID == R.layout.warning_reinterpret_view || layoutID == R.layout.warnings_view) {
                    lowerLayoutParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
                    cardView.setCardBackgroundColor(context.getColor(R.color.warning_reinterpret_view_backgroundColor));
                    linearLayoutUpperBoundary.setBackgroundColor(context.getColor(R.color.warning_reinterpret_view_boundaryColor));
                    linearLayoutLowerBoundary.setBackgroundColor(context.getColor(R.color.warning_reinterpret_view_boundaryColor));
                } else if (layoutID == R.layout.futuretopic_view) {
                    // Future-topic cards get twice the standard list padding below them.
                    lowerLayoutParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom) * 2;
                    cardView.setCardBackgroundColor(context.getColor(R.color.futuretopic_backgroundColor));
                    linearLayoutUpperBoundary.setBackgroundColor(context.getColor(R.color.futuretopic_view_boundaryColor));
                    linearLayoutLowerBoundary.setBackgroundColor(context.getColor(R.color.futuretopic_view_boundaryColor));
                } else if (layoutID == R.layout.didyoumean_view) {
                    cardView.setCardBackgroundColor(context.getColor(R.color.app_backgroundColor));
                } else if(layoutID == R.layout.formula_view) {
                    cardView.setBackground(app.getDrawable(R.drawable.formula_view_background_selector));
                } else if (layoutID == R.layout.timedout_view ||
                        layoutID == R.layout.timed_out_noresults) {
                    cardView.setCardBackgroundColor(context.getColor(R.color.timed_out_view_backgroundColor));
                    linearLayoutUpperBoundary.setBackgroundColor(context.getColor(R.color.timedout_view_boundaryColor));
                    linearLayoutLowerBoundary.setBackgroundColor(context.getColor(R.color.timedout_view_boundaryColor));
                    upperLayoutParams.topMargin = (int)context.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
                } else if (layoutID == R.layout.generalization_view) {
                    // topMargin is assigned twice in this branch. The later assignment, the global
                    // list padding, is the one that takes effect.
                    cardView.setContentPadding(0, (int)context.getResources().getDimension(R.dimen.generalization_card_view_paddingTopBottom), 0, (int)context.getResources().getDimension(R.dimen.generalization_card_view_paddingTopBottom));
                    upperLayoutParams.topMargin = (int)context.getResources().getDimension(R.dimen.generalization_card_view_layout_marginTop);
                    lowerLayoutParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.generalization_card_view_layout_marginBottom);
                    cardView.setCardBackgroundColor(context.getColor(R.color.generalization_card_view_backgroundColor));
                    linearLayoutUpperBoundary.setBackgroundColor(context.getColor(R.color.timedout_view_boundaryColor));
                    linearLayoutLowerBoundary.setBackgroundColor(context.getColor(R.color.timedout_view_boundaryColor));
                    upperLayoutParams.topMargin = (int)context.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
                }
            }

            try {
                // The card is passed as parent so the content gets layout params, which the
                // footer-text branch resizes. Attaching is deferred to addView so the adjustments
                // come first.
                View view = layoutInflater.inflate(layoutID, cardView, false);

                if (layoutID == R.layout.recalculate_view) {
                    ProgressBar progBar = view.findViewById(R.id.recalculate_progress_spinner_view);
                    Drawable bd = progBar.getIndeterminateDrawable();
                    // Tints the indeterminate drawable of the recalculate spinner with the
                    // computing color.
                    DrawableCompat.setTint(bd, context.getColor(R.color.progressbar_computing_color));
                } else if (layoutID == R.layout.results_footer_text) {
                    cardView.setContentPadding(0, (int)context.getResources().getDimension(R.dimen.results_footer_text_card_view_paddingTop), 0, (int)context.getResources().getDimension(R.dimen.results_footer_text_card_view_paddingBottom));
                    linearLayoutUpperBoundary.setBackgroundColor(context.getColor(R.color.results_footer_text_boundaryColor));
                    linearLayoutLowerBoundary.setBackgroundColor(context.getColor(R.color.results_footer_text_boundaryColor));
                    view.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.results_footer_text_button_layoutHeight);
                    linearLayoutLowerBoundary.setVisibility(View.VISIBLE);
                }

                cardView.addView(view);

            } catch (Exception e) {

            }
        }

        return linearLayout;
    }

    /**
     * Merges newly arrived pods into the list. When the recalc row state allows it, applyResults
     * rebuilds the view cache and row count; otherwise the row count goes back to its value before
     * the merge.
     */
    public final synchronized void updateResults(WAQueryResult queryResult, boolean cache) {
        WAPod[] pods = queryResult != null ? ((WAQueryResultImpl) queryResult).getPods() : new WAPod[0];

        // Merge the new pods into the current list and compute the new row count.
        final int countBeforeMerge = rowCount;
        final WAPod[] newPods = mergePodList(pods);
        final int oldCount = rowCount;
        // Example: with rowCount 10 and 3 new pods, where placeByPosition returns true for one,
        // oldCount is 9 and newCount is 12.
        final int newCount = oldCount + pods.length;
        // The merged pod count. A zero value tells applyResults to keep the current pods, views
        // and hashes.
        final int firstSelectedRow = newPods.length;

        // The new pods are applied only once a footer row has been recorded at recalcRow > 0, or
        // while the query bar is hidden and recalcRow is still 0.
        if (recalcRow > 0 || (app.hideQueryBar && recalcRow == 0)) {
            applyResults(newPods, queryResult, firstSelectedRow, newCount, cache);
        } else {
            rowCount = countBeforeMerge;
        }
    }
    /**
     * Rebuilds the recalc or timed-out row for the new state. When there are pods, it reallocates
     * views and podHashes, copying the old pod-row views and the static rows at the end, then sets
     * rowCount and hands the adapter's result to the application.
     */
    public final void applyResults(WAPod[] pods, WAQueryResult queryResult, int firstSelectedRow, int newCount, boolean cache){
        if (cache) {
            showRecalculate = true;
        }

        if (hasResults) {
            // Rebuilds the special row stored at the recorded recalc position.
            views[recalcRow] = createSpecialRow(recalcRow);
        } else {
            hasTextFooter = false;
            boolean empty = true;
            // A null result stays empty, so the timed-out card is not built.
            if (queryResult != null) {
                // The result counts as non-empty when any timed-out scanner name has text. A null result
                // stays empty.
                for (String text : ((WAQueryResultImpl) queryResult).getTimedoutScanners()) {
                    if (text.length() > 0) {
                        empty = false;
                        break;
                    }
                }
            }

            // Without timed-out scanners, a recalculate row is not shown, even one switched on by
            // the cache flag above.
            if (empty && showRecalculate) {
                showRecalculate = false;
            }

            if (!empty) {
                app.recalculateAllowed = !cache;
                ((WAQueryResultImpl) this.queryResult).setComputationView(true);
                showRecalculate = ((WAQueryResultImpl)this.queryResult).getComputationView() && !app.hideComputationTime;

                ViewGroup view;
                // A cached result or an allowed recalculation gets the clickable timed-out card.
                // Otherwise the no-results card goes into timedOutRow.
                if(isFromCache || app.recalculateAllowed){
                    view = createTimedOutRow();
                }else{
                    view = createCardView(inflater.getContext(), R.layout.timed_out_noresults);
                }

                views[timedOutRow] = view;
            } else if (!showRecalculate){
                // With nothing to recalculate, the recalc row holds a hidden one-pixel line. When
                // needsLayout is set, that row is also dropped from the count.
                View view = inflater.inflate(R.layout.black_1_px_horizontal_line, null);
                view.setVisibility(View.GONE);
                if(needsLayout) newCount--;
                views[recalcRow] = view;
            }
        }

        if (firstSelectedRow != 0) {
            // Sized to the merged pod count. Old hashes are copied to the front, and new slots
            // stay 0.
            final int[] newPodHashes = new int[firstSelectedRow];
            System.arraycopy(podHashes, 0, newPodHashes, 0, podHashes.length);

            boolean firstGrowth = false;

            // The first change of size with needsLayout still false marks the first growth. The
            // text footer then needs one extra row.
            if (!needsLayout && newCount != rowCount) {
                firstGrowth = true;
                needsLayout = true;

                if (hasTextFooter) {
                    newCount++;
                }
            }

            final View[] views = new View[newCount];
            // Preserve existing view references up to the end of the current pods.
            int podRows;
            // Counts the positions up to the end of the old pods. For example, with header and
            // warnings before 4 old pods, toPodIndex(6) is 4 and podRows ends at 6.
            for (podRows = 0; toPodIndex(podRows) < this.pods.length; podRows++) {}
            System.arraycopy(this.views, 0, views, 0, podRows);
            // The trailing static rows keep their views at the end of the new array. For example,
            // a text footer plus a recalculate row gives 2, so the last two old views move to
            // newCount-2 and newCount-1.
            final int numStatic = (hasTextFooter ? 1 : 0) + (needsLayout && !firstGrowth ? 1 : 0) + (showRecalculate ? 1 : 0);
            System.arraycopy(this.views, this.views.length - numStatic, views, newCount - numStatic, numStatic);

            // On first growth the last slot is cleared, so that row is built fresh by getView.
            if(firstGrowth) views[newCount -1] = null;

            this.pods = pods;
            this.views = views;
            podHashes = newPodHashes;
        }

        // rowCount is also set when no pods arrived, so the needsLayout decrement above still
        // applies.
        rowCount = newCount;
        WAQueryResult currentResult = this.queryResult;
        // The application receives the adapter's current result, not the queryResult argument.
        app.setQueryResult(currentResult);
    }
    public final ViewGroup createTimedOutRow() {
        ViewGroup viewGroup = createCardView(inflater.getContext(), R.layout.timedout_view);
        // The whole card is clickable with ActionClickListener code 6.
        viewGroup.setOnClickListener(new ActionClickListener(fragment, 6));
        return viewGroup;
    }

    /**
     * Converts a list position into a row code, then builds that row. Code 0 builds nothing and
     * returns null.
     */
    public final View createSpecialRow(int position) {
        View view = null;

        // For Splat rows, different offsets are used.
        if (isSplat) {
            // Splat results use fixed rows: 1 becomes assumptions (3), 2 becomes tips (6), 3
            // becomes the footer (7), and any other position builds nothing.
            if (position == 1) {
                position = 3;
            } else if (position == 2) {
                position = 6;
            } else if (position == 3) {
                position = 7;
            } else {
                position = 0;
            }
        } else {
            // Else we handle collapsed rows and pick up the right type.
            if (showWarnings) {
                // Each adjustment below skips the code of a row kind that is absent. For example,
                // with warnings, an input interpretation and a did-you-mean, position 2 becomes 1,
                // then 2, and the did-you-mean card is built.
                position--;
            }

            if (position >= 1 && hasInputInterpretation) {
                position++;
            }

            if (position >= 2 && !hasDidYouMean) {
                position++;
            } if (position >= 3 && !hasTextAssumptions) {
                position++;
            } if (position >= 4 && !hasInputInterpretation) {
                position++;
            } if (position >= 5 && !hasRelatedExamples) {
                position++;
            }
        }

        switch(position) {
            case 0:
                break;

            // Language message, or a Splat row with tips.
            case 1:
            case 6: {
                // Two or more language messages replace the splat card with the first two
                // messages. Otherwise a splat result gets a hidden line, and other results get the
                // splat card with its tips.
                if (((WAQueryResultImpl) queryResult).getLanguageMessage().length > 1) {
                    View rowView = inflater.inflate(R.layout.languagemsg_view, null);
                    TextView englishMessageTextView = (TextView)rowView.findViewById(R.id.languagemsg_english);
                    TextView foreignMessageTextView = (TextView)rowView.findViewById(R.id.languagemsg_foreign);
                    englishMessageTextView.setText(((WAQueryResultImpl)queryResult).getLanguageMessage()[0]);
                    foreignMessageTextView.setText(((WAQueryResultImpl)queryResult).getLanguageMessage()[1]);
                    return rowView;
                }
                else if (isSplat) {
                    view = inflater.inflate(R.layout.black_1_px_horizontal_line, null);
                    view.setVisibility(View.GONE);
                    return view;
                }
                view = createCardView(inflater.getContext(), R.layout.splat_view);
                LinearLayout splatProminentRow = (LinearLayout)view.findViewById(R.id.splat_view_second_level_linearLayout);
                // The prominent row of the splat card has ActionClickListener code 2. Each tip is
                // added as its own text row.
                splatProminentRow.setOnClickListener(new ActionClickListener(fragment, 2));
                LinearLayout tipsList = (LinearLayout)view.findViewById(R.id.tips_list);
                String[] tips = ((WAQueryResultImpl) queryResult).getTips();

                for (String tip : tips) {
                    View tipView = inflater.inflate(R.layout.splat_custom_tip_view, null);
                    TextView tipTextView = (TextView)tipView.findViewById(R.id.splat_tip_text);
                    tipTextView.setText(tip);
                    tipsList.addView(tipView);
                }

                break;
            }

            // Give a dialog that offers a reinterpret.
            case 2:
                view = createCardView(inflater.getContext(), R.layout.didyoumean_view);
                TextView didYouMeanTextView = (TextView)view.findViewById(R.id.didyoumean_text);
                // Only the first did-you-mean is shown. It is also set as the tag of the clickable
                // text.
                didYouMeanTextView.setText(((WAQueryResultImpl) queryResult).getDidYouMeans()[0]);
                didYouMeanTextView.setTag(((WAQueryResultImpl) queryResult).getDidYouMeans()[0]);
                didYouMeanTextView.setOnClickListener(new ActionClickListener(fragment, 3));
                break;

            case 3:
                view = AssumptionsView.createView(fragment.getActivity(), ((WAQueryResultImpl) queryResult).getAssumptions());
                break;

            // Show a future results message :
            case 4:
                // Without a future topic the view stays null, and getView substitutes an empty
                // View.
                if (((WAQueryResultImpl)this.queryResult).getFutureTopic() != null) {
                    // The application object is the inflating context here, not the activity.
                    view = createCardView(app, R.layout.futuretopic_view);
                    TextView topicTextView = (TextView)view.findViewById(R.id.futuretopic_topic);
                    topicTextView.setText(((WAFutureTopicImpl)((WAQueryResultImpl)this.queryResult).getFutureTopic()).getTopic());
                    TextView messageTextView = (TextView)view.findViewById(R.id.futuretopic_msg);
                    messageTextView.setText(((WAFutureTopicImpl)((WAQueryResultImpl)this.queryResult).getFutureTopic()).getMessage());
                }
                break;
            case 5:
                view = inflater.inflate(R.layout.relatedexamples_view, null);
                WARelatedExample[] relatedExamples = ((WAQueryResultImpl)this.queryResult).getRelatedExamples();
                for (WARelatedExample relatedExample : relatedExamples) {
                    WARelatedExampleImpl relatedExampleImpl = (WARelatedExampleImpl)relatedExample;
                    // Examples without a category are skipped entirely.
                    if (relatedExampleImpl.getCategory() != null) {
                        View example_view = inflater.inflate(R.layout.relatedexample_view, null);
                        TextView relatedExampleTitleTextView = (TextView)example_view.findViewById(R.id.relatedexample_title);
                        TextView relatedExampleLinkTextView = (TextView)example_view.findViewById(R.id.relatedexample_link);
                        TextView relatedExampleDescriptionTextView = (TextView)example_view.findViewById(R.id.relatedexample_desc);

                        relatedExampleTitleTextView.setText(relatedExampleImpl.getCategory() + ":");
                        relatedExampleLinkTextView.setText(relatedExampleImpl.getInput());
                        relatedExampleLinkTextView.setTag(relatedExampleImpl.getInput());
                        relatedExampleLinkTextView.setOnClickListener(new ActionClickListener(fragment, 4));
                        relatedExampleDescriptionTextView.setText(relatedExampleImpl.getDescription());

                        WAImage image = relatedExampleImpl.getCategoryThumb();
                        ImageView imageView = (ImageView)example_view.findViewById(R.id.relatedexample_image);
                        imageView.setTag(relatedExampleImpl.getCategory());
                        imageView.setOnClickListener(new ActionClickListener(fragment, 5));

                        WACallbackImpl tanqueryCallbacks = app.callback;
                        ((WAImageImpl)image).acquireImage(tanqueryCallbacks);
                        File localImageFile = ((WAImageImpl)image).getFile();

                        if (localImageFile != null) {
                            Bitmap localImageBitmap = BitmapFactory.decodeFile(localImageFile.getAbsolutePath());

                            if (localImageBitmap != null) {
                                imageView.setImageBitmap(localImageBitmap);
                            }
                        }
                        ((LinearLayout)view).addView(example_view);
                    }
                }
                break;
            case 7:
                view = createFooter();

                // Stretch the splat example row so the footer fills the rest of the screen.
                CardView queryInputView = fragment.getBinding() == null ? null : fragment.getBinding().carouselLayout;
                // These indexes are taken to be the related-examples row and the splat row of a
                // splat result. The stretch runs only when both are cached.
                View relatedExamplesRowView = views[1];
                View splatRowView = views[2];
                View footerView = view;

                if (isSplat && relatedExamplesRowView != null && splatRowView != null && fragment.getActivity() != null) {
                    FragmentActivity upperActivity = fragment.getActivity();
                    if (upperActivity != null && upperActivity instanceof WolframAlphaActivity) {
                        WolframAlphaActivity mainActivity = (WolframAlphaActivity)upperActivity;
                        // Calculate the entire footer view height.
                        footerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int footerHeight = footerView.getMeasuredHeight();
                        int splatPageHeight;
                        int headerHeight = 0;
                        // The status bar height comes from the platform dimension resource. It
                        // stays 0 if the resource is not found.
                        int resourceId = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            headerHeight = app.getResources().getDimensionPixelSize(resourceId);
                        }
                        if (fragment.getActivity() != null) {
                            // Example: a screen of 2000 with a status bar of 80, toolbar bottom
                            // 150, query input 200, related-row bottom 600 and footer 400 gives a
                            // splat height of 570.
                            splatPageHeight = WolframAlphaApplication.getScreenHeight(mainActivity) - headerHeight
                                    - mainActivity.binding.toolbar.getBottom() // Toolbar
                                    - (queryInputView != null ? queryInputView.getHeight() : 0) // QueryInput
                                    - relatedExamplesRowView.getBottom()
                                    - footerHeight;

                            // Only for English, "query" in the page text is replaced with the
                            // query input and styled spans are applied. A missing marker makes
                            // setSpan throw, and the text is set without the remaining spans.
                            if (WolframAlphaApplication.getLanguage2(splatRowView.getContext(), app.languageIndex).equals("en")) {
                                TextView splatPageTextView = (TextView)splatRowView.findViewById(R.id.splat_example_page_view_textview);
                                String splatPageText = splatPageTextView.getText().toString();
                                splatPageText = splatPageText.replace("query", ((WAQueryParametersImpl)((WAQueryResultImpl)this.queryResult).getQuery()).getInput());
                                StyleSpan boldItalic = new StyleSpan(Typeface.BOLD_ITALIC);
                                StyleSpan bold = new StyleSpan(Typeface.BOLD);
                                SpannableString styled = new SpannableString(splatPageText);
                                try {
                                    styled.setSpan(boldItalic, splatPageText.indexOf("about") + 6, splatPageText.indexOf("?"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    styled.setSpan(bold, splatPageText.indexOf("blue"), splatPageText.indexOf("blue") + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    styled.setSpan(new AbsoluteSizeSpan((int)app.getResources().getDimension(R.dimen.splat_example_page_view_textview_lowerline_textSize)), splatPageText.indexOf("?") + 1, styled.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (Exception e) {

                                }
                                splatPageTextView.setText(styled);
                            }

                            splatRowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                    splatPageHeight));
                        }
                    }
                }
                break;
        }

        return view;
    }

    /**
     * One listener shared by the source, feedback and related-link footer items, which differ only
     * by tag value.
     */
    public final TagClickListener tagClickListener = new TagClickListener(0, this);

    // Computes the number of rows from the query state and allocates the row views.
    public final void computeRowCount(int numPodWaterMarks) {
        // Example: results with the header, warnings, a did-you-mean, needsLayout and a
        // recalculate row give 1+1+1+1+1+1 = 6. Pods and formula rows are not counted in this
        // branch.
        if (hasResults) {
            rowCount = 1
                    + (showQueryHeader ? 1 : 0)
                    + (showBannerRow ? 1 : 0)
                    + (showWarnings ? 1 : 0)
                    + (hasDidYouMean ? 1 : 0)
                    + ((hasTextAssumptions && !isSplat ? 1 : 0))
                    + (hasRelatedExamples ? 1 : 0)
                    + (needsLayout ? 1 : 0) + (hasTextFooter ? 1 : 0) + ((hasGeneralization || showGeneralization ? 1 : 0))
                    + (showRecalculate ? 1 : 0);
        } else {
            // Without results, each pod adds a row through numPodWaterMarks, and both assumption
            // kinds add one each.
            rowCount = (showQueryHeader ? 1 : 0)
                    + (showBannerRow ? 1 : 0)
                    + (showWarnings ? 1 : 0)
                    + (hasTextAssumptions ? 1 : 0)
                    + (hasAssumptions ? 1 : 0)
                    + numPodWaterMarks
                    + (needsLayout ? 1 : 0) + (hasTextFooter ? 1 : 0) + ((hasGeneralization || showGeneralization? 1 : 0))
                    + (showRecalculate ? 1 : 0);
        }

        // A fresh array drops every cached row. setResult restores only the header slot
        // afterwards.
        views = new View[rowCount];
    }

    public final int toPodIndex(int position) {
        // The pending generalization row sits among the pods once wasCached is set. Positions
        // after it move back by one.
        if (hasGeneralization && wasCached && pendingRow != 0 && position > pendingRow) {
            position--;
        } if (showQueryHeader) {
            position--;
        } if (showWarnings) {
            position--;
        } if (hasTextAssumptions) {
            position--;
        } if (hasAssumptions) {
            position--;
        }

        // Example: with the header, warnings and a banner row, position 5 maps to pod index 2.
        // Positions above the pods give negative indexes.
        return showBannerRow ? position - 1 : position;
    }

    //----------------------------------------------------------------------------
    //
    //  Merge Pods /
    //
    //----------------------------------------------------------------------------

    public final synchronized WAPod[] mergePods(WAPod[] pods) {
        WAPod[] current = this.pods;
        WAPodImpl[] r = new WAPodImpl[0];

        if(pods.length > 0){
            r = new WAPodImpl[current.length + pods.length];
            System.arraycopy(current, 0, r, 0, current.length);
            System.arraycopy(pods, 0, r, current.length, pods.length);
        }
        return r;
    }
    /**
     * Copies the current pods into a list and lets placeByPosition insert each new pod. Every true
     * result lowers rowCount by one, a side effect that updateResults reverses when it does not
     * apply the merge.
     */
    public final synchronized WAPod[] mergePodList(WAPod[] pods) {
        WAPod[] current = this.pods;
        List<WAPodImpl> r = new ArrayList<>();

        for(WAPod pod : current){
            r.add((WAPodImpl)pod);
        }

        if(pods.length > 0){
            for(WAPod pod : pods) {
                if (WAQueryResultImpl.placeByPosition(r, (WAPodImpl)pod)) {
                    rowCount--;
                }
            }
        }

        WAPodImpl[] r1 = new WAPodImpl[r.size()];
        for(int i = 0; i < r.size(); i++){
            r1[i] = r.get(i);
        }

        return r1;
    }

    //----------------------------------------------------------------------------
    //
    //  Setters /
    //
    //----------------------------------------------------------------------------

    // Sets the query result and rebuilds the query state and row count.
    public final synchronized void setResult(WAQueryResult queryResult, boolean isFromCache) {
        // Replaces the result and rebuilds every flag and the view cache from it. The header view
        // is carried over to the new cache.
        this.queryResult = queryResult;
        this.isFromCache = isFromCache;
        // Taken before computeRowCount reallocates views, so the header row survives a new result.
        View oldQueryHeaderView = rowCount > 0 ? views[0] : null;
        int count;
        if (queryResult != null) {
            count = loadQueryState();
        } else {
            // A null result clears all flags. With count 0, computeRowCount leaves only the header
            // and the flag-driven rows.
            resetState();
            count = 0;
        }
        computeRowCount(count);

        if (showQueryHeader) {
            views[0] = oldQueryHeaderView;
        }
    }

    /**
     * Appends pods after the current ones. When the pods are to be shown, it keeps the views
     * before pendingRow and the trailing static row, and leaves the rest for getView to rebuild.
     */
    public final synchronized void appendPods(WAPod[] morePods) {
        WAPod[] pods = mergePods(morePods);
        showGeneralization = false;
        int oldCount = rowCount;
        int newCount = oldCount + morePods.length;
        int firstSelectedRow = pods.length;

        // A pending generalization row with no new pods becomes the timed-out card. With new pods,
        // wasCached makes the generalization row show at pendingRow and shifts the pods after it.
        if(pendingRow > 0){
            View view = views[pendingRow];
            if(firstSelectedRow == 0){
                view = createTimedOutRow();
                views[pendingRow] = view;
                hasGeneralization = false;
                return;
            }else{
                wasCached = true;
            }
        }
        if (firstSelectedRow == 0) {
            hasGeneralization = false;
            return;
        }

        int[] newPodHashes = new int[firstSelectedRow];
        // Old hashes are kept only when the merged list is at least as long. Otherwise every slot
        // starts at 0.
        if (pods.length >= podHashes.length) {
            System.arraycopy(podHashes, 0, newPodHashes, 0, podHashes.length);
        }

        View[] views = new View[newCount];
        // XOR with 1 inverts the flag: one static row is kept at the end when there is no
        // generalization, and none when there is.
        int numStatic = (hasGeneralization ? 1 : 0) ^ 1;
        // Views from pendingRow on start null, except the static tail, so those rows are rebuilt
        // on the next getView.
        System.arraycopy(this.views, 0, views, 0, pendingRow);
        System.arraycopy(this.views, this.views.length - numStatic, views, newCount - numStatic, numStatic);

        this.rowCount = newCount;
        this.pods = pods;
        this.views = views;
        podHashes = newPodHashes;
    }

    /**
     * Resets every flag and cache field read by computeRowCount and toPodIndex. This leaves a list
     * with at most the header row. showQueryHeader still follows the application setting.
     */
    public final void resetState() {
        showQueryHeader = app != null && !app.hideQueryBar;
        hasResults = false;
        hasInputInterpretation = false;
        pods = null;
        podHashes = null;
        bannerHash = 0;
        showBannerRow = false;
        bannerIndex = 0;
        showWarnings = false;
        hasAssumptions = false;
        isSplat = false;
        hasTextAssumptions = false;
        needsLayout = false;
        hasDidYouMean = false;
        hasRelatedExamples = false;
        hasTextFooter = false;
        recalcRow = 0;
        hasGeneralization = false;
        showGeneralization =false;
        pendingRow = 0;
        showRecalculate = false;
        timedOutRow = 0;
        showSourceInfo = false;
    }
    /**
     * Derives every display flag from the current result and the application settings. It returns
     * the pod count, which computeRowCount uses as the number of pod rows.
     */
    public final int loadQueryState() {
        // Read display settings from the application.
        showQueryHeader = app != null && !app.hideQueryBar;
        // As written, this is true only when the result reports neither success nor error.
        hasResults = !((WAQueryResultImpl) queryResult).isSuccess() && !((WAQueryResultImpl) queryResult).isError();
        // True when the first data type is a non-empty string, and only for a result counted as
        // having results.
        hasInputInterpretation = hasResults && ((WAQueryResultImpl) queryResult).getDataTypes().length > 0 && !((WAQueryResultImpl) queryResult).getDataTypes()[0].equals("");
        isSplat = hasResults && ((WAQueryResultImpl) queryResult).getExamplePage() != null;
        pods = ((WAQueryResultImpl) queryResult).getPods();
        banners = ((WAQueryResultImpl) queryResult).getBanners();
        showBannerRow = banners != null && ((WAQueryResultImpl) queryResult).getBanners().length > 0 && app != null && !app.hideWeatherBanner;
        bannerIndex = 0;

        hasAssumptions = false;
        hasTextAssumptions = false;
        // Formula-type and "Diagram" assumptions count as formula assumptions. Every other
        // assumption counts as a text assumption. Both flags are then masked by the application
        // settings.
        for (WAAssumption assumption : ((WAQueryResultImpl) queryResult).getAssumptions()) {
            String assumptionType = ((WAAssumptionImpl)assumption).getType();
            if (MapsUtil.isFormulaType(
                    MapsUtil.getTypeId(assumptionType)) || ((WAAssumptionImpl)assumption).getType().equals("Diagram")) {
                hasAssumptions = true;
            }
            else {
                hasTextAssumptions = true;
            }
        }

        hasAssumptions = hasAssumptions && app != null && !app.hideFormulas;
        hasTextAssumptions = hasTextAssumptions && app != null && !app.hideAssumptions;

        for (WAWarning warning : ((WAQueryResultImpl)queryResult).getWarnings()) {
            if(((WAWarningImpl)warning).getType().equals("reinterpret")) break;
        }

        showWarnings = ((WAQueryResultImpl) queryResult).getWarnings().length > 0 && app != null && !app.hideWarnings;

        final int n = pods.length;
        needsLayout = hasResults || n >= 0;
        // Fresh zeros, so the first getView for each pod builds its card.
        podHashes = new int[n];
        bannerHash = 0;

        hasDidYouMean = hasResults && ((WAQueryResultImpl) queryResult).getDidYouMeans().length > 0;
        hasRelatedExamples = hasResults && ((WAQueryResultImpl) queryResult).getRelatedExamples().length > 0;
        final int numLanguageMessages = ((WAQueryResultImpl) queryResult).getLanguageMessage().length;
        // A cached result never gets the text footer.
        hasTextFooter = app != null && app.recalcEnabled && ((WAQueryResultImpl) queryResult).getRecalculateURL().length() > 0 && !isFromCache;
        recalcRow = 0;
        hasGeneralization = app != null && !app.hideQueryBar &&
                ((WAQueryResultImpl)queryResult).getGeneralization() != null &&
                ((WAGeneralizationImpl)((WAQueryResultImpl)queryResult).getGeneralization()).getDescription() != null;
        // The generalization row is drawn by createPodRow only for a fresh result. A cached one
        // shows it through prepareRow at pendingRow.
        showGeneralization = hasGeneralization && !isFromCache;
        // Restores the row recorded by createPodRow for this result, so a cached result shows the
        // generalization card in the same place.
        pendingRow = ((WAQueryResultImpl)queryResult).getGeneralizationViewPosition();

        wasCached = isFromCache;

        showRecalculate = (
                ((WAQueryResultImpl)queryResult).getComputationView() &&
                        app != null &&
                        !app.hideComputationTime);
        timedOutRow = 0;
        showSourceInfo = (app != null &&
                !app.hideSourceInformation);
        return n;
    }

    // Replaces the pod at the selected row.
    public final synchronized void updatePod(PodSelection manifest, WAPod result){
        app.podStateTag = manifest;
        int index = toPodIndex(manifest.positionInAdapter);

        // Positions that do not map to a current pod, or a missing pod list, are ignored after the
        // selection is stored on the application.
        if(pods == null || index < 0 || index >= pods.length) return;

        pods[index] = result;
    }
}
