/*
 * Shows a toast with the stored text and duration, skipped once the web activity is marked
 * destroyed, so a delayed run after teardown shows nothing.
 */
package com.evernote.ui;

import com.evernote.util.ToastUtils;

class ToastRunnable implements Runnable {
    final WebActivity activity;
    final String text;
    final int duration;

    ToastRunnable(WebActivity webActivity, String text, int duration) {
        this.activity = webActivity;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        if (!this.activity.destroyed) {
            ToastUtils.show(this.text, this.duration);
        }
    }
}
