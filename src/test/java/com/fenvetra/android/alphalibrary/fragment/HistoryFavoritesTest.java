package com.fenvetra.android.alphalibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import answerserver.AnswerServer;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alpha.history.History;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 17, 18, 23 and 24 from the app's start: the History and Favorites tabs, links and intents,
 * and the last query restored (the stores' own rules: com.fenvetra.android.alpha.StoresTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFavoritesTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();
	private AnswerServer server;
	private ActivityController<WolframAlphaActivity> controller;
	private WolframAlphaActivity main;

	@Before
	public void start() throws Exception {
		server = AnswerServer.start(18443);
		QueryScreenTest.startOnline(app);
		// The application's StartupTask loads both stores in the background.
		waitFor(() -> app.historyManager != null && app.favoritesManager != null);
		// The history screen's static application is the first test's instance: it is given this test's store.
		HistoryFragment.application.historyManager = app.historyManager;
		controller = Robolectric.buildActivity(WolframAlphaActivity.class).setup().visible();
		main = controller.get();
		app.licenseChecked = true;
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		QueryScreenTest.waitFor(done);
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The input of the result the query screen shows, or null. */
	private String shownInput() {
		WAQueryResult result = app.lastQueryResult;
		return result == null || ((WAQueryResultImpl) result).getQuery() == null ? null
				: ((WAQueryParametersImpl) ((WAQueryResultImpl) result).getQuery()).getInput();
	}

	/** Runs the input and waits until it is shown and recorded in the history. */
	private void run(String input) throws InterruptedException {
		QueryScreenTest.type(main, input);
		waitFor(() -> input.equals(shownInput()) && app.historyManager.getTodaysHistory().containsKey(input));
	}

	private RecyclerView list(int tab, int listId) throws InterruptedException {
		main.selectTab(tab);
		RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("tab" + tab).requireView().findViewById(listId);
		waitFor(() -> list.getAdapter() != null);
		return laidOut(list);
	}

	private static RecyclerView laidOut(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	private static String rowText(RecyclerView list, int position, int textId) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
	}

	/** The view of the result list's row that holds the id (the footer's links). */
	private <T extends View> T footer(int id) {
		android.widget.ListAdapter results = main.queryFragment.getResultAdapter();
		for (int i = 0; i < results.getCount(); i++) {
			T view = results.getView(i, null, main.findViewById(R.id.query_result_list)).findViewById(id);
			if (view != null) return view;
		}
		return null;
	}

	/** The query box's text, once the screen has filled it in (100 ms after it was set). */
	private String queryBox() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		return main.queryFragment.getQueryInputView().getText().toString();
	}

	@Test
	public void queriesRunAreListedByDayAndMonthReopenedDeletedAndCleared() throws Exception {
		run("6*7");
		run("2+3");
		app.lastQueryResult = null;

		RecyclerView list = list(2, R.id.history_recycler_view);
		// Today and its two queries, then All queries and this month's row.
		assertEquals(5, list.getAdapter().getItemCount());
		assertEquals(app.getString(R.string.today), rowText(list, 0, R.id.history_day_header));
		assertEquals(new HashSet<>(Arrays.asList("6*7", "2+3")),
				new HashSet<>(Arrays.asList(rowText(list, 1, R.id.history_query_text), rowText(list, 2, R.id.history_query_text))));
		assertEquals(app.getString(R.string.all_queries_label), rowText(list, 3, R.id.history_day_header));

		// A row re-opens its stored result on the query screen, without asking the server again.
		String opened = rowText(list, 1, R.id.history_query_text);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.currentTabIndex);
		assertEquals(opened, shownInput());
		assertTrue(app.lastQueryResult.isSuccess());
		assertEquals(opened, queryBox());

		// The month's row opens the month's own screen: its day header and both queries.
		list = list(2, R.id.history_recycler_view);
		list.findViewHolderForAdapterPosition(4).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HistoryFragment month = (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.wolfram_alpha_bottom_navigation_view_activity_content);
		waitFor(() -> month.recyclerView.getAdapter() != null);
		assertEquals(3, month.recyclerView.getAdapter().getItemCount());
		main.getSupportFragmentManager().popBackStackImmediate();
		HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
		waitFor(() -> history.recyclerView.getAdapter() != null && history.recyclerView.getAdapter().getItemCount() == 5);

		// Delete: a long press selects a row, the menu's delete takes it out of the list and the files.
		RecyclerView rows = laidOut(history.recyclerView);
		String kept = rowText(rows, 2, R.id.history_query_text);
		rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
		assertEquals("1", main.getSupportActionBar().getTitle());
		shadowOf(main).clickMenuItem(R.id.history_delete);
		waitFor(() -> rows.getAdapter().getItemCount() == 4);
		assertEquals(app.getString(R.string.history), main.getSupportActionBar().getTitle());
		assertEquals(kept, rowText(laidOut(rows), 1, R.id.history_query_text));
		HistoryRecord[] stored = new History(app).readFullHistoryFromFile();
		assertEquals(1, stored.length);
		assertEquals(kept, stored[0].input);
		// The query and its result are in the file, as the query screen replays them.
		assertTrue(stored[0].waQueryResult.isSuccess());

		// Clear asks first; OK empties the list, both files and the downloaded result images.
		assertTrue(app.downloadsDir.list().length > 0);
		shadowOf(main).clickMenuItem(R.id.history_clear);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, history.emptyView.getVisibility());
		assertEquals(0, new History(app).readFullHistoryFromFile().length);
		waitFor(() -> app.downloadsDir.list().length == 0);
		// The month's screen left the up button on; another tab has none.
		main.selectTab(3);
		assertEquals(0, main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void theQueryTabKeepsItsResultAndEachTabShowsItsName() throws Exception {
		run("6*7");
		QueryFragment2 screen = main.queryFragment;
		for (int tab : new int[] {1, 2, 3, 4, 0}) {
			main.selectTab(tab);
			assertEquals(main.bottomBar.getMenu().getItem(tab).getTitle(), main.getSupportActionBar().getTitle());
		}
		// The same screen shows its result again, and the licence is not checked again.
		assertSame(screen, main.queryFragment);
		assertTrue(app.licenseChecked);
		assertEquals("6*7", ((WAQueryParametersImpl) ((WAQueryResultImpl) screen.getResultAdapter().queryResult).getQuery()).getInput());
	}

	@Test
	public void earlierQueriesSelectedTogetherAreAllDeletedFromTheFile() throws Exception {
		run("6*7");
		run("2+3");
		// Both become yesterday's: at the next start the store moves them from today's file to the full history.
		for (HistoryRecord record : app.historyManager.getTodaysHistory().values()) record.dateInSeconds -= 24 * 60 * 60;
		app.historyManager.writeTodaysHistoryToFile();
		// A second start on the same day finds nothing more to move.
		new History(app);
		app.historyManager = new History(app);
		HistoryFragment.application.historyManager = app.historyManager;

		RecyclerView rows = list(2, R.id.history_recycler_view);
		// Yesterday and its two queries, then All queries and the month's row.
		waitFor(() -> rows.getAdapter().getItemCount() == 5);
		laidOut(rows).findViewHolderForAdapterPosition(1).itemView.performLongClick();
		// With a row selected, a tap selects another.
		rows.findViewHolderForAdapterPosition(2).itemView.performClick();
		shadowOf(main).clickMenuItem(R.id.history_delete);
		waitFor(() -> rows.getAdapter().getItemCount() == 0);
		assertEquals(0, new History(app).readFullHistoryFromFile().length);
	}

	@Test
	public void aFavoriteIsAddedFromTheResultListedOpenedAndRemoved() throws Exception {
		run("6*7");
		TextView add = footer(R.id.results_footer_add_to_favorites);
		add.performClick();
		assertEquals(app.getString(R.string.added_to_favorites), add.getText().toString());

		RecyclerView list = list(4, R.id.favorites_recycler_view);
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("6*7", rowText(list, 0, R.id.favorites_query_text));

		// A tap puts the favorite's query on the query screen and runs it.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.currentTabIndex);
		assertEquals("6*7", ((WAQueryParametersImpl) main.queryFragment.getCurrentQuery()).getInput());
		assertEquals("6*7", queryBox());
		waitFor(() -> ((WAQueryResultImpl) app.lastQueryResult).getQuery() == main.queryFragment.getCurrentQuery());

		// Remove: a long press selects it, the menu's delete takes it out of the list and the file.
		list = list(4, R.id.favorites_recycler_view);
		FavoritesFragment favorites = (FavoritesFragment) main.getSupportFragmentManager().findFragmentByTag("tab4");
		list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		shadowOf(main).clickMenuItem(R.id.favorites_delete);
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, favorites.emptyView.getVisibility());
		assertEquals(0, new Favorites(app).numFavorites());

		// The help input is stored as a favorite and opens the favorites tab instead of running.
		main.selectTab(0);
		QueryScreenTest.type(main, app.getString(R.string.com_wolframalpha_help));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, main.currentTabIndex);
		RecyclerView helpList = ((FavoritesFragment) main.getSupportFragmentManager().findFragmentByTag("tab4")).recyclerView;
		waitFor(() -> helpList.getAdapter() != null);
		assertEquals("help", rowText(laidOut(helpList), 0, R.id.favorites_query_text));
	}

	@Test
	public void linksAndIntentsRunTheirQueriesAndOfflineALinkReplaysItsStoredResult() throws Exception {
		String link = "wolframalpha:///?i=pi&a=*C.pi-_*Character-";
		// The manifest sends such links to the main activity.
		assertEquals(WolframAlphaActivity.class.getName(),
				app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).activityInfo.name);

		// A link reaches the running app, here from another tab, and runs its query with its assumption.
		main.selectTab(2);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		assertEquals(0, main.currentTabIndex);
		// Its task ends (and records it) before the next query, which would cancel it.
		waitFor(() -> "pi".equals(shownInput()) && app.historyManager.getTodaysHistory().containsKey("pi*C.pi-_*Character-"));
		assertEquals(List.of("*C.pi-_*Character-"), Arrays.asList(((WAQueryParametersImpl) ((WAQueryResultImpl) app.lastQueryResult).getQuery()).getAssumptions()));
		assertTrue(app.lastQueryResult.isSuccess());

		// DO_QUERY "new" runs the given input.
		controller.newIntent(new Intent("com.fenvetra.android.alphalibrary.activity.WolframAlpha.DO_QUERY")
				.putExtra("com.fenvetra.android.alphalibrary.searchresults.querytype", "new").putExtra("user_query", "6*7"));
		waitFor(() -> "6*7".equals(shownInput()) && app.historyManager.getTodaysHistory().containsKey("6*7"));

		// DO_QUERY "history" shows the history entry it carries.
		HistoryRecord record = app.historyManager.getTodaysHistory().get("pi*C.pi-_*Character-");
		controller.newIntent(new Intent("com.fenvetra.android.alphalibrary.activity.WolframAlpha.DO_QUERY")
				.putExtra("com.fenvetra.android.alphalibrary.searchresults.querytype", "history")
				.putExtra("com.fenvetra.android.alphalibrary.searchresults.historyparameters", HistoryFragment.getHistoryParameters(record, true)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pi", shownInput());

		// Offline, a link to a query in the history shows its stored result, also after the History tab read the earlier days.
		list(2, R.id.history_recycler_view);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wolframalpha:///?i=6*7")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("6*7", shownInput());
		assertTrue(app.lastQueryResult.isSuccess());

		// Another app starts the answer screen for its link with the SDK options: here offline too, so
		// the stored result shows, without the logo bar.
		app.lastQueryResult = null;
		WolframAlphaActivity sdk = Robolectric.buildActivity(WolframAlphaActivity.class,
				new Intent("com.fenvetra.android.alphalibrary.activity.WolframAlpha.USED_AS_SDK", Uri.parse(link))
						.putExtra("com.fenvetra.android.alpha.activity.WolframAlpha.ISUSEDASSDKKEY", true)
						.putExtra("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEWOLFRAMALPHALOGOKEY", true)
						.putExtra("com.fenvetra.android.alpha.activity.WolframAlpha.HIDEQUERYBARKEY", false)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isUsedAsSdk);
		assertEquals(View.GONE, sdk.bottomBar.getVisibility());
		assertEquals(View.VISIBLE, sdk.queryFragment.getQueryInputView().getVisibility());
		assertEquals("pi", shownInput());
	}

	@Test
	public void theLastQueryComesBackAfterARestart() throws Exception {
		run("6*7");
		// The screen is left; the system keeps the activity's state and the process ends.
		controller.pause().stop();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		controller.destroy();
		app.lastQueryResult = null;
		app.currentQueryResult = null;

		main = Robolectric.buildActivity(WolframAlphaActivity.class).setup(saved).get();
		QueryFragment2 screen = (QueryFragment2) main.getSupportFragmentManager().findFragmentByTag("tab0");
		assertNotNull(screen);
		assertEquals("6*7", shownInput());
		assertTrue(app.lastQueryResult.isSuccess());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals("6*7", screen.getQueryInputView().getText().toString());
		assertTrue(screen.getResultAdapter().getCount() > 0);
	}
}
