/*
 * Runs one query against the computation engine as an AsyncTask and feeds the outcome into a
 * ResultsAdapter. It handles either a full query or, when a PodStateTag is given, a refresh of one
 * pod or banner. onPreExecute sets up the loading state and a main-thread Handler, and
 * doInBackground fills in and MD5-signs the query parameters, performs the query, then starts one
 * thread per banner and per pod and joins them. Progress codes published from there reach
 * updateProgress on the UI thread, which removes the spinner and renders the result, while
 * onPostExecute shows errors or patches the single pod or banner into the adapter. The signing key
 * is built in pieces across the constructor, onPreExecute and doInBackground, so those steps must
 * run in that order, and the volatile finished and cancelled flags are read by worker threads and
 * the UI thread to stop work early.
 */
package app.async;

import app.common.CallbackHandler;
import app.common.ParamComparator;
import app.databinding.SpinnerBinding;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import androidx.fragment.app.FragmentManager;

import app.ui.adapters.ResultsAdapter;
import app.ui.handlers.ClickHandler;
import app.ui.handlers.DispatchRunnable;
import app.ui.state.PodStateTag;
import app.ui.views.ViewParentHelper;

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
import com.fenvetra.alpha.impl.WACallbackImpl;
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
import com.fenvetra.android.alphalibrary.DrawableTintUtils;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment;
import com.fenvetra.android.alphalibrary.view.QueryInputView;
import com.fenvetra.android.alphalibrary.view.QueryResultView;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.xml.sax.SAXException;

/**
 * Raw AsyncTask: doInBackground receives the query array and returns either the query result, the
 * WAException that stopped it, or null, so onPostExecute tells them apart with a null check and
 * instanceof.
 */
public final class QueryTask extends AsyncTask {
   public static final int STATE_IDLE = 0;
   public final WolframAlphaApplication app = WolframAlphaApplication.instance;
   /**
    * Held weakly so a running query does not keep a closed activity reachable; get() can return
    * null once the activity is gone.
    */
   public final WeakReference activityRef;
   public final WeakReference viewRef;
   /**
    * The spinner view, its progress bar and its text are created lazily by the first
    * showProgressMessage call and stay null until then, which updateProgress and onPreExecute
    * check before using them.
    */
   public WeakReference spinnerViewRef;
   public WeakReference progressBarRef;
   public WeakReference progressContainerRef;
   public WeakReference progressTextRef;
   public final ResultsAdapter adapter;
   public final QueryFragment fragment;
   public WAQuery query;
   public final int screenWidth;
   /**
    * True when a PodStateTag was passed; switches the task from replacing the whole result to
    * refreshing one pod or banner in place.
    */
   public final boolean isPodMode;
   /**
    * Can only be true when isPodMode is; in that case the response's banners, not its pods, are
    * merged back.
    */
   public final boolean isBannerMode;
   public final boolean showWarnings;
   public final boolean showExamples;
   /**
    * The application's current result at construction time; updateProgress puts it back into the
    * adapter when the task ends finished but not cancelled.
    */
   public final WAQueryResult cachedResult;
   public final boolean reuseCache;
   public final PodStateTag podState;
   public Handler handler;
   public QueryTaskRunnable retryRunnable;
   public QueryTaskRunnable startRunnable;
   public QueryTaskRunnable messageRunnable;
   public QueryTaskRunnable spinnerRunnable;
   public PingRunnable networkRunnable;
   /**
    * Thread around networkRunnable, created in onPreExecute, started in doInBackground for full
    * queries, then interrupted and cleared in updateProgress once progress code 1 arrives.
    */
   public volatile Thread workerThread;
   public volatile WAQueryResult queryResult;
   public volatile boolean stopped = false;
   /**
    * Set by cancelQuery and by checkWarnings when the result is handed off; doInBackground checks
    * it between steps to return null early, and onPostExecute skips the outcome when it is set.
    */
   public volatile boolean finished = false;
   /**
    * Set only by cancelQuery; together with finished it tells updateProgress to cancel the
    * follow-up tasks instead of restoring cachedResult.
    */
   public volatile boolean cancelled = false;
   /**
    * Starts empty and grows by appended string resources, one piece in onPreExecute and up to
    * three in doInBackground; the finished value feeds computeSignatureSeed and is mirrored into
    * app.querySalt.
    */
   public String signingKey;
   /**
    * The pixel widths and magnification are computed in doInBackground and reused by
    * updateProgress to build the generalization URL, so both requests ask for the same image
    * sizes.
    */
   public int widthPx;
   public int maxWidthPx;
   public double magnification;
   public List cachedPods;
   /**
    * bannerTask holds the recalculate follow-up started with code 4 and imageTask the
    * generalization follow-up started with code 5; both are marked cancelled when the query is
    * cancelled.
    */
   public QueryRecalcTask imageTask;
   public QueryRecalcTask bannerTask;
   /**
    * Icon visibilities saved when pod loading starts so setPodLoading(false) can restore them; 8
    * is View.GONE, which is what gets restored if loading never began.
    */
   public int savedFirstIconVisibility = 8;
   public int savedSecondIconVisibility = 8;
   /**
    * Copied from the application in onPreExecute and appended as the appid pair in signQuery.
    */
   public String appId;
   public String signatureSeed;

   /**
    * Needs a fragment attached to a WolframAlphaActivity, since that activity is cast and its
    * screen width read here. The view may be null, in which case no progress container is found
    * and showProgressMessage can never add a spinner.
    */
   public QueryTask(QueryResultView view, PodStateTag podState, boolean reuseCache, boolean showWarnings, boolean showExamples, QueryFragment fragment) {
      this.fragment = fragment;
      this.signingKey = "";
      this.activityRef = new WeakReference<>((WolframAlphaActivity) fragment.getActivity());
      this.viewRef = new WeakReference<>(view);
      this.adapter = fragment.getResultsAdapter();
      Activity activity = (Activity) this.activityRef.get();
      this.screenWidth = WolframAlphaApplication.getScreenWidth(activity);
      this.podState = podState;
      boolean podMode;
      if (podState != null) {
         podMode = true;
      } else {
         podMode = false;
      }

      this.isPodMode = podMode;
      // Recorded on the shared application object as well as on the task.
      this.app.podStateQuery = podMode;
      // an empty pod id means the request is for a banner
      this.isBannerMode = podMode && podState.podId.equals("");
      this.cachedResult = this.app.getCurrentQueryResult();
      this.reuseCache = reuseCache;
      this.showWarnings = showWarnings;
      this.showExamples = showExamples;
      if (view != null) {
         // The spinner container is taken from the view two parents above the result view.
         RelativeLayout container = (RelativeLayout) ViewParentHelper.from((View) view.getParent().getParent()).container;
         this.progressContainerRef = new WeakReference<>(container);
      }

      // Resets the shared salt to the empty key; doInBackground stores the completed key there
      // later.
      this.app.querySalt = this.signingKey;
   }

   /**
    * May run off the UI thread; publishProgress is what hands each update to updateProgress on the
    * UI thread. Calls a(callback) on the pod and publishes code 3 unless in pod mode, then, when
    * f() is non-null, passes it to s(), calls e(callback) and publishes code 3 in every mode. A
    * WAException is printed and swallowed, so one failing pod does not stop the caller.
    */
   public static void processPod(QueryTask task, WAPod pod) {
      Integer podUpdate = 3;
      try {
         // The body is skipped only when finished and cancelled are both set, the state
         // cancelQuery leaves behind.
         if (!task.finished || !task.cancelled) {
            WACallbackImpl callback = task.app.waCallback;
            WAPodImpl podImpl = (WAPodImpl) pod;
            podImpl.a(callback);
            if (!task.isPodMode) {
               task.publishProgress(new Integer[]{podUpdate});
            }

            if (podImpl.f() != null) {
               String asyncUrl = podImpl.f();
               podImpl.s(asyncUrl);
               podImpl.e(task.app.waCallback);
               task.publishProgress(new Integer[]{podUpdate});
            }
         }
      } catch (WAException e) {
         e.printStackTrace();
      }
   }

   /**
    * A null banner is skipped, but code 3 is still published unless in banner mode, where
    * onPostExecute places the banner instead.
    */
   public static void processBanner(QueryTask task, WABanner banner) {
      if (banner != null) {
         WACallbackImpl callback = task.app.waCallback;
         ((WABannerImpl) banner).a(callback);
      }

      if (!task.isBannerMode) {
         task.publishProgress(new Integer[]{3});
      }
   }

   /**
    * True when v() is non-empty and the application's recalculate setting is on; updateProgress
    * uses it to decide whether to start the code-4 follow-up task.
    */
   public static boolean hasText(WAQueryResult result) {
      return !((WAQueryResultImpl) result).v().equals("") && WolframAlphaApplication.instance.recalculateEnabled;
   }

   /**
    * Switches the pod's controls between loading and idle: progress indicators become visible (0)
    * or invisible (4), the label text turns transparent, and both icons are hidden (8) and later
    * restored. It must be called with true before false, or the icons are restored to the default
    * GONE. It reads podState without a null check, so only pod-mode paths call it.
    */
   public final void setPodLoading(boolean loading) {
      PodStateTag tag = this.podState;
      View buttonProgress = tag.buttonProgressBar;
      ImageView secondIcon = tag.secondIcon;
      ImageView firstIcon = tag.firstIcon;
      ProgressBar progressBar = tag.progressBar;
      int invisible = 4;
      if (buttonProgress != null) {
         buttonProgress.setVisibility(loading ? 0 : invisible);
         // The button progress bar is tinted on both transitions, the inner progress bar only when
         // it is being shown.
         tintProgressBar(tag.buttonProgressBar);
      }

      if (progressBar != null) {
         progressBar.setVisibility(loading ? 0 : invisible);
         if (loading) {
            tintProgressBar(progressBar);
         }
      }

      TextView label = tag.label;
      if (label != null) {
         // A transparent text color hides the label while leaving its size, and so the button's
         // layout, unchanged.
         int colorId = loading ? android.R.color.transparent : R.color.podstate_button_textcolor_selector;
         label.setTextColor(this.app.getColor(colorId));
      }

      int gone = 8;
      if (firstIcon != null) {
         if (loading) {
            // Visibility is saved before hiding, so a second call with true would save GONE and
            // the original value would be lost.
            this.savedFirstIconVisibility = firstIcon.getVisibility();
         }

         firstIcon.setVisibility(loading ? gone : this.savedFirstIconVisibility);
      }

      if (secondIcon != null) {
         if (loading) {
            this.savedSecondIconVisibility = secondIcon.getVisibility();
         }

         secondIcon.setVisibility(!loading ? this.savedSecondIconVisibility : gone);
      }
   }

   /**
    * Starts one thread per banner, each running a DispatchRunnable with code 4, then joins them
    * all, so doInBackground does not move on to the pods until every banner thread has ended. With
    * no banners no thread starts, and an interrupt during a join is ignored and the next thread is
    * joined.
    */
   public final void fetchBanners() {
      if (this.queryResult != null) {
         WABanner[] banners = ((WAQueryResultImpl) this.queryResult).h();
         ArrayList<Thread> threads = new ArrayList<>(banners.length);
         for (WABanner banner : banners) {
            Thread thread = new Thread(new DispatchRunnable(this, 4, banner));
            thread.start();
            threads.add(thread);
         }

         int size = threads.size();
         for (int i = 0; i < size; i++) {
            Thread thread = threads.get(i);
            try {
               thread.join();
            } catch (InterruptedException e) {
            }
         }
      }
   }

   @Override
   public final Object doInBackground(Object[] params) {
      WAQuery[] queries = (WAQuery[]) params;
      Integer done = 1;
      WAQuery currentQuery = this.query = queries[0];
      Object error = null;
      if (currentQuery != null) {
         // This key piece is appended only while the activity is alive, so the final key, and the
         // signature, differ when it is gone.
         if (this.activityRef != null && this.activityRef.get() != null) {
            this.signingKey = this.signingKey + this.app.getString(R.string.key_secret_or_salt_2);
         }

         // Pod-mode queries pass flag value 7 to performQuery, full queries 0.
         int queryFlags = this.isPodMode ? 7 : 0;
         WAQuery parameters = this.query;
         if (this.isPodMode) {
            ((WAQueryParametersImpl) parameters).v(-1.0D);
         }

         // Pod mode passes -1.0 to v(), 25.0 to K() and calls x() and I(); full queries pass
         // app.customTimeout to v() only when it is zero or more, so a negative setting leaves v()
         // untouched.
         if (this.isPodMode) {
            WAQueryParametersImpl podParameters = (WAQueryParametersImpl) parameters;
            podParameters.K(25.0D);
            podParameters.x();
            podParameters.I();
         } else {
            float timeout = this.app.customTimeout;
            if (timeout >= 0.0F) {
               ((WAQueryParametersImpl) parameters).v(timeout);
            }
         }

         float width = this.screenWidth;
         // Content width is the screen width minus the list padding on both sides; with a 1080 px
         // screen and 16 px padding, widthPx is 1080 - 32 = 1048.
         int contentWidth = this.widthPx = (int) (width
               - this.app.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom) * 2.0F);
         WAQueryParametersImpl parametersImpl = (WAQueryParametersImpl) parameters;
         parametersImpl.M(contentWidth);
         this.signingKey = this.signingKey + this.app.getString(R.string.three_secret_or_salt_key);
         // Max width is the larger of screen width and padded screen height, rounded; with 1080 by
         // 1920 and 16 px padding it is round(max(1080, 1888)) = 1888.
         parametersImpl.F(this.maxWidthPx = Math.round(Math.max(width,
               WolframAlphaApplication.getScreenHeight((Activity) this.activityRef.get())
               - this.app.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom) * 2.0F)));
         double magnificationFactor;
         // Settings 1 to 6 map to 1.5 through 4.0 in steps of 0.5; setting 0 gives 1.25 only when
         // the scale is exactly 1.0 and skipDefaultZoom is off, otherwise 1.0; any other setting
         // gives 0.0.
         switch (this.app.magnificationSetting) {
            case 0:
               if (this.app.getMagnificationScale() == 1.0F && !this.app.skipDefaultZoom) {
                  magnificationFactor = 1.25D;
                  break;
               }
               magnificationFactor = 1.0D;
               break;
            case 1:
               magnificationFactor = 1.5D;
               break;
            case 2:
               magnificationFactor = 2.0D;
               break;
            case 3:
               magnificationFactor = 2.5D;
               break;
            case 4:
               magnificationFactor = 3.0D;
               break;
            case 5:
               magnificationFactor = 3.5D;
               break;
            case 6:
               magnificationFactor = 4.0D;
               break;
            default:
               magnificationFactor = 0.0D;
               break;
         }

         // The halving flag is one-shot: it is cleared right after use. With setting 2, the flag
         // set and a scale of 1.5, magnification is 2.0 / 2 * 1.5 = 1.5.
         double scaledFactor = this.app.halveNextMagnification ? magnificationFactor / 2.0D : magnificationFactor;
         this.app.halveNextMagnification = false;
         parametersImpl.E(this.magnification = scaledFactor * this.app.getMagnificationScale());
         Location location = this.app.getLastLocation();
         // Latitude and longitude are attached only when a last location is known.
         if (location != null) {
            parametersImpl.C(location.getLatitude());
            parametersImpl.D(location.getLongitude());
         }

         // The last key piece is appended before the seed is computed, and signQuery reads
         // signatureSeed, so this must precede the signing call.
         this.signatureSeed = WolframAlphaActivity.computeSignatureSeed(
               this.signingKey = this.signingKey + this.app.getString(R.string.four_secret_or_salt_key));
         this.app.querySalt = this.signingKey;
         // Signing comes after every other parameter is set, since the signature covers the whole
         // parameter list.
         parametersImpl.L(this.signQuery(parameters));
         this.app.setCurrentQuery(this.query);
         // cancelQuery may set finished on the UI thread while the parameters were being built;
         // then nothing is sent.
         boolean stop = this.finished;
         try {
            if (stop) {
               return null;
            }

            // The start runnable and the network worker thread exist only for full queries, as
            // onPreExecute creates them only there.
            if (!this.isPodMode) {
               if (!this.app.suppressProgress) {
                  this.handler.post(this.startRunnable);
               }

               Thread worker = this.workerThread;
               if (worker != null) {
                  worker.start();
               }
            }

            if (this.activityRef != null) {
               this.queryResult = this.app.performQuery(this.query, "", queryFlags, (Context) this.activityRef.get());
            }

            if (this.finished) {
               return null;
            }

            // checkWarnings may drop the result and set finished; storeResult and code 1 still
            // run, so the spinner is removed, but the check below then skips the banner and pod
            // fetches.
            this.checkWarnings();
            this.storeResult();
            // Code 1 makes updateProgress stop the spinner and show the result before the banner
            // and pod threads start filling in details.
            this.publishProgress(new Integer[]{done});
            if (this.finished) {
               return null;
            }

            this.fetchBanners();
            this.fetchPods();
         } catch (WAException e) {
            Log.e("Wolfram|Alpha", "QueryTask: ", e);
            WolframAlphaApplication application = this.app;
            WAQuery failedQuery = this.query;
            synchronized (application) {
               application.retryQuery = failedQuery;
            }

            synchronized (application) {
               application.retryResult = null;
            }

            this.publishProgress(new Integer[]{done});
            error = e;
         }
      }

      return error == null ? this.queryResult : error;
   }

   /**
    * Same one-thread-per-item pattern as fetchBanners, with code 3, but it stops starting threads
    * once finished and cancelled are both set; threads already started are still joined.
    */
   public final void fetchPods() {
      if (this.queryResult != null) {
         WAPod[] pods = ((WAQueryResultImpl) this.queryResult).t();
         ArrayList<Thread> threads = new ArrayList<>(pods.length);
         for (WAPod pod : pods) {
            if (this.finished && this.cancelled) {
               break;
            }

            if (!this.finished || !this.cancelled) {
               Thread thread = new Thread(new DispatchRunnable(this, 3, pod));
               thread.start();
               threads.add(thread);
            }
         }

         int size = threads.size();
         for (int i = 0; i < size; i++) {
            Thread thread = threads.get(i);
            try {
               thread.join();
            } catch (InterruptedException e) {
            }
         }
      }
   }

   // MD5 signature over the seed followed by the sorted parameter names and values
   public final String signQuery(WAQueryParameters parameters) {
      // The appid pair is added to the list from q() before sorting, so the application id is
      // covered by the digest.
      ArrayList params = ((WAQueryParametersImpl) parameters).q();
      params.add(new String[]{"appid", this.appId});

      // Null names and values become empty strings so the builder appends nothing instead of the
      // text null.
      for (int i = 0; i < params.size(); i++) {
         String[] param = (String[]) params.get(i);
         if (param[0] == null) {
            param[0] = "";
         }

         if (param[1] == null) {
            param[1] = "";
         }
      }

      // Sorting with ParamComparator(2) fixes the order in which pairs are appended.
      Collections.sort(params, new ParamComparator(2));
      StringBuilder builder = new StringBuilder(600);
      builder.append(this.signatureSeed);
      int size = params.size();
      // Names and values are joined with no separators: with seed S and sorted pairs (appid, A)
      // then (i, x), the hashed text is SappidAix.
      for (int i = 0; i < size; i++) {
         String[] param = (String[]) params.get(i);
         builder.append(param[0]);
         builder.append(param[1]);
      }

      String text = builder.toString();
      try {
         MessageDigest digest = MessageDigest.getInstance("MD5");
         digest.update(text.getBytes());
         // Signum 1 keeps the number positive, and %032x left-pads with zeros, so the result is
         // always 32 lowercase hex digits even when the first digest byte is below 0x10.
         return String.format("%1$032x", new BigInteger(1, digest.digest()));
      } catch (NoSuchAlgorithmException e) {
         // An empty signature is returned if the platform has no MD5 provider.
         return "";
      }
   }

   /**
    * Runs on the UI thread for published codes and also directly from cancelQuery. Beyond
    * restoring cachedResult it acts only for full queries: code 1 ends the loading phase and
    * renders or cancels, and every code refreshes the adapter while the task is not finished.
    */
   public final void updateProgress(Integer... progress) {
      Integer stopProgress = 0;
      // A task finished but not cancelled, as checkWarnings leaves it, puts the earlier result
      // back into the adapter.
      if (this.finished && !this.cancelled) {
         this.adapter.setQueryResult(this.cachedResult, true);
         this.adapter.notifyDataSetChanged();
      }

      if (!this.isPodMode) {
         if (progress[0].equals(1)) {
            if (this.handler != null) {
               // stopped is set and the worker interrupted before the pending runnables are
               // removed, so the ping thread and the queued messages both stop.
               this.stopped = true;
               Thread thread = this.workerThread;
               this.workerThread = null;
               if (thread != null) {
                  thread.interrupt();
               }

               this.handler.removeCallbacks(this.retryRunnable);
               this.handler.removeCallbacks(this.messageRunnable);
               this.handler.removeCallbacks(this.spinnerRunnable);
            }

            if (this.spinnerViewRef != null && this.spinnerViewRef.get() != null) {
               if (this.progressContainerRef != null && this.progressContainerRef.get() != null) {
                  ((RelativeLayout) this.progressContainerRef.get()).removeView((View) this.spinnerViewRef.get());
               }
            }

            if (this.progressBarRef != null && this.progressBarRef.get() != null) {
               ((ProgressBar) this.progressBarRef.get()).setVisibility(8);
            }

            // Rendering happens only for a result that exists and a task that was not finished
            // meanwhile.
            if (this.queryResult != null && !this.finished) {
               ResultsAdapter resultsAdapter = this.adapter;
               if (resultsAdapter != null) {
                  WAQueryResult result = this.queryResult;
                  synchronized (resultsAdapter) {
                     resultsAdapter.setQueryResult(result, false);
                  }
               }

               if (this.activityRef != null && this.activityRef.get() != null) {
                  ((WolframAlphaActivity) this.activityRef.get()).invalidateOptionsMenu();
               }

               String recalculateUrl = ((WAQueryResultImpl) this.queryResult).v();
               if (hasText(this.queryResult)) {
                  if (this.viewRef != null && this.viewRef.get() != null) {
                     // The scan timeout is s() plus five seconds; if s() returns 20.0 the URL gets
                     // &scantimeout=25.0.
                     String[] urls = {recalculateUrl + "&scantimeout=" + (((WAQueryParametersImpl) this.query).s() + 5.0D)};
                     QueryResultView view = (QueryResultView) this.viewRef.get();
                     QueryRecalcTask task = new QueryRecalcTask(view, this.queryResult, this.reuseCache, 4);
                     task.execute(urls);
                     this.bannerTask = task;
                  }
               }

               WAQueryResult result = this.queryResult;
               if (!WolframAlphaApplication.instance.externalQueryMode) {
                  WAQueryResultImpl resultImpl = (WAQueryResultImpl) result;
                  if (resultImpl.p() != null && ((WAGeneralizationImpl) resultImpl.p()).a() != null) {
                     if (this.viewRef != null && this.viewRef.get() != null) {
                        // With widthPx 1048, maxWidthPx 1888 and magnification 1.25 the suffix is
                        // &width=1048&maxwidth=1888&mag=1.25&format=plaintext,image,imagemap.
                        String url = ((WAGeneralizationImpl) ((WAQueryResultImpl) this.queryResult).p()).d() + "&width="
                              + this.widthPx + "&maxwidth=" + this.maxWidthPx + "&mag=" + this.magnification
                              + "&format=plaintext,image,imagemap";
                        WAEngine engine = this.app.getEngine();
                        // The URL is signed through a separate WAQueryImpl given it via k(), and
                        // the signature is also appended as &sig= so the follow-up request carries
                        // it.
                        WAQueryParametersImpl generalizationQuery = new WAQueryImpl(engine, true);
                        generalizationQuery.k(url);
                        String signature = this.signQuery(generalizationQuery);
                        generalizationQuery.L(signature);
                        String[] urls = {url + "&sig=" + signature};
                        QueryResultView view = (QueryResultView) this.viewRef.get();
                        QueryRecalcTask task = new QueryRecalcTask(view, this.queryResult, this.reuseCache, 5);
                        task.execute(urls);
                        this.imageTask = task;
                     }
                  }
               }

               if (!hasText(this.queryResult)) {
                  WAQueryResultImpl resultImpl;
                  if (WolframAlphaApplication.instance.externalQueryMode
                        || (resultImpl = (WAQueryResultImpl) this.queryResult).p() == null
                        || ((WAGeneralizationImpl) resultImpl.p()).a() == null) {
                     if (this.viewRef != null && this.viewRef.get() != null) {
                        QueryResultView view = (QueryResultView) this.viewRef.get();
                     }
                  }
               }

               QueryFragment queryFragment = this.fragment;
               if (queryFragment != null) {
                  QueryInputView inputView = queryFragment.queryInputView;
                  if (inputView != null) {
                     inputView.setCompoundDrawablesForQueryInputView(true);
                  }
               }

               // When u() and n() are both non-null, the activity shows the example page with the
               // input taken from u().p().
               if (this.activityRef != null && this.activityRef.get() != null && ((WAQueryResultImpl) this.queryResult).u() != null) {
                  WolframAlphaActivity activity = (WolframAlphaActivity) this.activityRef.get();
                  WAQueryResult exampleResult = this.queryResult;
                  String input = ((WAQueryParametersImpl) ((WAQueryResultImpl) this.queryResult).u()).p();
                  if (exampleResult != null) {
                     WAQueryResultImpl exampleImpl = (WAQueryResultImpl) exampleResult;
                     if (exampleImpl.n() != null) {
                        activity.displayExamplePage(((WAExamplePageImpl) exampleImpl.n()).a(), input, true);
                     }
                  }
               }
            } else if (this.finished && this.cancelled) {
               // After cancelQuery both follow-up tasks are marked cancelled and handed progress
               // 0.
               QueryRecalcTask task = this.bannerTask;
               if (task != null) {
                  task.cancelled = true;
                  task.applyProgress(stopProgress);
               }

               task = this.imageTask;
               if (task != null) {
                  task.cancelled = true;
                  task.applyProgress(stopProgress);
               }
            }
         }

         // Runs for every code while the task is not finished, so each code 3 from a pod redraws
         // the list.
         if (!this.finished) {
            BaseAdapter resultsAdapter = this.adapter;
            if (resultsAdapter != null) {
               resultsAdapter.notifyDataSetChanged();
            }
         }
      }
   }

   /**
    * On first use it inflates the spinner into the progress container, keeps weak references to
    * its text and bar, wires the cancel button to a ClickHandler with code 2, and adds it at full
    * width and wrapped height, centered (rule 13 is CENTER_IN_PARENT). Later calls only change the
    * text and tint. Without a container nothing is shown.
    */
   public final void showProgressMessage(String message) {
      if (this.spinnerViewRef == null) {
         WeakReference container = this.progressContainerRef;
         if (container != null && container.get() != null) {
            Context context = ((RelativeLayout) container.get()).getContext();
            ViewGroup viewGroup = (ViewGroup) container.get();
            View view = LayoutInflater.from(context).inflate(R.layout.progress_spinner, viewGroup, false);
            this.spinnerViewRef = new WeakReference<>(view);
            SpinnerBinding binding = SpinnerBinding.bind((View) this.spinnerViewRef.get());
            AppCompatTextView progressText = (AppCompatTextView) binding.progressText;
            this.progressTextRef = new WeakReference<>(progressText);
            ((Button) binding.cancelButton).setOnClickListener(new ClickHandler(2, this));
            RelativeLayout relativeLayout = (RelativeLayout) container.get();
            View spinnerView = (View) this.spinnerViewRef.get();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.addRule(13);
            relativeLayout.addView(spinnerView, params);
         }
      }

      if (this.progressBarRef == null) {
         WeakReference spinnerViewRef = this.spinnerViewRef;
         if (spinnerViewRef != null && spinnerViewRef.get() != null) {
            ProgressBar progressBar = (ProgressBar) SpinnerBinding.bind((View) this.spinnerViewRef.get()).progressBar;
            this.progressBarRef = new WeakReference<>(progressBar);
         }
      }

      WeakReference textRef = this.progressTextRef;
      if (textRef != null && textRef.get() != null) {
         ((TextView) this.progressTextRef.get()).setText(message);
      }

      WeakReference progressBarRef = this.progressBarRef;
      if (progressBarRef != null && progressBarRef.get() != null) {
         WeakReference activityRef = this.activityRef;
         if (activityRef != null) {
            Context activityContext = (Context) activityRef.get();
            WolframAlphaApplication app = this.app;
            // The tint is chosen by comparing the message with the localized connecting and
            // computing labels; any other message leaves the tint unchanged.
            if (message.equals(app.getLocalizedString(activityContext, R.string.connecting_label))) {
               Drawable drawable = ((ProgressBar) this.progressBarRef.get()).getIndeterminateDrawable();
               DrawableTintUtils.setTint(drawable, app.getColor(R.color.progressbar_connecting_color));
               return;
            }

            if (message.equals(app.getLocalizedString((Context) activityRef.get(), R.string.computing_label))) {
               Drawable drawable = ((ProgressBar) this.progressBarRef.get()).getIndeterminateDrawable();
               DrawableTintUtils.setTint(drawable, app.getColor(R.color.progressbar_computing_color));
            }
         }
      }
   }

   /**
    * Labels showing either step-by-step text get their own color; an empty or missing label, any
    * other text, or a null activityRef gets the default pod-state color. It reads podState.label,
    * so it assumes a pod-mode task.
    */
   public final void tintProgressBar(ProgressBar progressBar) {
      WolframAlphaApplication app = this.app;
      WeakReference activityRef = this.activityRef;
      int colorId;
      if (activityRef != null) {
         TextView label = this.podState.label;
         if (label != null && !label.getText().toString().isEmpty()
               && (label.getText().equals(app.getLocalizedString((Context) activityRef.get(), R.string.step_by_step_solution))
               || label.getText().equals(app.getLocalizedString((Context) activityRef.get(), R.string.hide_steps)))) {
            colorId = R.color.step_by_step_solution_podstate_progressbar_color;
         } else {
            colorId = R.color.podstate_progressbar_color;
         }
      } else {
         colorId = R.color.podstate_progressbar_color;
      }

      Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
      DrawableTintUtils.setTint(indeterminateDrawable, app.getColor(colorId));
   }

   /**
    * In pod mode it calls f() and h() on the query, then merges the response into the
    * application's activeResult under the application's lock, with G() in banner mode and I()
    * otherwise; nothing merges if activeResult is null. Full queries become the current query, and
    * a result whose E() is false also becomes the current result, with a code-2 QueryTaskRunnable
    * posted when warnings are wanted.
    */
   public final void storeResult() {
      if (this.isPodMode) {
         ((WAQueryParametersImpl) this.query).f();
         ((WAQueryParametersImpl) this.query).h();
      }

      if (this.isPodMode && this.queryResult != null) {
         if (this.isBannerMode) {
            WolframAlphaApplication application = this.app;
            WAQueryResult result = this.queryResult;
            synchronized (application) {
               WAQueryResult activeResult = application.activeResult;
               if (activeResult != null) {
                  ((WAQueryResultImpl) activeResult).G(result);
               }
            }
            return;
         }

         WolframAlphaApplication application = this.app;
         WAQueryResult result = this.queryResult;
         synchronized (application) {
            WAQueryResult activeResult = application.activeResult;
            if (activeResult != null) {
               ((WAQueryResultImpl) activeResult).I(result);
            }
         }
         return;
      }

      this.app.setCurrentQuery(this.query);
      if (this.queryResult != null && !((WAQueryResultImpl) this.queryResult).E()) {
         this.app.setCurrentQueryResult(this.queryResult);
         if (this.fragment != null && this.showWarnings) {
            this.handler.post(new QueryTaskRunnable(this, 2));
         }
      }
   }

   /**
    * Acts only in external query mode. It keeps the result only when F() or E() is true and there
    * are no warnings; any other result, including every one where both are false, is dropped, the
    * task is marked finished, and the activity is closed with result code 5000.
    */
   public final void checkWarnings() {
      if (this.app.externalQueryMode && this.queryResult != null) {
         boolean significant = ((WAQueryResultImpl) this.queryResult).F();
         boolean plainResult = !significant && !((WAQueryResultImpl) this.queryResult).E();
         WAWarning[] warnings = ((WAQueryResultImpl) this.queryResult).B();
         int warnLen = warnings.length;
         // walks the warnings up to the first "reinterpret" one; the position is not used
         for (int i = 0; i < warnLen && !((WAWarningImpl) warnings[i]).c().equals("reinterpret"); i++) {
         }

         // Suggestions and alternatives count only for results where F() and E() are both false.
         boolean hasSuggestions = plainResult && ((WAQueryResultImpl) this.queryResult).w().length > 0;
         boolean hasAlternatives = plainResult && ((WAQueryResultImpl) this.queryResult).l().length > 0;
         if (!plainResult && ((WAQueryResultImpl) this.queryResult).B().length <= 0 && !hasSuggestions && !hasAlternatives) {
            return;
         }

         this.queryResult = null;
         this.finished = true;
         WeakReference activityRef = this.activityRef;
         if (activityRef != null && activityRef.get() != null) {
            ((WolframAlphaActivity) this.activityRef.get()).setResult(5000);
         }

         WeakReference resultActivityRef = this.activityRef;
         Objects.requireNonNull(resultActivityRef);
         WolframAlphaActivity resultActivity = (WolframAlphaActivity) resultActivityRef.get();
         if (resultActivity != null) {
            resultActivity.finish();
         }
      }
   }

   /**
    * The dialog, with a localized OK button and type 6, is shown only while the activity exists
    * and is not finishing, so errors arriving after it closes are dropped.
    */
   public final void showError(String message) {
      WeakReference activity = this.activityRef;
      if (activity != null && activity.get() != null && !((WolframAlphaActivity) activity.get()).isFinishing()) {
         FragmentManager fragmentManager = ((WolframAlphaActivity) activity.get()).getSupportFragmentManager();
         Context context = (Context) activity.get();
         WolframAlphaActivity.showDialog(fragmentManager, message, "", this.app.getLocalizedString(context, R.string.ok_label), "", 6);
      }
   }

   /**
    * cancelled and finished are set before updateProgress(1) so that call takes the cancel branch
    * and skips restoring cachedResult. Only in external query mode is the AsyncTask itself
    * cancelled with interrupt and the activity closed with result code 5000; otherwise the
    * background work continues but stops at its next finished check.
    */
   public final void cancelQuery() {
      if (this.app.externalQueryMode) {
         this.cancel(true);
      }

      this.cancelled = true;
      this.finished = true;
      this.updateProgress(1);
      if (this.app.externalQueryMode) {
         WeakReference activity = this.activityRef;
         if (activity != null && activity.get() != null) {
            ((WolframAlphaActivity) this.activityRef.get()).setResult(5000);
            ((WolframAlphaActivity) this.activityRef.get()).finish();
         }
      }
   }

   @Override
   public final void onPostExecute(Object outcome) {
      if (this.isPodMode) {
         this.app.selectedPodState = "-1";
         this.setPodLoading(false);
      }

      if (outcome != null && !this.finished) {
         if (outcome instanceof WAQueryResult) {
            WAQueryResultImpl resultImpl = (WAQueryResultImpl) outcome;
            if (resultImpl.E()) {
               WolframAlphaApplication application = this.app;
               String message = resultImpl.m();
               WeakReference activity = this.activityRef;
               if (activity != null) {
                  if (message == null || message.equals("")) {
                     message = application.getLocalizedString((Context) activity.get(), R.string.genericError);
                  }

                  message = application.getLocalizedString((Context) activity.get(), R.string.errorPrefix) + " " + message;
               }

               this.showError(message);
            } else if (this.isPodMode) {
               if (this.isBannerMode) {
                  WABanner[] banners = resultImpl.h();
                  // A banner is placed only when exactly one came back; the view stored at
                  // bannerPosition is dropped along with the swap, under the adapter's lock.
                  if (banners.length == 1) {
                     ResultsAdapter resultsAdapter = this.adapter;
                     WABanner banner = banners[0];
                     synchronized (resultsAdapter) {
                        resultsAdapter.banners[0] = banner;
                        resultsAdapter.bannerViews[ResultsAdapter.bannerPosition] = null;
                     }
                  }
               } else {
                  PodStateTag tag = this.podState;
                  ResultsAdapter resultsAdapter = this.adapter;
                  WAPod[] pods = resultImpl.t();
                  // A pod is applied only when exactly one came back with l() not 0. When
                  // onPreExecute found a cached pod list, that entry moves from the current
                  // result's u() key to this query, which becomes the current query.
                  if (pods.length == 1 && ((WAPodImpl) pods[0]).l() != 0) {
                     WolframAlphaApplication application = this.app;
                     if (((this.cachedPods != null) & (application.getCurrentQueryResult() != null))
                           && ((WAQueryResultImpl) application.getCurrentQueryResult()).u() != null) {
                        application.podListCache.remove(((WAQueryResultImpl) application.getCurrentQueryResult()).u());
                        application.podListCache.put(this.query, this.cachedPods);
                        application.setCurrentQuery(this.query);
                     }

                     // When l() is 1 the pod is applied once for each WAImage in its first
                     // subpod's contents, so a subpod without images applies nothing; any other
                     // non-zero l() applies it unconditionally.
                     if (((WAPodImpl) pods[0]).l() == 1) {
                        WAPodImpl pod = (WAPodImpl) pods[0];
                        Visitable[] contents = ((WASubpodImpl) pod.p()[0]).c();
                        for (Visitable visitable : contents) {
                           if (visitable instanceof WAImage) {
                              resultsAdapter.updatePod(tag, pod);
                           }
                        }
                     } else {
                        resultsAdapter.updatePod(tag, pods[0]);
                     }
                  }
               }
            }

            // Successful results start a CallbackTask and refresh the adapter; error results skip
            // both.
            if (!resultImpl.E()) {
               CallbackHandler callbackHandler = new CallbackHandler(this);
               new CallbackTask(callbackHandler).execute(new Void[0]);
               BaseAdapter resultsAdapter = this.adapter;
               if (resultsAdapter != null) {
                  resultsAdapter.notifyDataSetChanged();
                  return;
               }
            }
         } else {
            WAException exception = (WAException) outcome;
            String message = "";
            Throwable cause = exception.getCause();
            if (cause != null) {
               Log.e("Wolfram|Alpha", "Network error: " + cause.getMessage());
               // A timeout, a parse error and any other cause map to three localized messages; an
               // exception without a cause shows its own message, and a null message shows
               // nothing.
               int messageId = cause instanceof SocketTimeoutException ? R.string.timeoutError
                     : cause instanceof SAXException ? R.string.parseError : R.string.genericNetworkError;
               WeakReference activity = this.activityRef;
               if (activity != null) {
                  message = this.app.getLocalizedString((Context) activity.get(), messageId);
               }
            } else {
               message = exception.getMessage();
            }

            if (message != null) {
               this.showError(message);
            }
         }
      }
   }

   @Override
   public final void onPreExecute() {
      if (this.isPodMode) {
         WolframAlphaApplication application = this.app;
         if (application.getCurrentQueryResult() != null && ((WAQueryResultImpl) application.getCurrentQueryResult()).u() != null) {
            this.cachedPods = (List) application.podListCache.get(((WAQueryResultImpl) application.getCurrentQueryResult()).u());
         }

         this.setPodLoading(true);
      } else {
         this.handler = new Handler(Looper.getMainLooper());
         this.startRunnable = new QueryTaskRunnable(this, 4);
         WeakReference activity = this.activityRef;
         if (activity != null) {
            this.retryRunnable = new QueryTaskRunnable(this, 1);
         }

         if (activity != null) {
            this.spinnerRunnable = new QueryTaskRunnable(this, 0);
         }

         WeakReference textRef = this.progressTextRef;
         if (textRef != null && textRef.get() != null) {
            this.messageRunnable = new QueryTaskRunnable(this, 3);
         }

         this.fragment.prepareForQuery(null, false, true);
         // Posting from the main thread means the runnable runs only after onPreExecute returns.
         this.handler.post(this.spinnerRunnable);
         this.networkRunnable = new PingRunnable(this);
         this.workerThread = new Thread(this.networkRunnable);
      }

      this.signingKey = this.signingKey + this.app.getString(R.string.secret_or_salt_1_key);
      this.app.dataDirectory.listFiles();
      this.appId = this.app.appId;
   }

   @Override
   public final void onProgressUpdate(Object[] values) {
      this.updateProgress((Integer[]) values);
   }
}
