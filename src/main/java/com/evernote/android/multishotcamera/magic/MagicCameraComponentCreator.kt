package com.evernote.android.multishotcamera.magic

/**
 * The app component's side that builds the camera screens' components; AppComponent is one.
 */
interface MagicCameraComponentCreator
