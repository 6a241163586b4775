/*
 * Lists the details of one result pod. It finds the pod in the application's last query result
 * whose title equals infoButtonData's podTitle, then turns that pod's info entries, definitions,
 * notes and units into FlexibleAdapter rows. onCreate restores infoButtonData from saved state and
 * onSaveInstanceState stores it. onCreateView inflates the list, and onViewCreated sets the title
 * and builds the rows.
 */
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

import app.assumptions.DefinitionsAndNotesItem;
import app.assumptions.InfoTypeItem;
import app.assumptions.UnitsItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

public class InfoFragment extends BaseWolframFragment {
    public final WolframAlphaApplication application = WolframAlphaApplication.instance;
    public RecyclerView recyclerView;
    /**
     * buildInfoList reads podTitle from this, so it has to be set before the view is created
     * whenever a last query result exists.
     */
    public InfoButtonData infoButtonData;
    public ArrayList infoItems;

    @Override
    public final void onSaveInstanceState(Bundle outBundle) {
        outBundle.putSerializable("info button data",
                infoButtonData);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        final var activity = (WolframAlphaActivity) getActivity();
        if (activity != null) {
            WolframAlphaActivity.setActionBarTitle(application.getStringRes(getActivity(), R.string.info_activity_label), activity);
        }
        buildInfoList();
    }

    public final void buildInfoList() {
        // findViewById also matches the view it is called on, so the inflated root can itself be
        // the list.
        final var infoRecyclerView = (RecyclerView) recyclerView.findViewById(R.id.info_recycler_view);
		if (this.getActivity() != null) {
            infoRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this.getActivity()));
        }
        // Use this setting to improve performance if changes in content do not change the layout size of the RecyclerView
        infoRecyclerView.setHasFixedSize(true);
        // Create section items
        infoItems = new ArrayList<>();
        WAPodImpl currentPod = null;
        // Without a last result, or without a pod whose title matches, the adapter gets an empty
        // list.
        if (application.getLastQueryResult() != null) {
            for (WAPod pod : ((WAQueryResultImpl) application.getLastQueryResult()).getPods()) {
                if (infoButtonData.podTitle.equals(((WAPodImpl) pod).getTitle())) {
                    currentPod = (WAPodImpl) pod;
                    break;
                }
            }
        }

        // Display info items
        if (currentPod != null) {
            final var linkOnlyItems = new ArrayList<WAInfo>();
            final var informations = ((WAPodImpl) currentPod).getInfos();
            var informationsWithoutUnits = 0;
            var hasUnits = false;
            WAUnits units = null;
            // Rows end up as the text entries in pod order, then definitions, notes, units, and
            // the links-only group last. Example: entries [text a, units U, neither X, text b]
            // give INFO_TYPE_1_ITEM_0 (a), INFO_TYPE_1_ITEM_1 (b), a UnitsItem for U, and one
            // links-only row holding X. Null entries are skipped.
            for (var i = 0 ; i < informations.length ; i++) {
                // An entry with a non-empty text becomes its own item. Its index counts only such
                // entries. Any other entry either gives units or goes into the links-only group.
                if (informations[i] != null && ((WAInfoImpl) informations[i]).getText() != null
                        && ! ((WAInfoImpl) informations[i]).getText().equals("")) {
                    infoItems.add(new InfoTypeItem("INFO_TYPE_1_ITEM_" + informationsWithoutUnits, informations[i], null));
                    informationsWithoutUnits++;
                } else if (informations[i] != null) {
                    hasUnits = false;
                    // Only an entry's first units element counts, and a later entry with units
                    // replaces the earlier one, so at most one UnitsItem is added.
                    for (Visitable visitable : ((WAInfoImpl) informations[i]).getContentElements()) {
                        if (visitable instanceof WAUnits) {
                            hasUnits = true;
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
            if (currentPod.getDefinitions() != null && currentPod.getDefinitions().length != 0) {
                addedDefinitions = true;
            }
            var addedNotes = false;
            if (currentPod.getNotes() != null && currentPod.getNotes().length != 0) {
                addedNotes = true;
            }
            // The notes row's name ends in 1 when a definitions row came before it, and in 0
            // otherwise.
            var definitionItemIndex = 0;
            if (addedDefinitions) {
                infoItems.add(new DefinitionsAndNotesItem("INFO_DEFINITIONS_AND_NOTES_ITEM_"
                        + definitionItemIndex++, currentPod.getDefinitions(), null));
            }
            if (addedNotes) {
                infoItems.add(new DefinitionsAndNotesItem("INFO_DEFINITIONS_AND_NOTES_ITEM_"
                        + definitionItemIndex, null, currentPod.getNotes()));
            }
            if (units != null) {
                infoItems.add(new UnitsItem(units));
            }
            if (linkOnlyItems.size() > 0) {
                infoItems.add(new InfoTypeItem("INFO_TYPE_ONLY_LINKS_ITEM_", null, linkOnlyItems));
            }
        }

        infoRecyclerView.setAdapter(new FlexibleAdapter<>(infoItems));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("info button data")) {
                infoButtonData = (InfoButtonData) savedInstanceState
                        .getSerializable("info button data");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (RecyclerView) inflater.inflate(
                R.layout.frag_info_recycler_view, container, false);
        return recyclerView;
    }
}
