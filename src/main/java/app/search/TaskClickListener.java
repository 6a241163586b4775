package app.search;

import android.view.View;

import app.query.QueryTask;

/**
 * The cancel button of a query's progress spinner (kind 4): cancels the query task.
 */
public final class TaskClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public TaskClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((QueryTask) this.target).cancelQuery();
    }
}
