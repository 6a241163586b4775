/*
 * Shows the related links of the most recent query result as a scrolling list. When the view is
 * created, the fragment sets the action bar title and reads the links from the application's last
 * query result. It keeps only links with both a title and a URL, wraps each in a list item, and
 * hands the list to a FlexibleAdapter on the inflated RecyclerView.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.impl.WARelatedLinkImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import app.ui.items.RelatedLinkItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

public class RelatedLinksFragment extends BaseWolframFragment {

    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    public ArrayList relatedLinks;
    public RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the RecyclerView itself, and onViewCreated uses this field to reach
        // the list, so onCreateView must have run first.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.frag_related_links_recycler_view, container, false);
        return recyclerView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        WolframAlphaActivity activity = (WolframAlphaActivity) getActivity();
        if (activity != null) {
            WolframAlphaActivity.setActionBarTitle(app.getStringRes(getActivity(), R.string.related_links_label), activity);
        }
        // findViewById also checks the view it is called on, so if the inflated root carries this
        // id the lookup returns that same view.
        RecyclerView resultListRecyclerView = recyclerView.findViewById(R.id.related_links_recycler_view);
        if (getActivity() != null) {
            resultListRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        }
        resultListRecyclerView.setHasFixedSize(true);

        relatedLinks = new ArrayList<>();
        // The cast assumes the last query result is a WAQueryResultImpl. A null link array leaves
        // the list empty, and the adapter then shows no rows.
        WARelatedLink[] roots = ((WAQueryResultImpl) app.getLastQueryResult()).getRelatedLinks();
        if (roots != null) {
            WARelatedLink root;
            for (int i = 0; i < roots.length; i++) {
                root = roots[i];
                if (((WARelatedLinkImpl) root).getTitle() != null && ((WARelatedLinkImpl) root).getUrl() != null) {
                    // The id uses the index in the full array, so skipped links leave gaps: with
                    // three links where the second has no URL, the ids end in 0 and 2.
                    RelatedLinkItem relatedLinkItem = new RelatedLinkItem("RELATED_LINKS_SECTION_ITEM_" + i, root);
                    relatedLinks.add(relatedLinkItem);
                }
            }
        }

        FlexibleAdapter relatedLinksAdapter = new FlexibleAdapter(relatedLinks);
        relatedLinksAdapter.addListener(new AdapterListener(0));
        resultListRecyclerView.setAdapter(relatedLinksAdapter);
    }
}
