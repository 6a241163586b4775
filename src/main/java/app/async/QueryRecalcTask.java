/*
 * Re-runs a query in the background for a results view and hands the new result to the
 * application's current result. It then loads each pod of the new result on its own thread,
 * publishing progress that refreshes the view's ResultsAdapter. Updates are dropped once the
 * adapter holds a different query result than the one this task started with, and the cancelled
 * flag is checked between stages.
 */
package app.async;

import android.os.AsyncTask;
import android.util.Log;

import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WACallbackImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.view.QueryResultView;

import app.adapter.ResultsAdapter;
import app.ui.handlers.DispatchRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class QueryRecalcTask extends AsyncTask<String, Integer, Object> {
    public final int action;
    public final boolean expanded;
    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    public final WAQueryResult queryResult;
    public final ResultsAdapter adapter;
    public final WeakReference<QueryResultView> viewRef;
    public volatile WAQueryResult result;
    public volatile boolean cancelled;

    public QueryRecalcTask(QueryResultView view, WAQueryResult result, boolean reload, int action) {
        this.adapter = (ResultsAdapter) view.getAdapter();
        this.viewRef = new WeakReference<>(view);
        this.queryResult = result;
        this.expanded = reload;
        this.action = action;
    }

    /**
     * Loads one pod unless cancelled, publishing progress 3 after the call to a and again after e,
     * which runs only when f() is non-null. A WAException ends this pod's work without affecting
     * the other threads.
     */
    public static void loadPod(QueryRecalcTask callback, WAPod pod) {
        WolframAlphaApplication app = callback.app;
        try {
            if (!callback.cancelled) {
                WACallbackImpl podCallback = app.callback;

                ((WAPodImpl) pod).a(podCallback);
                callback.publishProgress(3);
                if (((WAPodImpl) pod).f() != null) {
                    ((WAPodImpl) pod).e(app.callback);
                    callback.publishProgress(3);
                }
            }
        } catch (WAException ignored) {
        }
    }

    public final void loadPods() {
        WAPod[] pods = ((WAQueryResultImpl) this.result).t();
        // One thread per pod, each running a DispatchRunnable built with 5 and the pod; once
        // cancelled, no further threads start.
        ArrayList<Thread> list = new ArrayList<>(pods.length);
        for (WAPod pod : pods) {
            if (!this.cancelled) {
                Thread loader = new Thread(new DispatchRunnable(this, 5, pod));
                loader.start();
                list.add(loader);
            } else {
                break;
            }
        }
        // Joining every started thread keeps doInBackground, and so onPostExecute, from finishing
        // before all pod threads end. An interrupt only skips waiting for that one thread.
        for (Thread thread : list) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        this.applyProgress(values);
    }

    /**
     * The adapter's result is read under its lock; if it no longer matches this task's query
     * result, the update is ignored.
     */
    public final void applyProgress(Integer... values) {
        if (this.adapter != null) {
            synchronized (this.adapter) {
                if (this.queryResult != this.adapter.queryResult) {
                    return;
                }
            }
        }
        // Value 1 hands over the new data: action 4 replaces the whole result with setResult, and
        // action 5 replaces only the pods. A null result is passed on as null or as an empty pod
        // array. Other actions, and other nonzero values such as 3 from loadPod, only redraw.
        if (this.adapter != null && !values[0].equals(0)) {
            if (values[0].equals(1)) {
                if (this.result != null) {
                    if (this.action != 4) {
                        if (this.action == 5) {
                            this.adapter.setPods(((WAQueryResultImpl) this.result).t());
                        }
                    } else {
                        this.adapter.setResult(this.result, this.expanded);
                    }
                } else if (this.action != 4) {
                    if (this.action == 5) {
                        this.adapter.setPods(new WAPod[0]);
                    }
                } else {
                    this.adapter.setResult(null, this.expanded);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final Object doInBackground(String... params) {
        String parts = params[0];
        Object results = null;
        if (this.cancelled) {
            return null;
        }
        try {
            QueryResultView view = this.viewRef != null ? this.viewRef.get() : null;
            // Without a live view nothing is queried, and null is returned because result is still
            // unset.
            if (view != null) {
                this.result = this.app.queryWithFallback(null,
                        parts,
                        this.action,
                        view.getContext());
                if (this.cancelled) {
                    return null;
                }
                // Merge the recalculated result into the application's current result
                if (this.action != 4) {
                    if (this.action == 5) {
                        WAQueryResult loaded = this.result;
                        // Action 5 passes the new result to H and action 4 to J on the
                        // application's current result, under the application's lock. Other
                        // actions, or a missing current result, skip this step.
                        synchronized (this.app) {
                            WAQueryResult current = this.app.queryResult;
                            if (current != null) {
                                ((WAQueryResultImpl) current).H(loaded);
                            }
                        }
                    }
                } else {
                    WAQueryResult loaded = this.result;
                    synchronized (this.app) {
                        WAQueryResult current = this.app.queryResult;
                        if (current != null) {
                            ((WAQueryResultImpl) current).J(loaded);
                        }
                    }
                }
                if (this.cancelled) {
                    return null;
                }
                // Publishing 1 before loading pods lets the adapter show the new result while the
                // pod threads run; action 3 stops here without loading pods.
                this.publishProgress(1);
                if (this.action != 3) {
                    this.loadPods();
                }
            }
        } catch (WAException ex) {
            // A query failure is returned as the exception object instead of the result. Progress
            // 1 is still published, so the adapter receives whatever result was set, possibly
            // null.
            results = ex;
            Log.e("Wolfram|Alpha","RecalculateGeneralizationRelatedCommonAsyncTask: " + parts + "  Exception: " + results);
            this.publishProgress(1);
        }
        return results == null ? this.result : results;
    }

    @Override
    public final void onPostExecute(Object result) {
        int action = this.action;
        WAQueryResult queryResult = this.queryResult;
        WeakReference<QueryResultView> viewRef = this.viewRef;
        ResultsAdapter adapter = this.adapter;
        if (adapter != null) {
            WAQueryResult current;
            synchronized (adapter) {
                current = adapter.queryResult;
            }
            // If the adapter now holds a different result, it is redrawn once more.
            if (queryResult != current) {
                adapter.notifyDataSetChanged();
            }
        }
        if (!this.cancelled && action != 3) {
            if (action == 4 && viewRef != null && (viewRef.get() != null)) {
                QueryResultView view = viewRef.get();
            } else if (action == 5 && viewRef != null && (viewRef.get() != null) && !ConnectionController.hasText(queryResult)) {
                QueryResultView view = viewRef.get();
            }
        }
    }
}
