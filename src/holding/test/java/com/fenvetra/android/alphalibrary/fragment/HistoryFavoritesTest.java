package com.fenvetra.android.alphalibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import answerserver.AnswerServer;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alpha.history.History;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;

/** The History and Favorites tabs over their stores (the stores' own rules: com.fenvetra.android.alpha.StoresTest). */
@RunWith(RobolectricTestRunner.class)
public class HistoryFavoritesTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();

	@Before
	public void storesLoaded() throws Exception {
		// The application's StartupTask loads both stores in the background; later tasks run in place.
		for (int i = 0; i < 500 && (app.historyManager == null || app.favoritesManager == null); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private WolframAlphaActivity showTab(int tab) {
		WolframAlphaActivity activity = Robolectric.buildActivity(WolframAlphaActivity.class).setup().get();
		activity.selectTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static RecyclerView laidOut(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	private static String rowText(RecyclerView list, int position, int textId) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
	}

	private WAQuery query(String input) {
		return app.getEngine().createQuery(input);
	}

	@Test
	public void aQueryRunIsListedByDayAndMonthThenDeletedAndTheHistoryCleared() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_apiserver_key), "local").commit();
		app.onCreate();
		shadowOf(Looper.getMainLooper()).idle();
		AnswerServer server = AnswerServer.start(18443);
		try {
			WAQuery sum = query("6*7");
			WAQueryResult result = app.queryWithFallback(sum, "", 0, app);
			app.historyManager.add(result, sum);
		} finally {
			server.stop();
		}
		app.historyManager.add(null, query("pi"));

		HistoryFragment history = (HistoryFragment) showTab(2).getSupportFragmentManager().findFragmentByTag("tab2");
		RecyclerView list = laidOut(history.recyclerView);
		// Today, its two queries newest first, then All queries and this month's row.
		assertEquals(5, list.getAdapter().getItemCount());
		assertEquals(app.getString(R.string.today), rowText(list, 0, R.id.history_day_header));
		String kept = rowText(list, 2, R.id.history_query_text);
		assertEquals(new HashSet<>(Arrays.asList("pi", "6*7")), new HashSet<>(Arrays.asList(rowText(list, 1, R.id.history_query_text), kept)));
		assertEquals(app.getString(R.string.all_queries_label), rowText(list, 3, R.id.history_day_header));
		// Both are in the files, the query run with its result.
		for (HistoryRecord record : new History(app).readFullHistoryFromFile()) {
			assertEquals(record.input.equals("6*7"), record.waQueryResult != null && record.waQueryResult.isSuccess());
		}

		// The month's row opens the month's own screen.
		list.findViewHolderForAdapterPosition(4).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HistoryFragment month = (HistoryFragment) history.getParentFragmentManager().findFragmentById(R.id.wolfram_alpha_bottom_navigation_view_activity_content);
		assertEquals(3, laidOut(month.recyclerView).getAdapter().getItemCount());
		history.getParentFragmentManager().popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idle();
		history = (HistoryFragment) history.getParentFragmentManager().findFragmentByTag("tab2");
		list = laidOut(history.recyclerView);

		list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
		shadowOf(history.getActivity()).clickMenuItem(R.id.history_delete);
		shadowOf(Looper.getMainLooper()).idle();
		laidOut(list);
		assertEquals(4, list.getAdapter().getItemCount());
		assertEquals(kept, rowText(list, 1, R.id.history_query_text));
		// Deleted from the files too: a store read afresh has the other query only.
		HistoryRecord[] stored = new History(app).readFullHistoryFromFile();
		assertEquals(1, stored.length);
		assertEquals(kept, stored[0].input);

		shadowOf(history.getActivity()).clickMenuItem(R.id.history_clear);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, history.emptyView.getVisibility());
		assertEquals(0, new History(app).readFullHistoryFromFile().length);
	}

	@Test
	public void aFavoriteIsListedAndRemoved() {
		Favorites favorites = app.favoritesManager;
		favorites.add(query("6*7"));
		favorites.write();

		FavoritesFragment fragment = (FavoritesFragment) showTab(4).getSupportFragmentManager().findFragmentByTag("tab4");
		RecyclerView list = laidOut(fragment.recyclerView);
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("6*7", rowText(list, 0, R.id.favorites_query_text));
		assertEquals(View.GONE, fragment.emptyView.getVisibility());

		list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		shadowOf(fragment.getActivity()).clickMenuItem(R.id.favorites_delete);
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
		assertEquals(0, new Favorites(app).numFavorites());
	}
}
