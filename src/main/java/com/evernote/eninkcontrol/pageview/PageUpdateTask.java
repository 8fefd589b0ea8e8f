/*
 * Runnable that, when run, calls onResume on the controller's host and keeps no other state.
 */
package com.evernote.eninkcontrol.pageview;

/**
 * Task that resumes the controller's host
 */
class PageUpdateTask implements Runnable {

    final PageController controller;

    PageUpdateTask(PageController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {

        controller.host.onResume();

    }
}
