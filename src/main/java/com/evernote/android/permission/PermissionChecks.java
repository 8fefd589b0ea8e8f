package com.evernote.android.permission;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.File;

/** Whether opening a uri that another app hands in needs a runtime permission that the app lacks. */
public final class PermissionChecks {

    private PermissionChecks() {
    }

    /**
     * True for a file on shared storage while the storage permission for the access asked by
     * modeFlags (Intent.FLAG_GRANT_READ/WRITE_URI_PERMISSION) is not granted. A content uri comes
     * with the sender's grant, and the app's own folders need no permission.
     */
    public static boolean requiresPermission(@NonNull Context context, @NonNull Uri uri, int modeFlags) {
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if ((scheme != null && !ContentResolver.SCHEME_FILE.equals(scheme)) || path == null
                || isInside(path, context.getApplicationInfo().dataDir)
                || isInside(path, parentOf(context.getExternalFilesDir(null)))) {
            return false;
        }
        String permission = (modeFlags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0
                ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private static String parentOf(File dir) {
        return dir == null ? null : dir.getParent();
    }

    private static boolean isInside(String path, String dir) {
        return dir != null && (path.equals(dir) || path.startsWith(dir + File.separator));
    }
}
