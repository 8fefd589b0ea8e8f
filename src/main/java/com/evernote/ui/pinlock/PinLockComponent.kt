package com.evernote.ui.pinlock

/**
 * The app component's side that serves the PIN lock screen; AppComponent is one.
 */
interface PinLockComponent
