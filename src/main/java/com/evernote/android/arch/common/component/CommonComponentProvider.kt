package com.evernote.android.arch.common.component

/**
 * The app component's side that the common (clock, schedulers) parts find; AppComponent is one.
 */
interface CommonComponentProvider
