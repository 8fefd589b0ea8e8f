/*
 * An empty type; SplashPresenter casts its listener to HomeActivity to deliver the bitmap.
 */
package com.evernote.ui.splash;

public interface SplashListener {

}
