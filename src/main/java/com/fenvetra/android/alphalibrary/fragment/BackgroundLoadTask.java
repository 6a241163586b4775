/*
 * Runs one of two background jobs, chosen by the constructor. Mode 0, built from a
 * HistoryFragment, reads the full history file into that fragment's historyStore and does nothing
 * on completion. Mode 1, built from a StateListener, calls onStart off the UI thread and then
 * onFinish on it once doInBackground returns null.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.AsyncTask;

import app.query.StateListener;

public final class BackgroundLoadTask extends AsyncTask {
    public final Object owner;
    public final int mode;

    public BackgroundLoadTask(HistoryFragment historyFragment) {
        super();
        this.mode = 0;
        this.owner = historyFragment;
    }

    public BackgroundLoadTask(StateListener targetInstance) {
        super();
        this.mode = 1;
        this.owner = targetInstance;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Any mode other than 0 takes the StateListener branch, though the constructors only ever
        // set 0 or 1.
        switch (this.mode) {
            case 0: {
                HistoryFragment fragment = (HistoryFragment) this.owner;
                fragment.historyStore.readFullHistoryFromFile();
                break;
            }
            default: {
                Void[] voidArr = (Void[]) params;
                StateListener stateListener = (StateListener) this.owner;
                stateListener.onStart();
                break;
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        switch (this.mode) {
            case 1: {
                Void var3 = (Void) result;
                StateListener stateListener = (StateListener) this.owner;
                stateListener.onFinish();
                break;
            }
            default: {
                super.onPostExecute(result);
            }
        }
    }
}
