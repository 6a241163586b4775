package com.fenvetra.android.alphalibrary.coroutines;

import android.os.Handler;
import android.os.Looper;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

/**
 * Fetches the examples document the examples screen shows off the main thread, as soon as it is
 * created, and hands the answer to the callback on the main thread. A failure answers with a
 * WAException carrying errorMessage.
 */
public final class ExamplesErrorCoroutine implements Runnable {
    private final CoroutineResultCallback callback;
    private final String url;
    private final String errorMessage;

    public ExamplesErrorCoroutine(CoroutineResultCallback callback, String url, String errorMessage) {
        this.callback = callback;
        this.url = url;
        this.errorMessage = errorMessage;
        new Thread(this, "ExamplesErrorCoroutine").start();
    }

    @Override
    public void run() {
        Object result = WolframAlphaApplication.instance.getQueryService().request(url, errorMessage, false, true);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(result));
    }
}
