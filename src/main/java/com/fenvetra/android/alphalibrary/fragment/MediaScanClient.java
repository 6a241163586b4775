/*
 * Adds one file to the media scanner. connection and filePath must both be set before connecting;
 * the scan starts on connect with no MIME type, and completing it disconnects.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    public MediaScannerConnection connection;
    public String filePath;

    @Override // MediaScannerConnectionClient
    public final void onMediaScannerConnected() {
        connection.scanFile(filePath, null);
    }

    @Override // MediaScannerConnectionClient
    public final void onScanCompleted(String str, Uri uri) {
        connection.disconnect();
    }
}
