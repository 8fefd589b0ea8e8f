/*
 * A package-private Runnable whose run method does nothing when invoked.
 */
package com.evernote.ui.helper;

class DeferredAction implements Runnable {
    @Override
    public void run() {
    }
}
