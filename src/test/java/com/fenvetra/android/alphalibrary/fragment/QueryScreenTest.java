/*
 * Tests for the query screen of WolframAlphaActivity, run under Robolectric against the local
 * AnswerServer. Before each test, start() launches the server, points the app at it through
 * startOnline, builds the activity and lets start-up work run; stop() shuts the server down after
 * each test. The tests type a query and press Enter through type, then poll with waitFor until the
 * expected text shows. Results are read back through find, podText and the CommonDialogFragment
 * arguments. Tests that expect answers set app.licenseChecked first, because the licence check
 * otherwise refuses and gates every query.
 */
package com.fenvetra.android.alphalibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import answerserver.AnswerServer;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.impl.WAPlainTextImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The query screen: a typed query runs through QueryTask to the stand-in server and shows its pods; the licence check gates it. */
@RunWith(RobolectricTestRunner.class)
public class QueryScreenTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();
	private AnswerServer server;
	private WolframAlphaActivity main;

	@Before
	public void start() throws Exception {
		// A fixed port rather than 0. stop() must release it after each test so that the next
		// start() can bind it again.
		server = AnswerServer.start(18443);
		// This runs before the activity is built so that the activity's creation already sees the
		// api-server setting and the validated connection.
		startOnline(app);
		main = Robolectric.buildActivity(WolframAlphaActivity.class).setup().get();
		idle();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The app starts as a store install pointed at the stand-in (api-server setting "local"), online. */
	public static void startOnline(WolframAlphaApplication app) {
		// commit() writes synchronously, unlike apply(), so the onCreate call on the next line
		// reads the new setting.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_apiserver_key), "local").commit();
		app.onCreate();
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		online(app);
	}

	/** The host reports a validated internet connection, as the app checks before each query. */
	public static void online(WolframAlphaApplication app) {
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// Both capabilities are set on the active network. With INTERNET alone the connection
		// would count as unvalidated.
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
	}

	static void idle() {
		// Advances the main looper's clock by 50 ms and runs every task due in that window,
		// including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(done, 200);
	}

	/** Lets the app run for up to rounds x 50 ms, until done. */
	static void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
		// Each round idles the main looper and then really sleeps, so the server and query threads
		// can make progress. The default of 200 rounds allows about 10 seconds. With done always
		// false, as in waitFor(() -> false, 30), it waits the full 30 rounds (about 1.5 s) to show
		// that nothing happens.
		for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		// The last idle delivers results posted during the final sleep. waitFor itself never
		// fails; only the assertions after it do.
		idle();
	}

	public static View find(View view, Predicate<View> match) {
		// An invisible view ends the search of its whole subtree, so only shown views match. The
		// search is depth-first, and the first match in pre-order wins.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (match.test(view)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static Predicate<View> text(String text) {
		return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
	}

	private boolean shows(String text) {
		return find(main.getWindow().getDecorView(), text(text)) != null;
	}

	public static void type(WolframAlphaActivity main, String input) {
		QueryFragment2 screen = main.queryFragment;
		screen.getQueryInputView().setText(input);
		// Sets the text directly and sends an Enter key-down to the fragment's key listener, which
		// submits the query.
		screen.onKey(screen.getQueryInputView(), KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The plain text of the shown result's pod with the title. */
	private String podText(String title) {
		// Before any result the adapter's queryResult is null: the loop then runs over an empty
		// array and the method returns null.
		com.fenvetra.alpha.WAQueryResult shown = main.queryFragment.getResultAdapter().queryResult;
		for (com.fenvetra.alpha.WAPod pod : shown == null ? new com.fenvetra.alpha.WAPod[0] : shown.getPods()) {
			if (!pod.getTitle().equals(title)) continue;
			StringBuilder text = new StringBuilder();
			// Joins the plain text of every subpod of the matching pod. The casts rely on the
			// result holding the Impl classes.
			for (WASubpod subpod : pod.getSubpods())
				for (Object part : ((WASubpodImpl) subpod).getVisitables())
					if (part instanceof WAPlainTextImpl) text.append(((WAPlainTextImpl) part).getText());
			return text.toString();
		}
		return null;
	}

	private Bundle dialog() {
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
		// Gives null while the dialog is absent or not yet added. Otherwise it returns the
		// arguments carrying "type", "title" and "message".
		return dialog == null || !dialog.isAdded() ? null : dialog.getArguments();
	}

	/** The common dialog of the given type is answered with the button at position (-1 OK, -2 the negative one). */
	private void answerDialog(int type, int position) {
		Bundle answer = new Bundle();
		answer.putInt("common dialog fragment position", position);
		answer.putInt("common dialog fragment type", type);
		// The bundle keys and the request key must match those the activity listens for, or the
		// answer is ignored. In these tests, type 5 is the unlicensed dialog and type 6 is the
		// error dialog.
		main.getSupportFragmentManager().setFragmentResult("common dialog fragment request key", answer);
		idle();
	}

	/** The licence dialogs shown, and the authenticating spinners over the result list. */
	private long dialogs() {
		return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment).count();
	}

	private long spinners() {
		// Spinners are counted among the siblings of the result list: each child of its parent
		// whose shown subtree holds the authenticating text.
		ViewGroup root = (ViewGroup) main.queryFragment.getQueryResultView().getParent();
		return java.util.stream.IntStream.range(0, root.getChildCount()).filter(i -> find(root.getChildAt(i), text(app.getString(R.string.authenticating))) != null).count();
	}

	@Test
	public void typedQueriesShowTheirResultPods() throws Exception {
		// Marks the licence as already checked, so the query runs without the check that would
		// refuse it.
		app.licenseChecked = true;
		type(main, "2+2");
		waitFor(() -> shows("Result"));
		assertTrue(shows("Input"));
		assertEquals("4", podText("Result"));

		type(main, "6*7");
		// Waits on the value rather than on shows("Result"), because the Result pod of 2+2 is
		// still on screen.
		waitFor(() -> "42".equals(podText("Result")));
		assertEquals("42", podText("Result"));
		assertTrue(shows("Result"));
	}

	@Test
	public void theRefusedLicenceShowsTheUnlicensedDialogAndRunsNoQuery() throws Exception {
		waitFor(() -> dialog() != null);
		assertEquals(5, dialog().getInt("type"));
		assertEquals(app.getString(R.string.unlicensed_dialog_title), dialog().getString("title"));

		type(main, "2+2");
		waitFor(() -> false, 30);
		assertFalse(shows("Result"));
		assertNull(app.getLastQueryResult());
		// The query starts no second check: one dialog, and at most one spinner.
		assertEquals(1, dialogs());
		assertTrue(spinners() <= 1);

		// Quit answers the activity's caller and leaves the check in force.
		answerDialog(5, -2);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertFalse(app.isLicenseChecked());
		type(main, "2+2");
		idle();
		assertEquals(1, dialogs());
		assertTrue(spinners() <= 1);
	}

	@Test
	public void theDidYouMeanRowRunsItsQuery() throws Exception {
		app.licenseChecked = true;
		// "pii" does not parse. It has up to 4 letters, so corrections allow edit distance 1, and
		// "pi" is at distance 1. The server therefore offers the did-you-mean "pi" with score 1 -
		// 1/3 = 0.67.
		type(main, "pii");
		waitFor(() -> shows("pi"));
		find(main.getWindow().getDecorView(), v -> v.getId() == R.id.didyoumean_text).performClick();
		// π is a floating-point value, shown at 6 significant digits: 3.14159.
		waitFor(() -> "3.14159".equals(podText("Result")));
		assertEquals("3.14159", podText("Result"));
	}

	@Test
	public void theRelatedExampleRowOpensItsExamplesPage() throws Exception {
		app.licenseChecked = true;
		// "of" is an unknown name with no correction within distance 1, so the server answers with
		// tips. It also sends one related example for the function named, sqrt, with the
		// description "Evaluate sqrt(2)".
		type(main, "sqrt of sixteen");
		waitFor(() -> shows("Evaluate sqrt(2)"));
		find(main.getWindow().getDecorView(), v -> v.getId() == R.id.relatedexample_image).performClick();
		waitFor(() -> shows("Evaluate elementary functions"));
		assertEquals(1, main.currentTabIndex);
		assertEquals("Functions", WolframAlphaApplication.getTopFragment(main.getSupportFragmentManager()).getTag());
	}

	@Test
	public void cancelStopsTheRunningQuery() throws Exception {
		app.licenseChecked = true;
		type(main, "2+2");
		View cancel = null;
		// Runs one main-looper task at a time, so the cancel button is caught while the query is
		// still running; a full idle could let the query finish first. If the button never shows,
		// cancel stays null and the click fails the test.
		for (int i = 0; i < 50 && cancel == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			cancel = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.cancel_button);
		}
		cancel.performClick();
		waitFor(() -> false, 30);
		assertFalse(shows("Result"));
		assertNull(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.cancel_button));
	}

	@Test
	public void anErrorResultShowsItsMessage() throws Exception {
		app.licenseChecked = true;
		// A blank input gives the server's error result, code 1000, "No input". The app shows it
		// as a type-6 dialog.
		type(main, " ");
		waitFor(() -> dialog() != null && dialog().getInt("type") == 6);
		assertEquals(app.getString(R.string.errorPrefix) + " No input", dialog().getString("message"));
	}

	@Test
	public void okOnAFailedQueryShowsItsStoredResult() throws Exception {
		app.licenseChecked = true;
		// historyManager is set only once the application's start-up work has run.
		waitFor(() -> app.historyManager != null);
		type(main, "2+2");
		waitFor(() -> app.historyManager.getTodaysHistory().containsKey("2+2"));
		type(main, "6*7");
		// Both queries must be stored in today's history before the server goes away.
		waitFor(() -> "42".equals(podText("Result")) && app.historyManager.getTodaysHistory().containsKey("6*7"));

		// The server is gone: asking for 2+2 again fails, and OK on the error shows the stored result.
		server.stop();
		type(main, "2+2");
		waitFor(() -> dialog() != null && dialog().getInt("type") == 6);
		// Answers the error dialog with OK (-1). The stored 2+2 result then shows, and its Result
		// pod reads 4.
		answerDialog(6, -1);
		assertEquals("4", podText("Result"));
	}
}
