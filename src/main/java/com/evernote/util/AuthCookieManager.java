/*
 * Installs the signed-in account's auth token as a WebView cookie and checks whether it is
 * present. setAuthCookieAsync runs setAuthCookieSynchronous on the io scheduler. That method
 * resolves a URL, falling back to the scheme and host of the account's service URL, and returns
 * early if the cookie already matches. Otherwise it writes the cookie, flushes, and polls
 * hasAuthCookie until the cookie appears or three seconds pass. isAuthCookieSet uses the same
 * check on the derived URL, and removeAllCookies hands clearing to a task posted to the main
 * thread.
 */
package com.evernote.util;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;

import app.text.TextHelpers;

public final class AuthCookieManager {
    protected static final TaggedLogger logger;

    static {
        String simpleName = AuthCookieManager.class.getSimpleName();
        logger = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * The account must be open, or a RuntimeException is thrown. Every exception is logged and
     * then rethrown. Because it sleeps for up to three seconds, setAuthCookieAsync calls it on the
     * io scheduler.
     */
    static void setAuthCookieSynchronous(AuthCookieManager authCookieManager, String caller, String url, AbstractAccount abstractAccount) throws Exception {
        try {
            logger.debug("setAuthCookieSynchronous()::called from " + caller, null);
            if (abstractAccount.isOpen()) {
                // The value is buildAuthCookie's result with the Secure and HttpOnly attributes
                // appended, and it is built before the URL is resolved. An empty token therefore
                // throws here.
                String cookieValue = authCookieManager.buildAuthCookie(abstractAccount) + "; Secure; HttpOnly";
                if (TextUtils.isEmpty(url)) {
                    logger.debug("setAuthCookieSynchronous()::passed url was empty so using default service scheme + host", null);
                    // getCookieUrl returns null for a closed account or an empty service URL,
                    // which leads to a silent return below.
                    url = getCookieUrl(abstractAccount);
                    if (TextUtils.isEmpty(url)) {
                        logger.debug("setAuthCookieSynchronous()::passed url was empty, account probably not logged in, url is still empty", null);
                        return;
                    }
                }
                // Checking first skips both the write and the polling when a matching cookie is
                // already stored.
                if (hasAuthCookie(authCookieManager, abstractAccount, url)) {
                    logger.debug("setAuthCookieSynchronous()::auth cookie is already set, returning immediately", null);
                    return;
                }
                CookieManager cookieManager = getCookieManager();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url, cookieValue);
                cookieManager.flush();
                // Poll for up to three seconds until the cookie becomes visible
                long waitedMs = 0;
                // The loop checks every 100 ms, at most 30 times. For example, if the cookie shows
                // up after the third sleep, the log reports 300 ms.
                while (waitedMs < 3000) {
                    Thread.sleep(100);
                    waitedMs += 100;
                    if (hasAuthCookie(authCookieManager, abstractAccount, url)) {
                        logger.debug("setAuthCookieSynchronous()::cookie is set after sleeping " + waitedMs + " ms", null);
                        break;
                    }
                }
                // This check is repeated because the loop ends the same way on success and on
                // timeout, and it is what separates the two outcomes.
                if (!hasAuthCookie(authCookieManager, abstractAccount, url)) {
                    logger.error("setAuthCookieSynchronous()::cookie still unset at end of method", null);
                    throw new RuntimeException("setAuthCookieSynchronous()::cookie still unset at end of method");
                }
                return;
            }
            logger.error("setAuthCookieSynchronous()::accountInfo is null; aborting setting", null);
            throw new RuntimeException("setAuthCookieSynchronous()::accountInfo is null");
        } catch (Exception e) {
            logger.error("setAuthCookieSynchronous()::exception thrown: ", e);
            throw e;
        }
    }

    /**
     * The token must be non-empty or an IllegalStateException is thrown. Inside hasAuthCookie that
     * exception is caught and yields false.
     */
    public String buildAuthCookie(@NonNull AbstractAccount abstractAccount) {
        String authToken = abstractAccount.getAccountInfo().getAuthToken();
        if (!TextUtils.isEmpty(authToken)) {
            return TextHelpers.concatTwo("auth=", authToken);
        }
        throw new IllegalStateException("The auth token for the account " + abstractAccount + " shouldn't be empty");
    }

    /**
     * Every cookie read and write goes through here, so the CookieSyncManager instance is created
     * against the app context before any CookieManager is used.
     */
    private static CookieManager getCookieManager() {
        CookieManager instance = CookieManager.getInstance();
        CookieSyncManager.createInstance(Evernote.getAppContext());
        return instance;
    }

    @Nullable
    private static String getCookieUrl(@NonNull AbstractAccount abstractAccount) {
        if (!abstractAccount.isOpen()) {
            return null;
        }
        String serviceUrl = abstractAccount.getAccountInfo().getServiceUrl();
        if (TextUtils.isEmpty(serviceUrl)) {
            return null;
        }
        Uri uri = Uri.parse(serviceUrl);
        return uri.getScheme() + "://" + uri.getHost();
    }

    /**
     * Returns false for an empty URL, a closed account, or any exception. Otherwise it is true
     * when the stored cookie string equals buildAuthCookie's value or DeviceHelper.containsToken
     * finds the token in it.
     */
    private static boolean hasAuthCookie(@NonNull AuthCookieManager authCookieManager, @NonNull AbstractAccount abstractAccount, String url) {
        boolean authSet;
        if (!TextUtils.isEmpty(url) && abstractAccount.isOpen()) {
            try {
                String cookie = getCookieManager().getCookie(url);
                String buildAuthCookie = authCookieManager.buildAuthCookie(abstractAccount);
                String authToken = abstractAccount.getAccountInfo().getAuthToken();
                if (!TextUtils.isEmpty(cookie) && (cookie.equals(buildAuthCookie) || DeviceHelper.containsToken(cookie, authToken))) {
                    authSet = true;
                } else {
                    authSet = false;
                }
                // The result is logged only on internal builds.
                if (AppLocator.features().isInternalBuild()) {
                    logger.debug("isAuthCookieSet()::done checking cookies and isAuthSet return value = " + authSet, null);
                }
                return authSet;
            } catch (Exception e) {
                logger.error("isAuthCookieSet()::exception thrown: ", e);
            }
        }
        return false;
    }

    public boolean isAuthCookieSet(@NonNull AbstractAccount abstractAccount) {
        if (!abstractAccount.isOpen()) {
            logger.error("isAuthCookieSet()::account not logged in; returning false", null);
            return false;
        }
        return hasAuthCookie(this, abstractAccount, getCookieUrl(abstractAccount));
    }

    /**
     * On non-internal builds showToasts is forced to false. Clearing runs through
     * ThreadHelper.runOnMainThread, and any exception from that is logged, not rethrown.
     */
    public static void removeAllCookies(@NonNull String caller, boolean showToasts) {
        logger.debug("removeAllCookies - caller = " + caller, null);
        if (!AppLocator.features().isInternalBuild() && showToasts) {
            logger.warn("removeAllCookies - showToasts is true for a non-internal build; setting showToasts to false", null);
            showToasts = false;
        }
        try {
            ThreadHelper.runOnMainThread(new CookieClearTask(getCookieManager(), showToasts));
        } catch (Exception e) {
            logger.error("removeAllCookies - exception thrown removing cookies: ", e);
        }
    }

    /**
     * A closed account gets an already-completed Completable and nothing is written. Failures
     * inside the synchronous call are logged within the runnable, so the Completable completes
     * normally. Completion is delivered on the Android main thread.
     */
    public Completable setAuthCookieAsync(final String caller, final String url, @NonNull final AbstractAccount abstractAccount) {
        if (!abstractAccount.isOpen()) {
            return Completable.complete();
        }
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    AuthCookieManager.setAuthCookieSynchronous(AuthCookieManager.this, caller, url, abstractAccount);
                } catch (Exception e) {
                    AuthCookieManager.logger.error("setAuthCookie - exception thrown in setAuthCookieSynchronous: ", e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorComplete();
    }
}
