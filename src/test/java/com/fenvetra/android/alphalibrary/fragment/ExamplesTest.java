package com.fenvetra.android.alphalibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import answerserver.AnswerServer;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.fragment.ExamplesFragment.ExamplesCacheInfo;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import examples.ExamplesHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The examples tab lists the categories, caches them, opens a sub-category and runs an example. */
@RunWith(RobolectricTestRunner.class)
public class ExamplesTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();

	@Test
	public void theExamplesTabListsTheCategoriesFromTheStandInAndOpensASubCategory() throws Exception {
		AnswerServer server = AnswerServer.start(18443);
		try {
			// The api-server setting selects the stand-in; the examples-update setting is every day.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_apiserver_key), "local")
					.putString(app.getString(R.string.prefs_examples_update_duration_key), "1").commit();
			app.onCreate();
			WolframAlphaActivity main = Robolectric.buildActivity(WolframAlphaActivity.class).setup().visible().get();
			List<String> categories = List.of("Mathematics", "Arithmetic", "Functions", "Constants", "Science & Technology", "Sound", "", app.getString(R.string.show_random_example));

			// The first examples of a run are the bundled ones; every category is read ahead into the cache.
			main.selectTab(1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(categories, texts(top(main)));
			HashMap<String, ExamplesCacheInfo> cache = app.examplesCache.get(WolframAlphaApplication.getLanguage2(app, app.languageIndex));
			assertEquals(7, cache.size());
			assertTrue(cache.get("index").getExamplesStrings().contains("www.answerengine.example"));

			// With no cached copy left, the tab loads the same categories from the stand-in.
			cache.clear();
			main.selectTab(0);
			main.selectTab(1);
			await(() -> cache.size() == 7 && texts(top(main)).equals(categories));
			assertTrue(cache.get("index").getExamplesStrings().contains("localhost:18443"));

			// The cache rule: a copy is fresh for the examples-update setting, then stale.
			assertEquals(24 * 3600, app.getCacheTimeoutSeconds());
			assertTrue(ExamplesHelper.isCacheValid("Arithmetic"));
			ExamplesCacheInfo fresh = cache.get("Arithmetic");
			cache.put("Arithmetic", new ExamplesCacheInfo(fresh.getDateInSeconds() - (int) app.getCacheTimeoutSeconds() - 1, "", fresh.getServerCategory()));
			assertFalse(ExamplesHelper.isCacheValid("Arithmetic"));

			// A category tile opens its sub-category page, loaded again from the stand-in as its copy is stale.
			top(main).findViewHolderForAdapterPosition(categories.indexOf("Arithmetic")).itemView.performClick();
			await(() -> texts(top(main)).toString().contains("2+3*4"));
			assertTrue(texts(top(main)).get(0).startsWith("ArithmeticCompute with integers2+3*4(1+2)*(3-4)"));
			assertTrue(ExamplesHelper.isCacheValid("Arithmetic"));

			// An example opens the query screen with its input, which runs once the licence is checked.
			QueryScreenTest.online(app);
			View example = QueryScreenTest.find(top(main), QueryScreenTest.text("2+3*4"));
			while (!example.isClickable()) example = (View) example.getParent();
			example.performClick();
			QueryScreenTest.waitFor(() -> main.currentTabIndex == 0 && "2+3*4".equals(main.queryFragment.getQueryInputView().getText().toString()));
			assertEquals("2+3*4", main.queryFragment.getQueryInputView().getText().toString());
			app.licenseChecked = true;
			QueryScreenTest.type(main, "2+3*4");
			QueryScreenTest.waitFor(() -> app.getLastQueryResult() != null);
			assertEquals("2+3*4", app.getLastQueryResult().getQuery().getInput());
		} finally {
			server.stop();
		}
	}

	/** The examples list of the screen on top. */
	private static RecyclerView top(WolframAlphaActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.wolfram_alpha_bottom_navigation_view_activity_content);
		return shown.requireView().findViewById(R.id.examples_recycler_view);
	}

	/** The text each item of the list shows. */
	@SuppressWarnings("unchecked")
	private static List<String> texts(RecyclerView list) {
		List<String> texts = new ArrayList<>();
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			texts.add(text(holder.itemView));
		}
		return texts;
	}

	private static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			text.append(text(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		QueryScreenTest.waitFor(done, 400);
		if (!done.getAsBoolean()) fail("timed out");
	}
}
