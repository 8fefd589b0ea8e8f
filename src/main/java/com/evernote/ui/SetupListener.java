/*
 * One-method callback signalled once setup has finished.
 */
package com.evernote.ui;

public interface SetupListener {
    void onFinished();
}
