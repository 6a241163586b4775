package com.fenvetra.android.alphalibrary;

/**
 * State of the current session. WolframAlphaApplication.sessionState holds it; nothing reads it yet.
 */
public class SessionState {
}
