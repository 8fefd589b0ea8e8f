package com.evernote.p0.k.stamps;

import android.content.res.Resources;

import com.evernote.stamps.StampPackObserver;
import com.evernote.stamps.StampPackLoader;

public class StampPackFactory implements StampPackLoader {


    private final Resources resources;

    public StampPackFactory(Resources resources) {
        this.resources = resources;
    }

    @Override
    public StampPackObserver createStampPack() {
        // Each call creates a new StampPainter bound to the same Resources.
        return new StampPainter(resources);
    }
}
