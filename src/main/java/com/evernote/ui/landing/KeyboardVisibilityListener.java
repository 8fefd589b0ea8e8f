/*
 * Logs a show_keyboard event each time the soft keyboard appears. On every global layout it
 * compares the visible frame's bottom with the root view's height.
 */
package com.evernote.ui.landing;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evernote.client.analytics.EventTracker2;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    boolean keyboardShown;
    final View watchedView;

    KeyboardVisibilityListener(BobLandingFragment fragment, View view) {
        this.watchedView = view;
        this.keyboardShown = true;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        watchedView.getWindowVisibleDisplayFrame(rect);
        int heightDiff = watchedView.getRootView().getHeight() - rect.bottom;
        // Example: a root of 2000 px with a visible bottom of 1500 gives 500 > 300, so the event
        // fires. keyboardShown is true while the event is armed; it re-arms only when the gap
        // drops below 15%, and exactly 15% changes nothing.
        if (heightDiff > 0.15 * watchedView.getRootView().getHeight()) {
            if (this.keyboardShown) {
                this.keyboardShown = false;
                EventTracker2.trackEvent("account_login", "show_keyboard", "", null);
            }
        } else if (heightDiff < 0.15 * watchedView.getRootView().getHeight()) {
            this.keyboardShown = true;
        }
    }
}
