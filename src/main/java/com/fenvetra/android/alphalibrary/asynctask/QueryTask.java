/*
 * Runs one query as an AsyncTask. onPreExecute prepares the loading state, and in full-query mode
 * it also creates a main-thread Handler and a poll thread that is not yet started. doInBackground
 * sets up and signs the parameters, performs the query, then starts one loader thread per pod and
 * per banner and joins them. onProgressUpdate and onPostExecute put the result into the shared
 * QueryResultAdapter or report errors. A non-null PodStateViewHolder refreshes one pod's state;
 * without one, the whole result is replaced and a spinner is driven. The volatile cancelled and
 * stopped flags, and state held in the application singleton, link the threads, and cancelQuery
 * uses them to cut the flow short.
 */
package com.fenvetra.android.alphalibrary.asynctask;

import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.emoji2.text.k_2;
import androidx.emoji2.text.l_2;

import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryParameters;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WAWarning;
import com.fenvetra.alpha.impl.WABannerImpl;
import com.fenvetra.alpha.impl.WACallbackImpl;
import com.fenvetra.alpha.impl.WAGeneralizationImpl;
import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.QueryResultView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.SAXException;

import adapters.QueryResultAdapter;

import bannerloading.BannerLoader;

import fragment.QueryResultFragment;

import podloading.PodLoader;
import podloading.SpinnerClickListener;

import querytask.PollRunnable;
import querytask.QueryTaskRunnable;
import querytask.QueryUrlTask;

import viewbinding.ProgressSpinnerBinding;
import viewbinding.QueryContainerBinding;

import viewholder.PodStateViewHolder;

/**
 * Runs a Wolfram|Alpha query in the background, reports progress on the
 * spinner or the pod state views and hands the result to the adapter.
 */
public class QueryTask extends AsyncTask<WAQuery, Integer, Object> {
    /**
     * Progress codes passed to publishProgress and compared with equals. Only STATE_DONE triggers
     * the spinner teardown and result display; STATE_UPDATE reaches only the adapter refresh at
     * the end of onProgressUpdate.
     */
    public static final Integer STATE_START = 0;
    public static final Integer STATE_DONE = 1;
    public static final Integer STATE_UPDATE = 3;

    public final WolframAlphaApplication app = WolframAlphaApplication.instance;

    public WAQuery query;
    /**
     * Written on the worker thread and read on the UI thread, hence volatile; handleWarnings may
     * reset it to null.
     */
    public volatile WAQueryResult queryResult;
    /**
     * cancelled alone makes the background steps return early. cancelQuery sets both flags, which
     * also stops the follow-up URL tasks and keeps waitForPods from starting more loaders.
     */
    public volatile boolean cancelled, stopped;

    // Secret or salt key

    public String secretSalt = "";

    /**
     * Weak references, so a task that outlives its screen does not keep the container, spinner,
     * status text or progress bar alive.
     */
    public WeakReference<RelativeLayout> containerRef;
    public WeakReference<View> spinnerViewRef;
    public WeakReference<TextView> statusTextRef;
    public WeakReference<ProgressBar> progressBarRef;

    // Handler, poll, etc. to handle reporting progress.
    public Handler handler;

    /**
     * Set to true while STATE_DONE is handled, just before the poll thread is interrupted.
     */
    public volatile boolean interrupted = false;

    /**
     * Magnification and pixel widths computed in doInBackground and kept so onProgressUpdate can
     * repeat them in the generalization query URL.
     */
    public double mag;
    public int maxWidthPx;
    public int widthPx;

    /**
     * Icon visibilities saved by setLoading(true) and restored by setLoading(false); they stay
     * GONE until the first save.
     */
    public int savedImageVisibility = View.GONE;
    public int savedImage2Visibility = View.GONE;

    public final QueryResultAdapter adapter;
    public final WeakReference<QueryResultView> resultViewRef;
    public final WeakReference <WolframAlphaActivity> activityRef;

    /**
     * Parameters cached for the current result, read in onPreExecute and moved to the new query's
     * key when a single pod comes back.
     */
    public List<String> savedParams;

    /**
     * Content width in pixels, captured at construction; widthPx and maxWidthPx are derived from
     * it.
     */
    public final int availableWidth;
    /**
     * True only in pod-state mode with an empty stepSource; it sends the result to the step-result
     * store and the banner slot instead of a pod.
     */
    public final boolean isEmptyStepSource;
    /**
     * Created in onPreExecute but started in doInBackground only after the query is signed;
     * onProgressUpdate clears it before interrupting it.
     */
    public volatile Thread pollThread;

    /**
     * Static, so it is shared by all tasks; set when a result is shown by a task that was not
     * stopped.
     */
    public static boolean resultShown = false;

    public final boolean isInteractive;

    /**
     * Follow-up URL tasks started from onProgressUpdate, kept so that a stop can halt them.
     */
    public QueryUrlTask
            scanTask, imageTask, audioTask;

    public final PodStateViewHolder viewHolder;
    public final boolean hasViewHolder;
    /**
     * The current result at construction, put back into the adapter when the task is cancelled
     * without being stopped.
     */
    public final WAQueryResult lastResult;

    public String appId;

    public final QueryTaskInterface callback;

    /**
     * Runnables for the main-thread handler in full-query mode; STATE_DONE removes the timeout,
     * loading and posted ones.
     */
    public Runnable showProgressRunnable, timeoutRunnable, postedRunnable, threadRunnable, loadingRunnable;

    /**
     * Derived from the salt once every piece has been appended; each signature, including the
     * generalization one, begins with it.
     */
    public String signaturePrefix;

    /*
      For an external query, finishes the activity with result 5000 when the result
      carries warnings, a report or a spelling correction; otherwise clears the
      pending external result flag.
     */

    public final void handleWarnings() {
        // Only external queries are checked, and only when a result exists.
        if(!app.externalQuery || queryResult == null) return;
        boolean showWarningFlag = false;

        // The flag is set when both K0() and k() return false, and it enables the report and
        // spelling checks below.
        if((!queryResult.K0()) && (!(queryResult.k()))) showWarningFlag = true;

        boolean reinterpretWarning = false;

        WAWarning[] warnings = queryResult.G1();

        // Look for a reinterpret warning.

        for(int i = 0; i < warnings.length; i++) {
            if(warnings[i].N0().equals("reinterpret")) {
                reinterpretWarning = true;
                break;
            }
        }

        boolean showReport = false, showCorrectSpelling = false;

        if(showWarningFlag) {
            if(queryResult.M0().length > 0) {
                showReport = true;
            }

            if(queryResult.p1().length > 0) {
                showCorrectSpelling = true;
            }
        }

        // showWarningFlag alone satisfies this test, so a result where K0() and k() are both false
        // ends the activity even with no warnings; otherwise any warning is enough.
        if(showWarningFlag || queryResult.G1().length > 0 || showReport || showCorrectSpelling) {
            // Dropping the result and marking the task cancelled makes doInBackground return null
            // at its next cancelled check, and it sends onProgressUpdate down its no-result path.
            queryResult = null;

            cancelled = true;

            if(activityRef != null && activityRef.get() != null) {
                activityRef.get().setResult(5000);
                activityRef.get().finish();
            }

            return;
        }

        // Reached only when nothing needed reporting.
        app.externalResultPending = false;
    }

    /**
     * Sets the loading state of the pod state views. While loading, the progress
     * bars are shown and the state icons are hidden; afterwards the icons get back
     * the visibility they had before.
     *
     * @param loading
     *            The loading state.
     */
    public final void setLoading(final boolean loading) {
        // The button bar is tinted on both transitions, the pod bar only when it is shown.
        if (viewHolder.buttonProgressBar != null) {
            viewHolder.buttonProgressBar.setVisibility(loading ? View.VISIBLE
                    : View.INVISIBLE);
            tintProgressBar(viewHolder.buttonProgressBar);
        }

        if (viewHolder.podProgressBar != null) {
            viewHolder.podProgressBar.setVisibility(loading ? View.VISIBLE
                    : View.INVISIBLE);
            if (loading)
                tintProgressBar(viewHolder.podProgressBar);
        }

        // A transparent text color hides the label while the button keeps its size.
        if (viewHolder.stateButton != null)
            viewHolder.stateButton
                    .setTextColor(ContextCompat.getColor(app,
                            (loading) ?
                                    android.R.color.transparent : R.color.podstate_button_textcolor_selector));

        if (viewHolder.leftIcon != null) {
            // Visibility is saved only on entering loading, so calls must pair true then false.
            // Two true calls in a row would save GONE, and the icon would stay hidden afterwards.
            if(loading) {
                savedImageVisibility = viewHolder.leftIcon.getVisibility();
            }
            viewHolder.leftIcon.setVisibility(loading ? View.GONE : savedImageVisibility);
        }

        if (viewHolder.rightIcon != null) {
            if(loading) savedImage2Visibility = viewHolder.rightIcon.getVisibility();
            viewHolder.rightIcon
                    .setVisibility(loading ? View.GONE : savedImage2Visibility);
        }
    }

    /**
     * Tints the progress bar, with the step-by-step color when the pod state button
     * shows the step-by-step or hide-steps label.
     *
     * @param pb A progress bar to tint.
     */
    public final void tintProgressBar(ProgressBar pb) {
        // Step-by-step mode is detected by comparing the button text with the two localized
        // labels; a missing button or empty text gives the default color.
        boolean isSBS = (viewHolder.stateButton != null && !viewHolder.stateButton.getText().toString().isEmpty()
                && (viewHolder.stateButton.getText().equals(app.getString(R.string.step_by_step_solution)) ||
                viewHolder.stateButton.getText().equals(app.getString(R.string.hide_steps))));

        int color = isSBS ?
                R.color.step_by_step_solution_podstate_progressbar_color :
                R.color.podstate_progressbar_color;

        // MULTIPLY blends the color into the drawable's existing pixels instead of replacing them.
        pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(app, color),
                PorterDuff.Mode.MULTIPLY);
    }

    public final QueryResultFragment listener;

    /**
     * Gathers from the fragment and views everything later steps need: the activity and result
     * view as weak references, the adapter, the content width and the current result. A null view
     * holder selects full-query mode.
     */
    public QueryTask(QueryResultView resultView,
                     PodStateViewHolder vh, boolean interactive, QueryResultFragment listener, QueryTaskInterface callback) {

        super();
        this.listener = listener;
        secretSalt = "";
        activityRef = new WeakReference<>((WolframAlphaActivity) listener.getActivity());
        resultViewRef = new WeakReference<>(resultView);
        adapter = listener.getResultAdapter();
        availableWidth = app.getContentWidth(activityRef.get());
        this.viewHolder = vh;
        hasViewHolder = vh != null;
        // This is an application-wide flag; doInBackground picks the query scheme from this
        // task's own hasViewHolder instead.
        app.podStateQuery = hasViewHolder;
        isEmptyStepSource = hasViewHolder && vh.stepSource
                .equals("");
        lastResult = app.getCurrentResult();
        isInteractive = interactive;

        if(resultView != null) {
            // The container is the result view's grandparent, found through the binding;
            // updateSpinnerMessage later adds the spinner to it.
            View container = QueryContainerBinding.bind((View) resultView.getParent().getParent()).container;
            // Store the container
            containerRef = new WeakReference<>((RelativeLayout) container
            );
        }

        this.callback = callback;

        // The application's salt is reset here and set again in doInBackground once every piece
        // has been appended.
        app.secretSalt = secretSalt;
    }

    /**
     * Loads a pod and, if it has asynchronous content, that content too.
     */
    public static void loadPod(QueryTask task, WAPod pod) {
        // A WAException is printed and swallowed, so one failing pod does not stop the caller. In
        // full-query mode an update follows the first load. When u0() is non-null, it is passed to
        // d1, S runs, and an update is published in either mode.
        try {
            if (!task.cancelled || !task.stopped) {
                pod.L(task.app.waCallback, task.isUiCallback());
                if (!task.hasViewHolder) {
                    task.publishProgress(STATE_UPDATE);
                }
                if (pod.u0() != null) {
                    String asyncUrl = pod.u0();
                    pod.d1(asyncUrl);
                    pod.S(task.app.waCallback, task.isUiCallback());
                    task.publishProgress(STATE_UPDATE);
                }
            }
        } catch (WAException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null banner skips loading but can still publish STATE_UPDATE, which is skipped only for an
     * empty step source.
     */
    public static void loadBanner(QueryTask task, WABanner banner) {
        if (banner != null) {
            WACallbackImpl waCallback = task.app.waCallback;
            boolean uiCallback = task.isUiCallback();
            ((WABannerImpl) banner).i(waCallback, uiCallback);
        }
        if (!task.isEmptyStepSource) {
            task.publishProgress(STATE_UPDATE);
        }
    }

    /**
     * Starts the fade animation on every view of the adapter except the first one.
     */
    public static void fadeOldQuery(QueryResultAdapter resultAdapter) {
        // Index 0 is skipped, as are null slots; one Animation instance is shared by all the
        // animated views.
        if (resultAdapter != null) {
            Animation animation = AnimationUtils.loadAnimation(WolframAlphaApplication.instance,
                    R.anim.fade_oldquery);
            for (int i = 1; i < resultAdapter.views.length; i++) {
                if (resultAdapter.views[i] != null) {
                    resultAdapter.views[i].startAnimation(animation);
                }
            }
        }
    }

    /**
     * Runs on the UI thread before doInBackground. In pod-state mode it saves the current result's
     * cached parameters for onPostExecute and switches the state views to loading.
     */
    @Override
    public void onPreExecute() {
        if (hasViewHolder) {

            if(app.getCurrentResult() != null && app.getCurrentResult().j1() != null) {
                savedParams = app.queryParamsCache.get(app.getCurrentResult().j1());
            }

            setLoading(true);
        }
        else {
            // The handler uses the main looper, so showProgressRunnable, which doInBackground
            // posts from the worker thread, runs on the UI thread.
            handler = new Handler(Looper.getMainLooper());

            showProgressRunnable = new QueryTaskRunnable(this, 1);

            timeoutRunnable = new QueryTaskRunnable(this, 0);

            postedRunnable = new l_2(this, 2);

            if (statusTextRef != null && statusTextRef.get() != null) {
                // Built only if a status text view already exists at this point; otherwise it
                // stays null.
                loadingRunnable = new k_2(this, 1);
            }

            listener.updateQueryView(null, false, true);

            handler.post(postedRunnable);

            threadRunnable = new PollRunnable(this);
            // The thread is created here but started in doInBackground, after signing.
            pollThread = new Thread(threadRunnable);
        }

        // First of the salt pieces; the rest are appended in doInBackground, and their order
        // determines the signature prefix.
        if(activityRef != null && activityRef.get() != null) secretSalt += activityRef.get().getString(R.string
                .secret_or_salt_1_key);

        app.cacheDir.listFiles();

        // Copied here so that computeSignature can add it as the appid pair.
        appId = app.appId;
    }

    /**
     * Adds the appid pair, sorts the pairs with PairComparator, and appends each name and value to
     * signaturePrefix with no separators. For prefix P, pairs (b,2) and (a,1), and appid X, the
     * hashed text is Pa1appidXb2. Returns an empty string if MD5 is unavailable. signaturePrefix
     * must be set first.
     */
    public String computeSignature(WAQueryParameters params) {
        // The signature is the MD5 of the prefix followed by the sorted name/value pairs.

        List<String[]> theParams = params.H0();
        theParams.add(new String[]{"appid", appId});
        Collections.sort(theParams, new PairComparator());

        StringBuilder sigString = new StringBuilder(600);

        sigString.append(signaturePrefix);

        for (String[] aTheParam : theParams) {
            sigString.append(aTheParam[0]);
            sigString.append(aTheParam[1]);
        }

        String theSignature;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset.
            md.update(sigString.toString().getBytes());

            byte[] digest = md.digest();

            // Signum 1 reads the digest as unsigned, and the zero-padded format keeps leading zero
            // bytes, always giving 32 uppercase hex digits.
            theSignature = String.format("%1$032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            theSignature = "";
        }

        return theSignature;
    }

    /**
     * Runs on the worker thread. Returns null when cancelled, the WAException on failure, or
     * otherwise the result; onPostExecute tells these apart by type.
     */
    @Override
    public Object doInBackground(WAQuery... params) {
        query = params[0];

        if (query != null) {
            if (activityRef!= null && activityRef.get() != null) secretSalt += activityRef.get().getString(R.string
                    .key_secret_or_salt_2);

            // Scheme 2 is used when an assumption result is pending, 7 in pod-state mode and 0
            // otherwise; the value goes unchanged to performQuery.
            int queryScheme = 0;

            if (app.assumptionResult != null) {
                queryScheme = 2;
                query.N(app.assumptionResult.g());
                query.e0(app.assumptionResult.I1());
            } else if (hasViewHolder) {
                queryScheme = 7;
            }

            WAQueryParameters qp1 = query;

            // Pod-state and assumption queries pass -1 to q1; full queries pass app.queryTimeout
            // when it is zero or more.
            if (hasViewHolder || app.assumptionResult != null) {
                qp1.q1(-1);
            }

            if (hasViewHolder) {
                qp1.y0(25);
                qp1.e1(25);
                qp1.Z(25);
            } else if (app.assumptionResult == null && app.queryTimeout >= 0) {
                qp1.q1(app.queryTimeout);
            }

            // Padding is removed on both sides: an availableWidth of 1080 with 16 px padding gives
            // 1048.
            widthPx = (int) (availableWidth - 2 * app.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom));
                            qp1.m1(widthPx);

            secretSalt += app.getString(R.string
                    .three_secret_or_salt_key);

            // Takes the larger of the unpadded width and the padded maximum width, e.g. max(1080,
            // 1200 - 32) = 1168.
            maxWidthPx = Math.round(Math.max(availableWidth, app.getMaxContentWidth(activityRef.get()) - 2 * app
                    .getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom)));

            qp1.N1(maxWidthPx);

            double magFactor = 0;

            /*
                Translates magnification preference to factors

                - 0 : Default
                - 1 : 1.5x
                - 2 : 2.0x
                - 3 : 2.5x
                - 4 : 3.0x
                - 5 : 3.5x
                - 6 : 4.0x
            */

            double baseMag = (app.getScaleFactor() == 1f && !app.largeScreen) ? 1.25 : 1.0;

            // Level 0 uses 1.25 on an unscaled screen that is not large, and 1.0 otherwise. A
            // level outside 0 to 6 matches no case and leaves the factor at 0.
            switch (app.magnificationLevel) {
                case 0:
                    magFactor = baseMag;
                    break;
                case 1:
                    magFactor = 1.5;
                    break;
                case 2:
                    magFactor = 2.0;
                    break;
                case 3:
                    magFactor = 2.5;
                    break;
                case 4:
                    magFactor = 3.0;
                    break;
                case 5:
                    magFactor = 3.5;
                    break;
                case 6:
                    magFactor = 4.0;
                    break;
            }

            // Scaled by the screen factor: level 2 at scale 2 gives 4.0, and level 0 at scale 1 on
            // a small screen gives 1.25.
            mag = magFactor * app.getScaleFactor();

            qp1.k0(mag);

            Location currentLocation = app.getLocation();

            // Coordinates are sent only when the application has a location.
            if (currentLocation != null) {
                qp1.f0(currentLocation.getLatitude());
                qp1.h0(currentLocation.getLongitude());
            }

            secretSalt += app.getString(R.string
                    .four_secret_or_salt_key);

            // Great. Now we've got all the secretOrSalt occurrences. Now, let's compute the signature.
            signaturePrefix = WolframAlphaActivity.computeSignaturePrefix(secretSalt);
            // The full salt is published to the application only after its last piece has been
            // appended.
            app.secretSalt = secretSalt;

            // Must follow all the setters above so that the hash covers their values.
            query.o0(computeSignature(query));

            // Stored before the cancelled check, so the application holds the query even if the
            // task stops here.
            app.setCurrentQuery(query);

            // If the query was cancelled, stop everything.
            if (cancelled) {
                return null;
            }

            try {
                if(!hasViewHolder) {
                    // The progress runnable is skipped when the application hides progress; the
                    // poll thread is started only in full-query mode.
                    if(!app.progressHidden) handler.post(showProgressRunnable);

                    if (pollThread != null) {
                        pollThread.start();
                    }
                }
                else {
                    // In pod-state mode the callback is told on the worker thread, not the UI
                    // thread.
                    if(callback != null) callback.onQueryStarted();
                }

                queryResult = app.performQuery(query, "", queryScheme, true);

                // A cancel during the request discards its result.
                if (cancelled) return null;

                handleWarnings();

                // When a callback is present, the result is not stored in the application.
                if (callback == null) {
                    storeResult();
                }

                // STATE_DONE is published before the pods load, so the UI can show the result
                // while the loaders keep filling it in.
                publishProgress(STATE_DONE);

                if (cancelled) return null;

                if (callback != null) {
                    queryResult.o1(app.waCallback, isUiCallback());
                }

                // Both waits join their loader threads, so onPostExecute runs only after every pod
                // and banner loader has finished.
                waitForPods();
                waitForBanners();
            } catch (final WAException e) {
                // On failure the query is recorded as the rich-content query with no result,
                // STATE_DONE tears down the spinner, and the exception is returned for
                // onPostExecute to report.
                Log.e("Wolfram|Alpha", "QueryTask: ", e);

                // An error returns nothing.

                synchronized (app) {
                    app.queryWithRichContent = query;
                }
                synchronized (app) {
                    app.richContentResult = null;
                }

                publishProgress(STATE_DONE);
                return e;
            }
        }

        // Return the queryResult
        return (queryResult == null) ? null: queryResult;
    }

    /**
     * Starts one BannerLoader thread per banner and joins them all. An interrupted join is
     * ignored, and the remaining threads are still joined. Does nothing without a result.
     */
    public final void waitForBanners() {
        if (queryResult != null) {
            // Wait for banners to fully load
            ArrayList<Thread> bannerLoadThreads = new ArrayList<>(queryResult.e().length);

            for (WABanner wb : queryResult.e()) {
                Thread bannerLoadThread = new Thread(new BannerLoader(this, wb ,1));

                bannerLoadThread.start();
                bannerLoadThreads.add(bannerLoadThread);
            }

            for (Thread t : bannerLoadThreads) {
                try {
                    t.join();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Starts one PodLoader thread per pod, running concurrently, then joins them. No more loaders
     * are started once the task is both cancelled and stopped, but threads already started are
     * still joined.
     */
    public final void waitForPods() {
        if (queryResult != null) {
            // Load resources and wait for each
            ArrayList<Thread> imageLoadThreads = new ArrayList<>(queryResult.r0().length);

            WAPod[] pods = queryResult.r0();

            boolean ok = true;

            for (int i = 0; i < pods.length && ok; i++) {
                WAPod pod = pods[i];

                if (cancelled && stopped) {
                    ok = false;
                } else if (!cancelled || !stopped)
                {
                    Thread podLoadThread = new Thread(new PodLoader(this, pod, 1));
                    podLoadThread.start();
                    imageLoadThreads.add(podLoadThread);
                }
            }

            for (Thread t : imageLoadThreads) {
                try {
                    t.join();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Runs on the UI thread. Pod-state views leave loading mode first, even on cancel; nothing
     * else happens for a null result or a cancelled task.
     */
    @Override
    public void onPostExecute(Object result) {
        if (hasViewHolder) {
            app.podStateId = "-1";
            setLoading(false);
        }

        if (result != null && !cancelled) {
            if (result instanceof WAQueryResult) {
                WAQueryResult qr = (WAQueryResult) result;

                // When k() is true, u() supplies the message, falling back to the generic error
                // when null or empty; the error prefix and the message are joined with one space.
                if (qr.k()) {
                    String error = qr.u();

                    if (error == null || error.equals("")) {
                        error = app
                                .getString(R.string.genericError);
                    }

                    String errorStr = app
                            .getString(R.string.errorPrefix) + " " + error;

                    // In pod-state mode, a callback receives the message instead of a dialog being
                    // shown.
                    if (hasViewHolder) {
                        if(callback != null) callback.onError(errorStr);
                        else showError(errorStr);
                    }
                    else {
                        showError(errorStr);
                    }
                } else {
                    if (hasViewHolder) {
                        // A step result with exactly one banner replaces banner slot 0; the old
                        // view at BANNER_VIEW_INDEX is dropped in the same adapter-locked block.
                        if (isEmptyStepSource) {
                            WABanner[] banners = qr.e();

                            if (banners.length == 1) {
                                synchronized(adapter) {
                                    adapter.banners[0] = banners[0];
                                    adapter.views[QueryResultAdapter.BANNER_VIEW_INDEX] = null;
                                }
                            }
                        } else {
                            WAPod[] pods = qr.r0();

                            // A single w1() entry goes straight to the callback; otherwise a
                            // single pod with non-zero c0() is applied.
                            if(callback != null && qr.w1().length == 1) {
                                callback.onSubpodResult(qr.w1()[0]);
                            }
                            else if(pods.length == 1 && pods[0].c0() != 0) {
                                // The saved parameters move from the current result's key to this
                                // query's key, so the cache follows the refreshed pod.
                                if(savedParams != null & app.getCurrentResult() != null) {
                                    if(app.getCurrentResult().j1() != null) {
                                        app.queryParamsCache.remove(app.getCurrentResult().j1());
                                        app.queryParamsCache.put(query, savedParams);
                                        app.setCurrentQuery(query);
                                    }
                                }

                                if(callback != null) {
                                    callback.onPodResult(pods[0]);
                                }
                                else if(pods[0].c0() == 1) {
                                    // With c0() equal to 1 and no callback, the pod is applied
                                    // only if its first subpod holds an image, once for each
                                    // WAImage found.
                                    for(Visitable v : ((WASubpodImpl) pods[0].W()[0]).t()) {
                                        if(v instanceof WAImage) {
                                            adapter.updatePod(viewHolder.podView, pods[0]);
                                        }
                                    }
                                }
                                else {
                                    adapter.updatePod(viewHolder.podView, pods[0]);
                                }
                            }
                        }
                    }

                    // In both modes, a successful result runs the post-query task and refreshes
                    // the adapter.
                    if (!(qr.k())) {
                        PostQueryCallback postCallback = new PostQueryCallback(this);

                        new PostQueryTask(postCallback).execute();

                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Any other non-null result is the WAException returned by doInBackground.
                WAException ex = (WAException) result;
                Throwable throwable = ex.getCause();

                String errorMessage = null;

                // With a cause, a socket timeout and a SAX parse error get their own messages and
                // anything else gets the generic network message; without a cause, the exception's
                // own message is used.
                if (throwable != null) {
                    Log.i("Wolfram|Alpha", "Network error: " + throwable.getMessage());
                    int errorTextId = R.string.genericNetworkError;

                    if (throwable instanceof SocketTimeoutException) {
                        errorTextId = R.string.timeoutError;
                    } else if (throwable instanceof SAXException) {
                        errorTextId = R.string.parseError;
                    }

                    errorMessage = app.getResources().getString(errorTextId);
                } else {
                    errorMessage = ex.getMessage();
                }

                // A callback always receives the message, even when it is null; the dialog is
                // shown only for a non-null message.
                if(callback != null) callback.onError(errorMessage);
                else if(errorMessage != null) showError(errorMessage);
            }
        }
    }

    /**
     * Runs on the UI thread for published codes, and also directly from cancelQuery. A cancel that
     * is not a stop puts lastResult back into the adapter on every update.
     */
    @Override
    public void onProgressUpdate(Integer... progresses) {
        if(cancelled && !stopped) {
            adapter.setResult(lastResult, true);
            adapter.notifyDataSetChanged();
        }

        if(!hasViewHolder) {
            if (progresses[0].equals(STATE_DONE)) {
                if (handler != null) {
                    // The volatile field is copied and cleared first, so the interrupt acts on one
                    // read of it and later readers find null.
                    interrupted = true;

                    Thread localPollThread = pollThread;

                    pollThread = null;

                    if (localPollThread != null) {
                        localPollThread.interrupt();
                    }

                    // The timeout, loading and posted runnables are removed so that they no longer
                    // fire once the query is done.
                    handler.removeCallbacks(timeoutRunnable);
                    handler.removeCallbacks(loadingRunnable);
                    handler.removeCallbacks(postedRunnable);
                }

                // The spinner is removed and the bar hidden even when the task was cancelled.
                if (spinnerViewRef != null && spinnerViewRef.get() != null) {
                    if (containerRef != null && containerRef.get() != null) {
                        containerRef.get().removeView(spinnerViewRef.get());
                    }
                }

                if ((progressBarRef != null && progressBarRef.get() !=
                        null)) {
                    progressBarRef.get().setVisibility(View.GONE);
                }

                // Shows nothing when there is no result or the task was cancelled, except for an
                // external query whose result is still pending.
                if (queryResult == null
                        || (cancelled && (!app.externalQuery || !app.externalResultPending))) {

                    // Follow-up URL tasks are stopped only when the task was both cancelled and
                    // stopped.
                    if (cancelled && stopped) {
                        // Stop and neutralize the pending threads.

                        if (scanTask != null) {
                            scanTask.stop();
                        }

                        if (imageTask != null) {
                            imageTask.stop();
                        }

                        if (audioTask != null) {
                            audioTask.stop();
                        }
                    }
                } else {
                    if(!stopped) resultShown = true;
                    synchronized (adapter) {
                        // The adapter is written under its own lock, the lock onPostExecute also
                        // uses.
                        adapter.setResult(queryResult, false);
                    }

                    if (activityRef != null && activityRef.get() != null)
                        activityRef.get().invalidateOptionsMenu();

                    String queryURIString = queryResult.E();

                    // The URI from E() gets &scantimeout= plus query.E0() + 5.0; when E0() returns
                    // a number it is added first, so 10.0 becomes 15.0.
                    if (hasExtraScan(queryResult)) {
                        if (resultViewRef != null && resultViewRef.get() != null) {
                            queryURIString += "&scantimeout=";

                            queryURIString += query.E0() + 5.0;

                            scanTask = startQueryUrlTask(resultViewRef.get(), queryResult, isInteractive, queryURIString,
                                    4);
                        }
                    }

                    // Rebuilt with the main query's width, maximum width and magnification, e.g.
                    // &width=1048&maxwidth=1168&mag=1.25. It is signed through a new WAQueryImpl
                    // given the URI by T, and the signature is appended as sig.
                    if (isGeneralizationShown(queryResult)) {
                        if (resultViewRef != null && resultViewRef.get() != null) {
                            queryURIString = ((WAGeneralizationImpl) queryResult.x()).T();
                            queryURIString += "&width=" + widthPx;
                            queryURIString += "&maxwidth=" + maxWidthPx;
                            queryURIString += "&mag=" + mag;
                            queryURIString += "&format=plaintext,image,imagemap";

                            WAQuery generalizationQuery = new WAQueryImpl(app.getEngine(), true);
                            ((WAQueryImpl)generalizationQuery).T(queryURIString);
                            String requestedSignature = computeSignature(generalizationQuery);
                            ((WAQueryImpl)generalizationQuery).signature = requestedSignature;
                            queryURIString += "&sig=" + requestedSignature;

                            imageTask = startQueryUrlTask(resultViewRef.get(), queryResult,
                                    isInteractive, queryURIString,
                                    5);
                        }
                    }

                    // Audio starts only when neither extra scan nor generalization applies to the
                    // result.
                    if (!hasExtraScan(queryResult) && !isGeneralizationShown(queryResult)) {
                        if (resultViewRef != null && resultViewRef.get() != null)
                            audioTask = startAudioTask(resultViewRef.get(), queryResult, isInteractive);
                    }

                    if(listener != null) {
                        listener.setResultVisible(true);
                    }

                    if (activityRef != null && activityRef.get() != null &&
                            queryResult.j1() != null) {
                        // The activity is told of completion only when j1() is non-null, and it
                        // receives j1().k1().
                        activityRef.get().onQueryCompleted(queryResult, queryResult.j1().k1());
                    }
                }
            }

            // In full-query mode, every progress code ends in an adapter refresh unless the task
            // is cancelled.
            if (!cancelled) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null and starts nothing when C0() is empty or audio is disabled; otherwise starts a
     * URL task with code 3.
     */
    public static QueryUrlTask startAudioTask(QueryResultView resultView, WAQueryResult result,
                                                     boolean interactive) {
        String url = result.C0();
        QueryUrlTask task = null;

        if (!url.equals("") && !WolframAlphaApplication.instance.audioDisabled) {
            task = startQueryUrlTask(resultView, result, interactive, url,
                    3);
        }

        return task;
    }

    /**
     * Creates and executes a new task at once, returning it so that the caller can stop it later.
     */
    public static QueryUrlTask startQueryUrlTask(QueryResultView resultView, WAQueryResult result, boolean interactive, String queryURIString, int queryCode) {
        QueryUrlTask
                task     = new QueryUrlTask(
                resultView, result, interactive, queryCode
        );

        task.execute(queryURIString);

        return task;
    }

    /**
     * Checks if we need to show generalization image based on the input query
     * result.
     *
     * @param qr
     *            The result to check
     * @return Returns true if the query result passed in needs to show
     *         generalization image.
     */
    public static boolean isGeneralizationShown(WAQueryResult qr) {
        // External queries never show a generalization; otherwise x() must be present and its i()
        // non-null.
        return !WolframAlphaApplication.instance.externalQuery && qr.x() != null
                && ((WAGeneralizationImpl) qr.x()).i() != null;
    }

    /**
     * Checks if we need to show the extra scan button based on the input query
     * result.
     *
     * @param qr
     *            The result to check
     * @return Returns true if the extra scan needs to be shown.
     */
    public static boolean hasExtraScan(WAQueryResult qr) {
        // An empty E() or the disabled setting means no extra scan.
        return !qr.E()
                .equals("") && WolframAlphaApplication.instance.extraScanEnabled;
    }

    public final void showError(String errorMessage) {
        // Skipped when the activity is gone or finishing, so errors that arrive after the screen
        // closes are dropped.
        if(activityRef != null && activityRef.get() != null && !activityRef.get()
                .isFinishing()) {
            WolframAlphaActivity.showMessageDialog(activityRef.get()
                    .getDialogFragmentManager(), errorMessage, "", app.getString(R.string.ok_label), "", 6);
        }

    }

    /**
     * Creates the spinner on first use, then sets the label text. Only the connecting and
     * computing labels change the bar color; other messages keep the current color.
     */
    public final void updateSpinnerMessage(String message) {
        // Inflation needs a live container; without one nothing is created, and the next call
        // tries again because spinnerViewRef stays null. The view is inflated without attaching,
        // then added centered at full width with its label as the status text.
        if (spinnerViewRef == null && containerRef != null && containerRef.get() != null) {
            View spinnerView = LayoutInflater.from(app)
                    .inflate(R.layout.progress_spinner, containerRef.get(), false);

            spinnerViewRef = new WeakReference<View>(spinnerView);

            ProgressSpinnerBinding spinnerBinding = ProgressSpinnerBinding.bind(spinnerViewRef.get());

            AppCompatTextView pvb = spinnerBinding.label;

            statusTextRef = new WeakReference<TextView>(pvb);

            spinnerBinding.root.setOnClickListener(new SpinnerClickListener(this, 2));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            containerRef.get().addView(spinnerViewRef.get(), layoutParams);
        }

        // The progress bar reference is taken once, from the spinner's binding.
        if (progressBarRef == null && spinnerViewRef != null && spinnerViewRef.get() != null) {
            ProgressBar px = ProgressSpinnerBinding.bind(spinnerViewRef.get()).progressBar;

            progressBarRef = new WeakReference<ProgressBar>(px);
        }

        if (statusTextRef != null && statusTextRef.get() != null) {
            statusTextRef.get().setText(message);
        }

        if (progressBarRef != null && progressBarRef.get() != null) {
            if (message.equals(app.getString(R.string.connecting_label))) {
                progressBarRef.get().getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(app,
                        R.color.progressbar_connecting_color), PorterDuff.Mode.MULTIPLY);
            } else if (message.equals(app.getString(R.string.computing_label))) {
                progressBarRef.get().getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(app,
                        R.color.progressbar_computing_color), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public static class PairComparator implements Comparator<String[]> {
        @Override
        public int compare(String[] o1, String[] o2) {
            // Orders by name, then by value for equal names. The comparison is lexicographic, so
            // (a,10) sorts before (a,2).
            return o1[0].compareTo(o2[0]) == 0 ? o1[1].compareTo(o2[1]) : o1[0]
                    .compareTo(o2[0]);
        }
    }

    /**
     * Runs the STATE_DONE cleanup directly on the calling thread. Only for external queries does
     * it cancel the AsyncTask with interruption and clear the pending result; if the fragment asks
     * to finish on cancel, the activity ends with result 5000.
     */
    public void cancelQuery() {
        if (app.externalQuery) {
            cancel(true);
            app.externalResultPending = false;
        }

        // Both flags are set before the cleanup so that it takes the stop path and halts the
        // follow-up tasks.
        stopped = true;
        cancelled = true;

        onProgressUpdate(STATE_DONE);

        if (app.externalQuery && listener.finishOnCancel) {
            if(activityRef != null && activityRef.get() != null) {
                activityRef.get().setResult(5000);
                activityRef.get().finish();
            }

        }
    }

    /**
     * Called from doInBackground only when there is no callback. Pod-state results go into the
     * application's step or pod-state store under the application lock. A full query becomes the
     * current query, and its result becomes current only when k() is false.
     */
    public final void storeResult() {
        if(hasViewHolder) {
            query.q0();
            query.J();
        }

        if (hasViewHolder && queryResult != null) {
            if (isEmptyStepSource) {
                synchronized(app) {
                    app.podStateResults.putStepResult(queryResult);
                }

            } else {
                synchronized(app) {
                    app.podStateResults.putPodStateResult(queryResult);
                }
            }
        } else {

            app.setCurrentQuery(query);

            if (queryResult != null && !queryResult.k()) {
                app.setCurrentResult(queryResult);
            }
        }
    }

    /**
     * True in pod-state mode or when a callback is present; passed to the library's load calls.
     */
    public final boolean isUiCallback() {
        return hasViewHolder || callback != null;
    }

    /**
     * Callbacks for pod-state queries: onQueryStarted is called on the worker thread, and the
     * others from onPostExecute on the UI thread.
     */
    public interface QueryTaskInterface extends Serializable {
        void onQueryStarted();
        void onError(String error);
        void onPodResult(WAPod pod);
        void onSubpodResult(WASubpod subpod);
    }
}
