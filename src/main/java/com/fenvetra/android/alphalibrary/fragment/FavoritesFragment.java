/*
 * Shows the saved favorites in a RecyclerView, with a loading spinner and an empty-state view.
 * onCreateView inflates the layout into rootView, and onViewCreated, which needs it, looks up the
 * child views, styles the empty and loading views, and starts a BackgroundLoadTask in mode 1. That
 * task calls its HttpClientFactory listener's onStart off the UI thread and onFinish on it. The
 * menu's delete action removes the selected rows from both the adapter and the Favorites store,
 * and buildQuery turns a stored FavoritesRecord back into an engine query.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.assumptions.FavoritesItem;
import core.HttpClientFactory;

import com.fenvetra.alpha.impl.WAPodStateImpl;
import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends BaseWolframFragment {
    /**
     * Bundle key under which onSaveInstanceState stores activatedPosition and onCreate looks for
     * it.
     */
    private static final String ACTIVATED_POSITION_KEY = "activated_position";
    public Favorites favoritesController;
    public ArrayList favorites;
    public View rootView;
    public WolframAlphaActivity activity;
    public RecyclerView recyclerView;
    public View emptyView;
    /**
     * -1 means no activated position. onSaveInstanceState saves nothing in that case, so onCreate
     * then leaves it at -1.
     */
    public int activatedPosition = -1;
    public FlexibleAdapter adapter;
    /**
     * Read once, when the fragment is constructed, from the application's static instance.
     */
    public final WolframAlphaApplication app = com.fenvetra.android.alphalibrary.WolframAlphaApplication.instance;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is not a WolframAlphaActivity; a null
        // activity passes the cast and skips the callback.
        this.activity = (WolframAlphaActivity) this.getActivity();
        if (this.activity != null) {
            this.activity.onFragmentViewCreated();
        }
        // The views come from rootView, which onCreateView sets. If it has not run, the lookups throw
        // NullPointerException.
        if (this.getActivity() != null) {
            this.recyclerView = rootView.findViewById(R.id.favorites_recycler_view);
            this.emptyView = rootView.findViewById(R.id.favorites_fragment_empty_favorites_history_view);
            // Starts hidden; ViewVisibilityListener in mode 0 shows it when told the loaded list
            // has size 0.
            this.emptyView.setVisibility(View.GONE);

            ImageView emptyViewImageView = emptyView.findViewById(R.id.empty_favorites_history_imageView);
            emptyViewImageView.setImageDrawable(app.getDrawable(R.drawable.empty_favorites_vector_drawable));
            TextView emptyViewTextView = emptyView.findViewById(R.id.empty_favorites_history_textView);
            emptyViewTextView.setText(app.getStringRes(getActivity(), R.string.empty_favorites_text));
            View progressView = rootView.findViewById(R.id.favorites_progress_spinner_webview);

            Drawable spinnerDrawable = ((ProgressBar) progressView.findViewById(R.id.progressbar_webview)).getIndeterminateDrawable();
            // Tints the spinner's indeterminate drawable with the history progress colour.
            DrawableCompat.setTint(spinnerDrawable, app.getColor(R.color.progressbar_history_color));
            TextView progressViewTextView = progressView.findViewById(R.id.progressbar_text_webview);
            progressViewTextView.setText(app.getStringRes(getActivity(), R.string.loading_favorites));
            this.recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
            // Tells RecyclerView that adapter changes never alter its own size, so it can skip
            // re-measuring itself.
            this.recyclerView.setHasFixedSize(true);
            BackgroundLoadTask backgroundLoadTask = new BackgroundLoadTask(new HttpClientFactory(this, new Handler(), progressView, 11, false));
            // execute uses AsyncTask's default serial executor, so this load waits behind any
            // AsyncTask already running in the process.
            backgroundLoadTask.execute(new Void[0]);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = inflater.inflate(R.layout.frag_favorites_recycler_view, container, false);
        return this.rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (this.activatedPosition != -1) {
            outState.putInt(ACTIVATED_POSITION_KEY, this.activatedPosition);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(ACTIVATED_POSITION_KEY)) {
            int position = savedInstanceState.getInt(ACTIVATED_POSITION_KEY);
            // The restored position is kept only in the adapter's single selection mode; otherwise it
            // is dropped.
            // DeferredRunnable is posted on recyclerView 1000 ms later.
            if (adapter.getMode() == SelectableAdapter.Mode.SINGLE) {
                this.activatedPosition = position;
                this.recyclerView.postDelayed(new DeferredRunnable(position, 0, this), 1000L);
            }
        }
    }

    /**
     * podStateIDs must have at least as many entries as podStateInputs, or the loop throws
     * ArrayIndexOutOfBoundsException; extra IDs are ignored. Example: inputs {"a","b"} with IDs
     * {5,7} add the pod states (a,5) and (b,7), after the input and every assumption are set.
     */
    public static WAQueryImpl buildQuery(FavoritesRecord record) {
        String input = record.input;
        String[] assumptions = record.assumptions;
        String[] podStateInputs = record.podStateInputs;
        long[] podStateIds = record.podStateIDs;

        WAQueryImpl localQuery = new WAQueryImpl(WolframAlphaApplication.instance.getEngine(), false);
        localQuery.setInput(input);

        for (String assumption : assumptions) {
            localQuery.addAssumption(assumption);
        }

        for (int i = 0; i < podStateInputs.length; i++) {
            String podStateInput = podStateInputs[i];
            long podStateId = podStateIds[i];
            localQuery.addPodState(new WAPodStateImpl(podStateInput, podStateId));
        }

        return localQuery;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs before BaseWolframFragment.onPrepareOptionsMenu, which may then hide these items.
        inflater.inflate(R.menu.favorites_fragment_actions, menu);
    }

    /** Delete takes the selected rows' favorites out of the store and its file. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.favorites_delete) {
            // Without an adapter or a store, the delete item is still consumed but does nothing.
            if (adapter != null && favoritesController != null) {
                List<Integer> positions = adapter.getSelectedPositions();
                adapter.clearSelection();
                // From the last row up, so the positions still to remove keep their place.
                for (int i = positions.size() - 1; i >= 0; i--) {
                    favoritesController.remove(((FavoritesItem) adapter.getItem(positions.get(i))).record);
                    adapter.removeItem(positions.get(i));
                }
                // The file is written once, after all the removals.
                favoritesController.write();
                // The empty view appears once the last row is removed.
                this.emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                // Every delete ends selection mode in the host activity.
                this.activity.setSelectionMode(false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
