/*
 * Runnable that defers a zoomed-layout adjustment: when run it calls adjustZoomedLayout on the
 * controller with false and the stored request's postAdjust flag.
 */
package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.stroke.layout.LayoutRequest;

/**
 * Task for async page adjust
 */
class RefreshRunnable implements Runnable {

    final PageController controller;
    final LayoutRequest request;

    RefreshRunnable(PageController controller, LayoutRequest request) {
        this.controller = controller;
        this.request = request;
    }

    @Override
    public void run() {

        controller.adjustZoomedLayout(false, request.postAdjust);

    }
}
