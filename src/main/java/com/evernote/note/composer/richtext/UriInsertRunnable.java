/*
 * Runnable that inserts one Uri through the composer host and then calls onUriInserted, but only
 * when the composer is a super note. It captures composer and uri at construction, so it can be
 * posted to run later.
 */
package com.evernote.note.composer.richtext;

import android.net.Uri;

class UriInsertRunnable implements Runnable {
    final RichTextComposerCe composer;
    final Uri uri;

    UriInsertRunnable(RichTextComposerCe composer, Uri uri) {
        this.composer = composer;
        this.uri = uri;
    }

    @Override
    public void run() {
        composer.composerHost.insertUri(uri);
        if (composer.isSuperNote()) {
            composer.composerHost.onUriInserted();
        }
    }
}
