package com.fenvetra.android.alphalibrary.fragment;

/**
 * What QueryFragment2.queryHistory found on its latest lookup: a stored result for the query, and
 * whether that query was run within the last two seconds.
 */
public final class UntypedFlag {
    public static boolean foundInHistory;
    public static boolean recentlyQueried;

    private UntypedFlag() {
    }
}
