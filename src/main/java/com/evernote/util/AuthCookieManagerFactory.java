/*
 * Singleton factory whose get() builds a new AuthCookieManager on each call rather than returning
 * a shared one.
 */
package com.evernote.util;

import app.inject.Factory;

public final class AuthCookieManagerFactory implements Factory {
    private static final AuthCookieManagerFactory INSTANCE = new AuthCookieManagerFactory();


    public static AuthCookieManagerFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new AuthCookieManager();
    }

}
