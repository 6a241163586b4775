package app.query;

import com.fenvetra.android.alpha.history.History;

/**
 * The work after a query that was not an error: onStart, in the background, records the task's
 * query and result in the history (the app's current ones may already be the next query's).
 */
public final class PostQueryAction implements StateListener {
    public final QueryTask task;

    public PostQueryAction(QueryTask task) {
        this.task = task;
    }

    @Override
    public final void onStart() {
        History history = this.task.app.historyManager;
        // The history loads at start-up; until then nothing is recorded.
        if (history != null) {
            history.add(this.task.queryResult, this.task.currentQuery);
        }
    }

    @Override
    public final void onFinish() {
    }
}
