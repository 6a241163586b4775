/*
 * Immutable triple pairing a WriteTask with its request id and e3.c_2 listener, all set once in
 * the constructor.
 */
package app.signin;

public final class TaskHolder {
    public final WriteTask task;
    public final int requestId;
    public final e3.c_2 listener;

    public TaskHolder(WriteTask task, final int requestId, final e3.c_2 listener) {
        this.task = task;
        this.requestId = requestId;
        this.listener = listener;
    }
}
