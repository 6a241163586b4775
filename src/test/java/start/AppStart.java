package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.QueryScreenTest;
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
 * api-server setting that points the app at the stand-in. The host reports a validated connection
 * before the launch, so the licence check runs and its unlicensed dialog shows over the query screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AnswerServer server = AnswerServer.start(18443);
		try {
			android.app.Application app = RuntimeEnvironment.getApplication();
			// The api-server setting selects the stand-in, and the host reports a validated connection.
			QueryScreenTest.startOnline((WolframAlphaApplication) app);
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
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	static void screenshot(View root, File file) throws Exception {
		int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// A showing dialog has its own window: it is drawn centred over the dimmed screen, as a device shows it.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((w - window.getWidth()) / 2f, (h - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: screenshot " + file.getAbsolutePath());
	}
}
