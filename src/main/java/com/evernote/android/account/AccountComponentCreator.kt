package com.evernote.android.account

/**
 * The app component's side that builds the per-account components; AppComponent is one.
 */
interface AccountComponentCreator
