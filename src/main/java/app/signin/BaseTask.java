/*
 * Abstract task carrying an api id. Subclasses decide whether a connection accepts them, which
 * features they need, how to run on it, how to fail, and how to record completion in a tracker.
 */
package app.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class BaseTask {
    public final int apiId;
    public BaseTask(int apiId) {
        this.apiId = apiId;
    }

    /**
     * Wraps a remote failure as a Status with code 19 and a message of the form "SimpleName:
     * message", for example "RemoteException: x".
     */
    public static Status toStatus(RemoteException e) {
        String message = e.getClass().getSimpleName() + ": " + e.getLocalizedMessage();
        return new Status(19, message, null, null);
    }

    public abstract boolean accepts(i_2 connection);
    public abstract a3.c_2[] getFeatures(i_2 connection);
    public abstract void failWithStatus(Status status);
    public abstract void failWithException(Exception exc);
    public abstract void execute(i_2 connection) throws DeadObjectException;
    public abstract void setCompleted(a7.b_2 tracker, boolean value);
}
