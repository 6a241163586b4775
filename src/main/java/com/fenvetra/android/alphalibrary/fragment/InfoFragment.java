package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAUnits;
import com.fenvetra.alpha.impl.WAInfoImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.data.InfoButtonData;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

import app.assumptions.DefinitionsAndNotesItem;
import app.assumptions.InfoTypeItem;
import app.assumptions.UnitsItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

/**
 * Shows the info entries of the pod whose title equals infoButtonData.podTitle in the current
 * query result. infoButtonData is saved and restored under "info button data".
 */
public class InfoFragment extends BaseWolframFragment {
    public final WolframAlphaApplication application = WolframAlphaApplication.instance;
    public RecyclerView recyclerView;
    public InfoButtonData infoButtonData;
    public ArrayList infoItems;

    @Override
    public final void I(Bundle outBundle) {
        outBundle.putSerializable("info button data",
                infoButtonData);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        final var activity = (WolframAlphaActivity) g();
        if (activity != null) {
            WolframAlphaActivity.setActionBarTitle(application.getString(g(), R.string.info_activity_label), activity);
        }
        // infoButtonData must be set before this runs whenever a query result exists.
        buildInfoList();
    }

    public final void buildInfoList() {
        // recyclerView holds the inflated root; the list inside it is looked up by id.
        final var infoRecyclerView = (RecyclerView) recyclerView.findViewById(R.id.info_recycler_view);
		if (this.g() != null) {
            infoRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this.g()));
        }
        // Use this setting to improve performance if changes in content do not change the layout size of the RecyclerView
        infoRecyclerView.setHasFixedSize(true);
        // Create section items
        infoItems = new ArrayList<>();
        WAPodImpl currentPod = null;
        if (application.getQueryResult() != null) {
            for (WAPod pod : ((WAQueryResultImpl) application.getQueryResult()).t()) {
                // The first pod with a matching title wins.
                if (infoButtonData.podTitle.equals(((WAPodImpl) pod).q())) {
                    currentPod = (WAPodImpl) pod;
                    break;
                }
            }
        }

        QueryInputView.toggle(application.viewStartState);
        // Display info items
        if (currentPod != null) {
            QueryInputView.toggle(application.viewBodyState);
            final var linkOnlyItems = new ArrayList<WAInfo>();
            final var informations = ((WAPodImpl) currentPod).j();
            var informationsWithoutUnits = 0;
            var hasUnits = false;
            WAUnits units = null;
            for (var i = 0 ; i < informations.length ; i++) {
                // An entry with a non-empty c() becomes its own item. Its index counts only such
                // entries. Any other entry either gives units or goes into the links-only group.
                if (informations[i] != null && ((WAInfoImpl) informations[i]).c() != null
                        && ! ((WAInfoImpl) informations[i]).c().equals("")) {
                    infoItems.add(new InfoTypeItem("INFO_TYPE_1_ITEM_" + informationsWithoutUnits, informations[i], null));
                    informationsWithoutUnits++;
                } else {
                    hasUnits = false;
                    for (Visitable visitable : ((WAInfoImpl) informations[i]).a()) {
                        if (visitable instanceof WAUnits) {
                            hasUnits = true;
                            // Only the units found last across all entries are kept.
                            units = (WAUnits) visitable;
                            break;
                        }
                    }
                    if (! hasUnits) {
                        linkOnlyItems.add(informations[i]);
                    }
                }
            }
            var addedDefinitions = false;
            if (currentPod.g() != null && currentPod.g().length != 0) {
                addedDefinitions = true;
            }
            var addedNotes = false;
            if (currentPod.k() != null && currentPod.k().length != 0) {
                addedNotes = true;
            }
            // Definitions take index 0. Notes take index 1 after definitions, or 0 when there are
            // none.
            var definitionItemIndex = 0;
            if (addedDefinitions) {
                infoItems.add(new DefinitionsAndNotesItem("INFO_DEFINITIONS_AND_NOTES_ITEM_"
                        + definitionItemIndex++, currentPod.g(), null));
            }
            if (addedNotes) {
                infoItems.add(new DefinitionsAndNotesItem("INFO_DEFINITIONS_AND_NOTES_ITEM_"
                        + definitionItemIndex, null, currentPod.k()));
            }
            // The final order is info types, then definitions, then notes, then units, then links.
            if (units != null) {
                infoItems.add(new UnitsItem(units));
            }
            if (linkOnlyItems.size() > 0) {
                infoItems.add(new InfoTypeItem("INFO_TYPE_ONLY_LINKS_ITEM_", null, linkOnlyItems));
            }
            QueryInputView.toggle(application.viewEndState);
        }

        infoRecyclerView.setAdapter(new FlexibleAdapter<>(infoItems));
    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("info button data")) {
                infoButtonData = (InfoButtonData) savedInstanceState
                        .getSerializable("info button data");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.w(savedInstanceState);
        recyclerView = (RecyclerView) inflater.inflate(
                R.layout.frag_info_recycler_view, container, false);
        return recyclerView;
    }
}
