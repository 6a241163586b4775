package com.fenvetra.android.alphalibrary;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alpha.history.History;

/**
 * Reads the query history and the favorites from their files off the main thread, then hands both
 * stores to the application.
 */
public final class StartupTask extends AsyncTask<Void, Void, Void> {
	public final WolframAlphaApplication app;
	public final Context context;
	public final boolean loadStores;

	public History history;
	public Favorites favorites;

	public StartupTask(WolframAlphaApplication app, Context context, boolean loadStores) {
		this.app = app;
		this.context = context;
		this.loadStores = loadStores;
	}

	@Override
	public final Void doInBackground(Void... voidArr) {
		if (loadStores) {
			history = new History(context);
			favorites = new Favorites(context);
		}
		return null;
	}

	@Override
	public final void onPostExecute(Void unused) {
		// Set on the main thread, where the screens read them.
		if (loadStores) {
			app.historyManager = history;
			app.favoritesManager = favorites;
		}
	}
}
