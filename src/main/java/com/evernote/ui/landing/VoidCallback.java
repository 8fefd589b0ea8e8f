/*
 * Single-method callback that signals completion and passes no value.
 */
package com.evernote.ui.landing;

interface VoidCallback {
    void onDone();
}
