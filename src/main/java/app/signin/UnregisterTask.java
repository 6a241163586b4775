/*
 * Task with api id 4 that completes its t3.a_2 result with false when executed. Failures are
 * turned into ApiException or passed on unchanged to the same completer. accepts, getFeatures and
 * unregister throw ClassCastException when the connection's f map holds a value under the null
 * key. Otherwise they return false, return null, or proceed.
 */
package app.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class UnregisterTask extends BaseTask {

    public final t3.a_2 completer;

    public UnregisterTask(t3.a_2 source) {
        super(4);
        this.completer = source;
    }

    @Override
    public final boolean accepts(i_2 connection) {
        if (connection.f.get(null) != null) {
            throw new ClassCastException();
        }
        return false;
    }

    @Override
    public final a3.c_2[] getFeatures(i_2 connection) {
        if (connection.f.get(null) != null) {
            throw new ClassCastException();
        }
        return null;
    }

    @Override
    public final void failWithStatus(Status status) {
        this.completer.a(new ApiException(status));
    }

    @Override
    public final void failWithException(Exception exc) {
        this.completer.a(exc);
    }

    @Override
    public final void execute(i_2 connection) throws DeadObjectException {
        try {
            unregister(connection);
        } catch (DeadObjectException e3) {
            // The failure is reported first and then rethrown, so the completer gets a result and
            // the caller still learns the connection is dead.
            failWithStatus(BaseTask.toStatus(e3));
            throw e3;
        } catch (RemoteException e4) {
            // Other remote failures only complete the result; execute returns normally.
            failWithStatus(BaseTask.toStatus(e4));
        } catch (RuntimeException e5) {
            this.completer.a(e5);
        }
    }

    @Override
    public final void setCompleted(a7.b_2 tracker, boolean value) {
    }

    public final void unregister(i_2 connection) throws RemoteException {
        // Removes any null-key entry before completing, so an entry present at this point throws
        // and the result is not set.
        if (connection.f.remove(null) != null) {
            throw new ClassCastException();
        }
        t3.a_2 source = this.completer;
        Boolean result = Boolean.FALSE;
        t3.d_2 task = source.a;
        // completes the task with false unless it already has a result
        synchronized (task.a) {
            if (task.c) {
                return;
            }
            task.c = true;
            task.d = result;
        }
        task.b.f(task);
    }
}
