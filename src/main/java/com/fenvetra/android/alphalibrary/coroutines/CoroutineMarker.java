/*
 * An empty interface with no members; implementing it adds no behavior.
 */
package com.fenvetra.android.alphalibrary.coroutines;

public interface CoroutineMarker {}
