package com.evernote.ui;

import com.evernote.logging.tagged.TaggedLogger;

import io.reactivex.functions.Action;

/** Neither OEM source had anything to show before the launch went on. */
class SplashNetworkCompleteAction implements Action {
    private static final TaggedLogger LOG = TaggedLogger.forClass(SplashNetworkCompleteAction.class);

    @Override
    public void run() {
        LOG.debug("oemEngineObservable(): no OEM result", null);
    }
}
