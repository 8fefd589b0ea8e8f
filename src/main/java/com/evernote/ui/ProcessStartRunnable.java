/*
 * Runnable that starts the process object supplied by AppLocator.
 */
package com.evernote.ui;

import com.evernote.util.AppLocator;

class ProcessStartRunnable implements Runnable {


    ProcessStartRunnable(NewNoteFragment newNoteFragment) {
    }


    @Override // java.lang.Runnable
    public void run() {
        AppLocator.evernoteProcess().start();
    }
}
