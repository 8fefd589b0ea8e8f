/*
 * Keeps a drawer current while a prompt hides: it refreshes when hiding starts, and again when
 * hiding completes only if the drawer is closed.
 */
package com.evernote.ui;

import android.view.MotionEvent;

class DrawerStateCallback extends DrawerAbstractActivity.SubAvatarListener {
    final DrawerAbstractActivity.Drawer drawer;

    DrawerStateCallback(DrawerAbstractActivity.Drawer drawer, int controlId) {
        // The superclass is an inner class, so this qualified constructor call makes the drawer's
        // activity its enclosing instance.
        drawer.activity.super(controlId);
        this.drawer = drawer;
    }

    @Override
    public void onHidePromptComplete() {
        super.onHidePromptComplete();
        if(!this.drawer.isOpen()) {
            this.drawer.refresh();
        }

    }

    @Override
    public void onHidePrompt(MotionEvent event, boolean menuOpen) {
        super.onHidePrompt(event, menuOpen);
        this.drawer.refresh();
    }
}
