package com.fenvetra.android.alphalibrary.coroutines;

import android.os.Handler;
import android.os.Looper;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

/**
 * Fetches the examples document of one category off the main thread, as soon as it is created, and
 * hands the answer with the category to the listener on the main thread. A failure answers with a
 * WAException carrying errorMessage.
 */
public final class ExamplesLoadCoroutine implements Runnable {
    private final CoroutineCompletionListener listener;
    private final String category;
    private final String url;
    private final String errorMessage;

    public ExamplesLoadCoroutine(CoroutineCompletionListener listener, String category, String url, String errorMessage) {
        this.listener = listener;
        this.category = category;
        this.url = url;
        this.errorMessage = errorMessage;
        new Thread(this, "ExamplesLoadCoroutine").start();
    }

    @Override
    public void run() {
        Object result = WolframAlphaApplication.instance.getQueryService().request(url, errorMessage, false, true);
        new Handler(Looper.getMainLooper()).post(() -> listener.onExamplesFetched(result, category));
    }
}
