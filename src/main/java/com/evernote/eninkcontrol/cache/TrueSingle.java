/*
 * Single source that emits Boolean.TRUE at once on every subscription; the private constructor
 * leaves INSTANCE as the only instance.
 */
package com.evernote.eninkcontrol.cache;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class TrueSingle implements SingleOnSubscribe {
    public static final TrueSingle INSTANCE = new TrueSingle();

    @Override
    public final void subscribe(SingleEmitter singleEmitter) {
        singleEmitter.onSuccess(Boolean.TRUE);
    }

    private TrueSingle() {
    }
}
