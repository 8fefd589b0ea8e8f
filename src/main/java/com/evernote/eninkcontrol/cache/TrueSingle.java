package com.evernote.eninkcontrol.cache;

import i.a.c0;
import i.a.e0;

public final class TrueSingle implements e0 {
    public static final TrueSingle INSTANCE = new TrueSingle();

    @Override
    public final void subscribe(c0 singleEmitter) {
        // Completes at once with true; a single shared instance serves every subscriber.
        singleEmitter.onSuccess(Boolean.TRUE);
    }

    private TrueSingle() {
    }
}
