package com.fenvetra.android.alphalibrary.coroutines;

/**
 * Receives the answer of a background load on the main thread: the text that was fetched, or the
 * WAException that the failure became.
 */
public interface CoroutineResultCallback extends CoroutineMarker {
    void onResponse(Object result);
}
