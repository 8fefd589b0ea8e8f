/*
 * Keeps the drawer's badge text in step with a count pushed from the web socket store, and redraws
 * the drawer list only when the shown text actually changes.
 */
package com.evernote.ui;

import app.websocket.store.WebSocketStore;

import com.evernote.util.StringUtils;

class BadgeCountListener implements WebSocketStore.CountCallback {
    final HomeDrawerFragment fragment;

    BadgeCountListener(HomeDrawerFragment homeDrawerFragment) {
        this.fragment = homeDrawerFragment;
    }

    @Override
    public void onCount(int i) {
        if (this.fragment.badgeItem != null) {
            // A count of zero or less maps to no badge (null), so 0 over an already null badge
            // does nothing, while 5 over "3" sets "5" and redraws.
            boolean contentEquals = StringUtils.contentEquals(this.fragment.badgeItem.badgeText, i <= 0 ? null : String.valueOf(i));
            if (!contentEquals) {
                if (i <= 0) {
                    this.fragment.badgeItem.badgeText = null;
                } else {
                    this.fragment.badgeItem.badgeText = String.valueOf(i);
                }
                this.fragment.drawerList.invalidateViews();
            }
        }
    }
}
