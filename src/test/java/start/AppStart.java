package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import com.fenvetra.android.alpha.R;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;
import answerserver.AnswerServer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): the host's part of a store-installed start under Robolectric. It runs the
 * stand-in answer server on localhost:18443, launches the manifest's launcher activity, follows the
 * activity it starts, writes a screenshot of that window to target/start-screen.png and prints which
 * screen shows. Of the app, only what a store install and its user set: the installer package and the
 * api-server setting that points the app at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AnswerServer server = AnswerServer.start(18443);
		try {
			android.app.Application app = RuntimeEnvironment.getApplication();
			app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
			// The api-server setting selects the stand-in; the app reads it as it starts.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_apiserver_key), "local").commit();
			app.onCreate();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
			Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
			if (next == null) {
				System.out.println("start: " + launcher.getClass().getName() + " started nothing (finishing: " + launcher.isFinishing() + ")");
				return;
			}
			Activity main = Robolectric.buildActivity(activityClass(next), next).setup().visible().get();
			ShadowLooper.idleMainLooper();
			System.out.println("start: " + launcher.getClass().getSimpleName() + " -> " + main.getClass().getName());
			if (main instanceof FragmentActivity)
				for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
					System.out.println("start: shows " + f.getClass().getName() + (f.getTag() == null ? "" : " (" + f.getTag() + ")"));
			screenshot(main.getWindow().getDecorView(), new File("target/start-screen.png"));
			String query = System.getProperty("start.query");
			if (query != null) runQuery((com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity) main, query);
		} finally {
			server.stop();
		}
	}

	/**
	 * -Dstart.query=...: the user of a licensed install, online, types the query and presses enter. The
	 * host reports a validated connection, the app's licensed state is set as that install has it, and
	 * the result screen is written to target/query-screen.png.
	 */
	private static void runQuery(com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity main, String query) throws Exception {
		com.fenvetra.android.alphalibrary.WolframAlphaApplication app = com.fenvetra.android.alphalibrary.WolframAlphaApplication.instance;
		android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
		Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
		app.licenseChecked = true;
		// A device's GPU reports its texture limit; the host has no GL, so its part reports a common one.
		com.fenvetra.android.alphalibrary.WolframAlphaApplication.maxTextureSize = 4096;
		com.fenvetra.android.alphalibrary.fragment.QueryFragment2 screen = main.queryFragment;
		screen.getQueryInputView().setText(query);
		screen.onKey(screen.getQueryInputView(), android.view.KeyEvent.KEYCODE_ENTER, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		System.out.println("start: query " + query + " -> " + (app.getLastQueryResult() == null ? "no result" : app.getLastQueryResult().getPods().length + " pods"));
		screenshot(main.getWindow().getDecorView(), new File("target/query-screen.png"));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	static void screenshot(View root, File file) throws Exception {
		int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: screenshot " + file.getAbsolutePath());
	}
}
