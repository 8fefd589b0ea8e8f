/*
 * Defers the fragment's init call to whoever runs this Runnable, on that caller's thread.
 */
package com.evernote.ui;

class HomeDrawerInitRunnable implements Runnable {
    final HomeDrawerFragment fragment;

    HomeDrawerInitRunnable(HomeDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.init();
    }
}
