package com.fenvetra.android.alphalibrary.fragment;

import android.net.Uri;
import android.os.AsyncTask;

import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.history.History;
import com.fenvetra.android.alpha.history.HistoryRecord;

import java.io.File;

/**
 * Cleanup for one history record, run off the UI thread, once HistoryFragment has taken it out of
 * the history. It writes the history files without it, deletes the uploaded image file and the query
 * result's files. Each of the last two
 * steps is skipped when its value is null. The screen then shows the history without the record.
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
        // Both history files are written again without the record.
        History historyStore = this.fragment.historyStore;
        historyStore.writeFullHistoryToFile();
        historyStore.writeTodaysHistoryToFile();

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
            ((WAQueryResultImpl) queryResult).deleteFiles();
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        this.fragment.reloadHistory();
    }
}
