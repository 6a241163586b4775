package com.fenvetra.android.alpha.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.asynctask.GetHistoryOrFavoritesTask;
import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alpha.model.FavoritesQueryItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored favorites and lets the user select and delete them.
 */
public class FavoritesFragment extends HideMenuFragment {
    /**
     * Intent extra keys filled by fillIntentToLaunchFavorite. Readers of the launch intent must
     * use the same keys.
     */
    public static final String
            FAVORITES_INPUT_KEY = "com.fenvetra.android.alpha.favorites_input",
            FAVORITES_ASSUMPTIONS_KEY = "com.fenvetra.android.alpha.favorites_assumptions",
            FAVORITES_PODSTATES_INPUTS_KEY = "com.fenvetra.android.alpha.favorites_podstates_inputs",
            FAVORITES_PODSTATES_IDS_KEY = "com.fenvetra.android.alpha.favorites_podstates_ids";
    private static final String
            FAVORITES_QUERY_ITEM = "FAVORITES_QUERY_ITEM_",
            STATE_ACTIVATED_POSITION = "activated_position";
    RecyclerView mFavoritesRecyclerView;
    FlexibleAdapter<IFlexible> mFavoritesRecyclerViewAdapter;
    View mEmptyView;
    List<IFlexible> mFavoritesItems;
    private View mFavoritesFragmentView;
    private Favorites mFavorites;
    private WolframAlphaActivity mWolframAlphaActivity;
    /**
     * INVALID_POSITION means nothing is activated, and then onSaveInstanceState stores no
     * position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private WolframAlphaApplication mWolframAlphaApplication;

    public FavoritesFragment() {
        super();
        mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
    }

    public static void fillIntentToLaunchFavorite(FavoritesRecord favoritesRecord, Intent intentToLaunchMainActivity) {
        intentToLaunchMainActivity.putExtra(FAVORITES_INPUT_KEY, favoritesRecord.input);
        intentToLaunchMainActivity.putExtra(FAVORITES_ASSUMPTIONS_KEY, favoritesRecord.assumptions);
        intentToLaunchMainActivity.putExtra(FAVORITES_PODSTATES_INPUTS_KEY, favoritesRecord.podStateInputs);
        intentToLaunchMainActivity.putExtra(FAVORITES_PODSTATES_IDS_KEY, favoritesRecord.podStateIDs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the previously serialized activated item position
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setSelection(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mFavoritesFragmentView =
                inflater.inflate(R.layout.frag_favorites_recycler_view, container, false);

        return mFavoritesFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeLayout();
    }

    private void initializeLayout() {
        mWolframAlphaActivity = (WolframAlphaActivity) getActivity();
        mWolframAlphaActivity.setUpBackButtonAndLockNavigationDrawer();
        populateForFavoritesWithRecyclerView();
    }

    /**
     * Sets up the RecyclerView for favorites mode for this fragment.
     */
    private void populateForFavoritesWithRecyclerView() {
        mFavoritesRecyclerView = mFavoritesFragmentView.findViewById(R.id.favorites_recycler_view);
        mEmptyView = mFavoritesFragmentView.findViewById(R.id.empty_favorites_history_view);
        ((ImageView) mEmptyView.findViewById(R.id.empty_favorites_history_imageView)).setImageDrawable(mWolframAlphaApplication.getVectorDrawable(R.drawable.empty_favorites_vector_drawable));
        ((TextView) mEmptyView.findViewById(R.id.empty_favorites_history_textView)).setText(mWolframAlphaApplication.getString(R.string.empty_favorites_text));

        mFavoritesRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this.getActivity()));
        mFavoritesRecyclerView.setHasFixedSize(true); // Optimization to improve performance (the size of the adapter does not depend on data)

        // The adapter is built from mFavoritesItems. doInBackgroundGetHistoryOrFavorites must have
        // filled that list before onGetHistoryOrFavoritesExecute runs.
        new GetHistoryOrFavoritesTask(new GetHistoryOrFavoritesTask.GetHistoryOrFavoritesInterface() {
            @Override
            public void doInBackgroundGetHistoryOrFavorites() {
                getItemsForFavorites();
            }

            @Override
            public void onGetHistoryOrFavoritesExecute() {
                mFavoritesRecyclerViewAdapter = new FlexibleAdapter<>(mFavoritesItems);
                mFavoritesRecyclerViewAdapter.setMode(FlexibleAdapter.MODE_SINGLE);

                // Listener for empty view
                mFavoritesRecyclerViewAdapter.addListener(new FlexibleAdapter.OnUpdateListener() {
                    @Override
                    public void onUpdateEmptyView(int size) {
                        // Shows the empty placeholder exactly when the adapter has no items,
                        // including after deletions empty it.
                        if (size == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
                });

                mFavoritesRecyclerViewAdapter.addListener(new FlexibleAdapter.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position) {
                        return false;
                    }
                });

                mFavoritesRecyclerViewAdapter.addListener(new FlexibleAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position) {
                    }
                });

                mFavoritesRecyclerView.setAdapter(mFavoritesRecyclerViewAdapter);
            }
        }).execute();

    }

    /**
     * Populates the favorites records items.
     * <p>
     * This is for the RecyclerView mode.
     */
    final void getItemsForFavorites()
    {
        mFavorites = mWolframAlphaApplication.getFavorites();
        mFavoritesItems = new ArrayList<>();

        for (int counter = 0; counter < mFavorites.numFavorites(); counter++) {
            mFavoritesItems.add(new FavoritesQueryItem(FAVORITES_QUERY_ITEM + counter, mFavorites.get(counter)));
        }
    }

    /**
     * Click handler for the delete button to delete all the selected favorites.
     */
    public void deleteSelectedFavoritesButtonClickHandler() {
        List<Integer> selectedPositions = mFavoritesRecyclerViewAdapter.getSelectedPositions();
        // Removes from the last selected position downward. Each removal then shifts only entries
        // after it, so earlier positions still point at the intended records, provided the
        // positions are in ascending order.
        for (int counterSelectedPositions = selectedPositions.size() - 1;
             counterSelectedPositions >= 0; counterSelectedPositions--) {
            mFavorites.remove(
                    mFavorites.get(selectedPositions.get(counterSelectedPositions)));
        }
        // The store is changed first and the adapter second. Each keeps its own list, so the
        // adapter's selection still matches the removed records.
        removesSelectedItemsInFavoritesRecyclerViewAdapter();
        // Hide the delete menu item
        mWolframAlphaActivity.setVisibilityOfDeleteMenuItemInFavoritesFragment(false);
    }

    /**
     * Removes the selected items in the RecyclerView adapter for activity_favorites mode if the adapter
     * exists.
     */
    private void removesSelectedItemsInFavoritesRecyclerViewAdapter() {
        if(mFavoritesRecyclerViewAdapter != null)
        {
            mFavoritesRecyclerViewAdapter.removeAllSelectedItems();
        }
    }

    /**
     * Sets the selection behavior of the FavoriteFragment.
     * <p>
     * If the adapter is in single selection mode, it stores the active position and scrolls
     * to it after a delay.
     *
     * @param position The position of the selected item
     */
    private void setSelection(int position){
        // Only single-selection mode records and scrolls to the position. In any other mode the
        // call does nothing.
        if (mFavoritesRecyclerViewAdapter.getMode() == FlexibleAdapter.MODE_SINGLE) {
            setActivatedPosition(position);
            // After replacing the adapter items, the scroll must be postponed through a RecyclerView
            // utility method
            mFavoritesRecyclerView.postDelayed(
                    () -> mFavoritesRecyclerView.smoothScrollToPosition(position), 1000);
        }
    }

    private void setActivatedPosition(int activatedPosition) {
        mActivatedPosition = activatedPosition;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Serialize and persist the activated item position.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles the back and up buttons.
     * <p>
     * If nothing is selected in the RecyclerView, it pops the back stack and shows the main fragment.
     * <p>
     * If exactly one item is selected, it only clears the selection and hides the delete menu item.
     *
     * @param onlyClearSelectionAndStayInFragment A boolean flag indicating whether
     *                                            this method should only clear selection
     *                                            and stay in the fragment.
     */
    public void onPressBackButtonUpButton(boolean onlyClearSelectionAndStayInFragment) {
        // With a null adapter, or with two or more items selected, neither branch runs and the
        // call has no effect.
        WolframAlphaActivity wolframAlphaActivity = mWolframAlphaActivity;
        // If there is no selection in the RecyclerView adapter for favorites
        if (mFavoritesRecyclerViewAdapter != null && mFavoritesRecyclerViewAdapter.getSelectedPositions().size() == 0) {
            wolframAlphaActivity.popBackStackAndSetActionBarDrawerToggleDrawerIndicationEnabledTrueAndShowWolframAlphaFragmentAndUnlockNavigationDrawer();
        }
        // If there is a selected item
        else if (mFavoritesRecyclerViewAdapter != null &&
                mFavoritesRecyclerViewAdapter.getSelectedPositions().size() == 1) {
            mFavoritesRecyclerViewAdapter.clearSelection();
            // Hide the delete menu item
            mWolframAlphaActivity.setVisibilityOfDeleteMenuItemInFavoritesFragment(false);
        }
    }
}
