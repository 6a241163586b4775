package app.query;

import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAPod;

/**
 * Loads one pod (kind 7) or one banner (kind 8) of a QueryTask's result on its own thread.
 */
public final class TaskRunnable implements Runnable {
    public final QueryTask task;
    public final int kind;
    public final Object item;

    public TaskRunnable(QueryTask task, int kind, Object item) {
        this.task = task;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void run() {
        if (this.kind == 7) {
            QueryTask.loadPod(this.task, (WAPod) this.item);
        } else {
            QueryTask.loadBanner(this.task, (WABanner) this.item);
        }
    }
}
