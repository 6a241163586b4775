package com.fenvetra.android.alphalibrary.coroutines;

/**
 * Receives, on the main thread, the examples document fetched for a category: its text, or the
 * WAException that the failure became.
 */
public interface CoroutineCompletionListener extends CoroutineMarker {
    void onExamplesFetched(Object result, String examplesCategory);
}
