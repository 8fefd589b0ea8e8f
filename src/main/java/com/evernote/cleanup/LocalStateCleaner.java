package com.evernote.cleanup;

import android.content.Context;

import java.io.File;

/**
 * Removes the state that the app keeps in local files when its data is cleared: the contents of
 * the cache directory.
 */
public final class LocalStateCleaner {

    private LocalStateCleaner() {
    }

    public static void clear(Context context) {
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
