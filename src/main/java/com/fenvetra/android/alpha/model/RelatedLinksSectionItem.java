/*
 * Renders one selectable row for a related link, showing its title, its source in parentheses and
 * an optional excerpt. bindViewHolder stores the link object as the row view's tag, and the
 * holder's onClick reads that tag back to open the link's URL in a web view fragment titled with
 * the link text. The holder keeps the activity taken from its view's context and the fragment
 * returned by the last web view call. Equality and hashing use only the id.
 */
package com.fenvetra.android.alpha.model;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.fragment.WebViewFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class RelatedLinksSectionItem extends AbstractFlexibleItem<RelatedLinksSectionItem.RelatedLinksSectionItemViewHolder> {

    class RelatedLinksSectionItemViewHolder extends FlexibleViewHolder {

        /**
         * Held per holder, so the fragment is handed back to showWebViewFragment only on later
         * clicks through this same recycled holder.
         */
        private WebViewFragment mWebViewFragment;
        private WolframAlphaActivity mWolframAlphaActivity;

        View relatedLinkSectionView;
        TextView relatedLinkTitleTextView;
        TextView relatedLinkSourceTextView;
        TextView relatedLinkExcerptTextView;

        RelatedLinksSectionItemViewHolder(View relatedLinkSectionView, FlexibleAdapter adapter) {
            super(relatedLinkSectionView, adapter);

            // Taken once at construction; the row must be inflated with this activity as its
            // context or the cast throws ClassCastException.
            mWolframAlphaActivity = (WolframAlphaActivity) relatedLinkSectionView.getContext();
            this.relatedLinkSectionView = relatedLinkSectionView;

            relatedLinkTitleTextView = relatedLinkSectionView.findViewById(R.id.relatedlink_title);
            relatedLinkSourceTextView = relatedLinkSectionView.findViewById(R.id.relatedlink_source);
            relatedLinkExcerptTextView = relatedLinkSectionView.findViewById(R.id.relatedlink_excerpt);

        }

        @Override
        public void onClick(View view) {
            super.onClick(view);

            // Relies on bindViewHolder having stored the link as this view's tag; with no tag set,
            // the next line throws NullPointerException.
            WARelatedLink mWARelatedLink = (WARelatedLink) view.getTag();
            mWebViewFragment = WolframAlphaActivity.showWebViewFragment(mWolframAlphaActivity, mWebViewFragment, mWolframAlphaActivity.getSupportFragmentManager(), mWARelatedLink.getURL(), mWARelatedLink.getText(), 0, null);

        }

    }

    private String mId;
    private WARelatedLink mWARelatedLink;

    public RelatedLinksSectionItem(String id, WARelatedLink waRelatedLink) {
        // Marks the item selectable so the adapter's selection handling applies to it.
        setSelectable(true);
        mId = id;
        mWARelatedLink = waRelatedLink;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof RelatedLinksSectionItem) {
            RelatedLinksSectionItem inItem = (RelatedLinksSectionItem) inObject;
            return this.mId.equals(inItem.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public RelatedLinksSectionItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new RelatedLinksSectionItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RelatedLinksSectionItemViewHolder viewHolder, int position, List list) {

        // Set on every bind, so a recycled holder opens the link of the item it currently shows.
        viewHolder.relatedLinkSectionView.setTag(mWARelatedLink);
        viewHolder.relatedLinkTitleTextView.setText(mWARelatedLink.getText());
        // Wraps the source in parentheses, e.g. a source of "Example" shows as "(Example)", and a
        // null source shows as "(null)" because String.format prints null as "null".
        viewHolder.relatedLinkSourceTextView.setText(String.format("(%s)", mWARelatedLink.getSource()));
        // Excerpt text is set and shown only when an excerpt exists; otherwise the excerpt
        // view is hidden.
        if (mWARelatedLink.getExcerpt() != null) {
            viewHolder.relatedLinkExcerptTextView.setText(mWARelatedLink.getExcerpt());
            viewHolder.relatedLinkExcerptTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.relatedLinkExcerptTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        // The adapter inflates this layout for the row and passes the result to createViewHolder.
        return R.layout.relatedlinks_view;
    }
}
