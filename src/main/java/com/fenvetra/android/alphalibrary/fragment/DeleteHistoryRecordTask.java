package com.fenvetra.android.alphalibrary.fragment;

import android.net.Uri;
import android.os.AsyncTask;

import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.history.HistoryRecord;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Cleanup for one history record, run off the UI thread. It drops the cached result, deletes the
 * uploaded image file and calls d() on the query result. Each step is skipped when its value is
 * null.
 */
public final class DeleteHistoryRecordTask extends AsyncTask {

    public final HistoryFragment fragment;
    public final HistoryRecord record;

    public DeleteHistoryRecordTask(HistoryFragment fragment, HistoryRecord record) {
        super();

        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public final Object doInBackground(Object[] ignored) {
        // resultCache must be a LinkedHashMap or null, or the cast throws ClassCastException.
        LinkedHashMap resultCache = (LinkedHashMap) this.fragment.historyManager.resultCache;
        if (resultCache != null) {
            resultCache.remove(this.record.getCacheKey());
        }

        HistoryRecord record = this.record;
        String uploadImageUriStr = record.uploadedImageUriString;
        if (uploadImageUriStr != null) {
            // A URI without a path yields null, and new File then throws NullPointerException. The
            // delete() result is ignored, so a missing file is not an error.
            String path = Uri.parse(uploadImageUriStr).getPath();
            new File(path).delete();
        }

        WAQueryResult queryResult = record.waQueryResult;
        if (queryResult != null) {
            ((WAQueryResultImpl) queryResult).d();
        }

        return null;
    }
}
