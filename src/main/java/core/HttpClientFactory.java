package core;

import android.os.Handler;
import android.view.View;

import app.assumptions.FavoritesItem;
import app.query.StateListener;

import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.DelayedUiRunnable;
import com.fenvetra.android.alphalibrary.fragment.FavoritesFragment;
import com.fenvetra.android.alphalibrary.fragment.HistoryFragment;
import com.fenvetra.android.alphalibrary.fragment.ViewVisibilityListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;

/**
 * The loader of the Favorites (mode 11) and History (mode 12) tabs, run by BackgroundLoadTask:
 * onStart reads the store off the main thread; onFinish, on the main thread, builds the rows, sets
 * the list's adapter and hides the progress view, showing the empty view when there are no rows.
 * The handler and the last argument of the constructor are the callers'; onFinish already runs on
 * the main thread, so neither is needed here.
 */
public final class HttpClientFactory implements StateListener {
	public final Object owner;
	public final View progressView;
	public final int mode;

	public HttpClientFactory(Object owner, Handler handler, View progressView, int mode, boolean unused) {
		this.owner = owner;
		this.progressView = progressView;
		this.mode = mode;
	}

	@Override
	public final void onStart() {
		if (this.mode == 11) {
			((FavoritesFragment) this.owner).favoritesController = WolframAlphaApplication.instance.favoritesManager;
		} else {
			HistoryFragment historyFragment = (HistoryFragment) this.owner;
			// Read once here; building the rows then finds the records in memory.
			if (historyFragment.historyStore != null) {
				historyFragment.historyStore.readFullHistoryFromFile();
			}
		}
	}

	@Override
	public final void onFinish() {
		if (this.mode == 11) {
			FavoritesFragment favoritesFragment = (FavoritesFragment) this.owner;
			Favorites favorites = favoritesFragment.favoritesController;
			favoritesFragment.favorites = new ArrayList();
			for (int i = 0; favorites != null && i < favorites.numFavorites(); i++) {
				favoritesFragment.favorites.add(new FavoritesItem("FAVORITES_QUERY_ITEM_" + i, favorites.get(i)));
			}
			favoritesFragment.adapter = new FlexibleAdapter<>(favoritesFragment.favorites);
			favoritesFragment.recyclerView.setAdapter(favoritesFragment.adapter);
			new ViewVisibilityListener(this, this.progressView, 0).updateVisibility(favoritesFragment.favorites.size());
		} else {
			HistoryFragment historyFragment = (HistoryFragment) this.owner;
			// refreshAdapter builds the rows and the adapter that the list then shows.
			new DelayedUiRunnable(this, 1).run();
			historyFragment.recyclerView.setAdapter(historyFragment.historyAdapter);
			new ViewVisibilityListener(this, this.progressView, 1).updateVisibility(historyFragment.historyItems.size());
		}
	}
}
