package com.fenvetra.android.alpha.fragment;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;

import java.io.Serializable;

/**
 * Holds HistoryParameters, the history entry handed to the query screen, under the name the live
 * code imports it by (HistoryFragment.HistoryParameters).
 */
public class HistoryFragment {

    /**
     * A history entry to show again: its query, its stored result and the uploaded image the query
     * was about, if any. It travels in an intent extra, so it is Serializable.
     */
    public static class HistoryParameters implements Serializable {

        private static final long serialVersionUID = 1L;

        public WAQuery waQueryHist;
        public WAQueryResult waQueryResultHist;
        public String uploadedImageUriString;

        public HistoryParameters(WAQuery waQueryHist, WAQueryResult waQueryResultHist, String uploadedImageUriString) {
            this.waQueryHist = waQueryHist;
            this.waQueryResultHist = waQueryResultHist;
            this.uploadedImageUriString = uploadedImageUriString;
        }
    }
}
