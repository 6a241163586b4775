/*
 * Clears one of two image caches on an AsyncTask worker thread, with the mode given to the
 * constructor picking which; nothing runs when the task finishes.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.AsyncTask;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import java.io.File;

/**
 * Mode 0 clears Glide's disk cache. Any other mode deletes the files in the application's
 * downloadsDir (where the engine saves the result images) directly.
 */
public final class ClearCacheTask extends AsyncTask {
    public final int mode;

    public ClearCacheTask(int mode) {
        super();

        this.mode = mode;
    }

    @Override
    public final Object doInBackground(Object[] ignored) {
        switch (this.mode) {
            case 0: {
                Glide glide = Glide.get(HistoryFragment.application.getApplicationContext());
                // Glide's clearDiskCache must not run on the main thread, and doInBackground
                // normally runs on a worker, so the throw is reached only when this method is
                // called directly from the main thread.
                if (!(Looper.myLooper() == Looper.getMainLooper())) {
                    glide.clearDiskCache();
                    return null;
                } else {
                    throw new IllegalArgumentException("You must call this method on a background thread");
                }
            }
            default: {
                WolframAlphaApplication application = com.fenvetra.android.alphalibrary.WolframAlphaApplication.instance;
                File imageCacheDirectory = application.downloadsDir;
                // listFiles returns null when the directory is missing or unreadable, and then
                // nothing is deleted; failed deletions, such as non-empty subdirectories, are
                // ignored.
                File[] filesArray = imageCacheDirectory.listFiles();
                if (filesArray != null) {
                    for (File image : filesArray) {
                        image.delete();
                    }
                }
            }
        }

        return null;
    }
}
