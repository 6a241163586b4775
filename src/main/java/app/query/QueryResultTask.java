/*
 * Runs a query in the background and feeds its result to a ResultsAdapter on the main thread.
 * doInBackground queries through the app and folds the result into the app's currentQueryResult
 * under the app's lock, with mode 4 merging and mode 5 appending. It then publishes progress 1 so
 * the adapter takes the result and, except in mode 3, fetches pods' images on parallel threads
 * that publish progress 3. The volatile cancelled flag is checked between these steps, and a
 * progress update is dropped once the adapter shows a result other than previousResult.
 */
package app.query;

import android.os.AsyncTask;
import android.util.Log;

import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.view.QueryResultView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.results.ResultsAdapter;

public final class QueryResultTask extends AsyncTask<String, Integer, Object> {
	public final ResultsAdapter adapter;

	public volatile boolean cancelled;

	public final WolframAlphaApplication app;

	public final int mode;
	public final WAQueryResult previousResult;
    public final boolean showPrevious;
	/**
	 * Volatile because doInBackground writes it while onProgressUpdate reads it on the main
	 * thread.
	 */
	public volatile WAQueryResult  result ;

	public final WeakReference viewRef ;

	public QueryResultTask(QueryResultView queryResultView, WAQueryResult wAQueryResult, boolean showPrevious, int mode) {
		this.app = WolframAlphaApplication.instance;
		this.adapter = (ResultsAdapter) queryResultView.getAdapter();
		this.viewRef = new WeakReference<>(queryResultView);
		this.previousResult = wAQueryResult;
		this.showPrevious = showPrevious;
		this.mode = mode;
	}

	/**
	 * Publishes progress 3 after acquireImages, and again after finishAsync when getAsyncURL() is non-null.
	 */
	public static void fetchPod(QueryResultTask queryResultTask, WAPod wAPod) {
		WolframAlphaApplication app = queryResultTask.app;
		try {
			// A WAException silently ends only this pod's work; other pod threads continue.
			if (!queryResultTask.cancelled) {
				WAPodImpl wAPodImpl = (WAPodImpl) wAPod;
				wAPodImpl.acquireImages(app.callback);
				queryResultTask.publishProgress(new Integer[] {3});
				if (wAPodImpl.getAsyncURL() != null) {
					wAPodImpl.finishAsync(app.callback);
					queryResultTask.publishProgress(new Integer[] { 3 });
				}

			}
		} catch (WAException unused) {
		}
	}

	/**
	 * All threads are started before any is joined, so pods load concurrently; cancellation stops
	 * new starts, but threads already started are still joined, and an interrupted join moves on
	 * to the next thread.
	 */
	public final void loadPods() {
		WAPod[] wAPodArr = ((WAQueryResultImpl)result).getPods();
		ArrayList<Thread> list = new ArrayList<>(wAPodArr.length);

		for (WAPod wAPod : wAPodArr) {
			if (this.cancelled) {
				break;
			}
			Thread t = new Thread(() -> fetchPod(this, wAPod));
			t.start();
			list.add(t);
		}
		int size = list.size();

	    for (int i = 0; i < size; i++) {

			Thread t = list.get(i);

			try {
				t.join();
			} catch (InterruptedException unused) {
			}
		}
	}

	/**
	 * Progress 0 is ignored, 1 applies the result according to mode, and any other value, such as
	 * 3 from fetchPod, only calls notifyDataSetChanged. The shown result is read under the
	 * adapter's lock, as onPostExecute also does.
	 */
	public final void updateProgress(Integer... progress) {
		ResultsAdapter resultsAdapter = this.adapter;
		if (resultsAdapter != null) {
			WAQueryResult shownResult;
			synchronized (resultsAdapter) {
				shownResult = resultsAdapter.queryResult;
			}
			if (this.previousResult != shownResult) {
				return;
			}
		}
		if (this.adapter != null && !progress[0].equals(0)) {
			if (progress[0].equals(1)) {
				if (this.result != null) {
					int i = this.mode;
					// Mode 4 merges the pods into the adapter's results and mode 5 appends them;
					// other modes only refresh. A null result merges or appends no pods.
					if (i != 4) {
						if (i == 5) {
							adapter.appendPods(((WAQueryResultImpl) result).getPods());
						}
					} else {
						adapter.updateResults(result, showPrevious);

					}
				} else {
					int i = this.mode;
					if (i != 4) {
						if (i == 5) {
							adapter.appendPods(new WAPod[0]);
						}
					} else {
						adapter.updateResults(null, showPrevious);

					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final Object doInBackground(String... strArr) {
		String query = strArr[0];
		if (!this.cancelled) {
			Object error = null;
			try {
				// When the view has been collected, nothing is queried or published, and the
				// returned result stays as it was, null for a new task.
				if (this.viewRef != null && this.viewRef.get() != null) {
					QueryResultView queryResultView = (QueryResultView) this.viewRef.get();

					// The query runs only while the view is alive, since queryWithFallback takes its
					// context.
					this.result = this.app.queryWithFallback(null, query, this.mode, queryResultView.getContext());
					if (this.cancelled) {
						return null;
					}

					int i = this.mode;
					// Mode 5 passes the new result to the current result's appendPods and mode 4 to mergePods,
					// under the app's lock; without a current result nothing is passed.
					if (i != 4) {
						if (i == 5) {
							synchronized (this.app) {
								WAQueryResult currentResult = this.app.currentQueryResult;
								if (currentResult != null) {
									((WAQueryResultImpl) currentResult).appendPods(this.result);
								}
							}
						}
					} else {
						synchronized (this.app) {
							WAQueryResult currentResult = this.app.currentQueryResult;
							if (currentResult != null) {
								((WAQueryResultImpl) currentResult).mergePods(this.result);
							}

						}
					}
					if (this.cancelled) {
						return null;
					}
					publishProgress(new Integer[] {1});
					if (this.mode != 3) {
						loadPods();
					}
				}

			} catch (WAException exception) {
				error = exception;
				Log.e("Wolfram|Alpha", "RecalculateGeneralizationRelatedCommonAsyncTask: " + query + "  Exception: " + exception);
				publishProgress(new Integer[]{1});
			}
			return error == null ? this.result : error;
		}
		return null;
	}

	@Override
	public final void onPostExecute(Object object) {

		WAQueryResult wAQueryResult = null;

		int i = this.mode;
		WAQueryResult wAQueryResult2 = this.previousResult;

		WeakReference weakReference = this.viewRef;

		ResultsAdapter resultsAdapter = adapter;
		if (resultsAdapter != null) {

			// Refreshes the list only when the adapter has moved on to a result other than the one
			// this task started from.
			synchronized (resultsAdapter) {
				wAQueryResult = resultsAdapter.queryResult;
			}
			if (wAQueryResult2 != wAQueryResult) {

				resultsAdapter.notifyDataSetChanged();
			}

		}
		if (!this.cancelled && i != 3) {
			if (i == 4) {
				if (weakReference != null) {
					if (weakReference.get() != null) {
						QueryResultView queryResultView = (QueryResultView) weakReference.get();
					}
				}

			} else if (i == 5) {
				if (weakReference != null) {
					if (weakReference.get() != null && !QueryTask.hasResultText(wAQueryResult2)) {
						QueryResultView queryResultView2 = (QueryResultView) weakReference.get();
					}
				}
			}
		}

	}

	@Override
	public final void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}
}
