package com.fenvetra.android.alphalibrary.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.FavoritesController;
import core.HttpClientFactory;

import com.fenvetra.alpha.impl.WAPodStateImpl;
import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alphalibrary.DrawableTint;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;

/**
 * Shows saved favorites in a RecyclerView. A progress view is shown while they load in the
 * background, and an empty view when there are none.
 */
public class FavoritesFragment extends BaseWolframFragment {
    private static final String ACTIVATED_POSITION_KEY = "activated_position";
    public FavoritesController favoritesController;
    public ArrayList favorites;
    public View rootView;
    public WolframAlphaActivity activity;
    public RecyclerView recyclerView;
    public View emptyView;
    /**
     * -1 means no activated position. I() saves nothing in that case, so w() then leaves it at -1.
     */
    public int activatedPosition = -1;
    public eu.davidea.flexibleadapter.a_2 adapter;
    public final WolframAlphaApplication app = com.fenvetra.android.alphalibrary.WolframAlphaApplication.instance;

    @Override
    public final void L(View view, Bundle savedInstanceState) {
        this.activity = (WolframAlphaActivity) this.g();
        if (this.activity != null) {
            this.activity.onFragmentViewCreated();
        }
        // The views come from rootView, which y() sets. If y() has not run, the lookups throw
        // NullPointerException.
        if (this.g() != null) {
            this.recyclerView = rootView.findViewById(R.id.favorites_recycler_view);
            this.emptyView = rootView.findViewById(R.id.favorites_fragment_empty_favorites_history_view);
            // Starts hidden. Only the size reported after loading decides whether it shows.
            this.emptyView.setVisibility(View.GONE);

            ImageView emptyViewImageView = emptyView.findViewById(R.id.empty_favorites_history_imageView);
            emptyViewImageView.setImageDrawable(app.getDrawable(R.drawable.empty_favorites_vector_drawable));
            TextView emptyViewTextView = emptyView.findViewById(R.id.empty_favorites_history_textView);
            emptyViewTextView.setText(app.getLocalizedString(g(), R.string.empty_favorites_text));
            View progressView = rootView.findViewById(R.id.favorites_progress_spinner_webview);

            Drawable spinnerDrawable = ((ProgressBar) progressView.findViewById(R.id.progressbar_webview)).getIndeterminateDrawable();
            DrawableTint.tint(spinnerDrawable, app.getColor(R.color.progressbar_history_color));
            TextView progressViewTextView = progressView.findViewById(R.id.progressbar_text_webview);
            progressViewTextView.setText(app.getLocalizedString(g(), R.string.loading_favorites));
            this.recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(g()));
            this.recyclerView.setHasFixedSize(true);
            // Loading runs in BackgroundLoadTask's StateListener mode. new Handler() binds to the
            // calling thread's Looper, so this must run on a thread that has one.
            BackgroundLoadTask backgroundLoadTask = new BackgroundLoadTask(new HttpClientFactory(this, new Handler(), progressView, 11, false));
            backgroundLoadTask.execute(new Void[0]);
        }
    }

    @Override
    public final View y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.w(savedInstanceState);
        this.rootView = inflater.inflate(R.layout.frag_favorites_recycler_view, container, false);
        return this.rootView;
    }

    @Override
    public final void I(Bundle outState) {
        if (this.activatedPosition != -1) {
            outState.putInt(ACTIVATED_POSITION_KEY, this.activatedPosition);
        }
    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(ACTIVATED_POSITION_KEY)) {
            int position = savedInstanceState.getInt(ACTIVATED_POSITION_KEY);
            // The restored position is kept only when adapter.g equals 1; otherwise it is dropped.
            // DeferredRunnable is posted on recyclerView 1000 ms later.
            if (adapter.g == 1) {
                this.activatedPosition = position;
                this.recyclerView.postDelayed(new DeferredRunnable(position, 0, this), 1000L);
            }
        }
    }

    /**
     * Rebuilds a query from a saved record: the input, then every assumption, then the pod states
     * paired by index. For example, inputs ["a","b"] with IDs [5,7] give states (a,5) and (b,7).
     * Extra IDs are ignored. Fewer IDs than inputs throws ArrayIndexOutOfBoundsException, and null
     * arrays throw NullPointerException.
     */
    public static WAQueryImpl buildQuery(FavoritesRecord record) {
        String input = record.input;
        String[] assumptions = record.assumptions;
        String[] podStateInputs = record.podStateInputs;
        long[] podStateIds = record.podStateIDs;

        WAQueryImpl localQuery = new WAQueryImpl(WolframAlphaApplication.instance.getEngine(), false);
        localQuery.z(input);

        for (String assumption : assumptions) {
            localQuery.a(assumption);
        }

        for (int i = 0; i < podStateInputs.length; i++) {
            String podStateInput = podStateInputs[i];
            long podStateId = podStateIds[i];
            localQuery.e(new WAPodStateImpl(podStateInput, podStateId));
        }

        return localQuery;
    }
}
