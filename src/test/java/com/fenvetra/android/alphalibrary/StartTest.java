/*
 * Checks the launch path and the engine the application configures. The splash screen forwards to
 * the main activity only when the package's installer is the store; without it, it finishes with a
 * toast and starts nothing. The engine's query URL switches to the local host when the api-server
 * preference is "local" and app.onCreate() runs again, and a query then succeeds against the
 * AnswerServer on port 18443.
 */
package com.fenvetra.android.alphalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import answerserver.AnswerServer;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.SplashScreenActivity;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher's sideload check, the main activity, and the engine the application builds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();

	@Test
	public void aStoreInstallStartsTheMainActivityWithItsBottomNavigation() {
		// Marking the installer as the store is what lets the splash screen forward;
		// aSideloadedStartIsRefused leaves it unset.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(WolframAlphaActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Built from the splash screen's intent, the activity has five bottom tabs, starts on tab
		// 0, and selectTab(4) moves the index to the last one.
		WolframAlphaActivity main = Robolectric.buildActivity(WolframAlphaActivity.class, next).setup().get();
		assertEquals(5, main.bottomBar.getMenu().size());
		assertEquals(0, main.currentTabIndex);
		main.selectTab(4);
		assertEquals(4, main.currentTabIndex);
	}

	@Test
	public void aSideloadedStartIsRefused() {
		// No installer is set here, so nothing is started, the splash finishes and the sideloading
		// message is the latest toast.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
		assertEquals(app.getString(R.string.sideloading_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theApplicationBuildsTheEngineForTheConfiguredServer() throws Exception {
		WAQueryImpl query = new WAQueryImpl(app.getEngine(), false);
		query.setInput("6*7");
		assertTrue(app.getEngine().buildUrl(query, "", 0).startsWith("https://www.answerengine.example/api/v2/query.jsp?"));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_apiserver_key), "local").commit();
		// The engine is built in onCreate, so the new setting shows only after it runs again; the
		// query is then made anew from the rebuilt engine.
		app.onCreate();
		query = new WAQueryImpl(app.getEngine(), false);
		query.setInput("6*7");
		assertTrue(app.getEngine().buildUrl(query, "", 0).startsWith("https://localhost:18443/api/v2/query.jsp?"));

		AnswerServer server = AnswerServer.start(18443);
		try {
			// queryWithFallback returns the parsed answer; its second pod, index 1, is titled
			// Result.
			WAQueryResult result = app.queryWithFallback(query, "", 0, app);
			assertTrue(result.isSuccess());
			assertEquals("Result", result.getPods()[1].getTitle());
		} finally {
			server.stop();
		}
	}
}
