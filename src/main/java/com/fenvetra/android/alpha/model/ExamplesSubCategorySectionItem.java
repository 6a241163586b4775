/*
 * Renders one examples subcategory as a recycler row: a heading, an optional "see more" link, and
 * a panel filled with a caption view followed by that caption's query views. Callers fill the
 * caption-to-queries map through addExamplesCaptionAndQuery before binding; each bind clears the
 * reused panel and rebuilds it from the map in insertion order. A tap on a query sends its text to
 * examplesQueryClickHandler, and a tap on see more sends the stored ref to
 * examplesCommonSectionItemClickHandler. Both listeners use the activity recorded by the most
 * recent bind.
 */
package com.fenvetra.android.alpha.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Subcategory item in Examples Fragment's Master-Detail recycler view containing all
 * examples captions, queries sections for a particular example subcategory.
 */
public class ExamplesSubCategorySectionItem extends AbstractFlexibleItem<ExamplesSubCategorySectionItem.ExamplesSubCategorySectionItemViewHolder> {

    /**
     * mId gives the row its identity, the text is the heading, and the ref is what the see-more
     * tap sends to the activity.
     */
    private String mId, mExamplesSubCategorySectionItemText, mExamplesSubCategorySectionItemRef;
    /**
     * LinkedHashMap keeps captions in the order they were first added, which is the order they are
     * drawn; each value lists that caption's queries, duplicates included.
     */
    private LinkedHashMap<String, List<String>> mExamplesSubCategorySectionItemCaptionsQueriesHashMap;
    /**
     * One MATCH_PARENT by WRAP_CONTENT params object is shared by every caption and query view
     * this item adds to its panel.
     */
    private LinearLayout.LayoutParams mExamplesSubCategorySectionItemPanelParams;
    private WolframAlphaApplication mWolframAlphaApplication;
    /**
     * Set on every bind from the holder's context; the click listeners read it later, so it is the
     * activity of the last bind.
     */
    private WolframAlphaActivity mWolframAlphaActivity;
    /**
     * A subcategory row never shows see more, whatever its ref.
     */
    private boolean mIsSubCategory;

    public ExamplesSubCategorySectionItem(String id, String examplesSubCategorySectionItemText,
                                          String examplesSubCategorySectionItemRef, boolean isSubCategory) {
        mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
        mId = id;
        mExamplesSubCategorySectionItemText = examplesSubCategorySectionItemText;
        mExamplesSubCategorySectionItemRef = examplesSubCategorySectionItemRef;
        mIsSubCategory = isSubCategory;
        mExamplesSubCategorySectionItemCaptionsQueriesHashMap = new LinkedHashMap<>();
        mExamplesSubCategorySectionItemPanelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExamplesSubCategorySectionItem) {
            ExamplesSubCategorySectionItem otherExamplesSubCategorySectionItem =
                    (ExamplesSubCategorySectionItem) obj;
            return mId.equals(otherExamplesSubCategorySectionItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public ExamplesSubCategorySectionItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ExamplesSubCategorySectionItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ExamplesSubCategorySectionItemViewHolder holder, int position, List payloads) {

        // The else branch puts back the margin read in the holder constructor, because a reused
        // holder that once sat at position 0 would otherwise keep the larger top margin.
        mWolframAlphaActivity = (WolframAlphaActivity) holder.examplesSubCategorySectionItemView.getContext();
        // adding top margin to the first item view in recycler to give some top to down gap
        if (position == 0) {
            ((RecyclerView.LayoutParams)holder.examplesSubCategorySectionItemView.getLayoutParams()).topMargin =
                    (int) mWolframAlphaApplication.getResources().getDimension(R.dimen.frag_examples_recycler_view_paddingTopBottom);
        } else {
            ((RecyclerView.LayoutParams)holder.examplesSubCategorySectionItemView.getLayoutParams()).topMargin =
                    holder.examplesSubCategorySectionItemDefaultTopMargin;
        }

        holder.examplesSubCategorySectionItemTextView.setText(mExamplesSubCategorySectionItemText);
        // See more shows only for a non-subcategory row with a ref, e.g. isSubCategory false and
        // ref "x" gives a visible link tagged "x"; otherwise it is GONE.
        if (mIsSubCategory || mExamplesSubCategorySectionItemRef == null) {
            holder.examplesSubCategorySectionItemSeeMoreView.setVisibility(View.GONE);
        } else {
            holder.examplesSubCategorySectionItemSeeMoreView.setVisibility(View.VISIBLE);
            holder.examplesSubCategorySectionItemSeeMoreView.setTag(mExamplesSubCategorySectionItemRef);
        }

        // The ref is read from the tag at click time rather than captured, so the listener follows
        // whatever the last bind stored.
        holder.examplesSubCategorySectionItemSeeMoreView.setOnClickListener(v -> {
            String subCategoryItemText = (String) v.getTag();
            mWolframAlphaActivity.examplesCommonSectionItemClickHandler(subCategoryItemText, true);
        });

        /* If there were some existing rows in the panel associated with recycler view,
        those rows will be removed.
        e.g. Suppose there was a recycler view item row with 5 Caption-Queries set combination.
        Now when this row is reused for carrying
        another Caption-Queries set with say only 2 Caption-Queries set combination,
        then the old left overs of other 3 Caption-Queries set combination would appear because
        the row is being reused and its view children previously added are not cleared.
        This step of clearing previous existing views of the reused row, will make it ready for a
        new bunch of Caption-Queries set combinations to be placed in it.*/
        holder.examplesSubCategorySectionItemPanel.removeAllViews();
        // Add Examples Caption-Queries view in subcategory panel for each subcategory item
        addCaptionAndQueryView(holder.examplesSubCategorySectionItemPanel);
    }

    class ExamplesSubCategorySectionItemViewHolder extends FlexibleViewHolder {

        TextView examplesSubCategorySectionItemTextView;
        TextView examplesSubCategorySectionItemSeeMoreView;
        LinearLayout examplesSubCategorySectionItemPanel;
        View examplesSubCategorySectionItemView;
        int examplesSubCategorySectionItemDefaultTopMargin;

        ExamplesSubCategorySectionItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            examplesSubCategorySectionItemView = view;
            // The default margin is taken once when the holder is built, which needs the view to
            // already carry RecyclerView.LayoutParams.
            examplesSubCategorySectionItemDefaultTopMargin =
                    ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin;
            examplesSubCategorySectionItemTextView = view.findViewById(
                    R.id.examples_subcategory_section_item_heading);
            examplesSubCategorySectionItemSeeMoreView = view.findViewById(
                    R.id.examples_subcategory_section_item_seemore);
            examplesSubCategorySectionItemPanel = examplesSubCategorySectionItemView.findViewById(
                    R.id.examples_subcategory_section_item_panel);
        }

        @Override
        public void onClick(View v) {
            // Only delegates to FlexibleViewHolder; the row itself adds no tap behaviour, only the
            // see-more and query views do.
            super.onClick(v);
        }
    }

    /**
     * Groups queries by caption, creating the list on a caption's first use, e.g. ("Math","2+2"),
     * ("Math","x^2"), ("Geo","Paris") gives {Math:[2+2, x^2], Geo:[Paris]}; empty queries are
     * accepted here and filtered out when drawn.
     */
    public void addExamplesCaptionAndQuery(String examplesCaption, String examplesQuery) {
        if (mExamplesSubCategorySectionItemCaptionsQueriesHashMap.containsKey(examplesCaption)) {
            Objects.requireNonNull(
                    mExamplesSubCategorySectionItemCaptionsQueriesHashMap.get(examplesCaption)).add(examplesQuery);
        } else {
            List<String> examplesQueries = new ArrayList<>();
            examplesQueries.add(examplesQuery);
            mExamplesSubCategorySectionItemCaptionsQueriesHashMap.put(examplesCaption, examplesQueries);
        }
    }

    private void addCaptionAndQueryView(LinearLayout examplesSubCategorySectionItemPanel) {

        // Caption and query views go flat into the same panel, each caption directly followed by
        // its queries; a caption whose queries are all empty still shows its caption view.
        for (String key : mExamplesSubCategorySectionItemCaptionsQueriesHashMap.keySet()) {
            ConstraintLayout viewCaption = (ConstraintLayout) LayoutInflater.
                    from(mWolframAlphaApplication).inflate(R.layout.examples_caption_view,
                    examplesSubCategorySectionItemPanel, false);
            examplesSubCategorySectionItemPanel.addView(viewCaption,
                    mExamplesSubCategorySectionItemPanelParams);
            TextView examplesCaptionTV = viewCaption.findViewById(R.id.examples_caption);
            examplesCaptionTV.setText(key);
            // The lookup cannot return null here, since the key comes from keySet and
            // addExamplesCaptionAndQuery only stores non-null lists.
            addQueryView(Objects.requireNonNull(mExamplesSubCategorySectionItemCaptionsQueriesHashMap.get(key)),
                    examplesSubCategorySectionItemPanel);
        }
    }

    private void addQueryView(List<String> queries, LinearLayout examplesSubCategorySectionItemPanel) {

        // The bound re-reads size on every pass because empty entries are removed during the loop.
        for (int i = 0; i < queries.size(); i++) {
            // Empty queries get no view and are removed from the stored list for good, so later
            // binds never see them.
            if (!queries.get(i).isEmpty()) {
                ConstraintLayout examplesQueryView = (ConstraintLayout) LayoutInflater.
                        from(mWolframAlphaApplication).inflate(R.layout.examples_query_view,
                        examplesSubCategorySectionItemPanel, false);
                examplesSubCategorySectionItemPanel.addView(examplesQueryView,
                        mExamplesSubCategorySectionItemPanelParams);
                TextView examplesQueryTV = examplesQueryView.findViewById(R.id.examples_query);
                examplesQueryTV.setText(queries.get(i));
                // The listener reads the query back from the view's text and hands it to the
                // activity recorded by the last bind.
                examplesQueryView.setOnClickListener(view -> {
                    TextView queryTV = view.findViewById(R.id.examples_query);
                    String queryText = queryTV.getText().toString();
                    mWolframAlphaActivity.examplesQueryClickHandler(queryText);
                });
            } else {
                // For [a, "", b]: i=0 adds a; i=1 removes "" giving [a, b], i drops to 0 and the
                // loop raises it to 1, adding b; size 2 ends the loop.
                queries.remove(i);
                // the next query has shifted into index i
                i--;
            }
        }
    }

    /**
     * returns layout of subcategory item in Master-Detail recycler view.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.examples_subcategory_section_item_view;
    }
}
