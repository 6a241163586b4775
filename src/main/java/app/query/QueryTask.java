/*
 * Runs one query as an Android AsyncTask. It is either a full query that fills the results list,
 * or a pod-state request that refreshes one pod or the banners of a result already on screen.
 * onPreExecute prepares the UI and creates the handler, runnables and worker thread, or shows the
 * pod's loading indicators. doInBackground sets and signs the query parameters, runs the query,
 * stores the result on the shared application object, publishes progress code 1 and then loads
 * banners and pods on one thread each. onPostExecute shows errors or merges the single returned
 * pod or banner. The volatile cancelled and forceCancelled flags, read on both threads, decide at
 * each checkpoint whether work goes on.
 */
package app.query;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;

import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAEngine;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryParameters;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WAWarning;
import com.fenvetra.alpha.impl.WABannerImpl;
import com.fenvetra.alpha.impl.WAExamplePageImpl;
import com.fenvetra.alpha.impl.WAGeneralizationImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.alpha.impl.WAWarningImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;
import com.fenvetra.android.alphalibrary.fragment.BackgroundLoadTask;
import com.fenvetra.android.alphalibrary.view.QueryInputView;
import com.fenvetra.android.alphalibrary.view.QueryResultView;

import viewbinding.ProgressSpinnerBinding;
import app.results.ResultsAdapter;
import binding.CardHolder;
import pod.PodSelection;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Raw AsyncTask: the parameters are WAQuery objects, and doInBackground returns either the
 * WAQueryResult or the WAException it caught.
 */
public final class QueryTask extends AsyncTask {

    public static final int INITIAL_STATE = 0;
    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    public String encodedQuery;
    public String hashSalt;
    /**
     * Both saved visibilities start at 8, View.GONE. setPodState(false) without an earlier
     * setPodState(true) therefore hides the toggle icons.
     */
    public int savedButtonVisibility = 8;
    public int savedIconVisibility = 8;
    public Handler handler;
    public List cachedPods;
    /**
     * Volatile because it is created in onPreExecute on the UI thread, started in doInBackground
     * and cleared in handleProgress.
     */
    public volatile Thread workerThread;
    public final WeakReference activityRef;
    public String appId;
    public WAQuery currentQuery;
    public int imageWidth;
    public int maxImageWidth;
    public double magnification;
    public final QueryFragment2 fragment;
    public QueryResultTask timeoutTask;
    public QueryResultTask generalizationTask;
    public PingTask queryRunnable;
    public UiUpdateRunnable clearRunnable;
    public UiUpdateRunnable startRunnable;
    public UiUpdateRunnable textRunnable;
    public UiUpdateRunnable pollRunnable;
    /**
     * Snapshot of the application's last result, taken at construction. handleProgress puts it
     * back into the adapter when the task is cancelled without a force cancel.
     */
    public final WAQueryResult initialResult;
    public final boolean isEmptyPod;
    public final int screenWidth;
    /**
     * Written on the background thread and read by handleProgress on the UI thread, hence
     * volatile.
     */
    public volatile WAQueryResult queryResult;
    public final ResultsAdapter resultAdapter;
    public final WeakReference resultViewRef;
    public WeakReference progressBarRef;
    public WeakReference spinnerViewRef;
    public WeakReference statusTextRef;
    public final boolean expanded;
    public final boolean reloadOnResult;
    public final boolean reloadAfterCancel;
    /**
     * cancelled alone is set by checkWarnings. cancelQuery sets it together with forceCancelled,
     * and several checks tell the two cases apart by that pair.
     */
    public volatile boolean threadInterrupted = false;
    public volatile boolean cancelled = false;
    public volatile boolean forceCancelled = false;
    public WeakReference containerRef;
    public final PodSelection podHolder;
    public final boolean hasPodHolder;

    /**
     * The fragment must be non-null because getActivity is called on it at once. The result view
     * may be null, and then no container is found and showStatus never adds a spinner.
     */
    public QueryTask(QueryResultView queryResultView, PodSelection podSelection, boolean expanded, boolean reloadOnResult, boolean reloadAfterCancel, QueryFragment2 queryFragment2) {
        this.fragment = queryFragment2;
        this.hashSalt = "";
        this.activityRef = new WeakReference((WolframAlphaActivity) queryFragment2.getActivity());
        this.resultViewRef = new WeakReference(queryResultView);
        this.resultAdapter = queryFragment2.getResultAdapter();
        this.screenWidth = WolframAlphaApplication.getScreenWidth((Activity) this.activityRef.get());
        this.podHolder = podSelection;
        this.hasPodHolder = podSelection != null;
        // A pod selection with an empty podId asks for banners rather than a pod. storeResult then
        // merges banners and onPostExecute replaces the banner slot.
        this.isEmptyPod = this.hasPodHolder && this.podHolder.podId.equals("");
        this.initialResult = this.app.getLastQueryResult();
        this.expanded = expanded;
        this.reloadOnResult = reloadOnResult;
        this.reloadAfterCancel = reloadAfterCancel;
        if (queryResultView != null) {
            // The card container is reached through the result view's grandparent, bound with
            // CardHolder. The spinner overlay is later added to this container.
            this.containerRef = new WeakReference((RelativeLayout) CardHolder.bind((View) queryResultView.getParent().getParent()).container);
        }
        // The shared querySalt first takes the salt before any piece is appended. doInBackground
        // overwrites it once all pieces are in.
        this.app.querySalt = this.hashSalt;
    }

    /**
     * Skips work only when both flags are set, that is after cancelQuery. A cancel from
     * checkWarnings alone still loads the images. A WAException is printed and swallowed, so the
     * method simply returns.
     */
    public static void loadPod(QueryTask queryTask, WAPod wAPod) {
        try {
            if (!queryTask.cancelled || !queryTask.forceCancelled) {
                WAPodImpl podImpl = (WAPodImpl) wAPod;
                podImpl.acquireImages(queryTask.app.callback);
                if (!queryTask.hasPodHolder) {
                    // Only tasks without a pod selection publish after the images are acquired,
                    // because handleProgress refreshes the list only for those tasks.
                    queryTask.publishProgress(new Integer[]{3});
                }
                // When the pod carries an async URL, finishAsync is called with the same callback
                // and a second code 3 is published, for pod-state tasks too.
                if (podImpl.getAsyncURL() != null) {
                    podImpl.finishAsync(queryTask.app.callback);
                    queryTask.publishProgress(new Integer[]{3});
                }
            }
        } catch (WAException e) {
            e.printStackTrace();
        }
    }

    public static void loadBanner(QueryTask queryTask, WABanner wABanner) {
        if (wABanner != null) {
            ((WABannerImpl) wABanner).loadImage(queryTask.app.callback);
        }
        // Every task except a banner-only pod-state task publishes code 3. That banner reaches the
        // adapter through onPostExecute instead.
        if (!queryTask.isEmptyPod) {
            queryTask.publishProgress(new Integer[]{3});
        }
    }

    /**
     * Called on the background thread after the result is stored. It starts one thread per banner
     * and then joins them in list order, so it returns only after the joins. An
     * InterruptedException is swallowed and the loop moves on, so that thread may still be running
     * afterwards. An empty banner array starts nothing.
     */
    public final void fetchBanners() {
        if (this.queryResult != null) {
            WABanner[] banners = ((WAQueryResultImpl) this.queryResult).getBanners();
            ArrayList arrayList = new ArrayList(banners.length);
            for (WABanner banner : banners) {
                Thread thread = new Thread(new TaskRunnable(this, 8, banner));
                thread.start();
                arrayList.add(thread);
            }
            int size = arrayList.size();
            int index = 0;
            while (index < size) {
                Thread thread = (Thread) arrayList.get(index);
                index++;
                try {
                    thread.join();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Same pattern as fetchBanners, one thread per pod, with an extra stop once the task is
     * force-cancelled.
     */
    public final void fetchPods() {
        if (this.queryResult != null) {
            WAPod[] pods = ((WAQueryResultImpl) this.queryResult).getPods();
            ArrayList arrayList = new ArrayList(pods.length);
            for (WAPod pod : pods) {
                // Once cancelQuery has set both flags, no further pod threads start. Threads
                // started earlier are still joined below.
                if (this.cancelled && this.forceCancelled) {
                    break;
                } else if (!this.cancelled || !this.forceCancelled) {
                    Thread thread = new Thread(new TaskRunnable(this, 7, pod));
                    thread.start();
                    arrayList.add(thread);
                }
            }
            int index = 0;
            int size = arrayList.size();
            while (index < size) {
                Thread thread = (Thread) arrayList.get(index);
                index++;
                try {
                    thread.join();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // MD5 over the signing key followed by the sorted name/value pairs of the query parameters.
    public final String signQuery(WAQueryParameters wAQueryParameters) {
        // The application id joins the pairs so that the signature covers it. appId is read in
        // onPreExecute, so signing must come after that.
        ArrayList params = ((WAQueryParametersImpl) wAQueryParameters).getParameters();
        params.add(new String[]{"appid", this.appId});
        for (int index = 0; index < params.size(); index++) {
            String[] strArr = (String[]) params.get(index);
            // Null names and values become empty strings, so the comparator never meets null and a
            // missing value does not append the text "null".
            if (strArr[0] == null) {
                strArr[0] = "";
            }
            if (strArr[1] == null) {
                strArr[1] = "";
            }
        }
        // The pair order comes from IndexedComparator. Its result decides the string that is
        // hashed, so any change to that comparator changes every signature.
        Collections.sort(params, new IndexedComparator());
        StringBuilder sb = new StringBuilder(600);
        // encodedQuery is computed in doInBackground before the first signQuery call. Called
        // earlier, StringBuilder would append the text "null".
        sb.append(this.encodedQuery);
        Iterator it = params.iterator();
        while (it.hasNext()) {
            String[] strArr3 = (String[]) it.next();
            sb.append(strArr3[0]);
            sb.append(strArr3[1]);
        }
        String sb2 = sb.toString();
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(sb2.getBytes());
            // BigInteger(1, digest) reads the digest as positive, and %032x pads it to 32 hex
            // digits. A digest starting with byte 0x0f therefore yields "0f…" rather than losing
            // the leading zero.
            return String.format("%1$032x", new Object[]{new BigInteger(1, instance.digest())});
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the signature is the empty string.
            return "";
        }
    }

    /**
     * Called with true from onPreExecute and with false from onPostExecute, only for tasks with a
     * pod selection. The false call restores the icon visibilities saved by the true call. For
     * example, an icon at 0 (VISIBLE) is saved as 0, set to 8 (GONE) while loading, then set back
     * to 0.
     */
    public final void setPodState(boolean loading) {
        PodSelection selection = this.podHolder;
        View view = selection.podStateProgressBar;
        ImageView imageView = selection.toggleviewOnImageView;
        ImageView imageView2 = selection.toggleviewOffImageView;
        ProgressBar progressBar = selection.progressBar;
        if (view != null) {
            // 0 is VISIBLE and 4 is INVISIBLE, so a hidden spinner keeps its layout space. The
            // pod-state progress bar is retinted on both calls.
            view.setVisibility(loading ? 0 : 4);
            tintProgressBar(this.podHolder.podStateProgressBar);
        }
        if (progressBar != null) {
            progressBar.setVisibility(loading ? 0 : 4);
            if (loading) {
                tintProgressBar(progressBar);
            }
        }
        TextView textView = this.podHolder.podStateText;
        if (textView != null) {
            // While loading, the label is drawn transparent instead of being hidden, so its text
            // keeps its space. Afterwards its color comes from the selector resource.
            textView.setTextColor(this.app.getColor(loading ? android.R.color.transparent : R.color.podstate_button_textcolor_selector));
        }
        if (imageView2 != null) {
            if (loading) {
                // The visibility is saved only on the loading call. Saving on the false call would
                // record 8 and leave the icon hidden.
                this.savedIconVisibility = imageView2.getVisibility();
            }
            imageView2.setVisibility(loading ? 8 : this.savedIconVisibility);
        }
        if (imageView != null) {
            if (loading) {
                this.savedButtonVisibility = imageView.getVisibility();
            }
            imageView.setVisibility(loading ? 8 : this.savedButtonVisibility);
        }
    }

    /**
     * Runs on the UI thread and builds the spinner overlay lazily, at most once per task. Later
     * calls only change the text and the tint.
     */
    public final void showStatus(String status) {
        if (this.spinnerViewRef == null) {
            if (this.containerRef != null && this.containerRef.get() != null) {
                // Inflated with attachToRoot false, then added below with explicit layout
                // parameters.
                this.spinnerViewRef = new WeakReference(LayoutInflater.from(((RelativeLayout) this.containerRef.get()).getContext()).inflate(R.layout.progress_spinner, (ViewGroup) this.containerRef.get(), false));
                ProgressSpinnerBinding binding = ProgressSpinnerBinding.bind((View) this.spinnerViewRef.get());
                AppCompatTextView appCompatTextView = (AppCompatTextView) binding.statusText;
                this.statusTextRef = new WeakReference(appCompatTextView);
                ((Button) binding.cancelButton).setOnClickListener(new app.search.TaskClickListener(4, this));
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Rule 13 is CENTER_IN_PARENT, so the
                // overlay spans the card's width and sits centered in it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                layoutParams.addRule(13);
                ((RelativeLayout) this.containerRef.get()).addView((View) this.spinnerViewRef.get(), layoutParams);
            }
        }
        if (this.progressBarRef == null) {
            if (this.spinnerViewRef != null && this.spinnerViewRef.get() != null) {
                this.progressBarRef = new WeakReference((ProgressBar) ProgressSpinnerBinding.bind((View) this.spinnerViewRef.get()).progressBar);
            }
        }
        if (this.statusTextRef != null && this.statusTextRef.get() != null) {
            ((TextView) this.statusTextRef.get()).setText(status);
        }
        if (this.progressBarRef != null && this.progressBarRef.get() != null && this.activityRef != null) {
            // The tint is chosen by comparing the status with the localized connecting and
            // computing labels. Any other text leaves the current tint.
            if (status.equals(this.app.getStringRes((Context) this.activityRef.get(), R.string.connecting_label))) {
                DrawableCompat.setTint(((ProgressBar) this.progressBarRef.get()).getIndeterminateDrawable(), this.app.getColor(R.color.progressbar_connecting_color));
            } else if (status.equals(this.app.getStringRes((Context) this.activityRef.get(), R.string.computing_label))) {
                DrawableCompat.setTint(((ProgressBar) this.progressBarRef.get()).getIndeterminateDrawable(), this.app.getColor(R.color.progressbar_computing_color));
            }
        }
    }

    /**
     * Reads podHolder.podStateText, so call it only for a task built with a pod selection.
     */
    public final void tintProgressBar(ProgressBar progressBar) {
        int colorRes = R.color.podstate_progressbar_color;
        if (this.activityRef != null) {
            PodSelection podSelection = this.podHolder;
            TextView textView = podSelection.podStateText;
            TextView textView2 = podSelection.podStateText;
            // The step-by-step color applies only when the pod-state text is non-empty and equals
            // the step-by-step label or the hide-steps label. Otherwise the default pod-state
            // color stays.
            if (textView != null && !textView.getText().toString().isEmpty() && (textView2.getText().equals(this.app.getStringRes((Context) this.activityRef.get(), R.string.step_by_step_solution)) || textView2.getText().equals(this.app.getStringRes((Context) this.activityRef.get(), R.string.hide_steps)))) {
                colorRes = R.color.step_by_step_solution_podstate_progressbar_color;
            }
        }
        DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), this.app.getColor(colorRes));
    }

    /**
     * True only when the result has a non-empty recalculate URL and the application's
     * recalcEnabled is set. handleProgress uses it to start the follow-up query with a longer scan
     * timeout.
     */
    public static boolean hasResultText(WAQueryResult wAQueryResult) {
        return !((WAQueryResultImpl) wAQueryResult).getRecalculateURL().equals("") && WolframAlphaApplication.instance.recalcEnabled;
    }

    /**
     * Acts only in external query mode. It may end the whole activity instead of showing the
     * result.
     */
    public final void checkWarnings() {
        if (this.app.externalQueryMode) {
            if (this.queryResult != null) {
                boolean shouldFinish = true;
                // validResult is true when the result is neither a success nor an error.
                boolean validResult = !((WAQueryResultImpl) this.queryResult).isSuccess() && !((WAQueryResultImpl) this.queryResult).isError();
                WAWarning[] warnings = ((WAQueryResultImpl) this.queryResult).getWarnings();
                int length = warnings.length;
                boolean reinterpreted = false;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        break;
                    }
                    WAWarning wAWarning = warnings[index];
                    if (((WAWarningImpl) wAWarning).getType().equals("reinterpret")) {
                        reinterpreted = true;
                        break;
                    }
                    index++;
                }
                boolean hasPrimaryEntries = validResult && ((WAQueryResultImpl) this.queryResult).getRelatedExamples().length > 0;
                boolean hasSecondaryEntries = validResult && ((WAQueryResultImpl) this.queryResult).getDidYouMeans().length > 0;
                // Both entry flags need validResult, so this comes down to: carry on only when the
                // result is a success or an error and has no warnings. For example, a successful
                // result with one warning still ends the activity.
                if (!validResult && ((WAQueryResultImpl) this.queryResult).getWarnings().length <= 0 && !hasPrimaryEntries && !hasSecondaryEntries) {
                    shouldFinish = false;
                }
                // Clears the result and sets cancelled but not forceCancelled. doInBackground then
                // stores nothing, publishes code 1 and returns, and handleProgress restores
                // initialResult.
                if (shouldFinish) {
                    this.queryResult = null;
                    this.cancelled = true;
                    if (this.activityRef != null && this.activityRef.get() != null) {
                        ((WolframAlphaActivity) this.activityRef.get()).setResult(5000);
                    }
                    WolframAlphaActivity activity = (WolframAlphaActivity) this.activityRef.get();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Shows a dialog only while the activity exists and is not finishing. Otherwise the message is
     * dropped.
     */
    public final void showError(String message) {
        if (this.activityRef != null && this.activityRef.get() != null && !((WolframAlphaActivity) this.activityRef.get()).isFinishing()) {
            FragmentManager dialogHost = ((WolframAlphaActivity) this.activityRef.get()).getSupportFragmentManager();
            Context context = (Context) this.activityRef.get();
            WolframAlphaActivity.showCommonDialog(dialogHost, message, "", this.app.getStringRes(context, R.string.ok_label), "", 6);
        }
    }

    /**
     * The AsyncTask itself is cancelled, with interruption, only in external query mode. Otherwise
     * only the flags stop the work, at doInBackground's checkpoints and in fetchPods.
     */
    public final void cancelQuery() {
        if (this.app.externalQueryMode) {
            cancel(true);
        }
        this.forceCancelled = true;
        this.cancelled = true;
        // handleProgress runs directly on the calling thread with code 1. With both flags set, it
        // takes the branch that marks the follow-up tasks as cancelled.
        handleProgress(1);
        if (this.app.externalQueryMode) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                ((WolframAlphaActivity) this.activityRef.get()).setResult(5000);
                ((WolframAlphaActivity) this.activityRef.get()).finish();
            }
        }
    }

    /**
     * Runs on the UI thread through onProgressUpdate, and also directly from cancelQuery. Code 1
     * means the main query ended, and code 3 means an image load finished.
     */
    public final void handleProgress(Integer... numArr) {
        // Cancelled without force happens only after checkWarnings. The adapter goes back to the
        // result that was shown before this task.
        if (this.cancelled && !this.forceCancelled) {
            this.resultAdapter.setResult(this.initialResult, true);
            this.resultAdapter.notifyDataSetChanged();
        }
        // Tasks with a pod selection do nothing more here. Their UI changes happen in
        // onPostExecute.
        if (!this.hasPodHolder) {
            if (numArr[0].equals(1)) {
                // The handler exists only for tasks without a pod selection, because onPreExecute
                // creates it only for them.
                if (this.handler != null) {
                    this.threadInterrupted = true;
                    // The field is swapped to null before the interrupt, so a second code 1 finds
                    // nothing to interrupt. doInBackground likewise starts nothing once it is
                    // cleared.
                    Thread thread = this.workerThread;
                    this.workerThread = null;
                    if (thread != null) {
                        thread.interrupt();
                    }
                    this.handler.removeCallbacks(this.clearRunnable);
                    this.handler.removeCallbacks(this.textRunnable);
                    this.handler.removeCallbacks(this.startRunnable);
                }
                if (!(this.spinnerViewRef == null || this.spinnerViewRef.get() == null)) {
                    if (!(this.containerRef == null || this.containerRef.get() == null)) {
                        ((RelativeLayout) this.containerRef.get()).removeView((View) this.spinnerViewRef.get());
                    }
                }
                if (this.progressBarRef != null && this.progressBarRef.get() != null) {
                    ((ProgressBar) this.progressBarRef.get()).setVisibility(View.GONE);
                }
                // A cancelled task never pushes its result to the adapter or starts follow-up
                // queries.
                if (this.queryResult != null && !this.cancelled) {
                    ResultsAdapter resultsAdapter = this.resultAdapter;
                    if (resultsAdapter != null) {
                        WAQueryResult shownResult = this.queryResult;
                        // The adapter is locked while its result is set. onPostExecute also writes
                        // the adapter's banners under the same lock.
                        synchronized (resultsAdapter) {
                            resultsAdapter.setResult(shownResult, false);
                        }
                    }
                    if (this.activityRef != null && this.activityRef.get() != null) {
                        ((WolframAlphaActivity) this.activityRef.get()).invalidateOptionsMenu();
                    }
                    String v = ((WAQueryResultImpl) this.queryResult).getRecalculateURL();
                    if (hasResultText(this.queryResult)) {
                        if (!(this.resultViewRef == null || this.resultViewRef.get() == null)) {
                            // The follow-up asks for a scan timeout 5 seconds longer than the
                            // current query's. For example, getScanTimeout() = 3.0 gives "&scantimeout=8.0".
                            String[] timeoutUrls = {v + "&scantimeout=" + (((WAQueryParametersImpl) this.currentQuery).getScanTimeout() + 5.0)};
                            // The recalculate task is kept in timeoutTask so that a later force
                            // cancel can mark it cancelled.
                            QueryResultTask timeoutQuery = new QueryResultTask((QueryResultView) this.resultViewRef.get(), this.queryResult, this.expanded, 4);
                            timeoutQuery.execute(timeoutUrls);
                            this.timeoutTask = timeoutQuery;
                        }
                    }
                    if (!this.app.externalQueryMode) {
                        WAQueryResultImpl resultImpl = (WAQueryResultImpl) this.queryResult;
                        if (resultImpl.getGeneralization() != null && ((WAGeneralizationImpl) resultImpl.getGeneralization()).getDescription() != null) {
                            if (!(this.resultViewRef == null || this.resultViewRef.get() == null)) {
                                // The generalization URL repeats this query's image settings. With
                                // imageWidth 1048, maxImageWidth 1888 and magnification 4.0, it
                                // ends in
                                // "&width=1048&maxwidth=1888&mag=4.0&format=plaintext,image,imagemap".
                                String generalizationUrl = ((WAGeneralizationImpl) ((WAQueryResultImpl) this.queryResult).getGeneralization()).getUrl() + "&width=" + this.imageWidth + "&maxwidth=" + this.maxImageWidth + "&mag=" + this.magnification + "&format=plaintext,image,imagemap";
                                WAEngine engine = this.app.getEngine();
                                WAQueryParametersImpl query = new WAQueryImpl(engine, true);
                                query.setFromQueryString(generalizationUrl);
                                // Signed with the same signQuery, which needs encodedQuery and
                                // appId already set by this task. The signature is then appended
                                // as "&sig=".
                                String signature = signQuery(query);
                                query.setSignature(signature);
                                QueryResultTask generalizationQuery = new QueryResultTask((QueryResultView) this.resultViewRef.get(), this.queryResult, this.expanded, 5);
                                generalizationQuery.execute(new String[]{generalizationUrl + "&sig=" + signature});
                                this.generalizationTask = generalizationQuery;
                            }
                        }
                    }
                    if (!hasResultText(this.queryResult)) {
                        WAQueryResult plainResult = this.queryResult;
                        if (this.app.externalQueryMode || ((WAQueryResultImpl) plainResult).getGeneralization() == null || ((WAGeneralizationImpl) ((WAQueryResultImpl) plainResult).getGeneralization()).getDescription() == null) {
                            if (this.resultViewRef != null && this.resultViewRef.get() != null) {
                                QueryResultView resultView = (QueryResultView) this.resultViewRef.get();
                            }
                        }
                    }
                    if (this.fragment != null) {
                        QueryInputView inputView = this.fragment.getQueryInputView();
                        if (inputView != null) {
                            inputView.setCompoundDrawablesForQueryInputView(true);
                        }
                    }
                    // When the result carries an example page, the activity shows its category
                    // together with the original input text.
                    if (this.activityRef != null && this.activityRef.get() != null && ((WAQueryResultImpl) this.queryResult).getQuery() != null) {
                        WolframAlphaActivity activity = (WolframAlphaActivity) this.activityRef.get();
                        WAQueryResult exampleResult = this.queryResult;
                        String input = ((WAQueryParametersImpl) ((WAQueryResultImpl) this.queryResult).getQuery()).getInput();
                        if (exampleResult != null) {
                            WAQueryResultImpl exampleImpl = (WAQueryResultImpl) exampleResult;
                            if (exampleImpl.getExamplePage() != null) {
                                activity.showExamplePage(exampleImpl.getExamplePage().getCategory(), input, true);
                            }
                        }
                    }
                } else if (this.cancelled && this.forceCancelled) {
                    // After a force cancel, both follow-up tasks, if any were started, are marked
                    // cancelled and get updateProgress(0).
                    QueryResultTask timeoutQuery = this.timeoutTask;
                    if (timeoutQuery != null) {
                        timeoutQuery.cancelled = true;
                        timeoutQuery.updateProgress(0);
                    }
                    QueryResultTask generalizationQuery = this.generalizationTask;
                    if (generalizationQuery != null) {
                        generalizationQuery.cancelled = true;
                        generalizationQuery.updateProgress(0);
                    }
                }
            }
            // Any update on a task that is not cancelled refreshes the list, including the code 3
            // updates from image loads.
            if (!this.cancelled) {
                BaseAdapter baseAdapter = this.resultAdapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs on the background thread right after the query and checkWarnings, before progress code
     * 1 is published.
     */
    public final void storeResult() {
        // Pod-state queries are marked non-async and non-reinterpreting after they ran.
        // onPostExecute may later make this same query object the application's query.
        if (this.hasPodHolder) {
            ((WAQueryParametersImpl) this.currentQuery).setAsync(false);
            ((WAQueryParametersImpl) this.currentQuery).setReinterpret(false);
        }
        if (this.hasPodHolder && this.queryResult != null) {
            // A banner-only request merges its banners into the application's current result, and
            // a pod request merges its pods. Both merges lock the application object.
            if (this.isEmptyPod) {
                synchronized (this.app) {
                    WAQueryResult currentResult = this.app.currentQueryResult;
                    if (currentResult != null) {
                        ((WAQueryResultImpl) currentResult).replaceBanners(this.queryResult);
                    }
                }
            } else {
                synchronized (this.app) {
                    WAQueryResult currentResult = this.app.currentQueryResult;
                    if (currentResult != null) {
                        ((WAQueryResultImpl) currentResult).replacePods(this.queryResult);
                    }
                }
            }
        } else {
            // Full queries, and pod-state queries that returned nothing, become the application's
            // query. An error result is not stored as the current result.
            this.app.setQuery(this.currentQuery);
            if (this.queryResult != null && !((WAQueryResultImpl) this.queryResult).isError()) {
                this.app.setQueryResult(this.queryResult);
                QueryFragment2 queryFragment = this.fragment;
                if (queryFragment != null && this.reloadOnResult) {
                    // The reload runs through the handler that onPreExecute created.
                    this.handler.post(new UiUpdateRunnable(this, 2));
                }
            }
        }
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // The raw varargs are copied into a WAQuery array. Only the first element is used.
        WAQuery[] wAQueryArr = java.util.Arrays.copyOf(objArr, objArr.length, WAQuery[].class);
        Object error = null;
        this.currentQuery = wAQueryArr[0];
        // With a null query nothing is sent, and the method returns the still-empty queryResult.
        if (wAQueryArr[0] != null) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                // The salt is built from string resources appended in a fixed order across
                // onPreExecute and this method. This piece is added only while the activity
                // exists, and then the key is computed without it.
                this.hashSalt += this.app.getString(R.string.key_secret_or_salt_2);
            }
            // The flag comes from this task's own pod selection, so a task built later cannot
            // change it.
            int queryFlags = this.hasPodHolder ? 7 : 0;
            WAQuery wAQuery = this.currentQuery;
            int width = this.screenWidth;
            WolframAlphaApplication wolframAlphaApplication = this.app;
            // Pod-state tasks use a fixed timeout of -1.0 and a scan timeout of 25.0 instead of
            // the user's timeout setting.
            if (this.hasPodHolder) {
                ((WAQueryParametersImpl) wAQuery).setTimeout(-1.0d);
                // Only the pod of the changed state is asked for: onPostExecute puts the answer's one pod in its place.
                if (!this.isEmptyPod) ((WAQueryParametersImpl) wAQuery).setFromQueryString("includepodid=" + android.net.Uri.encode(this.podHolder.podId));
            }
            if (this.hasPodHolder) {
                ((WAQueryParametersImpl) wAQuery).setScanTimeout(25.0d);
            } else {
                float timeout = wolframAlphaApplication.timeoutSetting;
                // A negative user setting leaves the query's timeout untouched.
                if (timeout >= 0.0f) {
                    ((WAQueryParametersImpl) wAQuery).setTimeout((double) timeout);
                }
            }
            // The usable width is the screen width minus the item padding on both sides. For
            // example, 1080 px with 16 px padding gives 1048.
            this.imageWidth = (int) (((float) width) - (wolframAlphaApplication.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom) * 2.0f));
            ((WAQueryParametersImpl) wAQuery).setWidth(this.imageWidth);
            this.hashSalt += wolframAlphaApplication.getString(R.string.three_secret_or_salt_key);
            // Padding is taken off the height only, and the larger value wins. A 1080 by 1920
            // screen with 16 px padding gives max(1080, 1888) = 1888.
            this.maxImageWidth = Math.round(Math.max((float) width, ((float) WolframAlphaApplication.getScreenHeight((Activity) this.activityRef.get())) - (wolframAlphaApplication.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom) * 2.0f)));
            ((WAQueryParametersImpl) wAQuery).setMaxWidth(this.maxImageWidth);
            // Image magnification factor for the chosen magnification level.
            double d;
            // Index 0 gives 1.25 only at density 1.0 on a small screen, and 1.0 otherwise. Indexes
            // 1 to 6 step by 0.5 from 1.5 to 4.0, and any other index gives 0.0.
            switch (wolframAlphaApplication.fontSizeIndex) {
                case 0:
                    d = (wolframAlphaApplication.getDensity() == 1.0f && !wolframAlphaApplication.isLargeScreen) ? 1.25d : 1.0d;
                    break;
                case 1:
                    d = 1.5d;
                    break;
                case 2:
                    d = 2.0d;
                    break;
                case 3:
                    d = 2.5d;
                    break;
                case 4:
                    d = 3.0d;
                    break;
                case 5:
                    d = 3.5d;
                    break;
                case 6:
                    d = 4.0d;
                    break;
                default:
                    d = 0.0d;
                    break;
            }
            // The halving applies to one query only, because the flag is cleared whether or not it
            // was set.
            if (wolframAlphaApplication.halveMagnification) {
                d /= 2.0d;
            }
            wolframAlphaApplication.halveMagnification = false;
            // The factor is scaled by screen density. Index 2 at density 2.0 gives 4.0, or 2.0
            // when halved.
            this.magnification = d * ((double) wolframAlphaApplication.getDensity());
            ((WAQueryParametersImpl) wAQuery).setMagnification(this.magnification);
            // Latitude and longitude are sent only when a last known location exists.
            Location location = wolframAlphaApplication.getLastKnownLocation();
            if (location != null) {
                ((WAQueryParametersImpl) wAQuery).setLatitude(location.getLatitude());
                ((WAQueryParametersImpl) wAQuery).setLongitude(location.getLongitude());
            }
            this.hashSalt += wolframAlphaApplication.getString(R.string.four_secret_or_salt_key);
            // Every query parameter (timeout, widths, magnification, location) is set before this
            // point because the signature covers them all. A parameter set after the setSignature call below
            // would not be covered by the signature.
            this.encodedQuery = WolframAlphaActivity.computeSignatureKey(this.hashSalt);
            // The shared querySalt now holds the complete salt for other code to read.
            wolframAlphaApplication.querySalt = this.hashSalt;
            ((WAQueryParametersImpl) wAQuery).setSignature(signQuery(wAQuery));
            this.app.setQuery(this.currentQuery);
            // First cancel checkpoint. A cancelQuery before this point stops the task before any
            // request is sent.
            boolean wasCancelled = this.cancelled;
            try {
                if (wasCancelled) {
                    return null;
                }
                // The status poll is posted, unless progress updates are off, and the worker
                // thread is started only for full queries. If handleProgress already cleared
                // workerThread, nothing starts.
                if (!this.hasPodHolder) {
                    if (!this.app.progressUpdatesDisabled) {
                        this.handler.post(this.pollRunnable);
                    }
                    Thread thread = this.workerThread;
                    if (thread != null) {
                        thread.start();
                    }
                }
                if (this.activityRef != null) {
                    // This call blocks until the answer arrives. The flags passed are 7 for
                    // pod-state tasks and 0 otherwise.
                    this.queryResult = this.app.queryWithFallback(this.currentQuery, "", queryFlags, (Context) this.activityRef.get());
                }
                // Second checkpoint: a result that arrives after a cancel is neither checked,
                // stored nor shown.
                if (this.cancelled) {
                    return null;
                }
                // checkWarnings can cancel the task first. storeResult runs before code 1, so
                // handleProgress sees the stored result and can show it before any images load.
                checkWarnings();
                storeResult();
                publishProgress(new Integer[]{1});
                if (this.cancelled) {
                    return null;
                }
                // Images load only after the result is on screen. Each finished load publishes
                // code 3 to refresh the list.
                fetchBanners();
                fetchPods();
            } catch (WAException e) {
                // On failure the application keeps the failed query and drops its last result.
                // Code 1 removes the spinner, and the exception is returned for onPostExecute to
                // show.
                Log.e("Wolfram|Alpha", "QueryTask: ", e);
                WolframAlphaApplication application = this.app;
                WAQuery failedQuery = this.currentQuery;
                synchronized (application) {
                    application.lastQuery = failedQuery;
                }
                synchronized (application) {
                    application.lastQueryResult = null;
                }
                publishProgress(new Integer[]{1});
                error = e;
            }
        }
        if (error != null) {
            return error;
        }
        return this.queryResult;
    }

    @Override
    public final void onPreExecute() {
        // Pod-state tasks only take the cached pods and show the pod's loading indicators. Full
        // queries set up the handler, the runnables and the worker thread.
        if (this.hasPodHolder) {
            WolframAlphaApplication wolframAlphaApplication = this.app;
            if (!(wolframAlphaApplication.getLastQueryResult() == null || ((WAQueryResultImpl) wolframAlphaApplication.getLastQueryResult()).getQuery() == null)) {
                // cachedPods is the cache entry stored under the query of the shown result.
                // onPostExecute moves it under the new query when the pod update succeeds.
                this.cachedPods = (List) wolframAlphaApplication.podStateCache.get(((WAQueryResultImpl) wolframAlphaApplication.getLastQueryResult()).getQuery());
            }
            setPodState(true);
        } else {
            // The handler posts to the main looper, so the UiUpdateRunnables run on the UI thread
            // even when posted from doInBackground.
            this.handler = new Handler(Looper.getMainLooper());
            this.pollRunnable = new UiUpdateRunnable(this, 4);
            if (this.activityRef != null) {
                this.clearRunnable = new UiUpdateRunnable(this, 1);
            }
            if (this.activityRef != null) {
                this.startRunnable = new UiUpdateRunnable(this, 0);
            }
            if (this.statusTextRef != null && this.statusTextRef.get() != null) {
                this.textRunnable = new UiUpdateRunnable(this, 3);
            }
            // The fragment is dereferenced here, so a full query needs a fragment.
            this.fragment.showResult(null, false, true);
            this.handler.post(this.startRunnable);
            this.queryRunnable = new PingTask(this);
            // The worker thread is only created here. doInBackground starts it once the query is
            // signed.
            this.workerThread = new Thread(this.queryRunnable);
        }
        // This is the first salt piece for every task. It must come before the pieces appended in
        // doInBackground.
        this.hashSalt += this.app.getString(R.string.secret_or_salt_1_key);
        this.app.getCacheDir().listFiles();
        // appId is read here so that signQuery, in doInBackground and handleProgress, can add it
        // to the signed pairs.
        this.appId = this.app.appId;
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        // publishProgress in this class always passes an Integer array, so this cast holds.
        handleProgress((Integer[]) objArr);
    }

    @Override
    public final void onPostExecute(Object obj) {
        if (this.hasPodHolder) {
            // "-1" resets the shared pod-state id, and the state input is forgotten, once this query ends, whatever the outcome.
            this.app.podStateId = "-1";
            this.app.lastPodStateInput = null;
            // The pod indicators are reset even when the task was cancelled or failed.
            setPodState(false);
        }
        // A cancelled task, or a null result such as after a checkWarnings cancel, shows nothing.
        if (obj != null && !this.cancelled) {
            if (obj instanceof WAQueryResult) {
                WAQueryResultImpl result = (WAQueryResultImpl) obj;
                // An error result shows its own message, or the generic error text when the
                // message is empty, after the error prefix and a space. For example, message "x"
                // becomes "<prefix> x".
                if (result.isError()) {
                    String errorText = result.getErrorMessage();
                    if (this.activityRef != null) {
                        if (errorText == null || errorText.equals("")) {
                            errorText = this.app.getStringRes((Context) this.activityRef.get(), R.string.genericError);
                        }
                        errorText = this.app.getStringRes((Context) this.activityRef.get(), R.string.errorPrefix) + " " + errorText;
                    }
                    showError(errorText);
                } else if (this.hasPodHolder) {
                    if (this.isEmptyPod) {
                        WABanner[] banners = result.getBanners();
                        // Only a response with exactly one banner replaces slot 0. The adapter's
                        // stored view for the banner slot is nulled together with it.
                        if (banners.length == 1) {
                            ResultsAdapter resultsAdapter = this.resultAdapter;
                            WABanner wABanner = banners[0];
                            synchronized (resultsAdapter) {
                                resultsAdapter.banners[0] = wABanner;
                                resultsAdapter.views[ResultsAdapter.bannerIndex] = null;
                            }
                        }
                    } else {
                        PodSelection podSelection = this.podHolder;
                        ResultsAdapter resultsAdapter2 = this.resultAdapter;
                        WAPod[] pods = result.getPods();
                        // Only a single pod with at least one subpod is merged. No pods, several
                        // pods or an empty pod leave the shown pod as it is.
                        if (pods.length == 1 && ((WAPodImpl) pods[0]).getNumSubpods() != 0) {
                            WolframAlphaApplication wolframAlphaApplication = this.app;
                            // Each state sent stays with the shown result's query, which the next pod state copies.
                            WAQuery shownQuery = wolframAlphaApplication.getLastQueryResult() == null ? null : ((WAQueryResultImpl) wolframAlphaApplication.getLastQueryResult()).getQuery();
                            for (int i = 0; shownQuery != null && i < this.currentQuery.getPodStates().length; i++) {
                                shownQuery.addPodState(this.currentQuery.getPodStates()[i]);
                            }
                            // The cached pods move from the old query key to currentQuery, which
                            // also becomes the application's query.
                            if (((this.cachedPods != null) & (wolframAlphaApplication.getLastQueryResult() != null)) && ((WAQueryResultImpl) wolframAlphaApplication.getLastQueryResult()).getQuery() != null) {
                                wolframAlphaApplication.podStateCache.remove(((WAQueryResultImpl) wolframAlphaApplication.getLastQueryResult()).getQuery());
                                wolframAlphaApplication.podStateCache.put(this.currentQuery, this.cachedPods);
                                wolframAlphaApplication.setQuery(this.currentQuery);
                            }
                            // With getNumSubpods() equal to 1, the pod is updated only when its first subpod
                            // holds an image, once for each image it holds. Any other nonzero
                            // value updates the pod directly.
                            if (((WAPodImpl) pods[0]).getNumSubpods() == 1) {
                                WAPodImpl podImpl = (WAPodImpl) pods[0];
                                Visitable[] visitables = ((WASubpodImpl) podImpl.getSubpods()[0]).getVisitables();
                                for (Visitable visitable : visitables) {
                                    if (visitable instanceof WAImage) {
                                        resultsAdapter2.updatePod(podSelection, podImpl);
                                    }
                                }
                            } else {
                                resultsAdapter2.updatePod(podSelection, pods[0]);
                            }
                        }
                    }
                }
                if (!result.isError()) {
                    // Only successful results start the post-query work on a BackgroundLoadTask
                    // and refresh the list.
                    BackgroundLoadTask loadTask = new BackgroundLoadTask(new PostQueryAction(this));
                    loadTask.execute(new Void[0]);
                    BaseAdapter baseAdapter = this.resultAdapter;
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Any object that is not a result is the WAException returned by doInBackground.
                WAException wAException = (WAException) obj;
                String message = wAException.getMessage();
                Throwable cause = wAException.getCause();
                if (cause != null) {
                    Log.e("Wolfram|Alpha", "Network error: " + cause.getMessage());
                    // The cause picks the message: a socket timeout gives the timeout text, an XML
                    // parse failure gives the parse text, and anything else gives the generic
                    // network text.
                    int errorRes = (cause instanceof SocketTimeoutException) ? R.string.timeoutError : cause instanceof SAXException ? R.string.parseError : R.string.genericNetworkError;
                    message = this.activityRef != null ? this.app.getStringRes((Context) this.activityRef.get(), errorRes) : "";
                }
                // An exception with no cause and no message shows no dialog.
                if (message != null) {
                    showError(message);
                }
            }
        }
    }
}
