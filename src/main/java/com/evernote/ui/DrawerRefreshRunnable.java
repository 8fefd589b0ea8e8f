/*
 * Runnable that asks the drawer activity's companion to show the collect prompt for the given
 * activity.
 */
package com.evernote.ui;

class DrawerRefreshRunnable implements Runnable {
    final DrawerAbstractActivity activity;

    DrawerRefreshRunnable(DrawerAbstractActivity drawerAbstractActivity) {
        this.activity = drawerAbstractActivity;
    }

    @Override
    public void run() {
        DrawerAbstractActivity.Companion.showCollectPrompt(this.activity);
    }
}
