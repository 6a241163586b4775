/*
 * Drives the app from the launcher into the main activity and then through the About tab's rows,
 * checking that settings, location, the About pages and feedback take effect. Each test calls
 * start(), which marks the install as coming from the store installer and goes online, then
 * follows the splash screen's started intent to build the main activity. Setting changes are
 * checked by building a query URL through the application's engine without sending it. The
 * location and feedback tests run a local AnswerServer on port 18443 and point the app at it by
 * storing "local" under the api-server key and calling app.onCreate() so the engine is built
 * again.
 */
package com.fenvetra.android.alphalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;
import answerserver.AnswerServer;
import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.SplashScreenActivity;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.AboutFragment;
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment;
import com.fenvetra.android.alphalibrary.fragment.SettingsFragment;
import com.fenvetra.android.alphalibrary.fragment.ThirdPartyInformationFragment;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;
import org.junit.Test;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.android.alphalibrary.fragment.QueryScreenTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, About, location and feedback, each reached from the app's start through the About tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutFeedbackTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();

	@Test
	public void aChangedSettingTakesEffect() {
		// nextQueryUrl only builds the URL, so these checks see just what the engine adds for the
		// stored preference: units value "1" must add units=metric.
		SettingsFragment settings = openSettings(start());
		change(settings, R.string.prefs_units_key, "1");
		assertTrue(nextQueryUrl().contains("units=metric"));
		// Theme value "2" sets AppCompat's default night mode to always-night and makes the engine
		// ask for the dark color mode; the last check confirms the value was persisted, which
		// change() does only after the listener accepts it.
		change(settings, R.string.prefs_theme_key, "2");
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertTrue(nextQueryUrl().contains("colormode=DARK_MODE"));
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.prefs_theme_key), null));
	}

	@Test
	public void theDeveloperApiServerSettingPointsTheNextQueryAtTheServer() {
		WolframAlphaActivity main = start();
		main.openSettings(true, false);
		// Idling commits the fragment transaction so topOf finds the settings screen on top.
		idle();
		change(topOf(main, SettingsFragment.class), R.string.prefs_apiserver_key, "local");
		assertTrue(nextQueryUrl().startsWith("https://localhost:18443/"));
		// A number field's text that is no number is refused, not a crash.
		androidx.preference.Preference maxQueries = topOf(main, SettingsFragment.class).findPreference(app.getString(R.string.prefs_max_number_of_history_queries_key));
		// callChangeListener returns the listener's verdict without storing anything, so false
		// means the text was rejected before it could be saved.
		assertFalse(maxQueries.callChangeListener("many"));
	}

	@Test
	public void locationOnMakesTheLastFixTheAppsLocationAndSendsItWithTheQuery() throws Exception {
		// The server is stopped in finally so a failing assertion still frees port 18443 for the
		// next test.
		AnswerServer server = AnswerServer.start(18443);
		try {
			// commit() writes synchronously, so the onCreate call right after reads the local
			// server setting.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_apiserver_key), "local").commit();
			app.onCreate();
			// The permissions are granted and a fix is injected into the shadow LocationManager
			// before the switch is turned on, so the fix is already there when location is
			// enabled.
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(48.8566);
			fix.setLongitude(2.3522);
			shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
			WolframAlphaActivity main = start();
			SwitchPreferenceCompat location = openSettings(main).findPreference(app.getString(R.string.prefs_location_key));
			// After this click location must be enabled and the injected latitude must be the
			// app's last known location.
			location.performClick();
			assertTrue(app.locationHelper.isLocationEnabled());
			assertEquals(48.8566, app.getLastKnownLocation().getLatitude(), 1e-9);
			main.selectTab(3);
			// Row 7 of the About list shows the location; its text contains 48.857, the latitude
			// 48.8566 to three decimals.
			assertTrue(rowText(main, 7).contains("48.857"));

			// The fix goes with the next query.
			main.selectTab(0);
			// As in the other tests, the query typed next runs only once the licence counts as
			// checked.
			app.licenseChecked = true;
			QueryScreenTest.type(main, "2+2");
			QueryScreenTest.waitFor(() -> app.getLastQueryResult() != null);
			// The loop ORs over every parameter of the sent query, so it passes if any one pair is
			// latlong with the fix given as latitude,longitude.
			boolean sent = false;
			for (String[] parameter : ((WAQueryParametersImpl) app.getLastQueryResult().getQuery()).getParameters())
				sent |= parameter[0].equals("latlong") && parameter[1].equals("48.8566,2.3522");
			assertTrue(sent);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aboutRowsOpenTheirPages() {
		WolframAlphaActivity main = start();
		clickRow(main, 2);
		WebFragment tips = topOf(main, WebFragment.class);
		assertEquals(R.raw.splat_tips, tips.resourceId);
		assertEquals(app.getString(R.string.tips_for_good_results_label), main.getSupportActionBar().getTitle());
		main.getSupportFragmentManager().popBackStackImmediate();
		clickRow(main, 6);
		topOf(main, ThirdPartyInformationFragment.class);
	}

	@Test
	public void feedbackIsSentToTheServerAndAnEmptyAnswerShowsTheErrorDialog() throws Exception {
		AnswerServer server = AnswerServer.start(18443);
		try {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_apiserver_key), "local").commit();
			app.onCreate();
			WolframAlphaActivity main = start();
			WAQueryImpl query = new WAQueryImpl(app.getEngine(), false);
			query.setInput("6*7");
			// The result is set on the app before feedback opens, as when feedback is reached from
			// a results footer; queryWithFallback returns the local server's answer directly.
			app.setQueryResult(app.queryWithFallback(query, "", 0, app));

			FeedbackFragment feedback = openFeedback(main);
			// Empty text is still sent; the server's empty answer shows the shared dialog, found
			// by its tag, whose message argument is the communication-error string.
			feedback.feedbackText.setText("");
			send(feedback);
			WolframAlphaActivity.CommonDialogFragment error = (WolframAlphaActivity.CommonDialogFragment) main.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
			assertEquals(app.getString(R.string.issue_communicating_with_wolfram_alpha_server), error.requireArguments().getString("message"));
			// dismissNow removes the dialog at once so it is not left on top for the second send.
			error.dismissNow();

			feedback.feedbackText.setText("The answer was right.");
			send(feedback);
			// A non-empty text succeeds: a toast confirms it and the tagged feedback fragment is
			// gone.
			assertEquals(app.getString(R.string.feedback_success_message), ShadowToast.getTextOfLatestToast());
			assertNull(main.getSupportFragmentManager().findFragmentByTag("FeedbackFragment"));
		} finally {
			server.stop();
		}
	}

	// The host's part: a store install with a validated network, started at the launcher.
	private WolframAlphaActivity start() {
		// A start without this installer name is refused by the splash screen, so it is set before
		// the splash is built.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		QueryScreenTest.online(app);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The main activity is built from the splash screen's own intent, so it gets whatever the
		// launcher path would pass it.
		return Robolectric.buildActivity(WolframAlphaActivity.class, next).setup().visible().get();
	}

	// The About tab's rows: 0 settings, 1 about, 2 tips, 3 recommend, 4 terms, 5 privacy, 6 third party, 7 location, 8 version.
	private RecyclerView.ViewHolder row(WolframAlphaActivity main, int position) {
		// Selecting tab 3 and idling makes AboutFragment the top fragment. The list is measured
		// and laid out at 1080x1920 before and after scrolling: the first pass creates the rows,
		// scrollToPosition only requests the position, and the second pass binds the holder there,
		// so findViewHolderForAdapterPosition returns it rather than null.
		main.selectTab(3);
		idle();
		RecyclerView list = topOf(main, AboutFragment.class).binding.recyclerView;
		list.measure(1080, 1920);
		list.layout(0, 0, 1080, 1920);
		list.scrollToPosition(position);
		list.measure(1080, 1920);
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position);
	}

	private void clickRow(WolframAlphaActivity main, int position) {
		row(main, position).itemView.performClick();
		// Idling runs what the click posted or committed, so topOf afterwards sees the opened
		// page.
		idle();
	}

	private String rowText(WolframAlphaActivity main, int position) {
		return ((TextView) row(main, position).itemView.findViewById(R.id.about_section_2_item_text_2)).getText().toString();
	}

	private SettingsFragment openSettings(WolframAlphaActivity main) {
		clickRow(main, 0);
		return topOf(main, SettingsFragment.class);
	}

	// As the results footer's feedback row opens it (TagClickListener).
	private FeedbackFragment openFeedback(WolframAlphaActivity main) {
		// The form is added under the tag FeedbackFragment, which the feedback test later checks
		// is gone after a successful send.
		WolframAlphaActivity.addFragment(main.getSupportFragmentManager(), new FeedbackFragment(), "FeedbackFragment");
		idle();
		return topOf(main, FeedbackFragment.class);
	}

	// Sends the form and waits for the server's answer to reach the screen.
	private void send(FeedbackFragment feedback) throws InterruptedException {
		feedback.rootView.findViewById(R.id.frag_feedback_send_button).performClick();
		idle();
		// Polls until the progress dialog is no longer added, that is until the server's answer
		// has been handled.
		QueryScreenTest.waitFor(() -> !feedback.progressDialog.isAdded());
	}

	// As the list dialog of a ListPreference sets the chosen value.
	private static void change(SettingsFragment settings, int key, String value) {
		ListPreference preference = settings.findPreference(settings.getString(key));
		// The value is stored only when the preference's listener accepts it; a refused value
		// leaves the old one in place.
		if (preference.callChangeListener(value)) {
			preference.setValue(value);
		}
	}

	private String nextQueryUrl() {
		WAQueryImpl query = new WAQueryImpl(app.getEngine(), false);
		query.setInput("6*7");
		// The URL is built with the same arguments StartTest uses, without contacting any server.
		return app.getEngine().buildUrl(query, "", 0);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T topOf(WolframAlphaActivity main, Class<T> type) {
		Fragment top = WolframAlphaApplication.getTopFragment(main.getSupportFragmentManager());
		// The failure message is the top fragment's string form, so a mismatch names what was on
		// top; this assertion also guards the unchecked cast below.
		assertTrue(String.valueOf(top), type.isInstance(top));
		return (T) top;
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, including pending fragment
		// transactions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
