package com.evernote.ui.pinlock

/**
 * The app component's side that serves the PIN lock screen's fingerprint prompt; AppComponent is one.
 */
interface FingerprintFragmentComponent
