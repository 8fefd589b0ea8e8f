/*
 * Hands out the system clipboard service for a context, cast to ClipboardManager;
 * ClipboardUtils.getClipboardManager goes through it.
 */
package com.evernote.util;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * The clipboard service.
 */
public final class ClipboardCompat {

    private ClipboardCompat() {
    }

    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
