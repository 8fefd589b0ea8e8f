/*
 * Runnable that wipes WebView cookies through the given CookieManager. It requests removal of
 * session cookies and then of all cookies, and flushes the cookie store. Each removal reports its
 * outcome asynchronously to a callback that logs it and, when showResult is set, also shows a
 * toast.
 */
package com.evernote.util;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

final class CookieClearTask implements Runnable {


    final CookieManager cookieManager;
    final boolean showResult;


    CookieClearTask(CookieManager cookieManager, boolean showResult) {
        this.cookieManager = cookieManager;
        this.showResult = showResult;
    }

    @Override
    public void run() {
        cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                // A null result from the platform is treated as false, so building the message
                // never fails on unboxing.
                AuthCookieManager.logger.debug("removeAllCookies/onReceiveValue - removeSessionCookies value = "
                        + (aBoolean != null && aBoolean), null);

                if (showResult) {
                    ToastUtils.show("removeSessionCookies callback value removed cookies: "
                            + (aBoolean != null && aBoolean), Toast.LENGTH_LONG);
                }
            }
        });

        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                AuthCookieManager.logger.debug("removeAllCookies/onReceiveValue - removeAllCookies value = "
                        + (aBoolean != null && aBoolean), null);

                if (showResult) {
                    ToastUtils.show("removeAllCookies callback value removed cookies: "
                            + (aBoolean != null && aBoolean), Toast.LENGTH_LONG);
                }
            }
        });
        // Flush is called right after both removals are requested, without waiting for their
        // callbacks.
        cookieManager.flush();
    }
}
