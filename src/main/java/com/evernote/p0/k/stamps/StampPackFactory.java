/*
 * Loader that keeps the given Resources and builds a new StampPainter from them on each
 * createStampPack call.
 */
package com.evernote.p0.k.stamps;

import android.content.res.Resources;

import com.evernote.stamps.StampRenderer;
import com.evernote.stamps.StampPackLoader;

public class StampPackFactory implements StampPackLoader {


    private final Resources resources;

    public StampPackFactory(Resources resources) {
        this.resources = resources;
    }

    @Override
    public StampRenderer createStampPack() {
        return new StampPainter(resources);
    }
}
