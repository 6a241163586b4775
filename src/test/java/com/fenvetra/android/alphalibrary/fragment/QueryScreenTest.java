package com.fenvetra.android.alphalibrary.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import answerserver.AnswerServer;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The query screen: a typed query runs through QueryTask to the stand-in server and shows its pods. */
@RunWith(RobolectricTestRunner.class)
public class QueryScreenTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();
	private AnswerServer server;
	private WolframAlphaActivity main;

	@Before
	public void start() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		server = AnswerServer.start(18443);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_apiserver_key), "local").commit();
		app.onCreate();
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		online(app);
		main = Robolectric.buildActivity(WolframAlphaActivity.class).setup().get();
	}

	/** The host reports a validated internet connection, as the app checks before each query. */
	static void online(WolframAlphaApplication app) {
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
	}

	@After
	public void stop() {
		server.stop();
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('|');
		if (view instanceof android.widget.ImageView) out.append("[img " + view.getClass().getSimpleName() + " " + ((android.widget.ImageView) view).getDrawable() + " " + view.getWidth() + "x" + view.getHeight() + "]");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private String screenText() {
		StringBuilder out = new StringBuilder();
		texts(main.getWindow().getDecorView(), out);
		return out.toString();
	}

	private void type(String input) {
		QueryFragment2 screen = main.queryFragment;
		screen.getQueryInputView().setText(input);
		screen.onKey(screen.getQueryInputView(), KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void aTypedQueryShowsItsResultPods() throws Exception {
		app.licenseChecked = true;
		type("2+2");
		waitFor(() -> screenText().contains("Result"));
		System.out.println("SCREEN: " + screenText() + " last=" + app.lastQueryResult + " inprog=" + app.queryInProgress + " net=" + app.isNetworkAvailable() + " lic=" + app.requiresLicenseCheck() + app.isLicenseChecked() + " frags=" + main.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment").getArguments() + " task=" + main.queryFragment.getQueryTask() + " cur=" + app.currentQueryResult + " items=" + main.queryFragment.getResultAdapter().getCount());
		assertTrue(screenText(), screenText().contains("Result"));
	}
}
