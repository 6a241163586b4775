/*
 * Runs queries in the main activity against a local AnswerServer and follows the result screen
 * into AssumptionsFragment twice: once to pick an assumption, once to enter a formula variable.
 * Every step waits with QueryScreenTest.waitFor, since results and fragments arrive
 * asynchronously, and finds views by id or text anywhere under the decor view. The chosen
 * assumption must come back as the only assumption of the rerun, on tab 0 with an empty back
 * stack; the variable's value must appear in the history key and in the label of its history row.
 */
package com.fenvetra.android.alphalibrary.fragment;

import static com.fenvetra.android.alphalibrary.fragment.QueryScreenTest.find;
import static com.fenvetra.android.alphalibrary.fragment.QueryScreenTest.type;
import static com.fenvetra.android.alphalibrary.fragment.QueryScreenTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import answerserver.AnswerServer;
import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result's assumptions row opens the assumptions screen, and a choice re-runs the query with it; so does a formula's value, whose label goes to the history. */
@RunWith(RobolectricTestRunner.class)
public class AssumptionsTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();

	@Test
	public void aChosenAssumptionRerunsTheQuery() throws Exception {
		AnswerServer server = AnswerServer.start(18443);
		try {
			QueryScreenTest.startOnline(app);
			WolframAlphaActivity main = Robolectric.buildActivity(WolframAlphaActivity.class).setup().visible().get();
			// Set after setup so that the typed queries run instead of waiting on the licence
			// check.
			app.licenseChecked = true;
			type(main, "pi");
			waitFor(() -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.assumptions_text) != null);
			View row = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.assumptions_panel);
			// The assumptions panel's first child carries the "Assuming" text.
			assertTrue(((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString().startsWith("Assuming"));

			find(main.getWindow().getDecorView(), v -> v.getId() == R.id.assumptions_text).performClick();
			waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("AssumptionsFragment") != null);
			View screen = main.getSupportFragmentManager().findFragmentByTag("AssumptionsFragment").requireView();
			waitFor(() -> find(screen, QueryScreenTest.text("a character")) != null);
			View choice = find(screen, QueryScreenTest.text("a character"));
			while (!choice.hasOnClickListeners()) choice = (View) choice.getParent();
			choice.performClick();

			// The wait also checks the assumption count, because the earlier result already
			// satisfies the non-null test; the array must then equal exactly the chosen value.
			waitFor(() -> app.getLastQueryResult() != null && ((WAQueryImpl) app.getLastQueryResult().getQuery()).getAssumptions().length == 1);
			assertArrayEquals(new String[] {"*C.pi-_*Character-"}, ((WAQueryImpl) app.getLastQueryResult().getQuery()).getAssumptions());
			// After the choice the activity is back on the query tab with nothing on the back
			// stack.
			assertTrue(main.currentTabIndex == 0 && main.getSupportFragmentManager().getBackStackEntryCount() == 0);

			// A value typed for a formula's variable re-runs the query; the variable's label shows on its history row.
			type(main, "area of a circle");
			waitFor(() -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.formula_text) != null);
			find(main.getWindow().getDecorView(), v -> v.getId() == R.id.formula_text).performClick();
			waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("AssumptionsFragment") != null);
			AssumptionsFragment formula = (AssumptionsFragment) main.getSupportFragmentManager().findFragmentByTag("AssumptionsFragment");
			waitFor(() -> formula.requireView().findViewById(R.id.formula_variable_value) != null);
			TextView radius = formula.requireView().findViewById(R.id.formula_variable_value);
			// A value typed and then the default typed back leaves the variable unchanged.
			radius.setText("5");
			radius.setText("1");
			// mFormulaVarInputsHashMap keeps only values that differ from the variable's default,
			// so once 1 is typed again it is empty.
			assertTrue(formula.mFormulaVarInputsHashMap.isEmpty());
			radius.setText("3");
			// Enter sent through onKey submits 3; the history key then joins the input with
			// CircleArea.r->"3" and no separator.
			formula.onKey(radius, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			waitFor(() -> app.historyManager.getTodaysHistory().containsKey("area of a circleCircleArea.r->\"3\""));
			// The history screen's static application is the first test's instance: it reads that one's store.
			HistoryFragment.application.historyManager = app.historyManager;
			// Tab 2 is the history tab; the new row shows the variable's label with its value,
			// Radius 3.
			main.selectTab(2);
			View rows = main.getSupportFragmentManager().findFragmentByTag("tab2").requireView();
			waitFor(() -> find(rows, QueryScreenTest.text("Radius 3")) != null);
			assertTrue(find(rows, QueryScreenTest.text("Radius 3")) != null);
		} finally {
			// Stopping in finally frees port 18443 even when an assertion fails.
			server.stop();
		}
	}
}
