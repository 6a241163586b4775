/*
 * Runs one piece of background work on an AsyncTask, chosen by mode. Mode 0 calls the
 * TaskCallback's runInBackground, then its onFinished on completion. Any other mode calls the
 * HelpFragment's loader and adds nothing after it. The constructor used fixes the mode, so target
 * always matches the cast in each switch.
 */
package app.async;

import android.os.AsyncTask;

import com.fenvetra.android.alphalibrary.fragment.HelpFragment;

/**
 * Runs background work for either a TaskCallback or a HelpFragment.
 */
public final class CallbackTask extends AsyncTask<Void, Void, Void> {

    public final Object target;
    public final int mode;

    public CallbackTask(final TaskCallback callback) {
        this.mode = 0;
        this.target = callback;
    }

    public CallbackTask(final HelpFragment helpFragment) {
        this.mode = 1;
        this.target = helpFragment;
    }

    @Override
    public final Void doInBackground(final Void... params) {
        switch (this.mode) {
            case 0:
                ((TaskCallback) this.target).runInBackground();
                break;
            default:
                ((HelpFragment) this.target).loader.load();
                break;
        }
        return null;
    }

    @Override
    public void onPostExecute(final Void result) {
        switch (this.mode) {
            case 0:
                ((TaskCallback) this.target).onFinished();
                break;
            default:
                super.onPostExecute(result);
                break;
        }
    }

}
