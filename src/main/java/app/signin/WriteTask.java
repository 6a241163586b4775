/*
 * Task with api id 2 that runs a p_2 method against a connection's b and completes the t3.a_2
 * completer with its outcome. Failures become ApiException, or ResolvableApiException when the
 * status has i. setCompleted records a value in the tracker and queues a listener on the
 * completer's task. That listener is flushed at once if the task is already complete, else left
 * queued.
 */
package app.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

import java.util.ArrayDeque;
import java.util.Map;

public final class WriteTask extends BaseTask {

    public final t3.a_2 completer;
    public final com.bumptech.glide.manager.p_2 method;
    public final c3.g features;

    public WriteTask(com.bumptech.glide.manager.p_2 method, t3.a_2 source, c3.g writer) {
        super(2);
        this.completer = source;
        this.method = method;
        this.features = writer;
        // A method with a set rejects construction.
        if (method.a) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final boolean accepts(i_2 connection) {
        return this.method.a;
    }

    @Override
    public final a3.c_2[] getFeatures(i_2 connection) {
        return (a3.c_2[]) this.method.b;
    }

    @Override
    public final void failWithStatus(Status status) {
        this.features.getClass();
        ApiException apiException;
        // A status with i becomes a ResolvableApiException, so callers can tell it apart from a
        // plain ApiException.
        if (status.i != null) {
            apiException = new ResolvableApiException(status);
        } else {
            apiException = new ApiException(status);
        }
        this.completer.a(apiException);
    }

    @Override
    public final void failWithException(Exception exc) {
        this.completer.a(exc);
    }

    @Override
    public final void execute(i_2 connection) throws DeadObjectException {
        try {
            this.method.a(connection.b, this.completer);
        } catch (DeadObjectException e3) {
            // Rethrown without completing, so the caller that handles dead connections decides the
            // outcome.
            throw e3;
        } catch (RemoteException e4) {
            failWithStatus(BaseTask.toStatus(e4));
        } catch (RuntimeException e5) {
            this.completer.a(e5);
        }

    }

    @Override
    public final void setCompleted(a7.b_2 tracker, boolean value) {
        t3.a_2 source = this.completer;
        ((Map) tracker.i).put(source, Boolean.valueOf(value));
        t3.d_2 task = source.a;
        a7.b_2 completionListener = new a7.b_2(tracker, source, 5, false);
        task.getClass();
        k0.l_2 executor = t3.b_2.a;
        t3.c_2 queued = new t3.c_2(executor, completionListener);
        f5.c_2 queue = task.b;
        synchronized (queue.c) {
            // The deque is created on first use under the queue lock, so concurrent calls share
            // one deque.
            if (((ArrayDeque) queue.d) == null) {
                queue.d = new ArrayDeque();
            }
            ((ArrayDeque) queue.d).add(queued);
        }
        synchronized (task.a) {
            // An unfinished task returns with the listener still queued, and its completion later
            // runs f. A finished task is flushed right away so the listener is not missed.
            if (!task.c) {
                return;
            }
        }
        task.b.f(task);
    }
}
