/*
 * Robolectric tests of the query screen's input. Before each test the answer server starts on port
 * 18443, and after each test it is stopped. The `open` helper stores the custom-keyboard
 * preference, starts the app online, builds the main activity and keeps its query fragment in
 * `screen`. So `open` must run before any helper that touches `main` or `screen`. Text reaches the
 * input by `setText`, by tapping keys of the keyboard views or by a speech result. Each query test
 * then waits until the application's last query result carries exactly that input.
 */
package com.fenvetra.android.alphalibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvetra.android.alphalibrary.fragment.QueryScreenTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.preference.PreferenceManager;
import answerserver.AnswerServer;
import app.search.WolframAlphaCallback;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import keyboard.KeyboardKey;
import keyboard.KeyboardView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Input on the query screen: autocomplete from the stand-in, the maths keyboard and voice input. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	/**
	 * Shared application object. Tests set `licenseChecked` on it and read `lastQueryResult` from
	 * it.
	 */
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();
	private AnswerServer server;
	private WolframAlphaActivity main;
	private QueryFragment2 screen;

	@Before
	public void start() throws Exception {
		// Each test starts a new server on the same port, and `stop` ends it after the test.
		server = AnswerServer.start(18443);
	}

	/** The app starts with the custom-keyboard setting as given, licensed and online. */
	private void open(boolean customKeyboard) {
		// `commit` writes the preference synchronously, so the activity built just after reads the
		// chosen setting.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.prefs_use_custom_keyboard_key), customKeyboard).commit();
		QueryScreenTest.startOnline(app);
		// `setup` takes the activity through its creation and resume, so `queryFragment` is set
		// when it is read below.
		main = Robolectric.buildActivity(WolframAlphaActivity.class).setup().get();
		app.licenseChecked = true;
		screen = main.queryFragment;
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Sends a DOWN at time 0 and an UP at time 10 ms at the same point. This short press reaches
	 * the view's touch handling as a tap, not a long press.
	 */
	private static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the query input, which brings up the maths keyboard when the setting is on. */
	private void tapInput() throws InterruptedException {
		tap(screen.getQueryInputView(), 5, 5);
		// Runs the main-looper work the tap posted, such as showing the keyboard, before the test
		// asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the key of the keyboard view that types text, or else the key with the code. */
	private static void press(int viewId, Activity activity, String text, int code) {
		KeyboardView view = activity.findViewById(viewId);
		// Keys are searched in keyboard order and the first match is tapped. With `text` given, a
		// key matches when its hint reads as that text. With `text` null, a key matches when its
		// first code equals `code`, e.g. `KEYCODE_DEL` for the delete key.
		for (KeyboardKey key : view.keyboard.keys) {
			if (text != null ? text.equals(String.valueOf(key.hint)) : key.codes[0] == code) {
				// Taps the key's centre in the keyboard view's coordinates. For example, a key at
				// x 100 with width 50 is tapped at x 125.
				tap(view, key.x + key.width / 2f, key.y + key.height / 2f);
				return;
			}
		}
		throw new AssertionError("no key " + text + " " + code);
	}

	private void enter() {
		// Calls the fragment's key listener directly with an Enter down event, instead of
		// dispatching through the view.
		screen.onKey(screen.getQueryInputView(), KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Waits for the answer to the query with this input. */
	private void assertAnswered(String input) throws InterruptedException {
		// The condition re-reads `lastQueryResult` on each check. An earlier result for another
		// input therefore does not end the wait.
		waitFor(() -> app.lastQueryResult != null && input.equals(((WAQueryParametersImpl) ((WAQueryResultImpl) app.lastQueryResult).getQuery()).getInput()));
		WAQueryResultImpl result = (WAQueryResultImpl) app.lastQueryResult;
		assertTrue("no answer to " + input, result != null && result.isSuccess());
		assertEquals(input, ((WAQueryParametersImpl) result.getQuery()).getInput());
	}

	@Test
	public void typingShowsSuggestionsFromTheServerAndATappedOneFillsTheInputToRun() throws Exception {
		open(true);
		tapInput();
		// Setting the text is the only trigger here. The wait below shows that suggestion buttons
		// are built from a text change.
		screen.getQueryInputView().setText("2*p");
		LinearLayout buttons = screen.getAutocompleteLayout();
		waitFor(() -> buttons.getChildCount() > 0);
		ArrayList<String> shown = new ArrayList<>();
		for (int i = 0; i < buttons.getChildCount(); i++) shown.add(((Button) buttons.getChildAt(i)).getText().toString());
		// Every suggestion must start with the typed prefix `2*p`, and `2*pi` must be among them.
		assertTrue(shown.toString(), shown.contains("2*pi") && shown.stream().allMatch(s -> s.startsWith("2*p")));

		// `shown` was filled in child order, so its index of `2*pi` is also that button's child
		// index.
		buttons.getChildAt(shown.indexOf("2*pi")).performClick();
		waitFor(() -> screen.getQueryInputView().getText().toString().equals("2*pi"));
		assertEquals("2*pi", screen.getQueryInputView().getText().toString());
		enter();
		assertAnswered("2*pi");

		// An emptied input asks for nothing and clears the buttons.
		screen.getQueryInputView().setText("");
		waitFor(() -> buttons.getChildCount() == 0);
		assertEquals(0, buttons.getChildCount());
	}

	@Test
	public void mathsKeyboardKeysTypeIntoTheInputAndEnterRunsTheQuery() throws Exception {
		open(true);
		assertFalse(screen.isKeyboardShown());
		tapInput();
		assertTrue(screen.isKeyboardShown());
		assertEquals(View.GONE, main.bottomBar.getVisibility());

		// `sqrt(` is on the upper keyboard and the rest on the lower one. The delete key removes
		// the second `3`, so `sqrt(9)+33` becomes `sqrt(9)+3`.
		press(R.id.upper_keyboard, main, "sqrt(", 0);
		for (String key : new String[] {"9", ")", "+", "3", "3"}) press(R.id.lower_keyboard, main, key, 0);
		press(R.id.lower_keyboard, main, null, KeyEvent.KEYCODE_DEL);
		assertEquals("sqrt(9)+3", screen.getQueryInputView().getText().toString());
		// The keyboard's own Enter key runs the query here, without the `enter` helper.
		press(R.id.lower_keyboard, main, null, KeyEvent.KEYCODE_ENTER);
		assertAnswered("sqrt(9)+3");
	}

	@Test
	public void typedArithmeticShowsItsResultUnderTheInputBeforeEnterAndAnUnreadableInputNone() throws Exception {
		open(true);
		tapInput();
		// The keys type `12*(3+4)`. This gives 12 × 7 = 84, which the preview shows as `=  84`
		// with two spaces.
		for (String key : new String[] {"1", "2", "*", "(", "3", "+", "4", ")"}) press(R.id.lower_keyboard, main, key, 0);
		waitFor(() -> screen.getResultPreview().getVisibility() == View.VISIBLE);
		assertEquals("=  84", screen.getResultPreview().getText().toString());
		// Input containing `pi` gets no preview, and the preview view goes back to `GONE`.
		screen.getQueryInputView().setText("2*pi");
		waitFor(() -> screen.getResultPreview().getVisibility() == View.GONE);
		assertEquals(View.GONE, screen.getResultPreview().getVisibility());
	}

	@Test
	public void withTheSettingOffTappingTheInputShowsNoMathsKeyboard() throws Exception {
		open(false);
		tapInput();
		// With the setting off, the keyboard pair view is never added to the window, and the
		// bottom bar stays visible. With the keyboard shown, the bottom bar is `GONE`.
		assertNull(main.findViewById(R.id.keyboard_pair_view));
		assertEquals(View.VISIBLE, main.bottomBar.getVisibility());
	}

	/** Presses the voice key: the app asks the speech recognizer. */
	private Intent askForSpeech() {
		// Finds the key by its first code, then takes the activity the app started for a result.
		press(R.id.lower_keyboard, main, null, 0xFE029);
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		return asked;
	}

	@Test
	public void aSpeechResultGoesIntoTheInputAndRuns() throws Exception {
		open(true);
		tapInput();
		// A cancelled recognition changes nothing; a recognized one is inserted at the cursor.
		shadowOf(main).receiveResult(askForSpeech(), Activity.RESULT_CANCELED, null);
		assertEquals("", screen.getQueryInputView().getText().toString());
		Intent asked = askForSpeech();
		// The result holds two candidates, and only the first, `7*6`, ends up in the input.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("7*6", "76")));
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, heard);
		assertEquals("7*6", screen.getQueryInputView().getText().toString());
		enter();
		assertAnswered("7*6");
	}

	@Test
	public void theWaitingPermissionsCallbackRunsOnceTheSecondGrantArrives() {
		open(true);
		// A one-element array serves as a counter the lambda can change, since captured locals
		// must be effectively final.
		int[] ran = new int[1];
		main.permissionsCallback = () -> ran[0]++;
		WolframAlphaCallback answers = new WolframAlphaCallback(main, 1);
		// `b` is refused in this first result, so the callback has not run yet.
		answers.onActivityResult(Map.of("a", true, "b", false));
		assertEquals(0, ran[0]);
		// `b` granted in a later result makes the callback run once.
		answers.onActivityResult(Map.of("b", true));
		assertEquals(1, ran[0]);
		// A further grant does not run the callback again; the count stays at 1.
		answers.onActivityResult(Map.of("c", true));
		assertEquals(1, ran[0]);
	}
}
