package com.evernote.client.download;

import android.net.Uri;

/**
 * Told once when an asynchronous download of {@link BitmapDownloadService} ends: status 20 when it
 * finished, another status when it failed. The result holds the decoded bitmap or the file path.
 */
public interface AsyncBitmapListener {
    void onResult(Uri uri, int status, Object cbParam, long requestTime, Object[] result);
}
