/*
 * Lists, in a RecyclerView, the information attached to one pod of the application's current query
 * result, choosing the pod by the title held in InfoButtonData. initializeLayout, run from
 * onActivityCreated after onCreateView has inflated the recycler view, calls
 * populateForInfoWithRecyclerView, which rebuilds the item list and hands it to a FlexibleAdapter.
 * Items are added in a fixed order: one per info with text, then definitions, then notes, then at
 * most one units item and one links-only item. The button data must be given through
 * setInfoParameters or come back from the saved-state bundle before the layout is built.
 * storeButtonData is a separate static helper that puts a link's target on a button as its tag.
 */
package com.fenvetra.android.alpha.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.alpha.WADefinition;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WALink;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAUnits;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.data.InfoButtonData;
import com.fenvetra.android.alpha.model.InfoDefinitionsAndNotesItem;
import com.fenvetra.android.alpha.model.InfoType1Item;
import com.fenvetra.android.alpha.model.InfoUnitsItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The InfoFragment displays the Units, Definitions, Notes, or other web links
 * associated with a pod
 */
public class InfoFragment extends HideMenuFragment {

    /**
     * Item id prefixes; a counter is appended where several items of one kind can occur, keeping
     * ids distinct within the list.
     */
    private static final String INFO_UNITS_ITEM = "INFO_UNITS_ITEM_";
    private static final String INFO_TYPE_1_ITEM = "INFO_TYPE_1_ITEM_";
    private static final String INFO_DEFINITIONS_AND_NOTES_ITEM
            = "INFO_DEFINITIONS_AND_NOTES_ITEM_";
    private static final String INFO_TYPE_ONLY_LINKS_ITEM = "INFO_TYPE_ONLY_LINKS_ITEM_";
    private static final String STATE_INFO_BUTTON_DATA = "info button data";
    private WolframAlphaApplication mWolframAlphaApplication;
    private RecyclerView mInfoFragmentView;
    private InfoButtonData mInfoButtonData;
    private List<IFlexible> mInfoItems;

    /**
     * Tags the button with map data when the link text equals the satellite-image string, and
     * otherwise with a Bundle holding the link's title and URL under the two webview keys.
     */
    public static void storeButtonData(Button button, WALink infoLink) {
        WolframAlphaApplication wolframAlphaApplication
                = WolframAlphaApplication.getWolframAlphaApplication();
        if(wolframAlphaApplication.getString(R.string.satellite_image).equals(infoLink.getText())) {
            button.setTag(CustomMapFragment.createMapData(infoLink.getText(),infoLink.getURL()));
        } else {
            Bundle tagBundle = new Bundle();
            tagBundle.putString("com.fenvetra.android.alpha.webview.title",infoLink.getText());
            tagBundle.putString("com.fenvetra.android.alpha.webview.url",infoLink.getURL());
            button.setTag(tagBundle);
        }
    }

    public InfoFragment() {
        mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The serialized InfoButtonData restores the pod choice after recreation, replacing
        // anything set through setInfoParameters.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(STATE_INFO_BUTTON_DATA)) {
            mInfoButtonData = (InfoButtonData) savedInstanceState
                    .getSerializable(STATE_INFO_BUTTON_DATA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(STATE_INFO_BUTTON_DATA, mInfoButtonData);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // If non-null view is returned from onCreateView()
        // we are required to pass false for attachToRoot
        mInfoFragmentView = (RecyclerView) inflater.inflate(R.layout.frag_info_recycler_view,
                container, false);

        return mInfoFragmentView;
    }

    /**
     * On a first start there is no saved bundle, so this must be called before the layout is
     * built.
     */
    public void setInfoParameters(InfoButtonData infoButtonData) {
        mInfoButtonData = infoButtonData;
    }

    // onActivityCreated is when you initialize the rest of the activity with the fragment. Here
    // getActivity should be defined
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeLayout(savedInstanceState);
    }

    private void initializeLayout(Bundle savedInstanceState) {
        // get the parent activity
        WolframAlphaActivity wolframAlphaActivity = (WolframAlphaActivity) getActivity();

        wolframAlphaActivity.setUpBackButtonAndLockNavigationDrawer();

        // Hide the Wolfram|Alpha logo and show the info title
        if (null != savedInstanceState) {
            wolframAlphaActivity.hideWolframAlphaLogoAndSetActivityTitle(
                    mWolframAlphaApplication.getString(R.string.info_activity_label));
        }

        populateForInfoWithRecyclerView();
    }

    public void populateForInfoWithRecyclerView() {

        // mInfoFragmentView is itself the inflated RecyclerView; findViewById also checks the
        // view's own id, so this lookup can return the root view.
        RecyclerView recyclerView = mInfoFragmentView.findViewById(R.id.info_recycler_view);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true); //Size of RV will not change

        // Fills mInfoItems before the adapter is created; the list is rebuilt from scratch on
        // every call.
        getItemsForInfo();

        // Specify an adapter and pass it mInfoItems
        FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(mInfoItems);
        recyclerView.setAdapter(adapter);
    }

    private void getItemsForInfo() {

        mInfoItems = new ArrayList<>();

        // get the contents of the appropriate pod and load into a type 1 or units type
        WAPod pod = getRequiredPod();
        // With no query result or no pod of the requested title, the list stays empty.
        if (pod != null) {

            List<WAInfo> linkInfos = new ArrayList<>();

            // Type-1 items go into mInfoItems inside this call, so they come before definitions
            // and notes.
            WAUnits units = getItemsForInfoItemType1(pod, linkInfos);

            getItemsForDefinitionsAndNotes(pod);

            // For a pod with two infos that have text, definitions, one info holding units and one
            // bare info, the ids come out as INFO_TYPE_1_ITEM_0, INFO_TYPE_1_ITEM_1,
            // INFO_DEFINITIONS_AND_NOTES_ITEM_0, INFO_UNITS_ITEM_, INFO_TYPE_ONLY_LINKS_ITEM_.
            if (units != null) {
                mInfoItems.add(new InfoUnitsItem(INFO_UNITS_ITEM, units));
            }

            if (linkInfos.size() > 0) {
                mInfoItems.add(new InfoType1Item(INFO_TYPE_ONLY_LINKS_ITEM, null, linkInfos));
            }
        }
    }

    // Items that have title/text pairs and usually or may have links
    private WAUnits getItemsForInfoItemType1(WAPod pod, List<WAInfo> linkInfos) {

        // When several infos hold units, the last one found is returned, so at most one units item
        // is shown.
        WAUnits units = null;

        WAInfo[] infos = pod.getInfos();
        int type1Count = 0;
        for (WAInfo info : infos) {
            if (info == null || info.getText() == null || info.getText().equals("")) {
                // there is no text so look for the units
                boolean aUnit = false;
                // Takes the first WAUnits in the contents; an info with units but no text is not
                // added to the links list.
                for (Visitable v : Objects.requireNonNull(info).getContents()) {
                    if (v instanceof WAUnits) {
                        aUnit = true;
                        units = (WAUnits) v;
                        break;
                    }
                }
                if (!aUnit) {
                    // No text, no units, just store links for LinkOnly type
                    linkInfos.add(info);
                }
            } else {
                // Numbered from 0 in the order of the infos that have text.
                mInfoItems.add(new InfoType1Item(INFO_TYPE_1_ITEM + type1Count,
                        info, null));
                type1Count++;
            }
        } // for

        return units;
    }

    private void getItemsForDefinitionsAndNotes(WAPod pod) {
        boolean definitions = true;
        boolean notes = true;

        // Gives definitions suffix 0 and notes suffix 1 when both exist, and notes suffix 0 when
        // they stand alone.
        int localCounter = 0;

        WADefinition[] aDefSet = pod.getDefinitions();
        // A null or empty array produces no item.
        if (aDefSet == null || pod.getDefinitions().length == 0) {
            definitions = false;
        }

        if (pod.getNotes() == null || pod.getNotes().length == 0) {
            notes = false;
        }

        if (definitions) {
            mInfoItems.add(new InfoDefinitionsAndNotesItem(
                            INFO_DEFINITIONS_AND_NOTES_ITEM + localCounter, pod.getDefinitions(), null));
            localCounter++;
        }

        if (notes) {
            mInfoItems.add(new InfoDefinitionsAndNotesItem(
                            INFO_DEFINITIONS_AND_NOTES_ITEM + (localCounter), null, pod.getNotes()));
        }
    }

    private WAPod getRequiredPod() {
        WAPod podReturn = null;

        if (mWolframAlphaApplication.getWAQueryResult() == null) {
            return null;
        }

        WAPod[] pods = mWolframAlphaApplication.getWAQueryResult().getPods();
        // The first pod whose title equals podTitle is used. equals is called on podTitle, so it
        // must be non-null, while a pod with a null title simply does not match.
        for (WAPod aPod : pods) {
            if (mInfoButtonData.podTitle.equals(aPod.getTitle())) {
                podReturn = aPod;
                break;
            }
        }

        return podReturn;
    }

    private boolean isNotDefinitionsAndNotNotes() {
        return (!(mInfoButtonData.infoType.equals(
                mWolframAlphaApplication.getString(R.string.definitions_view_label)))
                && !(mInfoButtonData.infoType.equals(
                        mWolframAlphaApplication.getString(R.string.notes_view_label))));
    }

    private boolean isDefinitions() {
        return mInfoButtonData.infoType.equals(
                mWolframAlphaApplication.getString(R.string.definitions_view_label));
    }

    private boolean isNotes() {
        return mInfoButtonData.infoType.equals(
                mWolframAlphaApplication.getString(R.string.notes_view_label));
    }
}
