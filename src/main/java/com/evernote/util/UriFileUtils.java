/*
 * File and URI copying helpers that take EditingSessionManager's lock for an editing session id
 * while they read or write. Each lock is paired with an unlock in a finally block, so the session
 * is released on both success and failure. IOExceptions from unlocking are ignored, except in
 * writeStringToFile, where they propagate.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UriFileUtils {
    protected static final TaggedLogger logger = TaggedLogger.forClass(UriFileUtils.class);

    /**
     * Opens the URI read-only and copies it into file, returning the byte count reported by
     * FileUtils2. The editing lock is taken only for a local URI with a non-null session id. The
     * descriptor is closed in the outer finally on every path. FileNotFoundException comes from
     * openFileDescriptor when the URI cannot be opened.
     */
    public static long copyUriToFile(Context context, String editingSessionId, Uri uri, File file) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        long size;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            // Remote URIs, or a null session id, are copied without locking.
            if (!DeviceHelper.isLocalUri(uri) || editingSessionId == null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                FileInputStream gcheckInputStream = new FileInputStream(fileDescriptor);
                size = FileUtils2.copyStreamToFile(gcheckInputStream, file);
                return size;
            } else {
                try {
                    EditingSessionManager.getInstance().lockEditing(editingSessionId);
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    FileInputStream gcheckInputStream = new FileInputStream(fileDescriptor);
                    size = FileUtils2.copyStreamToFile(gcheckInputStream, file);
                } finally {
                    try {
                        EditingSessionManager.getInstance().unlockEditing(editingSessionId);
                    } catch (IOException e) {
                    }
                }
                return size;
            }

        } finally {
            try {
                if (parcelFileDescriptor != null)
                    parcelFileDescriptor.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the URI's bytes, or null on any IOException, including one thrown while taking the
     * lock.
     */
    public static byte[] readUriBytes(
            String editingSessionId, Context context, Uri uri) {
        try {
            EditingSessionManager.getInstance().lockEditing(editingSessionId);
            return FileUtils2.readUriBytes(context, uri);
        } catch (IOException e) {
            logger.error("Unable to open uri: " + uri, e);
            return null;
        } finally {
            try {
                EditingSessionManager.getInstance().unlockEditing(editingSessionId);
            } catch (IOException e) {
            }
        }
    }

    public static boolean copyFile(
            String editingSessionId, File sourceFile, String destinationPath)
            throws IOException {
        // This check runs before locking, so a null path never touches the session lock.
        if (destinationPath == null) {
            throw new IOException("Null destination path!");
        }

        try {
            EditingSessionManager.getInstance().lockEditing(editingSessionId);
            // A negative result from FileUtils2.copyFile means false. IOExceptions from the copy
            // propagate after the unlock.
            return FileUtils2.copyFile(sourceFile, new File(destinationPath)) >= 0;
        } finally {
            try {
                EditingSessionManager.getInstance().unlockEditing(editingSessionId);
            } catch (IOException e) {
            }
        }
    }

    public static void writeStringToFile(
            String editingSessionId, String fileName, String value)
            throws IOException {
        // getBytes uses the platform default charset, which is UTF-8 on Android. A null value
        // throws before the lock is taken.
        byte[] bytes = value.getBytes();
        try {
            EditingSessionManager.getInstance().lockEditing(editingSessionId);
            FileUtils2.writeBytesToFile(fileName, bytes);
        } finally {
            // This unlock is not wrapped, so an IOException it throws propagates and, under Java's
            // finally rules, replaces any exception from the write.
            EditingSessionManager.getInstance().unlockEditing(editingSessionId);
        }
    }
}
