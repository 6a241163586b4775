/*
 * Robolectric tests of the actions on a shown result's pods. Before each test the answer server
 * starts on port 18443, the app is put online and the main activity is built, with its controller
 * kept for later intents. Each test asks a query through the query fragment, then clicks,
 * long-presses or picks menu items on the pods and footer. It checks the views shown, the
 * fragments pushed, the intents started or the application's last query result. The view helpers
 * search the window depth-first. `click` and `ask` wait until the fragment's query task is absent
 * or finished, so each step sees the answer to the step before. The 3000dp-tall screen lets the
 * result list lay out every pod, so the helpers can find them.
 */
package com.fenvetra.android.alphalibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvetra.android.alphalibrary.fragment.QueryScreenTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import answerserver.AnswerServer;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.impl.WAPlainTextImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.data.InfoButtonData;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.SearchResultsActivity;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.PodStateSpinner;
import com.fenvetra.android.alphalibrary.view.SubpodView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import model.ImageMapButtonTag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The actions of a shown result's pods, each run from the app's start on an answer of the stand-in server. The
 * screen is tall enough for the result list to show every pod.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PodActionsTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();
	private AnswerServer server;
	private ActivityController<WolframAlphaActivity> screen;
	private WolframAlphaActivity main;

	@Before
	public void start() throws Exception {
		server = AnswerServer.start(18443);
		QueryScreenTest.startOnline(app);
		// The controller is kept, so a later test can deliver a new intent to this same activity.
		screen = Robolectric.buildActivity(WolframAlphaActivity.class).setup();
		main = screen.get();
		app.licenseChecked = true;
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aPodStateButtonMergesItsPodIntoTheShownResult() throws Exception {
		ask("1/3", "Decimal approximation");
		// `plaintext` reads the result model and `shown` reads the views, so the merge is checked
		// in both.
		assertEquals("0.3333333333...", plaintext("DecimalApproximation"));
		// The label is a `TextView` inside the clickable button, so the click goes to its parent.
		click((View) view(v -> v instanceof TextView && "More digits".contentEquals(((TextView) v).getText())).getParent());
		waitFor(() -> shown().contains("0.33333333333333333333..."));
		assertEquals("0.33333333333333333333...", plaintext("DecimalApproximation"));
		// The `Result` pod keeps its text, so the merge replaced only the decimal approximation
		// pod.
		assertEquals("1/3", plaintext("Result"));
		assertTrue(shown().toString(), shown().contains("0.33333333333333333333...") && shown().contains("1/3"));
		// A second query checks that the state button works again on a new result.
		ask("2/11", "Decimal approximation");
		click((View) view(v -> v instanceof TextView && "More digits".contentEquals(((TextView) v).getText())).getParent());
		waitFor(() -> shown().contains("0.18181818181818181818..."));
		assertEquals("0.18181818181818181818...", plaintext("DecimalApproximation"));
	}

	@Test
	public void theStepByStepButtonAndTheStateSpinnerChangeTheResultPod() throws Exception {
		ask("2+3*4", "Result");
		click((View) view(v -> v instanceof TextView && "Step-by-step solution".contentEquals(((TextView) v).getText())).getParent());
		// The step lines arrive as one plain text joined by newlines.
		waitFor(() -> shown().contains("2 + 3×4\n2 + 12\n14"));
		assertTrue(shown().toString(), shown().contains("2 + 3×4\n2 + 12\n14"));
		assertNotNull(view(v -> v instanceof TextView && "Hide steps".contentEquals(((TextView) v).getText())));
		Spinner base = view(v -> v instanceof PodStateSpinner);
		// Picking the spinner's second state shows 14 in base 2 (8 + 4 + 2 gives `1110_2`). The
		// steps shown before stay in the list.
		base.setSelection(1);
		waitFor(() -> shown().contains("1110_2"));
		assertTrue(shown().toString(), shown().contains("1110_2") && shown().contains("2 + 3×4\n2 + 12\n14"));
	}

	@Test
	public void theInfoButtonShowsThePodsInfoAndTheNotesButtonItsNotes() throws Exception {
		ask("1/3", "Decimal approximation");
		// The info button is found by its tag's pod title rather than by its text.
		click(view(v -> v.getTag() instanceof InfoButtonData
				&& "Result".equals(((InfoButtonData) v.getTag()).podTitle)));
		InfoFragment info = top(InfoFragment.class);
		assertTrue(text(info.getView()), text(info.getView()).contains("Rational number"));
		click(find(info.getView(), v -> v instanceof TextView && "Rational number".contentEquals(((TextView) v).getText())));
		WebViewFragment page = top(WebViewFragment.class);
		// The page URL points at the local server's port, which must match the port the server was
		// started on.
		assertEquals("https://localhost:18443/info.jsp?topic=Rational+number", shadowOf(page.webView).getLastLoadedUrl());
		// A null name with the inclusive flag pops the whole back stack, leaving the result screen
		// on top.
		main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		click(view(v -> v instanceof TextView && "Notes".contentEquals(((TextView) v).getText())));
		info = top(InfoFragment.class);
		assertTrue(text(info.getView()), text(info.getView()).contains("Rounded to 10 significant digits"));
	}

	@Test
	public void theDefinitionsAndUnitsButtonsShowThePodsDefinitionsAndUnits() throws Exception {
		ask("sqrt(16)", "Result");
		click(view(v -> v instanceof TextView && "Definitions".contentEquals(((TextView) v).getText())));
		// `text` joins the two visible texts of the definitions fragment with a `|`.
		assertEquals("sqrt|the square root function", text(top(InfoFragment.class).getView()));
		main.getSupportFragmentManager().popBackStackImmediate();
		ask("440 Hz", "Sound");
		click(view(v -> v instanceof TextView && "Units".contentEquals(((TextView) v).getText())));
		View units = find(top(InfoFragment.class).getView(), v -> v.getId() == R.id.units_image);
		// The units image loads after the fragment is shown, so the test waits for its drawable.
		waitFor(() -> ((ImageView) units).getDrawable() != null);
		assertNotNull(((ImageView) units).getDrawable());
	}

	@Test
	public void anImageMapLinkRunsItsQuery() throws Exception {
		ask("sqrt(16)", "Result");
		// The links toggle is clicked on, then off. With links off, no view carries an image-map
		// tag. Switching them on again restores the tagged buttons.
		click(view(v -> v.getId() == R.id.pod_links_enable && v.getVisibility() == View.VISIBLE));
		click(view(v -> v.getId() == R.id.pod_links_disable && v.getVisibility() == View.VISIBLE));
		assertNull(find(main.getWindow().getDecorView(), v -> v.getTag() instanceof ImageMapButtonTag));
		click(view(v -> v.getId() == R.id.pod_links_enable && v.getVisibility() == View.VISIBLE));
		click(view(v -> v.getTag() instanceof ImageMapButtonTag));
		// The image-map link's query string resolves to the input `sqrt`, as in
		// `PodActionRulesTest`, and that runs a new query.
		waitFor(() -> "sqrt".equals(((WAQueryParametersImpl) ((WAQueryResultImpl) app.getLastQueryResult()).getQuery()).getInput()));
		assertEquals("sqrt", main.queryFragment.getQueryInputView().getText().toString());
		assertEquals("sqrt(x) is the square root function", plaintext("Definition"));
	}

	@Test
	public void aPodsSoundPlaysAndItsButtonComesBackWhenItEnds() throws Exception {
		// Every media source reports a 60-second duration and a zero preparation delay, so
		// playback can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		ask("440 Hz", "Sound");
		View play = view(v -> v.getTag() instanceof WASound);
		click(play);
		// While playing, the button's tag holds the player instead of the sound.
		waitFor(() -> play.getTag() instanceof MediaPlayer);
		MediaPlayer player = (MediaPlayer) play.getTag();
		assertTrue(player.isPlaying());
		// Completion puts the sound back as the tag and leaves the player in the END state.
		shadowOf(player).invokeCompletionListener();
		assertTrue(play.getTag() instanceof WASound);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void thePodMenuCopiesSendsSavesAndUsesASubpod() throws Exception {
		ask("1/3", "Decimal approximation");
		// Each pick long-presses the subpod with that text and picks the menu entry with that
		// label.
		pick("0.3333333333...", "Copy text");
		assertEquals("0.3333333333...", app.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());
		pick("1/3", "Copy input code");
		assertEquals("1/3", app.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());
		pick("1/3", "Send image");
		// `Send image` starts a chooser, and its `EXTRA_INTENT` is the actual send intent.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri sent = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The content URI is opened through the resolver and must decode to a bitmap.
		assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(sent)));
		pick("1/3", "Save image");
		assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
		pick("0.3333333333...", "Use as input");
		// The wait ends on the prefix `0.`, and the next line checks the full text.
		waitFor(() -> main.queryFragment.getQueryInputView().getText().toString().startsWith("0."));
		assertEquals("0.3333333333...", main.queryFragment.getQueryInputView().getText().toString());

		// A long press while the screen is closing brings no menu up.
		ask("1/3", "Decimal approximation");
		main.finish();
		// The menu fragment is still found by its tag, but its dialog does not show once the
		// activity is finishing.
		assertFalse(longPress("1/3").getDialog().isShowing());
	}

	@Test
	public void theShareMenuItemSendsTheResultToTheAppPickedForIt() throws Exception {
		// An installed app takes shared text, and the system's activity picker offers it.
		ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.ShareActivity");
		// Registers an app that takes shared plain text, and the system activity picker, so the
		// share request resolves.
		installActivity(notes, Intent.ACTION_SEND, "text/plain");
		installActivity(new ComponentName("android", "com.android.internal.app.PickActivity"), Intent.ACTION_PICK_ACTIVITY, null);
		ask("1/3", "Decimal approximation");
		// `clickMenuItem` returns true only when the activity handled the item.
		assertTrue(shadowOf(main).clickMenuItem(WolframAlphaActivity.MENU_SHARE));
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.getAction());
		// Acts as the picker: it copies the intent it was given and names the chosen component.
		Intent picked = new Intent((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).setComponent(notes);
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
		Intent shared = shadowOf(main).getNextStartedActivity();
		assertEquals(notes, shared.getComponent());
		// The shared text has three parts, joined by newlines. It holds the input, then a web link
		// with `/` encoded as `%2F`, then the app's own link for the same query.
		assertEquals("1/3\nhttps://www.answerengine.example/input/?i=1%2F3\nOpen in the app: wolframalpha:///?i=1%2F3", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theSearchMenuItemFindsAPastQueryAndShowsItsResultAgain() throws Exception {
		ask("1/3", "Decimal approximation");
		ask("2+2", "Number properties");
		assertTrue(shadowOf(main).clickMenuItem(WolframAlphaActivity.MENU_SEARCH));
		// The system's search box sends the typed text to the searchable activity.
		SearchResultsActivity search = null;
		// Each try builds a new search activity for the text `1/` and takes the first list in its
		// window. The loop stops once row 0 starts with `1/3`, or after 40 tries.
		ListView results = null;
		// The history file is written in the background: the search is asked again until it holds the query.
		for (int i = 0; i < 40 && (results == null || !text(results.getAdapter().getView(0, null, results)).startsWith("1/3")); i++) {
			waitFor(() -> true);
			search = Robolectric.buildActivity(
					SearchResultsActivity.class,
					new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "1/")).setup().get();
			results = find(search.getWindow().getDecorView(), v -> v instanceof ListView);
		}
		// Only `1/3` contains `1/`. The earlier query `2+2` does not match.
		assertEquals(1, results.getCount());
		View row = results.getAdapter().getView(0, null, results);
		// The row shows the query and its use count as two texts.
		assertEquals("1/3|(1 time)", text(row));
		results.performItemClick(row, 0, 0);
		// The intent the search activity started is delivered to the existing main activity
		// through its controller.
		screen.newIntent(shadowOf(search).getNextStartedActivity());
		waitFor(() -> "1/3".equals(main.queryFragment.getQueryInputView().getText().toString()));
		assertEquals("1/3", ((WAQueryParametersImpl) ((WAQueryResultImpl) app.getLastQueryResult()).getQuery()).getInput());
		assertEquals("0.3333333333...", plaintext("DecimalApproximation"));
	}

	@Test
	public void aPlacesMapLinkOpensTheLinkDialogWherePlayServicesAreMissing() throws Exception {
		ask("48.8566, 2.3522", "Location");
		click(view(v -> v.getTag() instanceof MapData));
		// The dialog fragment is looked up by tag. Its title and message come from its arguments.
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
		assertEquals("Satellite image", dialog.requireArguments().getString("title"));
		// The link is built from the place's coordinates with zoom 12, in the `cp=lat~lon&lvl`
		// form that `parseMapData` reads.
		assertEquals("https://www.bing.com/maps/?cp=48.8566~2.3522&lvl=12", dialog.requireArguments().getString("message"));
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted, so the view intent it starts is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.bing.com/maps/?cp=48.8566~2.3522&lvl=12", view.getDataString());
	}

	@Test
	public void theSourcesOfAResultOpenTheirPages() throws Exception {
		ask("sqrt(16)", "Result");
		click(view(v -> v.getId() == R.id.results_footer_text_source_information_text_view));
		SourceInfoFragment sources = top(SourceInfoFragment.class);
		assertEquals("Arithmetic|Square root", text(sources.getView()));
		// Only views with a tag are tested. The first tagged view whose visible text is exactly
		// `Square root` is clicked.
		click(find(sources.getView(), v -> "Square root".equals(v.getTag() == null ? null : text(v))));
		WebFragment page = top(WebFragment.class);
		WebView web = find(page.getView(), v -> v instanceof WebView);
		assertEquals("https://localhost:18443/info.jsp?topic=Square+root", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theRelatedLinksOfAResultOpenTheirPages() throws Exception {
		ask("sqrt(16)", "Result");
		// The related-links footer counts only when it is visible.
		click(view(v -> v.getId() == R.id.results_footer_related_links && v.getVisibility() == View.VISIBLE));
		RelatedLinksFragment links = top(RelatedLinksFragment.class);
		assertEquals("Square root|Square root: the square root function.|(AnswerServer topics)", text(links.getView()));
		// Each link entry carries its related link as its tag.
		click(find(links.getView(), v -> v.getTag() instanceof WARelatedLink));
		WebFragment page = top(WebFragment.class);
		WebView web = find(page.getView(), v -> v instanceof WebView);
		assertEquals("https://localhost:18443/info.jsp?topic=Square+root", shadowOf(web).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------------------------------- helpers

	/** Installs an app's activity that takes the action (and data type) as a default activity. */
	private void installActivity(ComponentName activity, String action, String type) throws Exception {
		IntentFilter filter = new IntentFilter(action);
		// Implicit activity starts resolve only to filters with the default category. A data type
		// is added only when one is given.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (type != null) filter.addDataType(type);
		// The activity must exist in the package manager before a filter can be attached to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	/** Long-presses the shown subpod with this plain text; returns the pod menu it opened. */
	private PodViewLongPressDialogFragment longPress(String subpodText) {
		// Matches the first subpod in depth-first order whose plain text equals the given text.
		// Subpods without plain text are skipped.
		View subpod = view(v -> v instanceof SubpodView && ((SubpodView) v).getPlainText() != null
				&& subpodText.equals(((WAPlainTextImpl) ((SubpodView) v).getPlainText()).getText()));
		assertTrue(subpod.performLongClick());
		// Runs the pending fragment transaction, so the menu fragment can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (PodViewLongPressDialogFragment) main.getSupportFragmentManager().findFragmentByTag("PodViewLongPressDialogFragment");
	}

	/** Long-presses the shown subpod with this plain text and picks the action from the pod menu. */
	private void pick(String subpodText, String action) throws InterruptedException {
		PodViewLongPressDialogFragment menu = longPress(subpodText);
		ListView list = find(menu.getDialog().getWindow().getDecorView(), v -> v instanceof ListView);
		// A list position is the action's index in the fragment's shared `choices` list. A missing
		// action fails with the list printed.
		int position = PodViewLongPressDialogFragment.choices.indexOf(action);
		assertTrue(PodViewLongPressDialogFragment.choices.toString(), position >= 0);
		// No row view is passed; the position serves as both the position and the id.
		list.performItemClick(null, position, position);
		// The pick is complete once the menu fragment has been removed.
		waitFor(() -> !menu.isAdded());
	}

	private void ask(String input, String shown) throws InterruptedException {
		QueryFragment2 screen = main.queryFragment;
		screen.getQueryInputView().setText(input);
		screen.onKey(screen.getQueryInputView(), KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The wait needs both the expected text on screen and a finished query task. This way,
		// text left over from an earlier answer does not end it.
		waitFor(() -> text(main.getWindow().getDecorView()).contains(shown) && answered());
		assertTrue(text(main.getWindow().getDecorView()), text(main.getWindow().getDecorView()).contains(shown));
	}

	private void click(View view) throws InterruptedException {
		assertTrue(view.performClick());
		waitFor(this::answered);
	}

	/** Whether the query screen's last query (a pod state's too) has its answer. */
	private boolean answered() {
		// The task is null before any query has run, which counts as answered.
		app.query.QueryTask task = main.queryFragment.getQueryTask();
		return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
	}

	private <T extends Fragment> T top(Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		// Runs pending transactions first, so the top fragment is the one just pushed.
		Fragment top = WolframAlphaApplication.getTopFragment(main.getSupportFragmentManager());
		assertTrue(String.valueOf(top), type.isInstance(top));
		RecyclerView list = top.getView() == null ? null : find(top.getView(), v -> v instanceof RecyclerView);
		if (list != null) {
			// A `RecyclerView` creates its rows only during layout. Measuring and laying it out at
			// 1080 by 1920 pixels lets `text` and `find` reach its rows.
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 1920);
		}
		return type.cast(top);
	}

	/** The plain text of the first subpod of the shown result's pod with this id. */
	private String plaintext(String podId) {
		// Finds the pod by id in the last result and reads only its first subpod. The first
		// plain-text visitable wins, and an empty string is returned when no pod or text matches.
		for (WAPod pod : ((WAQueryResultImpl) app.getLastQueryResult()).getPods()) {
			if (((WAPodImpl) pod).getPodId().equals(podId)) {
				for (Visitable v : ((WASubpodImpl) ((WAPodImpl) pod).getSubpods()[0]).getVisitables()) {
					if (v instanceof WAPlainTextImpl) return ((WAPlainTextImpl) v).getText();
				}
			}
		}
		return "";
	}

	/** The plain texts of the subpods the result list shows. */
	private List<String> shown() {
		List<String> out = new ArrayList<>();
		List<View> all = new ArrayList<>();
		// The predicate adds each subpod view and is always false, so `find` never stops early and
		// visits the whole tree.
		find(main.getWindow().getDecorView(), v -> v instanceof SubpodView && all.add(v) && false);
		for (View v : all) {
			Object plain = ((SubpodView) v).getPlainText();
			if (plain != null) out.add(((WAPlainTextImpl) plain).getText());
		}
		return out;
	}

	private <T extends View> T view(Predicate<View> test) {
		T found = find(main.getWindow().getDecorView(), test);
		// When nothing matches, the failure message is all the screen's visible text.
		assertNotNull(text(main.getWindow().getDecorView()), found);
		return found;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Predicate<View> test) {
		// Preorder search: a view is tested before its children, and the first match is returned,
		// or null if none matches.
		if (test.test(view)) return (T) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), test);
				if (found != null) return (T) found;
			}
		}
		return null;
	}

	static String text(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return String.join("|", out);
	}

	private static void collect(View view, List<String> out) {
		// Visibility is checked on the text view alone. Children of a hidden group are still
		// visited, and their texts join in the output's document order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
