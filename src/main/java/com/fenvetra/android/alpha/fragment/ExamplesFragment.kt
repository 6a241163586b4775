package com.fenvetra.android.alpha.fragment

/**
 * Holds the type of an entry of the examples cache (WolframAlphaApplication.examplesCache), which
 * ExamplesListFragment fills and ExamplesHelper.isCacheValid checks.
 */
class ExamplesFragment {

    /**
     * One cached examples document: when it was stored (whole seconds), its JSON text and the
     * api-server category it came from.
     */
    class ExamplesCacheInfo(val dateInSeconds: Int, val examplesStrings: String?, val serverCategory: String?)
}
