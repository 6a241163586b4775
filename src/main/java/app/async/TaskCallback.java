package app.async;

/**
 * The callback interface for async task.
 */
public interface TaskCallback {

    /**
     * Run in async task.
     */
    public void runInBackground();

    /**
     * onFinished method to be called when completed.
     */
    public void onFinished();

}
