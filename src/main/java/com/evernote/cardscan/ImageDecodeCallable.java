/*
 * When called, reads the whole file behind a file URI into memory and decodes it to a bitmap; read
 * or decode errors propagate as the call's exception.
 */
package com.evernote.cardscan;

import android.net.Uri;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.multishotcamera.util.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;

final class ImageDecodeCallable implements Callable {
    final Uri uri;

    ImageDecodeCallable(Uri uri) {
        this.uri = uri;
    }

    public Object call() throws Exception {
        File f = new File(uri.getPath());
        byte[] bytes = FileUtils.readFile(f);
        return BitmapHelper.fromBytes(bytes).decode();
    }
}
